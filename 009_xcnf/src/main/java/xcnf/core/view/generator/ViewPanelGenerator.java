package xcnf.core.view.generator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.Profile;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Makes the panel of a view from its metadata:
 * {@code ViewPanelGenerator.generator(ctx).viewName(v).where(w).generateViewPanel()}, then the
 * caller calls {@code init()} and {@code start()}.
 * <p>
 * The model comes from {@link ViewModelGenerator}, with the user's rights on the view and its
 * columns (XCNF_VIEW_CAP, XCNF_COLUMN_CAP of the user's access profile, else of the default
 * profile) set into the descriptions before the view modifier runs. The panel is an instance of
 * XCNF_VIEW.PANEL_TYPE (a {@link SimpleViewPanel}, the plain one when unset) getting the model,
 * the command panel of CMD_PANEL_TYPE, the form tabs of XCNF_TAB with their command panels, and
 * PANEL_PARAMS through {@code parseParams}. The classes are made by class name as
 * {@link ConfigTypeImporter} makes them; command panel parameters that are a JSON object
 * configure a Configurable command panel.
 */
public final class ViewPanelGenerator {

	private final ViewContext viewContext;
	private String viewName;
	private String where;
	private String andWhere;
	private boolean noData;
	private boolean unfiltered;
	private ViewDescModifier viewModifier;
	private ColumnDescModifier columnModifier;
	private ViewPanel master;
	private LinkDesc linkDesc;

