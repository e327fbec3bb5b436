package ixrevel.util.map;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Provides an immutable {@link Map} implementation that returns whatever
 * you present as the key. No values can be assigned to the map
 * and the map cannot be changed or augmented.
 * 
 * <p>
 * The keySet() of this map is infinite in size and cannot be iterated.
 * 
 *
 */
public final class NOPMap<K, V> implements Map<K, V> {
	/**
	 * One shared instance serves every key and value type; it holds no state, so the unchecked
	 * cast in instance() cannot affect other callers.
	 */
	private static final NOPMap<?, ?> DEFAULT_INSTANCE = new NOPMap<>();
	
	/**
	 * Creates a new {@link NOPMap}.
	 */
	private NOPMap() {
		super();
	}
	

	public static <K, V> NOPMap<K, V> instance() {
		@SuppressWarnings("unchecked")
		NOPMap<K, V> map = (NOPMap<K, V>) DEFAULT_INSTANCE;
		return map;
	}
	
	@Override
	public int size() {
		// Stands for an unbounded key set, which an int cannot express.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean containsKey(Object key) {
		// Every key, null included, is present and maps to itself.
		return true;
	}

	@Override
	public boolean containsValue(Object value) {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		// The key is returned as the value. If it is not a V, the failure shows up as a
		// ClassCastException where the caller uses the result.
		return (V) key;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(Object key, Object value) {
		throw newUnsupportedOperationExceptionImmutabilityViolation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public V remove(Object key) {
		throw newUnsupportedOperationExceptionImmutabilityViolation();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		throw newUnsupportedOperationExceptionImmutabilityViolation();
	}

	@Override
	public void clear() {
		throw newUnsupportedOperationExceptionImmutabilityViolation();
	}

	private static UnsupportedOperationException newUnsupportedOperationExceptionImmutabilityViolation() {
		return new UnsupportedOperationException("immutability violation");
	}
	
	@Override
	public Set<K> keySet() {
		throw newUnsupportedOperationExceptionInfiniteSet();
	}

	@Override
	public Collection<V> values() {
		throw newUnsupportedOperationExceptionInfiniteSet();
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		throw newUnsupportedOperationExceptionInfiniteSet();
	}

	private static UnsupportedOperationException newUnsupportedOperationExceptionInfiniteSet() {
		return new UnsupportedOperationException("infinite set");
	}
	
}
