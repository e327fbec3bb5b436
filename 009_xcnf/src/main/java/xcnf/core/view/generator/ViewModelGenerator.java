package xcnf.core.view.generator;

import java.sql.SQLException;

import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.validator.AbstractValidator;

/**
 * Makes the model of a view from its metadata:
 * {@code ViewModelGenerator.generator(ctx).viewName(v).where(w).generateViewModel()}.
 * <p>
 * XCNF_VIEW.MODEL_TYPE names the model class: a {@link SimpleViewModel} subclass holding the rows
 * (plain SimpleViewModel when unset), which the result filters through a
 * {@link SimpleFilterModel} (unless {@link #unfiltered()}); or a SimpleFilterModel subclass, which
 * is made with a constructor taking the plain model to filter. The model gets the view's validator
 * and updater, MODEL_PARAMS through {@code parseParams}, the JSON of XCNF_VIEW.CONFIGURATION when it
 * is Configurable, then {@code configure()}; then its rows are loaded unless {@link #noData()}.
 */
public final class ViewModelGenerator {

	private final ViewContext viewContext;
	private String viewName;
	private String where;
	private Object[] whereParams = {};
	private String andWhere;
	private boolean noData;
	private boolean unfiltered;
	private ViewDescModifier viewModifier;
	private ColumnDescModifier columnModifier;
	private ViewModel master;
	private LinkDesc linkDesc;

	private ViewModelGenerator(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	public static ViewModelGenerator generator(ViewContext viewContext) {
		return new ViewModelGenerator(viewContext);
	}

	public ViewModelGenerator viewName(String viewName) {
		this.viewName = viewName;
		return this;
	}

	/** The condition the rows are loaded with (over the view's column names); its ? take the params. */
	public ViewModelGenerator where(String where, Object... params) {
		this.where = where;
		whereParams = params;
		return this;
	}

	/** A condition the rows always meet besides {@link #where}. */
	public ViewModelGenerator andWhere(String andWhere) {
		this.andWhere = andWhere;
		return this;
	}

	/** Makes the model without loading its rows. */
	public ViewModelGenerator noData() {
		return noData(true);
	}

	public ViewModelGenerator noData(boolean noData) {
		this.noData = noData;
		return this;
	}

	/** Gives the model of MODEL_TYPE itself, not filtered through a SimpleFilterModel. */
	public ViewModelGenerator unfiltered() {
		unfiltered = true;
		return this;
	}

	public ViewModelGenerator viewModifier(ViewDescModifier viewModifier) {
		this.viewModifier = viewModifier;
		return this;
	}

	public ViewModelGenerator columnModifier(ColumnDescModifier columnModifier) {
		this.columnModifier = columnModifier;
		return this;
	}

	/** Makes the model a detail of master through the link (its detail view is the view made). */
	public ViewModelGenerator master(ViewModel master, LinkDesc linkDesc) {
		this.master = master;
		this.linkDesc = linkDesc;
		return viewName(linkDesc.getDetailView());
	}

	public ViewModel generateViewModel() throws ViewGeneratorException {
		try {
			ViewDesc viewDesc = ViewDescs.loadViewDesc(viewContext, viewName);
			if (viewDesc == null) {
				throw new ViewGeneratorException("no view " + viewName, null);
			}
			if (columnModifier != null) {
				for (AbstractColumnDesc columnDesc : viewDesc.getColumnDescs()) {
					columnModifier.modify(viewContext, columnDesc);
				}
			}
			if (viewModifier != null) {
				viewModifier.modify(viewContext, viewDesc);
			}
			ConfigTypeImporter importer = new ConfigTypeImporter();
			Class<?> modelType = viewDesc.getModelType() == null || viewDesc.getModelType().isBlank() ? SimpleViewModel.class
					: importer.loadClass(viewDesc.getModelType().trim());
			SimpleViewModel base;
			ViewModel model;
			if (SimpleFilterModel.class.isAssignableFrom(modelType)) {
				base = setUp(new SimpleViewModel(viewContext), viewDesc, importer);
				model = (ViewModel) modelType.getConstructor(ViewModel.class).newInstance(base);
			} else {
				String configuration = viewDesc.getConfiguration();
				base = setUp(importer.newInstance(modelType.asSubclass(SimpleViewModel.class),
						configuration == null || configuration.isBlank() ? null : JsonParser.parseString(configuration), viewContext), viewDesc, importer);
				model = unfiltered ? base : new SimpleFilterModel(base);
			}
			if (!noData) {
				model.refresh(null);
			}
			return model;
		} catch (ViewGeneratorException failure) {
			throw failure;
		} catch (SQLException | ReflectiveOperationException | ConfigurationException | java.io.IOException | RuntimeException failure) {
			throw new ViewGeneratorException("can't make the model of view " + viewName + ": " + failure.getMessage(), failure);
		}
	}

	private SimpleViewModel setUp(SimpleViewModel base, ViewDesc viewDesc, ConfigTypeImporter importer) throws ReflectiveOperationException, ConfigurationException {
		base.setViewContext(viewContext);
		base.setViewDesc(viewDesc);
		base.setWhere(where, whereParams);
		base.setAndWhere(andWhere);
		if (master != null) {
			base.setSatellite(new ViewSatellite(master, linkDesc));
		}
		if (viewDesc.getValidator() != null && !viewDesc.getValidator().isBlank()) {
			base.setValidator(importer.newInstance(importer.loadClass(viewDesc.getValidator().trim()).asSubclass(AbstractValidator.class), null, viewContext));
		}
		if (viewDesc.getUpdater() != null && !viewDesc.getUpdater().isBlank()) {
			base.setUpdater(importer.newInstance(importer.loadClass(viewDesc.getUpdater().trim()).asSubclass(UpdaterAdapter.class), null, viewContext));
		}
		if (viewDesc.getModelParams() != null) {
			base.parseParams(viewDesc.getModelParams());
		}
		base.configure();
		return base;
	}

}