	private ViewPanelGenerator(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	public static ViewPanelGenerator generator(ViewContext viewContext) {
		return new ViewPanelGenerator(viewContext);
	}

	public ViewPanelGenerator viewName(String viewName) {
		this.viewName = viewName;
		return this;
	}

	public ViewPanelGenerator where(String where) {
		this.where = where;
		return this;
	}

	public ViewPanelGenerator andWhere(String andWhere) {
		this.andWhere = andWhere;
		return this;
	}

	public ViewPanelGenerator noData() {
		return noData(true);
	}

	public ViewPanelGenerator noData(boolean noData) {
		this.noData = noData;
		return this;
	}

	/** Makes the panel over the model of MODEL_TYPE itself (see {@link ViewModelGenerator#unfiltered()}). */
	public ViewPanelGenerator unfiltered() {
		unfiltered = true;
		return this;
	}

	public ViewPanelGenerator viewModifier(ViewDescModifier viewModifier) {
		this.viewModifier = viewModifier;
		return this;
	}

	public ViewPanelGenerator columnModifier(ColumnDescModifier columnModifier) {
		this.columnModifier = columnModifier;
		return this;
	}

	/** Makes a detail panel of master over the link (its rows follow master's selected rows). */
	public ViewPanelGenerator master(ViewPanel master, LinkDesc linkDesc) {
		this.master = master;
		this.linkDesc = linkDesc;
		return viewName(linkDesc.getDetailView());
	}

	/** The panel (not yet initialised); failures come as IllegalStateException. */
	public ViewPanel generateViewPanel() {
		try {
			return generate();
		} catch (ViewGeneratorException failure) {
			throw new IllegalStateException(failure.getMessage(), failure);
		}
	}

	SimpleViewPanel generate() throws ViewGeneratorException {
		ViewModelGenerator models = ViewModelGenerator.generator(viewContext).viewName(viewName).where(where).andWhere(andWhere)
				.noData(noData || master != null).columnModifier(columnModifier).viewModifier((context, viewDesc) -> {
					loadRights(context, viewDesc);
					if (viewModifier != null) {
						viewModifier.modify(context, viewDesc);
					}
				});
		if (master != null) {
			models.master(master.getViewModel(), linkDesc);
		}
		if (unfiltered) {
			models.unfiltered();
		}
		ViewModel model = models.generateViewModel();
		try {
			JdbcTemplate jdbc = new JdbcTemplate(viewContext.getDataSource());
			Map<String, Object> types = jdbc.queryForMap("select PANEL_TYPE,PANEL_PARAMS,CMD_PANEL_TYPE,CMD_PANEL_PARAMS from XCNF_VIEW where VIEW_NAME=?", viewName);
			ConfigTypeImporter importer = new ConfigTypeImporter();
			String panelType = (String) types.get("PANEL_TYPE");
			SimpleViewPanel panel = panelType == null || panelType.isBlank() ? new SimpleViewPanel()
					: importer.newInstance(importer.loadClass(panelType.trim()).asSubclass(SimpleViewPanel.class), null, viewContext);
			panel.setViewContext(viewContext);
			panel.setViewModel(model);
			panel.setMaster(master);
			panel.setWhere(where);
			if (model.getBaseModel() instanceof SimpleViewModel) {
				((SimpleViewModel) model.getBaseModel()).setViewPanel(panel);
			}
			for (int key : model.getKeyIndizes()) {
				model.getColumnDesc(key).setHiddenKey(model.getColumnDesc(key).isHidden());
			}
			panel.setCmdPanel(cmdPanel(importer, (String) types.get("CMD_PANEL_TYPE"), (String) types.get("CMD_PANEL_PARAMS"), panel));
			for (Map<String, Object> form : jdbc.queryForList("select MASK_PANE,CMD_PANEL_TYPE,CMD_PANEL_PARAMS from XCNF_TAB where VIEW_NAME=? order by PANE_POSITION,MASK_PANE",
					viewName)) {
				List<String> columns = jdbc.queryForList("select COLUMN_NAME from XCNF_COLUMN where VIEW_NAME=? and MASK_PANE=? order by MASK_POSITION,COLUMN_NAME",
						String.class, viewName, form.get("MASK_PANE"));
				panel.addForm((String) form.get("MASK_PANE"), columns.toArray(new String[0]),
						cmdPanel(importer, (String) form.get("CMD_PANEL_TYPE"), (String) form.get("CMD_PANEL_PARAMS"), panel));
			}
			if (types.get("PANEL_PARAMS") != null) {
				panel.parseParams((String) types.get("PANEL_PARAMS"));
			}
			return panel;
		} catch (ReflectiveOperationException | ConfigurationException | RuntimeException failure) {
			throw new ViewGeneratorException("can't make the panel of view " + viewName + ": " + failure.getMessage(), failure);
		}
	}

	private AbstractCmdPanel cmdPanel(ConfigTypeImporter importer, String type, String params, ViewPanel panel)
			throws ClassNotFoundException, ConfigurationException {
		if (type == null || type.isBlank()) {
			return null;
		}
		boolean json = params != null && params.trim().startsWith("{");
		AbstractCmdPanel cmdPanel = importer.newInstance(importer.loadClass(type.trim()).asSubclass(AbstractCmdPanel.class),
				json ? JsonParser.parseString(params) : null, viewContext);
		cmdPanel.setViewPanel(panel);
		return cmdPanel;
	}

	/** The user's access profile (XCNFProperties "user.access.id"), the default profile when unset. */
	static int accessProfileOf(ViewContext viewContext) {
		String profile = viewContext.getInstance(XCNFProperties.class).getProperty(XCNFProperties.ACCESS_PROFILE);
		return profile == null || profile.isBlank() ? Profile.defaultAccessProfile().getId() : Integer.parseInt(profile.trim());
	}

	/**
	 * Sets the rights of the user's profile on the view (else those of the default profile; none
	 * when neither has a row), hides the columns that profile may not view and makes read-only
	 * those it may not edit.
	 */
	private static void loadRights(ViewContext viewContext, ViewDesc viewDesc) {
		int profile = accessProfileOf(viewContext);
		int defaultProfile = Profile.defaultAccessProfile().getId();
		JdbcTemplate jdbc = new JdbcTemplate(viewContext.getDataSource());
		String order = " and PROFILE_NR in (?,?) order by case when PROFILE_NR=? then 0 else 1 end";
		List<Map<String, Object>> rights = jdbc.queryForList("select VIEWABLE,EDITABLE,C_TABLE_RIGHT,LAYOUT_RIGHT from XCNF_VIEW_CAP where VIEW_NAME=?"
				+ order, viewDesc.getViewName(), profile, defaultProfile, profile);
		if (!rights.isEmpty()) {
			Map<String, Object> right = rights.get(0);
			viewDesc.setViewable(isSet(right.get("VIEWABLE")));
			viewDesc.setEditable(isSet(right.get("EDITABLE")));
			viewDesc.setCTableRight(isSet(right.get("C_TABLE_RIGHT")));
			viewDesc.setLayoutRight(isSet(right.get("LAYOUT_RIGHT")));
		}
		Map<String, Boolean> viewable = new HashMap<>();
		Map<String, Boolean> editable = new HashMap<>();
		for (Map<String, Object> column : jdbc.queryForList("select COLUMN_NAME,VIEWABLE,EDITABLE from XCNF_COLUMN_CAP where VIEW_NAME=?" + order,
				viewDesc.getViewName(), profile, defaultProfile, profile)) {
			viewable.putIfAbsent((String) column.get("COLUMN_NAME"), isSet(column.get("VIEWABLE")));
			editable.putIfAbsent((String) column.get("COLUMN_NAME"), isSet(column.get("EDITABLE")));
		}
		for (AbstractColumnDesc columnDesc : viewDesc.getColumnDescs()) {
			columnDesc.setHidden(!viewable.getOrDefault(columnDesc.getColumnName(), true));
			columnDesc.setReadOnly(!editable.getOrDefault(columnDesc.getColumnName(), true));
		}
	}

	private static boolean isSet(Object flag) {
		return ColumnDescs.toBoolean(flag) == Boolean.TRUE;
	}

}
