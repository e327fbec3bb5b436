/*
 * Handles the tooltip text of view forms by supplying its own column list and values to the form
 * base class. The form name is written to mask_pane, and clearing does nothing.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Strings;

import java.sql.JDBCType;
import java.util.Objects;

import xcnf.core.jdbc.query.Column;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewTooltipFormsDeserializer extends XcnfViewFormsDeserializer{
	
	/**
	 * Both value columns carry an explicit VARCHAR type, unlike the untyped columns in the other
	 * tooltip classes.
	 */
	private static final Column[] COLUMNS = new Column[]{
		Column.of(TABLE, "tool_tip", JDBCType.VARCHAR),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "mask_pane", JDBCType.VARCHAR, true)
	};
	
	XcnfViewTooltipFormsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	@Override
	protected Column[] columns(){
		return COLUMNS.clone();
	}
	
	/**
	 * <p>ツールチップのフォームでは何も行わない</p>
	 */
	@Override
	public final void clear(final String viewName, final ViewDescription.Forms viewForms){
	}
	
	@Override
	protected Object[] formValuesOf(final String viewName, final ViewDescription.Forms.Form form){
		// A null pane parameter becomes empty, so only an exact "@@@" is rejected.
		String paneParams = Strings.nullToEmpty(form.getPaneParams());
		// 「@@@」はペインパラメータとして指定できない
		if( "@@@".equals(paneParams) ){
			throw new IllegalArgumentException("@@@");
		}
		// The pane parameter is checked but not written; the values are tooltip, view name and
		// form name, in COLUMNS order.
		return new Object[]{
				form.getTooltip(),
				viewName,
				Objects.requireNonNull(form.getFormName())
		};
	}
}
