package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The rules of the geometry classes that the drawing, the zoom and the checks rest on.
 */
class GeometryTest {

	@Test
	void nullBoundsAreNeutralInUnions() {
		// A null bounds is neutral: joined with another null bounds it stays null, and it takes
		// exactly the extent of the first real shape added.
		GraphicalBounds bounds = new DefaultGraphicalBounds(true);
		assertTrue(bounds.isNullBounds());
		bounds.setAsUnionWith(new DefaultGraphicalBounds(true));
		assertTrue(bounds.isNullBounds());
		// The end points come in any order; the bounds sort them into x 1..3 and y -1..2.
		bounds.setAsUnionWithLine(new Point2D.Double(3, -1), new Point2D.Double(1, 2));
		assertFalse(bounds.isNullBounds());
		assertEquals(Arrays.asList(1.0, 3.0, -1.0, 2.0), Arrays.asList(bounds.getXMin(), bounds.getXMax(), bounds.getYMin(), bounds.getYMax()));
	}

	@Test
	void unionsGrowTheBounds() {
		GraphicalBounds bounds = new DefaultGraphicalBounds(0, 1, 0, 1);
		// The first union widens x to -2; the 4 by 5 rectangle at the origin then gives x max 4
		// and y max 5.
		bounds.setAsUnionWith(new DefaultGraphicalBounds(-2, 0.5, 0.5, 0.7)).setAsUnionWith(new Rectangle2D.Double(0, 0, 4, 5));
		assertEquals(Arrays.asList(-2.0, 4.0, 0.0, 5.0), Arrays.asList(bounds.getXMin(), bounds.getXMax(), bounds.getYMin(), bounds.getYMax()));
	}

	@Test
	void doublePolygonIsClosedAndCanBeReset() {
		DoublePolygon polygon = new DoublePolygon();
		polygon.addPoint(0, 0);
		polygon.addPoint(new Point2D.Double(4, 0));
		polygon.addPoint(0.5, 4.5);
		assertTrue(polygon.contains(1, 1));
		assertFalse(polygon.contains(3, 3));
		// The polygon is closed back to (0, 0). On the edge from (4, 0) to (0.5, 4.5), x is about
		// 1.67 at y = 3, so (3, 3) is outside.
		assertEquals(new Rectangle2D.Double(0, 0, 4, 4.5), polygon.getBounds2D());
		polygon.reset();
		assertTrue(polygon.getBounds2D().isEmpty());
		assertFalse(polygon.contains(1, 1));
	}

	@Test
	void immutablePointCannotMoveAndEqualsOtherPoints() {
		ImmutablePoint point = new ImmutablePoint(new Point2D.Double(1.5, -2));
		assertEquals(new Point2D.Double(1.5, -2), point);
		// sqrt(3² + 4²) = 5.
		assertEquals(5.0, point.distance(new ImmutablePoint(4.5, 2)));
		assertThrows(UnsupportedOperationException.class, () -> point.setLocation(0, 0));
	}

	@Test
	void returningTransformFlipsOrdinates() {
		SecureArea area = new SecureArea(new Rectangle2D.Double(1, 2, 3, 4));
		// The transform negates y, so y 2..6 becomes -6..-2 while width and height are kept.
		assertEquals(new Rectangle2D.Double(1, -6, 3, 4), area.createTransformedArea(ComparableAffineTransform.RETURNING_TRANSFORM).getBounds2D());
	}

	@Test
	void secureAreaCombinesLikeAnArea() {
		SecureArea area = new SecureArea(new Rectangle2D.Double(0, 0, 4, 4));
		area.subtract(new SecureArea(new Rectangle2D.Double(2, 0, 2, 4)));
		area.add(new SecureArea(new Rectangle2D.Double(0, 4, 1, 1)));
		// The square loses its right half (x 2..4) and gains a 1 by 1 cell above it, giving bounds
		// 0..2 by 0..5.
		assertEquals(new Rectangle2D.Double(0, 0, 2, 5), area.getBounds2D());
		assertTrue(area.clone() instanceof SecureArea);
	}

	@Test
	void transformsAreEqualWhenTheComparatorSaysSo() {
		// m1[0] is the x scale of the flat matrix, so only it counts: translations and differences
		// below 1e-6 are ignored.
		ComparableAffineTransform.AffineTransformComparator onScale = (m1, m2) -> Math.abs(m1[0] - m2[0]) < 1e-6;
		ComparableAffineTransform transform = new ComparableAffineTransform(2, 0, 0, 2, 0, 0, onScale);
		AffineTransform close = new AffineTransform(2.0000001, 0, 0, 2, 50, 50);
		assertEquals(transform, close);
		// Transforms the comparator calls equal must hash alike, or they would be lost as keys of
		// hash maps.
		assertEquals(transform.hashCode(), new ComparableAffineTransform(close, onScale).hashCode());
		assertNotEquals(transform, new ComparableAffineTransform(onScale));
		// Anything that is not a transform is never equal.
		assertNotEquals(transform, "not a transform");
	}

	@Test
	void hatchingDrawsDiagonalLinesFromTheLowerLeftCorner() {
		Hatching hatching = new Hatching(new Dimension(16, 16), Color.WHITE, Color.RED, false);
		// Only the lower half is read, rows 8 to 15, so raster row 7 is the bottom row of the
		// 16-pixel square and row 5 is two rows above it.
		Raster raster = hatching.createContext(ColorModel.getRGBdefault(), new Rectangle(0, 0, 16, 16), null, new AffineTransform(), null)
			.getRaster(0, 8, 16, 8);
		ColorModel colorModel = ColorModel.getRGBdefault();
		// Bottom row: the line starts at the corner; one pixel higher it has moved one pixel right.
		assertEquals(Color.RED.getRGB(), colorModel.getRGB(raster.getDataElements(0, 7, null)));
		assertEquals(Color.WHITE.getRGB(), colorModel.getRGB(raster.getDataElements(4, 7, null)));
		assertEquals(Color.RED.getRGB(), colorModel.getRGB(raster.getDataElements(2, 5, null)));
		assertEquals(Color.WHITE.getRGB(), colorModel.getRGB(raster.getDataElements(0, 5, null)));
		// Crossed hatching adds the lines going down to the right.
		assertFalse(hatching.isOnLine(6, 13));
		assertTrue(new Hatching(new Dimension(16, 16), Color.WHITE, Color.RED, true).isOnLine(6, 13));
	}
}
