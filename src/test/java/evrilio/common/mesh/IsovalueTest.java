package evrilio.common.mesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.ValuedColor;

/**
 * The rules of the isovalue triangles, subzones and gradient paint that the result drawing rests on.
 */
class IsovalueTest {

	/** Container of the given triangles, with a black (0) to white (10) opaque gradient or none. */
	private static final class Container implements IsovalueContainer {
		private final SmartList<IsovalueTriangle> triangles = new SmartList<>();
		private final GradientManager gradientManager;

		Container(boolean withGradient) {
			// Values 0 to 10 map from black to white. Without a gradient, colors are null.
			gradientManager = withGradient ? new GradientManager(Color.BLACK, Color.WHITE, 0, 10) : null;
		}

		@Override public GradientManager getGradientManager() { return gradientManager; }
		@Override public Sequence<IsovalueTriangle> getIsovalueTriangles() { return triangles.cloneSequence(); }
		@Override public boolean isCompatibleWithIsovalue() { return true; }
	}

	private static IsovalueTriangle triangle(Container container) {
		// Corner values 0, 10 and 5 make the value v = x + y / 2 inside this triangle.
		IsovalueTriangle triangle = new IsovalueTriangle(new ImmutablePoint(0, 0), new ImmutablePoint(10, 0), new ImmutablePoint(0, 10), 0, 10, 5, container);
		container.triangles.add(triangle);
		return triangle;
	}

	@Test
	void valueIsInterpolatedLinearlyFromTheCorners() {
		IsovalueTriangle triangle = triangle(new Container(true));
		assertEquals(0, triangle.getValueAt(0, 0), 1e-12);
		assertEquals(5, triangle.getValueAt(0, 10), 1e-12);
		assertEquals(5, triangle.getValueAt(5, 0), 1e-12);
		// 5 + 5 / 2 = 7.5 on the hypotenuse.
		assertEquals(7.5, triangle.getValueAt(5, 5), 1e-12);
	}

	@Test
	void containsIncludesTheEdgesOnly() {
		IsovalueTriangle triangle = triangle(new Container(true));
		// (5, 5) lies on the edge x + y = 10 and (0, 3) on the edge x = 0, so both count as
		// inside.
		assertTrue(triangle.contains(5, 5));
		assertTrue(triangle.contains(0, 3));
		// 6 + 6 = 12 is beyond the hypotenuse.
		assertFalse(triangle.contains(6, 6));
		assertFalse(triangle.contains(-0.001, 3));
	}

	@Test
	void flatTriangleHoldsNothingAndHasNoValue() {
		// The three points are collinear, so the area is zero and no value can be interpolated.
		IsovalueTriangle flat = new IsovalueTriangle(new ImmutablePoint(0, 0), new ImmutablePoint(1, 1), new ImmutablePoint(2, 2), 0, 1, 2, new Container(true));
		assertFalse(flat.contains(1, 1));
		assertTrue(Double.isNaN(flat.getValueAt(1, 1)));
		assertNull(flat.getColorAt(1, 1));
	}

	@Test
	void colorComesFromTheContainerGradient() {
		// Value 5 is halfway along the 0 to 10 gradient, which gives 127 on each channel.
		assertEquals(new Color(127, 127, 127), triangle(new Container(true)).getColorAt(5, 0));
		assertNull(triangle(new Container(false)).getColorAt(5, 0));
	}

	@Test
	void subzoneIsTheClosedPolygonOfItsPoints() {
		ValuedColor color = new ValuedColor(255, 0, 0, 1.5);
		IsovalueSubzone subzone = new IsovalueSubzone(color, new Point2D.Double(0, 0), new Point2D.Double(4, 0), new Point2D.Double(0, 4));
		assertEquals(color, subzone.getValuedColor());
		// (1, 1) is inside, since 1 + 1 < 4. (3, 3) is outside, since 3 + 3 > 4.
		assertTrue(subzone.contains(1, 1));
		assertFalse(subzone.contains(3, 3));
	}

	@Test
	void paintColorsEachPixelWithItsValueAndLeavesTheRestTransparent() {
		Container container = new Container(true);
		triangle(container);
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		// One unit per pixel; returned coordinates (y downward) are shifted into the image.
		g2d.translate(0, 20);
		g2d.setPaint(new IsovaluePaint(container));
		// After the translation, this rectangle covers image rows 0 to 19.
		g2d.fillRect(0, -20, 20, 20);
		g2d.dispose();
		// Pixel (0, 19) covers real point (0.5, 0.5): value 0.5 + 0.25 = 0.75 of 10.
		int gray = (int) (0.075 * 255);
		assertEquals(new Color(gray, gray, gray).getRGB(), image.getRGB(0, 19));
		// Pixel (9, 10) covers real point (9.5, 9.5), outside the triangle.
		assertEquals(0, image.getRGB(9, 10) >>> 24);
	}
}
