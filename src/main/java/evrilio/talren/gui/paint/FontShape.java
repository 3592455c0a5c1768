/*
 * Text outline drawn at a fixed height with no zoom adjustment: a 13-point font is set
 * temporarily, scaled by height over 10.56, offset by the anchor and moved to (x, y). The
 * dimensions use the same font and scale, so they match the outline.
 */
package evrilio.talren.gui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;
import evrilio.common.SecureArea;
import evrilio.common.Tools;

public class FontShape extends AbstractFontShape {
	public FontShape(
			String string, double x, double y,
			double height,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D) {
		super(buildGlyph(string, x, y, height, anchorLocation, graphics2D));
		height = height / 10.56;
		FontRenderContext fontRenderContext = new FontRenderContext(
			AffineTransform.getScaleInstance(height, height),
			RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		dimensions = Tools.getStringBounds(string, graphics2D.getFont().deriveFont(13f), fontRenderContext);
	}
	private static Shape buildGlyph(
			String string, double x, double y,
			double height,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D) {
		Font tempFont = graphics2D.getFont();
		// regarder si c'est réellement requis d'avoir une taille de police de 13
		graphics2D.setFont(tempFont.deriveFont(13f));
		// Height 21.12 gives a scale factor of 2.
		height = height / 10.56;
		FontRenderContext fontRenderContext = new FontRenderContext(
			AffineTransform.getScaleInstance(height, height),
			RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// Bounds are measured in the scaled context and passed to the anchor.
		Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(), fontRenderContext);
		// calcul de la transformation
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		affineTransform.concatenate(AffineTransform.getScaleInstance(height, height));
		// The anchor offset is applied to the outline before the scale and the translation.
		anchorLocation.applyTransform(affineTransform, bounds);
		// création de la forme transformée
		Shape shape = new SecureArea(
				graphics2D.getFont().createGlyphVector(fontRenderContext, string).getOutline())
			.createTransformedArea(affineTransform);
		// Restores the caller's font.
		graphics2D.setFont(tempFont);
		return shape;
	}
}
