package xcnf.core.view.query;

import java.sql.SQLException;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Runs the actions a view query's annotations name around work on the view: the SQL statement
 * of each "@BeforeAction(sql)" before it and of each "@AfterAction(sql)" after it, in their order,
 * with their parameters resolved as in the query ({@link Queries#resolveQueryParameters}).
 */
public final class ActionExecutor {

	static final String BEFORE_ACTION = "BeforeAction";
	static final String AFTER_ACTION = "AfterAction";

	private final ViewContext viewContext;
	private final List<Annotation> annotations;

	private ActionExecutor(ViewContext viewContext, List<Annotation> annotations) {
		this.viewContext = viewContext;
		this.annotations = annotations;
	}

	public static ActionExecutor of(ViewContext viewContext, List<Annotation> annotations) {
		return new ActionExecutor(viewContext, annotations);
	}

	/** @throws IllegalStateException if a statement fails */
	public void executeBeforeAction() {
		execute(BEFORE_ACTION);
	}

	/** @throws IllegalStateException if a statement fails */
	public void executeAfterAction() {
		execute(AFTER_ACTION);
	}

	private void execute(String actionName) {
		for (Annotation annotation : annotations) {
			if (actionName.equals(annotation.getName()) && annotation.getValue() != null) {
				ViewQuery action = Queries.resolveQueryParameters(viewContext, annotations, annotation.getValue());
				try {
					SqlExecutor.executeCmd(viewContext, action.getSQL(), action.getBindings().toArray());
				} catch (SQLException failure) {
					throw new IllegalStateException(annotation + " failed", failure);
				}
			}
		}
	}

}
