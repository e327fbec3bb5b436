/*
 * Checks how QueryBuilder turns an SQL template into a Query: its annotations, a no-data variant
 * of the statement, table and column descriptors, column-to-table resolution and parameter
 * substitution. One shared ViewContext serves every test; it is built once before all tests and
 * destroyed after them.
 */
package xcnf.tools.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.tools.UpgradeTestDatabase;

class QueryBuilderTest {

	private static ViewContext context;

	@BeforeAll
	static void context() {
		// The map provides the parameter dstid with value 999, which the ${dstid} placeholder in
		// the parameter test resolves to.
		context = new ViewContext(new XCNFDataSource("jdbc:h2:mem:unused", "app_user", ""), Map.of("dstid", "999"));
	}

	@AfterAll
	static void destroy() {
		context.destroy();
	}

	private static Query toQuery(String template) {
		// An empty Optional fails the calling test with NoSuchElementException, so the
		// empty-template case calls the builder directly.
		return new QueryBuilder(context).toQuery(template).orElseThrow();
	}

	private static List<String> tables(Query query) {
		// Formats each table as "schema name alias"; a missing schema shows as "null".
		return query.getTableDescList().stream().map(t -> t.getSchemaName() + " " + t.getTableName() + " " + t.getTableAlias()).collect(Collectors.toList());
	}

	/**
	 * Formats each column as "alias tableAlias name expression", with absent parts shown as
	 * "null".
	 */
	private static List<String> columns(Query query) {
		return query.getColumnDescList().stream()
				.map(c -> c.getColumnAlias() + " " + c.getTableAlias() + " " + c.getColumnName() + " " + c.getColumnExpression()).collect(Collectors.toList());
	}

	@Test
	void joinQueryWithDbSpecAndAnnotation() {
		Query query = toQuery(UpgradeTestDatabase.JOIN_QUERY);

		assertEquals("[@Parameter(minimum=0)]", query.getAnnotations().toString());
		// The query's own condition is parenthesised after "where 1=0 and", so the statement keeps
		// its shape but returns no rows.
		assertEquals("select e.EMP_ID, e.LAST_NAME name, d.NAME dept_name, e.SALARY * 12 yearly\n"
				+ "from EMP e join DEPT d on d.DEPT_ID = e.DEPT_ID where 1=0 and (e.SALARY > 0)", query.noDataSelectSql());
		assertTrue(query.containsWhere());
		assertEquals(List.of("null EMP e", "null DEPT d"), tables(query));
		// Aliases come out upper-cased (name becomes NAME); the computed YEARLY keeps only its
		// expression.
		assertEquals(List.of("EMP_ID e EMP_ID null", "NAME e LAST_NAME null", "DEPT_NAME d NAME null", "YEARLY null null e.SALARY * 12"), columns(query));
		// YEARLY resolves to alias e and column SALARY, while NAME resolves to nothing.
		Query.DbColumn yearly = query.analyseDbSpec("YEARLY").orElseThrow();
		assertEquals("e SALARY", yearly.tableAlias + " " + yearly.dbColumn);
		assertFalse(query.analyseDbSpec("NAME").isPresent());
	}

	@Test
	void aliasesStarsExpressionsAndQualifiersOfOtherCase() {
		Query query = toQuery("select k.SL_NAME, K.view_name, \"On\" flag, t.*, upper(k.KEY_COLUMN), * from XCNF_KEYLIST k, schema1.Tab t");

		assertFalse(query.containsWhere());
		// With no where clause, " where 1=0" is simply appended.
		assertEquals("select k.SL_NAME, K.view_name, \"On\" flag, t.*, upper(k.KEY_COLUMN), * from XCNF_KEYLIST k, schema1.Tab t where 1=0", query.noDataSelectSql());
		// Schema and table names are upper-cased (schema1.Tab becomes SCHEMA1 TAB); an unqualified
		// table has a null schema.
		assertEquals(List.of("null XCNF_KEYLIST k", "SCHEMA1 TAB t"), tables(query));
		// The qualifier K matches alias k, the quoted "On" keeps its case, t.* gets alias "*" on
		// table t, and the unaliased function call has no alias.
		assertEquals(List.of("SL_NAME k SL_NAME null", "VIEW_NAME k VIEW_NAME null", "FLAG null On null", "* t null null", "null null null upper(k.KEY_COLUMN)", "* null null null"),
				columns(query));
		// An unaliased table takes its upper-cased name as its alias, and the trailing order by is
		// accepted.
		assertEquals(List.of("null XCNF_VIEW XCNF_VIEW"), tables(toQuery("select VIEW_NAME from xcnf_view order by 1")));
		// Oracle's type names of two words parse in a cast
		assertEquals(List.of("EQR null null cast(null as double precision)"), columns(toQuery("select cast(null as double precision) EQR from DUAL")));
	}

	@Test
	void parametersResolveToTextAndBoundOnesAreRejected() {
		// ${dstid} is replaced as text with 999, and the colons inside the quoted literal are not
		// read as bind parameters.
		assertEquals("select A from T where 1=0 and (B=999 and C='HH24:MI')", toQuery("select A from T where B=${dstid} and C='HH24:MI'").noDataSelectSql());
		// A named bind parameter such as :dstid is refused.
		assertThrows(IllegalStateException.class, () -> toQuery("select A from T where B=:dstid"));
		// A placeholder with no entry in the context's map is refused.
		assertThrows(IllegalArgumentException.class, () -> toQuery("select A from T where B=${unknown}"));
		assertThrows(IllegalArgumentException.class, () -> toQuery("select from T"));
		// An empty template gives an empty Optional rather than an exception.
		assertFalse(new QueryBuilder(context).toQuery("").isPresent());
	}

}
