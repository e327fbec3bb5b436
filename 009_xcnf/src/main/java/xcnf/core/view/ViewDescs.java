/*
 * Builds a ViewDesc from the XCNF_* tables through Spring's JdbcTemplate: loadViewDesc reads the
 * XCNF_VIEW row, then the view's columns through ColumnDescs, then the XCNF_LINK_COLUMN pairs
 * grouped by link, and last the XCNF_LINK rows that take up those pairs. Both loaders build the
 * query text with queryOf, so they give the same text. Spring's DataAccessException comes out as a
 * checked SQLException naming the view.
 */
package xcnf.core.view;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.StdFunc;

/**
 * Loads view descriptions from the XCNF_* metadata.
 */
public final class ViewDescs {

	private static final String QUERY_PARTS = "VQ2,VQ3,VQ4,VQ5,VQ1";

	/**
	 * Flag columns of the action types, with types that have none dropped and each column named
	 * once, so the select list gets no duplicate column; viewDescOf reads the same names.
	 */
	private static final String[] ACTION_FLAGS = Arrays.stream(StdFunc.ActionType.values()).map(StdFunc.ActionType::getFlagColumn)
			.filter(column -> column != null).distinct().toArray(String[]::new);

	private ViewDescs() {
	}

	/** Offers the standard actions in the view besides those its XCNF_VIEW flags enable. */
	public static void enableActionsForView(ViewDesc viewDesc, StdFunc.ActionType[] types) {
		// Only adds to the flags read from XCNF_VIEW; a type already present stays in the set
		// once.
		viewDesc.actions.addAll(Arrays.asList(types));
	}

	/** The description of the view, null when there is no such view. */
	public static ViewDesc loadViewDesc(ViewContext viewContext, String viewName) throws SQLException {
		JdbcTemplate jdbc = new JdbcTemplate(viewContext.getDataSource());
		try {
			List<ViewDesc> found = jdbc.query("select VIEW_NAME,VIEW_TITLE,SHORT_TITLE,COPY_DESC,IMPORT_ACTION,VIEW_ORDER,VIEW_KEYS,MODEL_TYPE,MODEL_PARAMS,"
					+ "VALIDATOR,UPDATER,CONFIGURATION,SELECT_FIRST,STD_BUTTONS," + QUERY_PARTS + "," + String.join(",", ACTION_FLAGS)
					+ " from XCNF_VIEW where VIEW_NAME=?",
					(resultSet, row) -> viewDescOf(resultSet), viewName);
			// An unknown name gives no row and so null; with several rows the first one is used.
			if (found.isEmpty()) {
				return null;
			}
			ViewDesc viewDesc = found.get(0);
			viewDesc.columnDescs = ColumnDescs.loadColumnDescs(viewContext, viewName);
			// Pairs of master and detail column per link name, each list kept in DETAIL_COLUMN
			// order, gathered before the link query so that each link row can take its own.
			Map<String, List<String[]>> linkColumns = new LinkedHashMap<>();
			jdbc.query("select LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN from XCNF_LINK_COLUMN where MASTER_VIEW=? order by LINK_NAME,DETAIL_COLUMN",
					(ResultSet resultSet) -> {
						linkColumns.computeIfAbsent(resultSet.getString(1), link -> new ArrayList<>())
								.add(new String[] { resultSet.getString(2), resultSet.getString(3) });
					}, viewName);
			viewDesc.linkDescs = jdbc.query("select LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,HAS_BUTTON from XCNF_LINK where MASTER_VIEW=? order by PANE_POS,LINK_NAME", (resultSet, row) -> {
				// A link without pairs gets two empty arrays; pairs {A,X} and {B,Y} give master
				// columns {A,B} and detail columns {X,Y}, matched by position.
				List<String[]> columns = linkColumns.getOrDefault(resultSet.getString(1), List.of());
				LinkDesc linkDesc = new LinkDesc(resultSet.getString(1), resultSet.getString(2), columns.stream().map(pair -> pair[0]).toArray(String[]::new),
						columns.stream().map(pair -> pair[1]).toArray(String[]::new));
				// Only a HAS_BUTTON that toBoolean reads as TRUE shows a button; null gives false.
				linkDesc.setButton(resultSet.getString(3), ColumnDescs.toBoolean(resultSet.getString(4)) == Boolean.TRUE);
				return linkDesc;
			}, viewName);
			return viewDesc;
		} catch (DataAccessException failure) {
			throw new SQLException("can't load view " + viewName, failure);
		}
	}

	static String loadQuery(ViewContext viewContext, String viewName) throws SQLException {
		try {
			List<String> found = new JdbcTemplate(viewContext.getDataSource()).query("select " + QUERY_PARTS + " from XCNF_VIEW where VIEW_NAME=?",
					(resultSet, row) -> queryOf(resultSet), viewName);
			// Null marks an unknown view; a view whose VQ parts are all null gives the empty
			// string instead.
			return found.isEmpty() ? null : found.get(0);
		} catch (DataAccessException failure) {
			throw new SQLException("can't load the query of view " + viewName, failure);
		}
	}

	private static String queryOf(ResultSet resultSet) throws SQLException {
		StringBuilder query = new StringBuilder();
		// VQ2 to VQ5 come before VQ1 and null parts are skipped: VQ2 "select A ", VQ3 null and VQ1
		// "from T" give "select A from T".
		for (String part : QUERY_PARTS.split(",")) {
			String text = resultSet.getString(part);
			if (text != null) {
				query.append(text);
			}
		}
		return query.toString();
	}

	private static ViewDesc viewDescOf(ResultSet resultSet) throws SQLException {
		ViewDesc viewDesc = new ViewDesc();
		viewDesc.viewName = resultSet.getString("VIEW_NAME");
		viewDesc.viewTitle = resultSet.getString("VIEW_TITLE");
		viewDesc.shortTitle = resultSet.getString("SHORT_TITLE");
		viewDesc.copyDesc = resultSet.getString("COPY_DESC");
		viewDesc.importAction = resultSet.getString("IMPORT_ACTION");
		viewDesc.viewOrder = resultSet.getString("VIEW_ORDER");
		viewDesc.viewKeys = resultSet.getString("VIEW_KEYS");
		viewDesc.modelType = resultSet.getString("MODEL_TYPE");
		viewDesc.modelParams = resultSet.getString("MODEL_PARAMS");
		viewDesc.validator = resultSet.getString("VALIDATOR");
		viewDesc.updater = resultSet.getString("UPDATER");
		viewDesc.configuration = resultSet.getString("CONFIGURATION");
		viewDesc.selectFirst = ColumnDescs.toBoolean(resultSet.getString("SELECT_FIRST")) == Boolean.TRUE;
		viewDesc.stdButtons = ColumnDescs.toBoolean(resultSet.getString("STD_BUTTONS")) == Boolean.TRUE;
		viewDesc.query = queryOf(resultSet);
		for (StdFunc.ActionType type : StdFunc.ActionType.values()) {
			if (type.getFlagColumn() != null && ColumnDescs.toBoolean(resultSet.getString(type.getFlagColumn())) == Boolean.TRUE) {
				viewDesc.actions.add(type);
			}
		}
		return viewDesc;
	}

}
