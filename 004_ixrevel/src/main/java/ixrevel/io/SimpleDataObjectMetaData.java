/*
 * Keeps an ordered list of attribute records, each with a name, label, class, mandatory flag,
 * optional default value and optional transformer, plus a type object. Attributes are appended by
 * a chain of addAttributeMetaData overloads, each filling in one more default, and the index-based
 * getters read them back by position. Equality checks the type and then compares every attribute
 * field by field, and the hash combines the type hash with the list hash so that equal instances
 * hash alike.
 */
package ixrevel.io;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * 
 * A bean class that can be configured easily to attach meta data to any data object.
 * 
 */
public class SimpleDataObjectMetaData implements DataObjectMetaData {

	/** The serial version UID for this class. */
	private static final long serialVersionUID = 1L;

	protected Object type;
	/**
	 * Insertion order defines the attribute index used by every getter, so the first attribute
	 * added is index 0.
	 */
	protected final List<AttributeMetaData> attributes = new ArrayList<>();

	public SimpleDataObjectMetaData() {
		super();
	}

	/**
	 * Create simple meta data object for a single <code>dataObject</code>.
	 */
	public static DataObjectMetaData forDataObject(DataObject dataObject) {
		SimpleDataObjectMetaData meta = new SimpleDataObjectMetaData();
		// Each value of the data object becomes one attribute whose name and label are its
		// toString, with a null value giving an empty name; for example, values 42 and null give
		// the names "42" and "".
		int size = dataObject.size();
		for (int i = 0; i < size; i++) {
			Object object = dataObject.getObject(i);
			String name = (object == null) ? "" : object.toString();
			meta.addAttributeMetaData(name);
		}
		return meta;
	}

	public void addAttributeMetaData(String name) {
		// Each overload passes a default for the next parameter: label equals name, class is
		// String, not mandatory, no default value, no transformer.
		addAttributeMetaData(name, name);
	}

	public void addAttributeMetaData(String name, String label) {
		addAttributeMetaData(name, label, String.class);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz) {
		addAttributeMetaData(name, label, clazz, false);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory) {
		addAttributeMetaData(name, label, clazz, mandatory, null);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory, Object defaultValue) {
		addAttributeMetaData(name, label, clazz, mandatory, defaultValue, null);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory, Object defaultValue,
			Transformer<Object, Object> transformer) {
		AttributeMetaData meta = new AttributeMetaData();
		meta.name = name;
		meta.label = label;
		meta.clazz = clazz;
		meta.mandatory = mandatory;
		meta.defaultValue = defaultValue;
		meta.transformer = transformer;
		// Duplicate names are not checked, so the same name can appear at several indexes.
		attributes.add(meta);
	}

	@Override
	public Object getType() {
		return type;
	}

	@Override
	public int getAttributeCount() {
		return attributes.size();
	}

	@Override
	public String getAttributeName(int attributeIndex) {
		String attributeName = null;
		// An index outside 0 to getAttributeCount()-1 throws IndexOutOfBoundsException from the
		// list instead of returning null.
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeName = attributeMetaData.name;
		}
		return attributeName;
	}

	@Override
	public String getAttributeLabel(int attributeIndex) {
		String attributeLabel = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeLabel = attributeMetaData.label;
		}
		return attributeLabel;
	}

	@Override
	public Class<?> getAttributeClass(int attributeIndex) {
		Class<?> attributeClass = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeClass = attributeMetaData.clazz;
		}
		return attributeClass;
	}

	@Override
	public boolean isMandatory(int attributeIndex) {
		boolean mandatory = false;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			mandatory = attributeMetaData.mandatory;
		}
		return mandatory;
	}

	@Override
	public Optional<Object> getDefaultValue(int attributeIndex) {
		Object defaultValue = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			defaultValue = attributeMetaData.defaultValue;
		}
		// An attribute without a default yields an empty Optional, not null.
		return Optional.ofNullable(defaultValue);
	}

	@Override
	public Transformer<Object, Object> getTransformer(int attributeIndex) {
		Transformer<Object, Object> transformer = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			transformer = attributeMetaData.transformer;
		}
		return transformer;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if ((o == null) || (o.getClass() != this.getClass())) {
			return false;
		} else {
			SimpleDataObjectMetaData that = (SimpleDataObjectMetaData) o;

			if ((type == null) ? (that.getType() != null) : !type.equals(that.getType())) {
				return false;
			}

			int count = getAttributeCount();
			if (count != that.getAttributeCount()) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				if (!Objects.equals(getAttributeName(i), that.getAttributeName(i))) {
					return false;
				}
				if (!Objects.equals(getAttributeLabel(i), that.getAttributeLabel(i))) {
					return false;
				}
				if (!Objects.equals(getAttributeClass(i), that.getAttributeClass(i))) {
					return false;
				}
				if (isMandatory(i) != that.isMandatory(i)) {
					return false;
				}
				// Optional equality compares the contained values, and two empty Optionals are
				// equal.
				if (!Objects.equals(getDefaultValue(i), that.getDefaultValue(i))) {
					return false;
				}
				if (!Objects.equals(getTransformer(i), that.getTransformer(i))) {
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public int hashCode() {
		// A null type seeds the hash with 1, and the list hash is built from
		// AttributeMetaData.hashCode, which covers the same fields that equals compares.
		int hashCode = (type == null) ? 1 : type.hashCode();
		hashCode = 31 * hashCode + attributes.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("attributes", attributes).toString();
	}

	/**
	 * Mutable record for one attribute, with package-private fields set directly by
	 * addAttributeMetaData.
	 */
	static class AttributeMetaData implements Serializable {

		private static final long serialVersionUID = 1L;

		String name;
		String label;
		Class<?> clazz;
		boolean mandatory;
		Object defaultValue;
		Transformer<Object, Object> transformer;

		@Override
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			} else if ((other == null) || (other.getClass() != this.getClass())) {
				return false;
			} else {
				AttributeMetaData that = (AttributeMetaData) other;

				if (!Objects.equals(name, that.name)) {
					return false;
				}
				if (!Objects.equals(label, that.label)) {
					return false;
				}
				if (!Objects.equals(clazz, that.clazz)) {
					return false;
				}
				if (mandatory != that.mandatory) {
					return false;
				}
				if (!Objects.equals(defaultValue, that.defaultValue)) {
					return false;
				}
				if (!Objects.equals(transformer, that.transformer)) {
					return false;
				}

				return true;
			}
		}

		@Override
		public int hashCode() {
			// Combines the fields with the factor 31, using 0 for each null field after the first
			// and 1 or 0 for the flag.
			int hashCode = (name == null) ? 1 : name.hashCode();
			hashCode = 31 * hashCode + ((label == null) ? 0 : label.hashCode());
			hashCode = 31 * hashCode + ((clazz == null) ? 0 : clazz.hashCode());
			hashCode = 31 * hashCode + (mandatory ? 1 : 0);
			hashCode = 31 * hashCode + ((defaultValue == null) ? 0 : defaultValue.hashCode());
			hashCode = 31 * hashCode + ((transformer == null) ? 0 : transformer.hashCode());
			return hashCode;
		}

		@Override
		public String toString() {
			// Only name and mandatory are printed, so two records that differ in label, class or
			// default print the same.
			return MoreObjects.toStringHelper(this).add("name", name).add("mandatory", mandatory).toString();
		}

	}

}
