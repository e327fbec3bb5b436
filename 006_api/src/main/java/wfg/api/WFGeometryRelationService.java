package wfg.api;

import java.io.Closeable;
import java.io.IOException;

/**
 * Defines services related to geographic entities, what means <em>all</em> entities of a spatial table.
 */
public interface WFGeometryRelationService {
	
	/**
	 * The spatial relation tested between the query point (x, y) and each entity's geometry.
	 */
	public enum Operator { TOUCH, CONTAINS, ANYINTERACT };

	public interface Entity {
		public Iterable<Object> getValues();
		public Object getValue(String attribute);
	}
	
	/**
	 * The iterator is Closeable. Close it, e.g. with try-with-resources, also when stopping before
	 * the end.
	 */
	public interface EntityIterator extends Closeable {
		public boolean hasNext() throws IOException;
		/**
		 * Like hasNext, this can fail with IOException while reading.
		 */
		public Entity next() throws IOException;
	}

	/**
	 * Requests entities from a spatial table using the given relation operator.
	 * @param schema name of schema in the database (case sensitive)
	 * @param table name of table in the database (case sensitive)
	 * @param geometryColumn the name of the geometry column (or null)
	 * @param attributes the names of the attributes to load (or null/empty to load only the geometry column)
	 * @param srs the SRS to project the geometries to (or 0/negative to get native SRS)
	 * @param x x-coordinate of point
	 * @param y y-coordinate of point
	 * @param operator the spatial relation
	 * @return an iterator over the matching entities
	 */
	public EntityIterator execute(String schema, String table, String geometryColumn, String[] attributes, int srs,
			double x, double y, Operator operator) throws WFGException;
	
}
