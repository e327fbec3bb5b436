package ixrevel.util.map;

import com.google.common.collect.Iterators;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Creates a map that combines support for explicit tokens and implicit patterns. Not thread-safe.
 */
public final class MatchMap extends AbstractMap {
	/**
	 * Exact keys, held as given (null included). They are consulted before any pattern on every
	 * lookup.
	 */
	final Map tokens;
	/**
	 * Wildcard keys, stored as regular expressions in their converted form and matched in
	 * insertion order.
	 */
	final Map patterns;
	
	/**
	 * Creates a new {@link MatchMap}.
	 */
	public MatchMap() {
		this.tokens = new HashMap();
		this.patterns = new RegexMap();
	}

	/**
	 * Masks a key by converting it to a {@link String} value and ensuring
	 * that it exists.
	 * @param key	a <code>key</code> that is guaranteed to exist
	 */
	static final String maskKey(Object key) {
		// A null key, or one whose toString returns null, becomes the empty string. The pattern
		// map rejects null and non-String keys, so it always receives a String.
		String v = key == null? null : key.toString();
		if (v == null)
			v = "";
		return v;
	}

	/**
	 * Masks a value by converting it to a {@link String} value and ensuring
	 * that it exists.
	 * 
	 * @param value	a <code>value</code> that is guaranteed to exist
	 */
	static final String maskValue(Object value) {
		String v = value == null? null : value.toString();
		if (v == null)
			v = "";
		return v;
	}
	
	/**
	 * Gets the number of mappings in this map.
	 * 
	 * @return the number of mappings in this map
	 */
	public int size() {
		// Each stored token and each stored pattern counts once; a pattern that could match many
		// keys still counts as one.
		return this.tokens.size() + this.patterns.size();
	}

	/**
	 * Removes all of the mappings from this map.
	 */
	public void clear() {
		this.tokens.clear();
		this.patterns.clear();
	}

	/**
	 * Returns <tt>true</tt> if this map contains no key-value mappings.
	 *
	 * @return <tt>true</tt> if this map contains no key-value mappings
	 */
	public boolean isEmpty() {
		return this.tokens.isEmpty() && this.patterns.isEmpty();
	}
	
	/**
	 * Returns <tt>true</tt> if this map contains a mapping for the specified
	 * <code>key</code>. The <code>key</code> is first used to perform an
	 * exact match against known tokens, and then matched against known
	 * patterns if an exact match was not found.
	 * 
	 * @param key				key whose presence in this map is to be tested
	 * 
	 * @return <code>true</code> if this map contains a mapping for the
	 * 			specified <code>key</code>
	 */
	public boolean containsKey(Object key) {
		// Tokens are tested with the raw key, so a token stored as a non-String only matches an
		// equal object. Patterns are matched against the key's string form.
		return this.tokens.containsKey(key) ||
				this.patterns.containsKey(maskKey(key));
	}
	
	/**
	 * Returns <tt>true</tt> if this map maps one or more keys to the
	 * specified <code>value</code>.
	 *
	 * @param value				value whose presence in this map is to be tested
	 * 
	 * @return <tt>true</tt> if this map maps one or more keys to the
	 *         specified <tt>value</tt>
	 */
	public boolean containsValue(Object value) {
		return this.tokens.containsValue(value) ||
				this.patterns.containsValue(value);
	}

	/**
	 * Returns a {@link Set} view of the mappings contained in this map.
	 *
	 * <p>The set's iterator returns the {@link Entry} instance, not the
	 * {@link String} instances of the keys.
	 * <p>Note that the two collection views, {@link #keySet} and
	 * {@link #values}, are both based on this set view and will return
	 * the key and value for each entry, respectively. The iterator
	 * associated with this collection will vary depending on when you add
	 * new patterns to the underlying {@link MatchMap}.
	 *
	 * @return a set view of the mappings contained in this map
	 */
	public Set<Entry> entrySet() {
		return new Entries();
	}

	/**
	 * Returns a {@link Collection} view of the values contained in this map.
	 *
	 * @return a collection view of the values contained in this map
	 */
	public Collection values() {
		return new Values();
	}

	/**
	 * Gets the {@link Entry} whose key equals <code>key</code>, searching
	 * the tokens first and then the patterns. If no such entry exists,
	 * this method returns <code>null</code>.
	 * 
	 * @param key			key whose mapping is to be obtained
	 * 
	 * @return the {@link Entry} whose key equals this <code>key</code>,
	 * 			or <code>null</code> if no such entry was found
	 */
	Entry getEntry(Object key) {

		// Compares against stored keys, not matches. For a pattern the stored key is the regular
		// expression text, so a plain key that the pattern would match is not found here.
		for (Object object : new Entries()) {
			Entry entry = (Entry) object;
			if (Objects.equals(key, entry.getKey()))
				return entry;
		}
		return null;
	}
	
	/**
	 * Returns the value to which the specified <code>key</code> is mapped,
	 * or <code>null</code> if this map contains no mapping for the
	 * <code>key</code>.
	 *
	 * @param key				<code>key</code> whose associated value
	 * 							is to be returned
	 * 							
	 * @return the value to which the specified key is mapped, or
	 *         <code>null</code> if this map contains no mapping for the key.
	 */
	public Object get(Object key) {
		// containsKey is used rather than a null check on get because a token may map to null and
		// must still hide any pattern that matches the same key.
		return this.tokens.containsKey(key)?
			this.tokens.get(key) :
			this.patterns.get(maskKey(key));
	}

