package ixrevel.io;

/**
 * One data record: values by index, or by name once meta data is set.
 */
public interface DataObject extends Iterable<Object> {

	DataObjectMetaData getMetaData();

	void setStrict(boolean strict);

	boolean isStrict();

	/**
	 * @return the index of the named attribute, -1 if unknown
	 */
	int findObject(String attributeName);

	void add(Object o);

	void setObject(String attributeName, Object o);

	void setObject(int attributeNo, Object o);

	Object getObject(String attributeName);

	Object getObject(int attributeNo);

	boolean containsObject(String attributeName);

	boolean containsObject(int attributeNo);

	int size();

	String dump();

	/**
	 * @return a record without values that shares meta data and strictness
	 */
	Object cloneEmpty();
}
