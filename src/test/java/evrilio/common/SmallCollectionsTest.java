package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * The rules of the small collections: recent files history, listener map, empty tree children.
 */
class SmallCollectionsTest {

	@Test
	void boundedQueueDropsTheOldest() {
		NonBlockingBoundedQueue<String> queue = new NonBlockingBoundedQueue<>(2);
		queue.add("a");
		queue.add("b");
		// The third add goes past the capacity of 2 and drops the oldest element, "a", instead of
		// failing.
		queue.add("c");
		assertEquals(2, queue.size());
		assertEquals("b", queue.get(0));
		assertEquals("c", queue.get(1));
		assertFalse(queue.contains("a"));
		// A capacity of zero is refused.
		assertThrows(IllegalArgumentException.class, () -> new NonBlockingBoundedQueue<String>(0));
	}

	@Test
	void reversibleMapFindsAndRemovesByValue() {
		ReversibleHashMap<Class<?>, String> map = new ReversibleHashMap<>();
		map.put(Integer.class, "int");
		map.put(Double.class, "double");
		assertEquals(Double.class, map.reversedGet("double"));
		// The entry is found by its value and removed, and its key is returned.
		assertEquals(Integer.class, map.reversedRemove("int"));
		assertFalse(map.containsKey(Integer.class));
		// An unknown value gives null rather than an exception.
		assertEquals(null, map.reversedRemove("missing"));
	}

	@Test
	void emptyEnumerationHasNoElement() {
		assertFalse(new EmptyEnumeration<String>().hasMoreElements());
		// Asking past the end throws, as for any Enumeration.
		assertThrows(NoSuchElementException.class, () -> new EmptyEnumeration<String>().nextElement());
	}
}
