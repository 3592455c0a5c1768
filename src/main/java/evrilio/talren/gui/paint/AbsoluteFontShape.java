/*
 * Outline of a string at the current font size, placed at (x, y) and shifted by an anchor. Both
 * the glyph and the stored dimensions come from a translation plus the anchor offset, measured
 * first with the graphics' own render context.
 */
package evrilio.talren.gui.paint;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;
import evrilio.common.Tools;

public class AbsoluteFontShape extends AbstractFontShape {
	public AbsoluteFontShape(
			String string, double x, double y,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D) {
		// The outline is built by a static helper because it must exist before the super call.
		super(buildGlyph(string, x, y, anchorLocation, graphics2D));
		Dimension2D bounds = Tools.getStringBounds(
			string,
			graphics2D.getFont(),
			graphics2D.getFontRenderContext());
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		anchorLocation.applyTransform(affineTransform, bounds);
		dimensions = Tools.getStringBounds(
			string,
			graphics2D.getFont(),
			new FontRenderContext(
				affineTransform,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON));
	}
	private static Shape buildGlyph(
			String string, double x, double y,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D) {
		Dimension2D stringDimensions = Tools.getStringBounds(
			string,
			graphics2D.getFont(),
			graphics2D.getFontRenderContext());
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		anchorLocation.applyTransform(affineTransform, stringDimensions);
		// Anchor offsets add to the translation, so x 10 and y 20 with a 30-wide bottom-right
		// anchor draw the outline at (-20, 20).
		return graphics2D.getFont().createGlyphVector(
			new FontRenderContext(
				affineTransform,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON),
			string).getOutline(
				(float)affineTransform.getTranslateX(),
				(float)affineTransform.getTranslateY());
	}
}