	/**
	 * Removes the mapping for the specified <code>key</code> from this map
	 * if present. The <code>key</code> is first looked up among the known
	 * tokens; if it is not a token, the pattern with exactly this key is
	 * removed.
	 * 
	 * @param key				key whose mapping is to be removed from the
	 * 							map
	 * 
	 * @return the previous value associated with <code>key</code>,
	 * 			or <code>null</code> if there was no mapping for
	 * 			<code>key</code>.
	 */
	public Object remove(Object key) {
		// A pattern is removed only when the key is the wildcard text it was put with, converted
		// as put converts it. A key that merely matches a pattern removes nothing.
		return this.tokens.containsKey(key)?
			this.tokens.remove(key) :
			this.patterns.remove(Utilities.regexFor(maskKey(key), true));
	}
	
	/**
	 * If the specified mapping is found, remove and return it.
	 * 
	 * @param mapping				mapping to remove
	 * 
	 * @return the previous mapping, or <code>null</code> if no mapping
	 * 			was found.
	 */
	Entry removeMapping(Object mapping) {
		if (!(mapping instanceof Entry))
			return null;
		Entry entryToRemove = (Entry) mapping;
		// Removing through the concatenated iterator removes from whichever backing map yielded
		// the candidate.
		Iterator<Entry> entries = new Entries().iterator();
		while (entries.hasNext()) {
			Entry candidate = entries.next();
			if (entryToRemove.equals(candidate)) {
				entries.remove();
				return candidate;
			}
		}
		return null;
	}
	
	/**
	 * Associates the specified <code>value</code> with the specified
	 * <code>key</code> in this map. If the map previously contained a
	 * mapping for the <code>key</code>, the old value is replaced by
	 * the specified <code>value</code>. A <code>key</code> may be any
	 * of the following:
	 * 
	 * <ul>
	 * 	<li><code>token</code>, which is a static expression with no
	 * 		patterns in it; or</li>
	 * 	<li><code>pattern</code>, which is a token with wildcards in
	 * 		it (<code>*</code> and/or <code>+</code>).</li>
	 * </ul>
	 * 
	 * @param key				token or pattern with which the value is
	 * 							to be associated
	 * @param value				value to be associated with the key
	 * 
	 * @return the previous value associated with <code>key</code>,
	 * 			or <code>null</code> if there was no mapping for
	 * 			<code>key</code>
	 */
	public Object put(Object key, Object value) {
		String k = null;
		// Null keys and keys with neither '*' nor '+' become tokens; for example "file.txt" is a
		// token and "*.txt" a pattern. k is assigned inside the condition, so it is only set when
		// key is not null.
		if (key == null ||
			((k = maskKey(key)).indexOf('*') == -1) &&
				k.indexOf('+') == -1) {
			return this.tokens.put(key, value);
		}
		// The pattern map keeps the converted expression as the key, not the wildcard text passed
		// in, and reports that expression from its entries.
		String regex = Utilities.regexFor(k, true);
		return this.patterns.put(regex, value);
	}
	
	/**
	 * Value view over both maps. Its iterator keeps the default remove, so removing through this
	 * view throws UnsupportedOperationException.
	 */
	private final class Values extends AbstractCollection<String> {

		Values() {
			super();
		}
		
		@Override
		public Iterator iterator() {
			return new Iterator<Object>() {
				final Iterator<Entry> entries = new Entries().iterator();

				@Override
				public boolean hasNext() {
					return entries.hasNext();
				}

				@Override
				public Object next() {
					return entries.next().getValue();
				}
			};
		}
		
		/**
		 * Returns the number of elements in this collection.
		 *
		 * @return the number of elements in this collection
		 */
		public int size() {
			return MatchMap.this.size();
		}

		/**
		 * Returns <tt>true</tt> if this collection contains the specified
		 * element.
		 *
		 * @param o element whose presence in this collection is to be tested
		 * @return <tt>true</tt> if this collection contains the specified element
		 */
		public boolean contains(Object o) {
			return MatchMap.this.containsValue(o);
		}
		
		/**
		 * Removes all of the mappings from this map.
		 * The map will be empty after this call returns.
		 */
		public void clear() {
			MatchMap.this.clear();
		}
	}
	
	/**
	 * Provides a {@link Set} view into this map, iterating over the
	 * tokens first and then the patterns.
	 *
	 */
	private final class Entries extends AbstractSet<Entry> {
	
		/**
		 * Creates a new {@link Set} over the contents of this map.
		 * 
		 */
		Entries() {
			super();
		}
		
		@Override
		public Iterator<Entry> iterator() {
			// Tokens come first, then patterns. The pattern iterator fails fast if that map
			// changes structurally during iteration.
			return Iterators.concat(
					MatchMap.this.tokens.entrySet().iterator(),
					MatchMap.this.patterns.entrySet().iterator());
		}

		public boolean contains(Object object) {
			if (!(object instanceof Entry))
				return false;
			Entry entry = (Entry) object;
			Entry candidate = MatchMap.this.getEntry(entry.getKey());
			return entry.equals(candidate);
		}

		/**
		 * Removes a <code>Map.Entry</code> from this map if an equal
		 * entry is present.
		 * 
		 * @see #removeMapping(Object)
		 */
		public boolean remove(Object object) {
			return MatchMap.this.removeMapping(object) != null;
		}

		@Override
		public int size() {
			return MatchMap.this.size();
		}

		@Override
		public void clear() {
			MatchMap.this.clear();
		}
		
	}
	
}
