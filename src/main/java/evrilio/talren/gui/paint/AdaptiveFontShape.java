/*
 * Text outline of a chosen height whose screen size is held against zoom: the outline is scaled by
 * height over 8.72 and divided by a zoom factor from applyZoomBounds. The font is set to 13 points
 * while building and restored afterward, and the dimensions are measured with the height scale
 * alone.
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
import evrilio.talren.business.paintinfo.PaintInfo;

public class AdaptiveFontShape extends AbstractFontShape implements Adaptive {
	private final ZoomBound[] zoomBounds;
	public AdaptiveFontShape(
			String string, double x, double y,
			double height,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D,
			PaintInfo paintInfo,
			ZoomBound... zoomBounds) {
		super(buildGlyph(string, x, y, height, anchorLocation, graphics2D, paintInfo, zoomBounds));
		this.zoomBounds = zoomBounds;
		// Dimensions use 8.72 like the glyph, so the reported size matches the
		// outline's scale.
		height = height / 8.72;
		FontRenderContext fontRenderContext = new FontRenderContext(
			AffineTransform.getScaleInstance(height, height),
			RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// No zoom factor here, so the dimensions reflect the height scale but not the zoom.
		dimensions = Tools.getStringBounds(string, graphics2D.getFont().deriveFont(13f), fontRenderContext);
	}
	private static Shape buildGlyph(
			String string, double x, double y,
			double height,
			AnchorLocation anchorLocation,
			Graphics2D graphics2D,
			PaintInfo paintInfo,
			ZoomBound... zoomBounds) {
		Font tempFont = graphics2D.getFont();
		graphics2D.setFont(tempFont.deriveFont(13f));
		height = height / 8.72;
		FontRenderContext fontRenderContext = new FontRenderContext(
			AffineTransform.getScaleInstance(height, height),
			RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(), fontRenderContext);
		// calcul du facteur de zoom
		double zoomFactor = ZoomBound.applyZoomBounds(paintInfo != null ? paintInfo.getZoomFactor() : 1, zoomBounds);
		// calcul de la transformation
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		// Height 17.44 gives scale 2, and at zoom factor 4 the outline is scaled by 0.5.
		affineTransform.concatenate(
			AffineTransform.getScaleInstance(1 / zoomFactor * height, 1 / zoomFactor * height));
		// Concatenated last, the anchor offset acts on the outline in its own units before the
		// scale and the move to (x, y).
		anchorLocation.applyTransform(affineTransform, bounds);
		// création de la forme transformée
		Shape shape = new SecureArea(
				graphics2D.getFont().createGlyphVector(fontRenderContext, string).getOutline())
			.createTransformedArea(affineTransform);
		// Restores the caller's font so the Graphics2D keeps its state.
		graphics2D.setFont(tempFont);
		return shape;
	}
	@Override
	public ZoomBound[] getZoomBounds() {
		return zoomBounds;
	}
}
