package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the shared helpers that fields, files, drawing and checks rest on.
 */
class ToolsTest {

	/** Same pattern and symbols as GUIFactory.DECIMAL_FORMATTER_000, used for every coordinate read from a file. */
	private static final Formatter FORMATTER_000 =
		new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.FRENCH)));

	@Test
	void approximateEqualityIncludesTheToleranceAndRejectsNaN() {
		// The tolerance is inclusive: a difference of 0.001 still counts as equal.
		assertTrue(Tools.areApproximatelyEqual(1.0, 1.001, 0.001));
		assertFalse(Tools.areApproximatelyEqual(1.0, 1.0011, 0.001));
		// NaN is never equal, even to itself, whatever the tolerance.
		assertFalse(Tools.areApproximatelyEqual(Double.NaN, Double.NaN, 1));
	}

	@Test
	void defaultToleranceAbsorbsRoundingButTellsHundredthsApart() {
		// In double, 0.1 + 0.2 is 0.30000000000000004, which the default tolerance absorbs.
		assertTrue(Tools.areApproximatelyEqual(0.1 + 0.2, 0.3));
		assertFalse(Tools.areApproximatelyEqual(0.05, 0.06));
	}

	@Test
	void restrictClampsToTheRange() {
		assertEquals(2.0, Tools.restrict(5.0, -1.0, 2.0));
		assertEquals(-1.0, Tools.restrict(-5.0, -1.0, 2.0));
		// The float overload keeps a value already inside the range.
		assertEquals(0.5f, Tools.restrict(0.5f, 0f, 1f));
	}

	@Test
	void maxAndMinNeedAValue() {
		assertEquals(3.0, Tools.max(1, 3, -2));
		assertEquals(-2.0, Tools.min(1, 3, -2));
		// With no value at all there is no maximum, and an exception is thrown.
		assertThrows(IllegalArgumentException.class, () -> Tools.max());
	}

	@Test
	void truncatedValueIsWhatTheFieldShows() {
		// The value is rounded to the three decimals the field shows, 1.23456 to 1.235, and
		// written with the French comma.
		assertEquals(1.235, Tools.truncateValue(1.23456, FORMATTER_000));
		assertEquals("1,235", Tools.formatValue(1.23456, FORMATTER_000));
		// -12.0004 rounds to -12.000.
		assertEquals(-12.0, Tools.truncateValue(-12.0004, FORMATTER_000));
	}

	@Test
	void absoluteAngleIsThatOfTheDirectionFromFirstToSecondPoint() {
		Point2D origin = new Point2D.Double(1, 1);
		// Radians from the x axis, positive toward growing y: up is π/2, left is π, and (2, 0)
		// seen from (1, 1) is -π/4.
		assertEquals(Math.PI / 2, Tools.getAbsoluteAngle(origin, new Point2D.Double(1, 3)), 1e-12);
		assertEquals(Math.PI, Tools.getAbsoluteAngle(origin, new Point2D.Double(-1, 1)), 1e-12);
		assertEquals(-Math.PI / 4, Tools.getAbsoluteAngle(origin, new ImmutablePoint(2, 0)), 1e-12);
	}

	@Test
	void barycenterWeighsBothPoints() {
		Point2D p1 = new Point2D.Double(0, 0);
		Point2D p2 = new Point2D.Double(4, 8);
		// Weights are normalized: equal weights give the midpoint, 0.75 and 0.25 give (0.25·4,
		// 0.25·8) = (1, 2).
		assertEquals(new Point2D.Double(2, 4), Tools.getBarycenter(p1, 1.0, p2, 1.0));
		assertEquals(new Point2D.Double(1, 2), Tools.getBarycenter(p1, 0.75, p2, 0.25));
		// A negative weight is refused.
		assertThrows(IllegalArgumentException.class, () -> Tools.getBarycenter(p1, 1, p2, -1));
	}

	@Test
	void alphaizedColorKeepsTheChannels() {
		// Without an alpha the color becomes fully transparent; alpha must lie in 0..255.
		assertEquals(new Color(255, 255, 255, 0), Tools.getAlphaizedColor(Color.WHITE));
		assertEquals(new Color(0, 0, 255, 133), Tools.getAlphaizedColor(Color.BLUE, 133));
		assertThrows(IllegalArgumentException.class, () -> Tools.getAlphaizedColor(Color.BLUE, 256));
	}

	@Test
	void positiveFactorLightensNegativeFactorDarkens() {
		Color color = new Color(100, 0, 200, 50);
		// Lightening moves each channel toward 255 by the factor: 100 + 0.5·155 = 177.5 gives 178,
		// 0 gives 128, 200 gives 228. Darkening scales toward 0: 100·0.5 = 50. Alpha 50 is kept
		// both ways.
		assertEquals(new Color(178, 128, 228, 50), Tools.darkenOrLightenColor(color, 0.5f));
		assertEquals(new Color(50, 0, 100, 50), Tools.darkenOrLightenColor(color, -0.5f));
	}

	@Test
	void prettyTextDropsMarkupAndDecodesEntities() {
		// Tags are dropped, <br> becomes a newline and &nbsp;, &gamma; and &rArr; become their
		// characters.
		assertEquals("F = 1,5 \u03b3 \u21d2 ok\nnext",
			Tools.convertToPretty("<html><b>F</b>&nbsp;=&nbsp;1,5 &gamma; &rArr; <i>ok</i><br>next</html>"));
		// A lone < that opens no tag is kept.
		assertEquals("a < b", Tools.convertToPretty("a < b"));
	}

	@Test
	void containsAndIndexOfCompareWithEquals() {
		String[] values = {"a", "b", null};
		// new String("b") is another object, found because equals is used; null is found at its
		// own index.
		assertEquals(1, Tools.indexOf(values, new String("b")));
		assertEquals(2, Tools.indexOf(values, null));
		assertEquals(-1, Tools.indexOf(values, "c"));
		assertTrue(Tools.contains(new int[] {3, 5}, 5));
		assertFalse(Tools.contains(new int[] {3, 5}, 4));
	}

	@Test
	void reversedArrayIsACopy() {
		Color[] shared = {Color.RED, Color.BLUE};
		Color[] reversed = Tools.reverseArray(shared);
		assertArrayEquals(new Color[] {Color.BLUE, Color.RED}, reversed);
		// The given array is left as it was.
		assertArrayEquals(new Color[] {Color.RED, Color.BLUE}, shared);
	}

	@Test
	void arrayAmongKeepsTheOrderAndTheArrayType() {
		Integer[] selected = Tools.arrayAmong(new Integer[] {1, 2, 3, 4}, value -> value % 2 == 0);
		assertArrayEquals(new Integer[] {2, 4}, selected);
		// The result has the runtime type of the given array, so it can be used as an Integer[].
		assertSame(Integer[].class, selected.getClass());
	}

	@Test
	void applyFilterRemovesTheRejectedElementsFromTheGivenList() {
		List2<Integer> list = new SmartList<>();
		list.add(1);
		list.add(2);
		list.add(3);
		// The filter works in place and gives back the same list.
		assertSame(list, Tools.applyFilter(list, value -> value != 2));
		assertEquals(2, list.size());
		assertFalse(list.contains(2));
	}

	@Test
	void filterSubtypeReturnsAnArrayOfTheSubtype() {
		List2<Number> numbers = new SmartList<>();
		numbers.add(1);
		numbers.add(2.5);
		numbers.add(3);
		// Only the Integer instances are kept, in their order; 2.5 is a Double.
		Integer[] integers = Tools.filterSubtype(numbers, Integer.class);
		assertArrayEquals(new Integer[] {1, 3}, integers);
	}

	@Test
	void copyFileReplacesTheTargetAndFailsOnAMissingSource(@TempDir Path folder) throws IOException {
		File source = Files.writeString(folder.resolve("data.plxml"), "new").toFile();
		File target = Files.writeString(folder.resolve("copy.plxml"), "old").toFile();
		Tools.copyFile(source, target);
		assertEquals("new", Files.readString(target.toPath()));
		// A missing source fails with IOException.
		assertThrows(IOException.class, () -> Tools.copyFile(folder.resolve("missing").toFile(), target));
	}

	@Test
	void traceSummariesNameTheFramesAndStopAtTheEnd() {
		Throwable throwable = new Throwable();
		StackTraceElement first = throwable.getStackTrace()[0];
		// A summary frame reads SimpleClassName.method:line; skipping more frames than exist gives
		// an empty text, not an error.
		assertEquals("ToolsTest." + first.getMethodName() + ":" + first.getLineNumber(), Tools.getSummarizedThrowableTrace(throwable, 0));
		assertEquals("", Tools.getSummarizedThrowableTrace(throwable, 10000));
		// Frames 0 to 1, both included, written in full and joined by " / ".
		assertEquals(first + " / " + throwable.getStackTrace()[1], Tools.getStringifiedThrowableTrace(throwable, 0, 1));
	}
}
