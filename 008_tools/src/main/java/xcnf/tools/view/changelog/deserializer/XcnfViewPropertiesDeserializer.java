/*
 * Checks, deletes and writes the xcnf_property rows that belong to one view, each row holding one
 * property from the view description. The public existsSame first counts the rows stored for the
 * view, then runs a match query per property, and is true only when both agree. The public
 * deserialize walks the property list and hands each property to a subclass, which decides how it
 * is written. Both paths build their SQL arguments with propertyValuesOf, whose order must follow
 * COLUMNS.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewPropertiesDeserializer extends XcnfViewDeserializer{
	
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_property");
	
	/**
	 * Selects rows by view; the count and delete queries both filter on it alone.
	 */
	protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);
	
	/**
	 * Order matters: propertyValuesOf returns its values in exactly this order, and the match
	 * query is built from this array.
	 */
	protected static final Column[] COLUMNS = new Column[]{
		Column.of(TABLE, "type"),
		Column.of(TABLE, "v1"),
		Column.of(TABLE, "v2"),
		Column.of(TABLE, "v3"),
		Column.of(TABLE, "v4"),
		Column.of(TABLE, "v5"),
		Column.of(TABLE, "dynamic"),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "name", null, true)
	};
	
	private static final String COUNT_XCNF_PROPERTY_SQL = Queries.countQueryOf(TABLE, new Column[]{ VIEW_NAME_KEYCOLUMN });
	private static final String DELETE_XCNF_PROPERTY_SQL = Queries.deleteQueryOf(TABLE, new Column[]{ VIEW_NAME_KEYCOLUMN });
	/**
	 * Built lazily on the first get and then cached by Guava's memoize, so the query text is
	 * created at most once for the class.
	 */
	private static final Supplier<String> MATCHES_XCNF_PROPERTY_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));
	
	XcnfViewPropertiesDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	/**
	 * <p>指定のビュー識別名を持つAT連結のプロパティ値一覧が存在し、ビュー記述に含まれる連結のプロパティ一覧と等しければtrueを返す</p>
	 * 
	 * @param viewName ビュー識別名
	 * @param viewProperties AT連結のプロパティ一覧
	 * @return 指定のAT連結のプロパティ一覧が存在し、指定のプロパティ一覧と等しければtrue
	 */
	public final boolean existsSame(final String viewName, final ViewDescription.Properties viewProperties){
		
		// Counts every stored property of the view, so rows not present in the description also
		// make the result false.
		int propertiesCount = getJdbcTemplate().queryForObject(COUNT_XCNF_PROPERTY_SQL, Integer.class, viewName);
		
		if( null == viewProperties ){
			// A view with no properties element counts as the same only when nothing is stored for
			// it.
			return 0 == propertiesCount;
		}
		
		List<ViewDescription.Properties.Property> properties = viewProperties.getProperty();
		
		// Checked before matching each property, so surplus or missing rows are caught without
		// running any match queries.
		if( properties.size() != propertiesCount ){
			return false;
		}
		
		for(ViewDescription.Properties.Property property : properties){
			if( ! existsSame(Objects.requireNonNull(viewName), property) ){
				return false;
			}
		}
		
		return true;
	}
	
	private boolean existsSame(final String viewName, final ViewDescription.Properties.Property property){
		Object[] sqlArgs = propertyValuesOf(viewName, property);
		// Equal means the match query reports exactly one row; zero or more than one both give
		// false.
		return 1 == getJdbcTemplate().queryForObject(MATCHES_XCNF_PROPERTY_SQL.get(), Integer.class, doubleElementsOf(sqlArgs)).intValue();
	}
	
	/**
	 * <p>指定のビュー識別名に関連するXCNF_PROPERTYデータを削除する</p>
	 * 
	 * @param viewName ビュー識別名
	 */
	public void clear(final String viewName){
		getJdbcTemplate().update(DELETE_XCNF_PROPERTY_SQL,
				Objects.requireNonNull(viewName)
		);
	}
	
	/**
	 * <p>AT連結のプロパティ一覧を解析し、DBに所属する連結のプロパティを登録、または同期する</p>
	 * 
	 * @param viewName ビュー識別名
	 * @param viewProperties AT連結のプロパティ一覧
	 * @return 登録件数
	 */
	public final int deserialize(final String viewName, final ViewDescription.Properties viewProperties){
		
		int numberOfRowsAffected = 0;
		
		// No properties element means nothing is written and 0 is returned.
		if( null == viewProperties ){
			return numberOfRowsAffected;
		}
		
		List<ViewDescription.Properties.Property> properties = viewProperties.getProperty();
		
		for(ViewDescription.Properties.Property property : properties){
			// Sums the counts returned by the subclass for each property, so the result is the
			// total reported, not the number of properties.
			numberOfRowsAffected += deserialize(Objects.requireNonNull(viewName), property);
		}
		
		return numberOfRowsAffected;
	}
	
	protected abstract int deserialize(final String viewName, final ViewDescription.Properties.Property property);
	
	/**
	 * Returns the view name and the property name, the same pair used by the view_name and name
	 * columns.
	 */
	protected Object[] propertyKeyValuesOf(final String viewName, final ViewDescription.Properties.Property property){
		return new Object[]{
				viewName,
				Objects.requireNonNull(property.getPropertyName())
		};
	}
	
	protected Object[] propertyValuesOf(final String viewName, final ViewDescription.Properties.Property property){
		
		// Splits the value into chunks of 4000 characters; a null value is treated as empty. For
		// example, a 9,000-character value gives chunks of 4000, 4000 and 1000, which fill v1 to
		// v3 and leave v4 and v5 null.
		List<String> splittedValue = Lists.newArrayList(Splitter.fixedLength(4000).split(Strings.nullToEmpty(property.getValue())));
		// Up to 20,000 characters fit in the five columns; a value of 20,001 characters gives six
		// chunks and is rejected.
		if(5 < splittedValue.size()){
			throw new IllegalArgumentException("Value exceeds 5*4000 characters.");
		}
		
		return new Object[]{
				property.getPropertyType(),
				splittedValue.isEmpty() ? null : splittedValue.get(0),
				splittedValue.size() > 1 ? splittedValue.get(1) : null,
				splittedValue.size() > 2 ? splittedValue.get(2) : null,
				splittedValue.size() > 3 ? splittedValue.get(3) : null,
				splittedValue.size() > 4 ? splittedValue.get(4) : null,
				SqlTools.toUniversalBooleanValue(property.isDynamic()),
				viewName,
				Objects.requireNonNull(property.getPropertyName())
		};
	}
}
