package ixrevel.util.map;

import com.google.common.base.MoreObjects;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements a map of regular expressions.
 *
 * <p>The {@link #put(String, String)} method accepts a regular expression as the key,
 * and a replacement as the value. When <code>key</code> is passed to the
 * methods of this map, regular expressions are compared to the <code>key</code>
 * <i>in the order in which they were added</i>.
 * 
 *
 */
public final class RegexMap extends AbstractMap<String, String> {
	/**
	 * Entries in insertion order; that order decides which expression wins when several match the
	 * same key.
	 */
	final List<RegexMapEntry> patterns;
	/**
	 * Counts structural changes (add, remove, clear), which EntryIterator compares to fail fast.
	 * Replacing a value in put does not count.
	 */
	AtomicInteger modCount;
	
	/**
	 * Creates a new {@link RegexMap}.
	 */
	public RegexMap() {
		patterns = new ArrayList<>();
		modCount = new AtomicInteger(0);
	}
	
	@Override
	public int size() {
		return patterns.size();
	}
	
	@Override
	public void clear() {
		modCount.incrementAndGet();
		patterns.clear();
	}
	
	@Override
	public boolean isEmpty() {
		return patterns.isEmpty();
	}
	
	/**
	 * Returns <tt>true</tt> if any regular expression in this map matches
	 * the specified <code>key</code>.
	 *
	 * @param key				text to match against the regular expressions
	 * 
	 * @return <tt>true</tt> if this map contains a mapping for the specified
	 *         <code>key</code>
	 *         
	 * @throws IllegalArgumentException 		if the <code>key</code> is not
	 * 										a {@link String}
	 */
	@Override
	public boolean containsKey(Object key) {
		// Null is rejected here as well, since it is not a String; get throws NullPointerException
		// for it instead.
		if (!(key instanceof String))
			throw new IllegalArgumentException("key must be of type String");
		
		Iterator<RegexMapEntry> i = new EntryIterator();
		while (i.hasNext()) {
			RegexMapEntry entry = i.next();
			Pattern pattern = entry.pattern;
			Matcher matcher = pattern.matcher(key.toString());
			if (matcher.matches())
				return true;
		}
		return false;
	}
	
	@Override
	public boolean containsValue(Object value) {
		Iterator<String> values = new ValueIterator();
		while (values.hasNext()) {
			Object containedValue = values.next();
			if (Objects.equals(value, containedValue))
				return true;
		}
		return false;
	}
	
	@Override
	public Collection<String> values() {
		return new Values();
	}
	
	private final class Values extends AbstractCollection<String> {

		Values() {
			super();
		}
		
		@Override
		public Iterator<String> iterator() {
			return new ValueIterator();
		}
		
		/**
		 * Returns the number of elements in this collection.
		 *
		 * @return the number of elements in this collection
		 */
		public int size() {
			return RegexMap.this.size();
		}

		/**
		 * Returns <tt>true</tt> if this collection contains the specified
		 * element.
		 *
		 * @param object element whose presence in this collection is to be tested
		 * @return <tt>true</tt> if this collection contains the specified element
		 */
		public boolean contains(Object object) {
			return RegexMap.this.containsValue(object);
		}
		
		/**
		 * Removes all of the mappings from this map.
		 * The map will be empty after this call returns.
		 */
		public void clear() {
			RegexMap.this.clear();
		}
	}

	
	/**
	 * Returns a {@link Set} view of the mappings contained in this map.
	 *
	 * The set's iterator returns the {@link Entry} instances, not the
	 * {@link String} instances of the keys.
	 * 
	 * <p>The set is backed by the map, so changes to the map 
	 * are reflected in the set, and vice-versa.  Note that the two collection
	 * views, {@link #keySet} and {@link #values}, are both based on this set
	 * view and will return the key and value for each entry, respectively.
	 * The iterator associated with this collection will vary by default
	 * depending on when you add new patterns to the underlying {@link RegexMap}.
	 * 
	 * @return a set view of the mappings contained in this map
	 */
	@Override
	public Set<Entry<String, String>> entrySet() {
		// Entries holds RegexMapEntry, which implements Entry<String, String>; the double cast
		// only restates the element type for the caller.
		@SuppressWarnings("unchecked")
		Set<Entry<String, String>> set = (Set<Entry<String, String>>) (Set<?>)
				new Entries();
		return set;
	}

	/**
	 * Provides a {@link Set} view into this map.
	 *
	 */
	private final class Entries extends AbstractSet<RegexMapEntry> {

		/**
		 * Creates a new {@link Set} over the contents of this map.
		 * 
		 */
		Entries() {
			super();
		}
		
		@Override
		public Iterator<RegexMapEntry> iterator() {
			return new EntryIterator();
		}

		public boolean contains(Object object) {
			if (!(object instanceof RegexMapEntry))
				return false;
			RegexMapEntry entry = (RegexMapEntry) object;
			// Looked up by expression text, then compared by value too, so an entry with the same
			// expression but another value is not contained.
			RegexMapEntry candidate = getEntry(entry.getKey());
			return entry.equals(candidate);
		}

		/**
		 * Removes a <code>Map.Entry</code> from this map.
		 * 
		 * @see #removeMapping(Object)
		 */
		public boolean remove(Object object) {
			return removeMapping(object) != null;
		}

		@Override
		public int size() {
			return RegexMap.this.size();
		}

		@Override
		public void clear() {
			RegexMap.this.clear();
		}
	}

	RegexMapEntry getEntry(Object key) {
		Iterator<RegexMapEntry> i = new EntryIterator();
		while (i.hasNext()) {
			RegexMapEntry e = i.next();
			if (Objects.equals(key, e.getKey()))
				return e;
		}
		return null;
	}

	/**
	 * Returns the value of the first regular expression that matches the
	 * specified <code>key</code>, with its group references replaced by the
	 * matched groups, or {@code null} if no regular expression matches.
	 *
	 * @throws ClassCastException			if the key is not a {@link String}
	 * @throws NullPointerException			if the specified key is null
	 * @throws IllegalArgumentException		if the matched value contains an
	 * 									illegal group reference
	 */
	@Override
	public String get(Object key) {
		if (key == null)
			throw new NullPointerException();
		if (!(key instanceof String))
			throw new ClassCastException();
		String val = null;
		// Expressions are tried in insertion order and only the first full match is used; later
		// expressions that also match are ignored.
		Iterator<RegexMapEntry> i = new EntryIterator();
		while (i.hasNext()) {
			RegexMapEntry entry = i.next();
			Pattern pattern = entry.pattern;
			Matcher matcher = pattern.matcher(key.toString());
			if (!matcher.matches())
				continue;
			val = entry.getValue();
			try {
				// replaceFirst searches the key again from the start and expands the value with
				// that match's groups, so pattern a(\d+) with value b$1 turns key a12 into b12.
				// Other illegal references still throw IllegalArgumentException. A null value is
				// returned as stored.
				if (val != null)
					val = matcher.replaceFirst(val);
			}
			catch (IndexOutOfBoundsException e) {
				// the value refers to a group the pattern lacks; keep it unexpanded
			}
			break;
		}
		return val;
	}
	
	@Override
	public String remove(Object key) {
		if (key == null)
			throw new NullPointerException();
		if (!(key instanceof String))
			throw new ClassCastException();
		String oldVal = null;
		Iterator<RegexMapEntry> entries = new EntryIterator();
		while (entries.hasNext()) {
			RegexMapEntry entry = entries.next();
			// The key is compared with each expression's source text, not matched against it.
			if (entry.pattern.pattern().equals(key)) {
				oldVal = entry.getValue();
				entries.remove();
				// Bumped after the iterator's own remove, so this iterator is not tripped while
				// any other live iterator fails on its next call.
				modCount.incrementAndGet();
				break;
			}
		}
		return oldVal;
	}
	
	/**
	 * If the specified mapping is found, remove and return it.
	 * 
	 * @param object				mapping to remove
	 * 
	 * @return the previous mapping, or <code>null</code> if no mapping
	 * 			was found.
	 */
	RegexMapEntry removeMapping(Object object) {
		if (!(object instanceof RegexMapEntry))
			return null;
		RegexMapEntry entry = (RegexMapEntry) object;
		Iterator<RegexMapEntry> entries = new EntryIterator();
		while (entries.hasNext()) {
			RegexMapEntry candidate = entries.next();
			if (entry.equals(candidate)) {
				entries.remove();
				modCount.incrementAndGet();
				return candidate;
			}
		}
		return null;
	}
	
	/**
	 * Associates the specified <code>value</code> with the specified
	 * <code>key</code> in this map. If the map previously contained a
	 * mapping for the same regular expression <code>key</code>, the old
	 * value is replaced by the specified <code>value</code>.
	 * 
	 * <p>The <code>key</code> specified must be a valid regular expression.
	 * The regular expressions (<code>key</code>s) in this map are matched
	 * <b>in the order in which they are defined</b>.
	 * 
	 * 
	 * @param key											key with which the specified
	 * 														value is to be associated
	 * 														
	 * @param value											value to be associated with
	 * 														the specified key
	 * 
	 * @return the previous value associated with the key,
	 * 			or <tt>null</tt> if there was no mapping for the key.
	 * 
	 * @throws NullPointerException							if the specified
	 * 														<code>key</code> is null
	 *         
	 * @throws IllegalArgumentException 					if an exception occurs
	 * 														in evaluating the regular
	 * 														expression <code>key</code>
	 * 														specified
	 */
	@Override
	public String put(String key, String value) {
		if (key == null)
			throw new NullPointerException();
		Iterator<RegexMapEntry> entries = new EntryIterator();
		while (entries.hasNext()) {
			RegexMapEntry entry = entries.next();
			// An identical expression keeps its position and only gets the new value, which is not
			// a structural change.
			if (key.equals(entry.pattern.pattern()))
				return entry.setValue(value);
		}
		
		try {
			// Compiled before the count is bumped, so an invalid expression leaves the list and
			// live iterators unchanged.
			Pattern pattern = Pattern.compile(key);
			modCount.incrementAndGet();
			patterns.add(new RegexMapEntry(pattern, value));
			return null;
		}
		catch (PatternSyntaxException failure) {
			// The syntax error is kept as the cause.
			IllegalArgumentException e = new IllegalArgumentException();
			e.initCause(failure);
			throw e;
		}
	}

	/**
	 * Iterates over the entries held in this map, failing fast with a
	 * {@link ConcurrentModificationException} when the map is modified
	 * outside this iterator.
	 *
	 */
	private final class EntryIterator implements Iterator<RegexMapEntry> {
		final Iterator<RegexMapEntry> entries;
		int expectedModCount;

		EntryIterator() {
			super();
			entries = patterns.iterator();
			// Snapshot of the change count; any structural change made elsewhere afterwards makes
			// every call on this iterator throw.
			expectedModCount = modCount.get();
		}
		
		@Override
		public void remove() {
			if (modCount.get() != expectedModCount)
				throw new ConcurrentModificationException();
			entries.remove();
			// Resyncs so this iterator keeps working after its own removal.
			expectedModCount = modCount.get();
		}
	
		@Override
		public boolean hasNext() {
			if (modCount.get() != expectedModCount)
				throw new ConcurrentModificationException();
			return entries.hasNext();
		}
	
		@Override
		public RegexMapEntry next() {
			if (modCount.get() != expectedModCount)
				throw new ConcurrentModificationException();
			return entries.next();
		}
	}

	/**
	 * Iterates over the values of this map's entries.
	 */
	private final class ValueIterator implements Iterator<String> {
		/**
		 * Inherits the entry iterator's fail-fast checks. remove keeps the default and throws.
		 */
		private final EntryIterator entryIterator = new EntryIterator();
		
		ValueIterator() {
			super();
		}
		
		@Override
		public boolean hasNext() {
			return this.entryIterator.hasNext();
		}

		@Override
		public String next() {
			return this.entryIterator.next().getValue();
		}

	}
	
    /**
     * Storage entry that keeps the compiled {@link Pattern} of its key.
     */
    private static final class RegexMapEntry implements Entry<String, String> {
    	final Pattern pattern;
    	private String value;
    	
        RegexMapEntry(Pattern pattern, String value) {
            this.pattern = pattern;
        	this.value = value;
        }
    	
		@Override
		public String getKey() {
			return pattern.pattern();
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public String setValue(String newValue) {
			String oldValue = this.value;
			this.value = newValue;
			return oldValue;
		}

        /**
         * Compares the specified object with this entry for equality.
         * Returns {@code true} if the given object is also a map entry and
         * the two entries record the same mapping.
         */
        public boolean equals(Object object) {
            // Only another RegexMapEntry can be equal, since the classes must match exactly.
            // Equality is by expression text and value.
            if (this == object)
                return true;
            else if (object == null || object.getClass() != getClass())
            	return false;
            RegexMapEntry that = (RegexMapEntry) object;
        	return Objects.equals(this.getKey(), that.getKey()) &&
        			Objects.equals(this.getValue(), that.getValue());
        }

        public int hashCode() {
            // As Map.Entry defines it, over the expression text and the value, which may be null
            return Objects.hashCode(getKey()) ^ Objects.hashCode(this.value);
        }

        public String toString() {
            return MoreObjects.toStringHelper(this)
            		.add("key", this.getKey())
            		.add("value", this.value)
            		.toString();
        }
    }
}
