/*
 * Besides the type of the record as a whole, each attribute, addressed by an index counted by
 * getAttributeCount(), has a name, a label and a class, and may be mandatory or carry an optional
 * default and a transformer.
 */
package ixrevel.io;

import java.io.Serializable;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * Describes the attributes of a {@link DataObject}, by index.
 */
public interface DataObjectMetaData extends Serializable {

	Object getType();

	int getAttributeCount();

	String getAttributeName(int attributeIndex);

	String getAttributeLabel(int attributeIndex);

	Class<?> getAttributeClass(int attributeIndex);

	boolean isMandatory(int attributeIndex);

	Optional<Object> getDefaultValue(int attributeIndex);

	Transformer<Object, Object> getTransformer(int attributeIndex);
}
