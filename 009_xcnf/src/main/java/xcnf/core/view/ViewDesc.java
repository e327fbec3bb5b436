package xcnf.core.view;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.StdFunc;

/**
 * A view as its XCNF_VIEW row describes it, with its columns and its links to detail views;
 * loaded by {@link ViewDescs#loadViewDesc}.
 */
public class ViewDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	String viewName;
	String viewTitle;
	String shortTitle;
	String copyDesc;
	String importAction;
	String query;
	String viewOrder;
	String viewKeys;
	String modelType;
	String modelParams;
	String validator;
	String updater;
	String configuration;
	private int detailType;
	boolean selectFirst;
	boolean stdButtons;
	private boolean viewable;
	private boolean cTableRight;
	private boolean cMaskRight;
	private boolean layoutRight;
	private boolean editable;
	Set<StdFunc.ActionType> actions = EnumSet.noneOf(StdFunc.ActionType.class);
	AbstractColumnDesc[] columnDescs = new AbstractColumnDesc[0];
	List<LinkDesc> linkDescs = new ArrayList<>();

	ViewDesc() {
	}

	/**
	 * The view's query: the parts VQ2 to VQ5 and then VQ1 (which holds the tail) joined; empty when
	 * the view has none, null when there is no such view.
	 */
	public static String loadQuery(ViewContext viewContext, String viewName) {
		try {
			return ViewDescs.loadQuery(viewContext, viewName);
		} catch (SQLException failure) {
			throw new IllegalStateException("can't load the query of view " + viewName, failure);
		}
	}

	public String getViewName() {
		return viewName;
	}

	public String getViewTitle() {
		return viewTitle;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	/** The tag of the view's rows when copied. */
	public String getCopyDesc() {
		return copyDesc;
	}

	/** Class name of the view's import action, null when it has none. */
	public String getImportAction() {
		return importAction;
	}

	public String getQuery() {
		return query;
	}

	/** The order of the view's rows (an order-by list over its column names), null for none. */
	public String getViewOrder() {
		return viewOrder;
	}

	/**
	 * The keys as the upgrade compiles them from XCNF_KEY/XCNF_TABLE/XCNF_COLUMN (result indexes):
	 * " n id..." " N", then per write table " alias schema|- table n writeKey... n column...".
	 */
	public String getViewKeys() {
		return viewKeys;
	}

	/** Class name of the view's model, null for the plain model. */
	public String getModelType() {
		return modelType;
	}

	public String getModelParams() {
		return modelParams;
	}

	/** Class name of the validator checking the rows before they are stored, null for none. */
	public String getValidator() {
		return validator;
	}

	/** Class name of the updater run around storing the rows, null for none. */
	public String getUpdater() {
		return updater;
	}

	/** JSON configuration of the view's configurable classes, null for none. */
	public String getConfiguration() {
		return configuration;
	}

	public void setDetailType(int detailType) {
		this.detailType = detailType;
	}

	/** Whether the view's first row is selected when it opens. */
	public boolean isSelectFirst() {
		return selectFirst;
	}

	public void setSelectFirst(boolean selectFirst) {
		this.selectFirst = selectFirst;
	}

	public boolean isStdButtons() {
		return stdButtons;
	}

	public void setStdButtons(boolean stdButtons) {
		this.stdButtons = stdButtons;
	}

	/** The user's rights on the view (XCNF_VIEW_CAP); set by whoever opens the view, false until then. */
	public boolean isViewable() {
		return viewable;
	}

	public void setViewable(boolean viewable) {
		this.viewable = viewable;
	}

	public boolean isCTableRight() {
		return cTableRight;
	}

	public void setCTableRight(boolean cTableRight) {
		this.cTableRight = cTableRight;
	}

	public void setCMaskRight(boolean cMaskRight) {
		this.cMaskRight = cMaskRight;
	}

	public boolean isLayoutRight() {
		return layoutRight;
	}

	public void setLayoutRight(boolean layoutRight) {
		this.layoutRight = layoutRight;
	}

	/** Whether the user may change the view's rows (XCNF_VIEW_CAP.EDITABLE). */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Whether the view offers the standard action: its XCNF_VIEW flag is set or it was enabled by
	 * {@link ViewDescs#enableActionsForView}; actions without a flag are always offered.
	 */
	public boolean isActionEnabled(StdFunc.ActionType type) {
		return type.getFlagColumn() == null || actions.contains(type);
	}

	public AbstractColumnDesc[] getColumnDescs() {
		return columnDescs.clone();
	}

	public List<LinkDesc> getLinkDescs() {
		return List.copyOf(linkDescs);
	}

	/** The link of that name to a detail view, null when there is none. */
	public LinkDesc getLinkDesc(String linkName) {
		return linkDescs.stream().filter(link -> link.getLinkName().equals(linkName)).findFirst().orElse(null);
	}

}
