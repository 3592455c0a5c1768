package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Labels carry patterns that their call sites replace one after the other.
 */
class DefaultStringPatternTest {

	@Test
	void replacesEachPatternInTurn() {
		StringPattern pattern = new DefaultStringPattern("Stage %1 of %2 (%1)");
		// %1 appears twice and both are replaced, so one replacement covers every occurrence of
		// its pattern.
		assertEquals("Stage 3 of 5 (3)", pattern.withString("%1").replacedBy("3").withString("%2").replacedBy("5").compiled());
	}
}
