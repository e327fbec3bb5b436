/*
 * Holds one record as a positional list of attribute values, read and written by index or by
 * attribute name. Name access goes through getIndex, which builds a name-to-position map from the
 * metadata on first use and answers -1 for unknown names; setMetaData discards that map. setObject
 * pads gaps with a private sentinel, so padded slots read back as null but are reported as not
 * contained. The typed getters all start from getObject and convert the raw value: numbers are
 * narrowed, text is trimmed and parsed with a per-thread format, and failures either throw or, for
 * dates, yield null.
 */
package ixrevel.io;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.collections4.Transformer;

public final class SimpleDataObject implements DataObject, Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Each thread lazily gets its own clone of the default-locale formats, because NumberFormat and
   * DateFormat instances keep parse state and must not be used by two threads at once; all objects
   * on one thread share that clone.
   */
  private static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = ThreadLocal.withInitial(() -> (NumberFormat) NumberFormat.getInstance().clone());
  private static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = ThreadLocal.withInitial(() -> (DateFormat) DateFormat.getInstance().clone());
  // Marks slots padded in by setObject that were never assigned; an enum constant, so it is
  // serializable and reads back as the same instance
  private enum Absent { ABSENT }
  private static final Object ABSENT = Absent.ABSENT;
  private DataObjectMetaData metaData;
  /**
   * Transient, so it is null after deserialization and getIndex rebuilds it on the next name
   * lookup; cloneEmpty hands the same map instance to its copies.
   */
  private transient Map<String, Integer> index;
  private final List<Object> attributes = new ArrayList<>();
  /**
   * When true, reads past the end throw NoSuchElementException; when false they return null or the
   * getter's default.
   */
  private boolean strict;

  /**
   * Clearing the cached map makes the next name lookup rebuild it from the new metadata rather
   * than resolve names to stale positions.
   */
  public void setMetaData(DataObjectMetaData md) {
    index = null;
    metaData = md;
  }

  @Override
  public final DataObjectMetaData getMetaData() {
    return metaData;
  }

  @Override
  public final void setStrict(boolean v) {
    strict = v;
  }

  @Override
  public final boolean isStrict() {
    return strict;
  }

  public void add(String s) {
    attributes.add(s);
  }

  /**
   * Returns -1 when there is no metadata or the name is not one of its attributes.
   */
  @Override
  public int findObject(String attributeName) {
    return getIndex(attributeName);
  }

  public void add(boolean v) {
    attributes.add(Boolean.valueOf(v));
  }

  public void add(byte v) {
    attributes.add(Byte.valueOf(v));
  }

  public void add(short v) {
    attributes.add(Short.valueOf(v));
  }

  public void add(int v) {
    attributes.add(Integer.valueOf(v));
  }

  public void add(long v) {
    attributes.add(Long.valueOf(v));
  }

  public void add(float v) {
    attributes.add(Float.valueOf(v));
  }

  public void add(double v) {
    attributes.add(Double.valueOf(v));
  }

  @Override
  public void add(Object o) {
    attributes.add(o);
  }

  @Override
  public void setObject(String attributeName, Object o) {
    // An unknown name resolves to -1, which the padding loop skips and ArrayList.set rejects with
    // IndexOutOfBoundsException.
    setObject(getIndex(attributeName), o);
  }

  @Override
  public void setObject(int attributeNo, Object o) {
    // Pads up to and including the target slot, then overwrites it: with size 2, setObject(4, x)
    // appends three sentinels and replaces the last, leaving slots 2 and 3 absent. No rangeCheck
    // here, so strict mode does not stop writes past the end.
    while (attributeNo >= size())
      attributes.add(ABSENT);
    attributes.set(attributeNo, o);
  }

  @Override
  public Object getObject(String attributeName) {
    return getObject(getIndex(attributeName));
  }

  @Override
  public Object getObject(int attributeNo) {
    // Negative indexes always throw; past-the-end indexes throw only in strict mode, otherwise the
    // result stays null.
    rangeCheck(attributeNo);
    Object ret = null;
    if (attributeNo < attributes.size()) {
      ret = attributes.get(attributeNo);
      if (ret == ABSENT)
        ret = null;
    }
    return ret;
  }

  public Object getObject(String name, final Class<?> cls) {
    return getObject(getIndex(name), cls);
  }

  /**
   * A null value is returned as null whatever cls is, and a value already assignable to cls is
   * returned unchanged. Otherwise the matching typed getter converts it; for example a stored "42"
   * asked for as Integer.TYPE goes through getInt and comes back as Integer 42, since a primitive
   * class is never assignable from a wrapper. An unsupported target and any conversion failure
   * both surface as IllegalArgumentException carrying the original exception as cause.
   */
  public Object getObject(int idx, final Class<?> cls) {
    Object ret = getObject(idx);
    if (ret != null) {
      final Class<?> rc = ret.getClass();
      if (!cls.isAssignableFrom(rc))
        try {
          if (cls == String.class)
            ret = ret.toString();
          else if (cls == Integer.TYPE || cls == Integer.class)
            ret = getInt(idx);
          else if (cls == Long.TYPE || cls == Long.class)
            ret = getLong(idx);
          else if (cls == Boolean.TYPE || cls == Boolean.class)
            ret = getBoolean(idx);
          else if (cls == Double.TYPE || cls == Double.class)
            ret = getDouble(idx);
          else if (cls == Date.class)
            ret = getDate(idx);
          else if (cls == Float.TYPE || cls == Float.class)
            ret = getFloat(idx);
          else if (cls == Short.TYPE || cls == Short.class)
            ret = getShort(idx);
          else if (cls == Byte.TYPE || cls == Byte.class)
            ret = getByte(idx);
          else if (cls == java.sql.Date.class)
            ret = getSqlDate(idx);
          else if (cls == Timestamp.class)
            ret = getSqlTimestamp(idx);
          else
            throw new ClassCastException();
        } catch (RuntimeException ex) {
          IllegalArgumentException iae = new IllegalArgumentException();
          iae.initCause(ex);
          throw iae;
        }
    }
    return ret;
  }

  public <O> O getObject(String name, Transformer<Object, O> t) {
    return getObject(getIndex(name), t);
  }

  /**
   * The transformer also receives null for absent slots and, outside strict mode, for indexes past
   * the end.
   */
  public <O> O getObject(int idx, Transformer<Object, O> t) {
    return t.transform(getObject(idx));
  }

  @Override
  public boolean containsObject(String attributeName) {
    return containsObject(getIndex(attributeName));
  }

  @Override
  public boolean containsObject(int attributeNo) {
    rangeCheck(attributeNo);
    // A slot explicitly set to null counts as contained; only padded sentinel slots and positions
    // past the end do not.
    return attributeNo < attributes.size() && attributes.get(attributeNo) != ABSENT;
  }

  public String getString(int attributeNo) {
    final Object s = getObject(attributeNo);
    return s == null ? null : s.toString();
  }

  public String getString(int idx, String defaultValue) {
    String ret = getString(idx);
    return ret == null ? defaultValue : ret;
  }

  public String getString(String name) {
    return getString(getIndex(name));
  }

  public String getString(String name, String defaultValue) {
    final int idx = getIndex(name);
    // Checking idx first makes an unknown name return the default instead of the
    // NoSuchElementException that getString(name) would raise through rangeCheck.
    return idx < 0 ? defaultValue : getString(idx, defaultValue);
  }

  public boolean getBoolean(int attributeNo) {
    final Object s = getObject(attributeNo);
    // Text is not trimmed here, so " true" gives false; only the letters true in any case give
    // true, and null gives false.
    return s instanceof Boolean ? ((Boolean) s).booleanValue() : s != null && Boolean.parseBoolean(s.toString());
  }

  public boolean getBoolean(String name) {
    return getBoolean(getIndex(name));
  }

  public byte getByte(int attributeNo) {
    return getByte(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  /**
   * A Number is narrowed without range checks, so Integer 300 gives 44. Text goes to the format
   * first, which reads the longest leading number it can, so "12abc" gives 12 and "300" gives 44
   * without ever reaching Byte.parseByte; the strict parser is tried only when the format finds no
   * number at the start.
   */
  public byte getByte(int attributeNo, final NumberFormat nf) {
    final Object v = getObject(attributeNo);
    byte ret;
    if (v == null)
      ret = 0;
    else if (v instanceof Number)
      ret = ((Number) v).byteValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = 0;
      else
        try {
          ret = nf.parse(s).byteValue();
        } catch (Exception ex1) {
          try {
            ret = Byte.parseByte(s);
          } catch (Exception ex2) {
            // The thrown NumberFormatException has the strict parser's exception as cause, which
            // in turn carries the format's exception, so both failures stay visible.
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public byte getByte(String name) {
    return getByte(getIndex(name));
  }

  public byte getByte(String name, NumberFormat nf) {
    return getByte(getIndex(name), nf);
  }

  public short getShort(int attributeNo) {
    return getShort(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  public short getShort(int attributeNo, final NumberFormat nf) {
    final Object v = getObject(attributeNo);
    short ret;
    if (v == null)
      ret = 0;
    else if (v instanceof Number)
      ret = ((Number) v).shortValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = 0;
      else
        try {
          ret = nf.parse(s).shortValue();
        } catch (Exception ex1) {
          try {
            ret = Short.parseShort(s);
          } catch (Exception ex2) {
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public short getShort(String name) {
    return getShort(getIndex(name));
  }

  public short getShort(String name, NumberFormat nf) {
    return getShort(getIndex(name), nf);
  }

  public int getInt(int attributeNo) {
    return getInt(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  public int getInt(int attributeNo, final NumberFormat nf) {
    return getInt(attributeNo, nf, 0);
  }

  public int getInt(int attributeNo, int def) {
    return getInt(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get(), def);
  }

  /**
   * The default covers a null value, an absent slot, a non-strict read past the end and blank
   * text, but not unparseable text, which throws. Fractions truncate: Double 3.9 gives 3.
   */
  public int getInt(int attributeNo, final NumberFormat nf, int def) {
    final Object v = getObject(attributeNo);
    int ret;
    if (v == null)
      ret = def;
    else if (v instanceof Number)
      ret = ((Number) v).intValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = def;
      else
        try {
          ret = nf.parse(s).intValue();
        } catch (Exception ex1) {
          try {
            ret = Integer.parseInt(s);
          } catch (Exception ex2) {
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public int getInt(String name) {
    return getInt(getIndex(name));
  }

  public int getInt(String name, int def) {
    return getInt(getIndex(name), def);
  }

  public int getInt(String name, NumberFormat nf) {
    return getInt(getIndex(name), nf);
  }

  public int getInt(String name, NumberFormat nf, int def) {
    return getInt(getIndex(name), nf, def);
  }

  public long getLong(int attributeNo) {
    return getLong(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  /**
   * Unlike the int, short and byte variants, only ParseException and NumberFormatException are
   * caught, so any other runtime exception from the format propagates unwrapped.
   */
  public long getLong(int attributeNo, NumberFormat nf) {
    final Object v = getObject(attributeNo);
    long ret;
    if (v == null)
      ret = 0;
    else if (v instanceof Number)
      ret = ((Number) v).longValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = 0;
      else
        try {
          ret = nf.parse(s).longValue();
        } catch (ParseException ex1) {
          try {
            ret = Long.parseLong(s);
          } catch (NumberFormatException ex2) {
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public long getLong(String name) {
    return getLong(getIndex(name));
  }

  public long getLong(String name, NumberFormat nf) {
    return getLong(getIndex(name), nf);
  }

  public float getFloat(int attributeNo) {
    return getFloat(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  /**
   * Null, absent and blank input give 0; a Double is narrowed to float precision.
   */
  public float getFloat(int attributeNo, NumberFormat nf) {
    final Object v = getObject(attributeNo);
    float ret;
    if (v == null)
      ret = 0;
    else if (v instanceof Number)
      ret = ((Number) v).floatValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = 0;
      else
        try {
          ret = nf.parse(s).floatValue();
        } catch (ParseException ex1) {
          try {
            ret = Float.parseFloat(s);
          } catch (NumberFormatException ex2) {
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public float getFloat(String name) {
    return getFloat(getIndex(name));
  }

  public float getFloat(String name, NumberFormat nf) {
    return getFloat(getIndex(name), nf);
  }

  public double getDouble(int attributeNo) {
    return getDouble(attributeNo, THREAD_LOCAL_NUMBER_FORMAT.get());
  }

  /**
   * Which of "1.5" and "1,5" reads as one and a half depends on the default locale of the
   * per-thread format; the other spelling is read differently or falls through to
   * Double.parseDouble.
   */
  public double getDouble(int attributeNo, NumberFormat nf) {
    final Object v = getObject(attributeNo);
    double ret;
    if (v == null)
      ret = 0;
    else if (v instanceof Number)
      ret = ((Number) v).doubleValue();
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = 0;
      else
        try {
          ret = nf.parse(s).doubleValue();
        } catch (ParseException ex1) {
          try {
            ret = Double.parseDouble(s);
          } catch (NumberFormatException ex2) {
            ex2.initCause(ex1);
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(ex2);
            throw nfe;
          }
        }
    }
    return ret;
  }

  public double getDouble(String name) {
    return getDouble(getIndex(name));
  }

  public double getDouble(String name, NumberFormat nf) {
    return getDouble(getIndex(name), nf);
  }

  public Date getDate(int attributeNo) {
    return getDate(attributeNo, THREAD_LOCAL_DATE_FORMAT.get());
  }

  /**
   * A stored Date is returned as the stored instance itself, not a copy. Unlike the numeric
   * getters, text the format cannot parse gives null instead of throwing.
   */
  public Date getDate(int attributeNo, DateFormat df) {
    final Object v = getObject(attributeNo);
    Date ret;
    if (v == null)
      ret = null;
    else if (v instanceof Date)
      ret = (Date) v;
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = null;
      else
        try {
          ret = df.parse(s.trim());
        } catch (ParseException ex) {
          ret = null;
        }
    }
    return ret;
  }

  public Date getDate(String name) {
    return getDate(getIndex(name));
  }

  public Date getDate(String name, DateFormat df) {
    return getDate(getIndex(name), df);
  }

  public java.sql.Date getSqlDate(int attributeNo) {
    return getSqlDate(attributeNo, THREAD_LOCAL_DATE_FORMAT.get());
  }

  /**
   * The java.sql.Date test must come before the Date test because it is a subclass; any other
   * Date, including a Timestamp, is rebuilt from its epoch milliseconds.
   */
  public java.sql.Date getSqlDate(int attributeNo, DateFormat df) {
    final Object v = getObject(attributeNo);
    java.sql.Date ret;
    if (v == null)
      ret = null;
    else if (v instanceof java.sql.Date)
      ret = (java.sql.Date) v;
    else if (v instanceof Date)
      ret = new java.sql.Date(((Date) v).getTime());
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = null;
      else
        try {
          ret = new java.sql.Date(df.parse(s.trim()).getTime());
        } catch (ParseException ex) {
          ret = null;
        }
    }
    return ret;
  }

  public java.sql.Date getSqlDate(String name) {
    return getSqlDate(getIndex(name));
  }

  public java.sql.Date getSqlDate(String name, DateFormat df) {
    return getSqlDate(getIndex(name), df);
  }

  public Timestamp getSqlTimestamp(int attributeNo) {
    return getSqlTimestamp(attributeNo, THREAD_LOCAL_DATE_FORMAT.get());
  }

  /**
   * Timestamp is tested before Date for the same subclass reason; a plain Date or java.sql.Date
   * becomes a Timestamp with the same epoch milliseconds.
   */
  public Timestamp getSqlTimestamp(int attributeNo, DateFormat df) {
    final Object v = getObject(attributeNo);
    Timestamp ret;
    if (v == null)
      ret = null;
    else if (v instanceof Timestamp)
      ret = (Timestamp) v;
    else if (v instanceof Date)
      ret = new Timestamp(((Date) v).getTime());
    else {
      final String s = trimmedStringValueOf(v);
      if (s.isEmpty())
        ret = null;
      else
        try {
          ret = new Timestamp(df.parse(s.trim()).getTime());
        } catch (ParseException ex) {
          ret = null;
        }
    }
    return ret;
  }

  public Timestamp getSqlTimestamp(String name) {
    return getSqlTimestamp(getIndex(name));
  }

  public Timestamp getSqlTimestamp(String name, DateFormat df) {
    return getSqlTimestamp(getIndex(name), df);
  }

  @Override
  public int size() {
    return attributes.size();
  }

  @Override
  public Iterator<Object> iterator() {
    // Maps sentinel slots to null so the sentinel never leaves this class; the stream-backed
    // iterator does not support remove.
    return attributes.stream().map(o -> o == ABSENT ? null : o).iterator();
  }

  @Override
  public String dump() {
    return dump(new StringBuilder());
  }

  /**
   * Each value is quoted and separated by commas, with sentinel slots shown unquoted: ["a", null,
   * absent] becomes 'a','',<ABSENT>, so a stored null stays distinguishable from a padded slot.
   */
  private String dump(StringBuilder buf) {
    for (Object o : attributes) {
      if (o == ABSENT)
        buf.append("<ABSENT>");
      else {
        buf.append('\'');
        buf.append(o == null ? "" : o.toString());
        buf.append('\'');
      }
      buf.append(',');
    }
    // drop the trailing separator
    if (!attributes.isEmpty())
      buf.setLength(buf.length() - 1);
    return buf.toString();
  }

  /**
   * Only values are dropped; metadata, the cached name map and the strict flag are kept.
   */
  public void clear() {
    attributes.clear();
  }

  private void rangeCheck(int attributeNo) {
    // && binds tighter than ||, so the size limit applies only in strict mode while negative
    // indexes are rejected in both modes.
    if (attributeNo < 0 || isStrict() && attributeNo >= attributes.size())
      throw new NoSuchElementException("Index: " + attributeNo + ", Size: " + attributes.size());
  }

  private int getIndex(String name) {
    int ret = -1;
    if (metaData != null) {
      if (index == null) {
        // Capacity is four times the attribute count plus one, 41 for ten attributes. Filling from
        // the last position down means that with duplicate names the lowest position is stored
        // last and wins.
        index = new HashMap<>((metaData.getAttributeCount() << 2) + 1);
        int i = metaData.getAttributeCount();
        while (i-- > 0)
          index.put(metaData.getAttributeName(i), Integer.valueOf(i));
      }
      Object o = index.get(name);
      // A missing name gives null, which fails the instanceof test and leaves -1.
      if (o instanceof Number)
        ret = ((Number) o).intValue();
    }
    return ret;
  }

  @Override
  public Object cloneEmpty() {
    // The copy shares the metadata and the cached name map instance but starts with no values.
    final SimpleDataObject ret = new SimpleDataObject();
    ret.metaData = metaData;
    ret.index = index;
    ret.strict = strict;
    return ret;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != getClass())
      return false;
    final SimpleDataObject that = (SimpleDataObject) obj;
    // Attribute lists are compared element by element, so a padded sentinel slot and an explicit
    // null in the same position make two objects unequal.
    if (this.isStrict() != that.isStrict())
      return false;
    if (!Objects.equals(getMetaData(), that.getMetaData()))
      return false;
    return this.attributes.equals(that.attributes);
  }

  @Override
  public final int hashCode() {
    // Leaving out the strict flag still keeps hashCode consistent with equals, since equal objects
    // always have equal values and metadata.
    return Objects.hash(attributes, metaData);
  }

  @Override
  public String toString() {
    // Prefixes the dump with the simple class name in brackets and a space, for example
    // "[SimpleDataObject] 'a',''".
    return dump(new StringBuilder().append('[').append(getClass().getSimpleName()).append(']').append(' '));
  }

  static String trimmedStringValueOf(Object o) {
    // Null and whitespace-only values both become an empty string, which every caller treats like
    // a missing value.
    return Objects.toString(o, "").trim();
  }
}
