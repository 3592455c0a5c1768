/*
 * Turns a string into a glyph outline and draws it at a point with a chosen anchor, scaled by the
 * inverse of the zoom factor. Callers must call prepareGraphics2D, then draw and/or fill, then
 * restoreGraphics2D on the same Graphics2D. Prepare builds the outline and multiplies the
 * Graphics2D transform by a translate-scale-anchor transform, and restore multiplies by its
 * inverse. The flags make each instance single-use, because a second prepare or restore throws.
 */
package evrilio.talren.gui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.Common;

public class NewAdaptiveFontShape {

	private final String string;
	
	private final double x;
	private final double y;
	private final NewAnchorLocation anchorLocation;
	
	private final Font font;
	
	/**
	 * Starts as a translation to (x, y). prepareGraphics2D appends the zoom scale and the anchor
	 * offset, and restoreGraphics2D inverts it in place, so it holds a usable value only within
	 * one prepare/restore cycle.
	 */
	private final AffineTransform transform;
	
	private Shape outline;
	
	private boolean prepared;
	private boolean restored;
	
	private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);
	
	public NewAdaptiveFontShape(String string, Point2D location, NewAnchorLocation anchorLocation, Font font) {
		this(string, location.getX(), location.getY(), anchorLocation, font);
	}
	
	public NewAdaptiveFontShape(String string, double x, double y, NewAnchorLocation anchorLocation, Font font) {
		this.string = string;
		this.x = x;
		this.y = y;
		this.anchorLocation = anchorLocation;
		this.font = font;
		
		transform = AffineTransform.getTranslateInstance(x, y);
		
		outline = null;
		
		prepared = false;
		restored = false;
	}
	
	public Rectangle2D getBounds(Graphics2D g2d) {
		// Uses the same 1.284 enlargement as prepareGraphics2D and returns the outline bounds in
		// glyph units, before the zoom scale and anchor offset. The g2d argument is not read.
		Font font2 = font.deriveFont(font.getSize2D()*1.284f);
		GlyphVector glyphVector = font2.createGlyphVector(FONT_RENDER_CONTEXT, string);
		return glyphVector.getOutline().getBounds2D();
	}
	
	public synchronized void prepareGraphics2D(Graphics2D g2d, double zoomFactor) {
		if (prepared)
			throw new IllegalStateException("Graphics2D already prepared");
		
		Font font2 = font.deriveFont(font.getSize2D()*1.284f);
		GlyphVector glyphVector = font2.createGlyphVector(FONT_RENDER_CONTEXT, string);
		outline = glyphVector.getOutline();
		
		Rectangle2D bounds = outline.getBounds2D();
		
		// The anchor offset is appended after the scale, so it is in glyph units and gets scaled
		// too. With x=10, y=-20, zoomFactor 2 and BOTH_AXES_CENTERED bounds of 40 by 12, the glyph
		// origin goes to (-20, 6), then (-10, 3), then (0, -17).
		transform.scale(1.0/zoomFactor, 1.0/zoomFactor);
		anchorLocation.applyTransform(transform, bounds);
		g2d.transform(transform);
		
		prepared = true;
	}
	
	public void draw(Graphics2D g2d) {
		if (!prepared || restored)
			throw new IllegalStateException("Graphics2D not prepared or already restored");
		
		g2d.draw(outline);
	}
	
	public void fill(Graphics2D g2d) {
		if (!prepared || restored)
			throw new IllegalStateException("Graphics2D not prepared or already restored");
		
		g2d.fill(outline);
	}
	
	public synchronized void restoreGraphics2D(Graphics2D g2d) {
		if (restored)
			throw new IllegalStateException("Graphics2D already restored");
		
		// Set before inverting, so a second call throws even when inversion fails.
		restored = true;
		
		try {
			transform.invert();
		} catch (NoninvertibleTransformException ex) {
			Common.getLogger().warn("Transform is noninvertible");
		}
		
		g2d.transform(transform);
	}
	
	public String getString() {
		return string;
	}
	
	/**
	 * Returns the resulting font, derived from the initial font with its size
	 * divided by 1.1.
	 * @return The resulting font
	 */
	public Font getResultingFont() {
		return font.deriveFont(font.getSize2D()/1.1f);
	}
	
	/**
	 * Sizes the outline at font size / 1.05 and applies neither the zoom scale nor the
	 * translation, so the anchor offset is added directly to (x, y).
	 */
	public float getResultingOriginX() {
		Font font2 = font.deriveFont(font.getSize2D()/1.05f);
		GlyphVector glyphVector = font2.createGlyphVector(FONT_RENDER_CONTEXT, string);
		Shape theOutline = glyphVector.getOutline();
		
		Rectangle2D bounds = theOutline.getBounds2D();
		
		AffineTransform theTransform = new AffineTransform();
		anchorLocation.applyTransform(theTransform, bounds);
		
		Point2D point = new Point2D.Double(x, y);
		return (float) theTransform.transform(point, point).getX();
	}
	
	public float getResultingOriginY() {
		Font font2 = font.deriveFont(font.getSize2D()/1.05f);
		GlyphVector glyphVector = font2.createGlyphVector(FONT_RENDER_CONTEXT, string);
		Shape theOutline = glyphVector.getOutline();
		
		Rectangle2D bounds = theOutline.getBounds2D();
		
		AffineTransform theTransform = new AffineTransform();
		anchorLocation.applyTransform(theTransform, bounds);
		
		Point2D point = new Point2D.Double(x, y);
		return (float) theTransform.transform(point, point).getY();
	}

}
