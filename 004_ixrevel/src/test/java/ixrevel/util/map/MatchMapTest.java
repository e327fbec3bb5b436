/*
 * Checks the wildcard map MatchMap and the regex map RegexMap: lookup order, whole-key matching,
 * literal handling of regex characters, removal by the wildcard key, and null values.
 */
package ixrevel.util.map;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MatchMapTest {

	@Test
	void exactKeysBeforeWildcardsInInsertionOrder() {
		final MatchMap map = new MatchMap();
		map.put("*.txt", "Text $1");
		map.put("a+", "a und mehr");
		map.put("*", "sonst");
		// The exact key is added last yet still wins for "b.txt".
		map.put("b.txt", "genau");
		assertEquals("Text notiz", map.get("notiz.txt"));
		assertEquals("genau", map.get("b.txt"));
		// The dot in "*.txt" is literal, so "btxt" falls to "*".
		assertEquals("sonst", map.get("btxt"));
		assertEquals("a und mehr", map.get("ab"));
		// + needs at least one character, so "a" misses "a+".
		assertEquals("sonst", map.get("a"));
		assertTrue(map.containsKey("x.txt"));
	}

	@Test
	void wildcardsOnlyMatchTheWholeKey() {
		final MatchMap map = new MatchMap();
		// Brackets and parentheses are matched literally; only + is a wildcard.
		map.put("(a)+[b]", "v");
		assertEquals("v", map.get("(a)x[b]"));
		assertNull(map.get("ax[b]"));
		assertNull(map.get("z(a)x[b]"));
		// + between them needs at least one character.
		assertFalse(map.containsKey("(a)[b]"));
	}

	@Test
	void wildcardKeyRemovesItsMapping() {
		final MatchMap map = new MatchMap();
		map.put("*.txt", "Text");
		assertEquals("Text", map.remove("*.txt"));
		assertTrue(map.isEmpty());
		assertNull(map.get("a.txt"));
	}

	@Test
	void nullValuesAndHashCodes() {
		final RegexMap a = new RegexMap();
		final RegexMap b = new RegexMap();
		// RegexMap takes regular expressions directly, with groups as $1.
		a.put("a(\\d+)", "b$1");
		b.put("a(\\d+)", "b$1");
		assertEquals(a.hashCode(), b.hashCode());
		a.put("x.*", null);
		assertNull(a.get("xy"));
		// A null value still counts as a mapping.
		assertTrue(a.containsKey("xy"));
		b.put("x.*", null);
		assertEquals(a.hashCode(), b.hashCode());
	}
}
