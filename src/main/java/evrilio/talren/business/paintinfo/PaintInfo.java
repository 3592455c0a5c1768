/*
 * Read-only bundle of the values a drawing pass reads, from zoom and transparency to the current
 * transform, mouse position and failure surfaces to show. Only getters are declared, so holders of
 * this type cannot change an instance through it. The implementation shown is created and filled
 * only through PaintInfoBuilder.
 */
package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;

public interface PaintInfo {

	/**
	 * Fixed when the shown implementation is created; the builder offers no setter for it.
	 */
	public double getZoomFactor();

	public double getTransparencyLevel();

	public double getInferiorBoundFValue();

	public double getSuperiorBoundFValue();

	public boolean isShowAllFailureSurfaces();

	public boolean isInferiorBoundEnabled();

	public boolean isSuperiorBoundEnabled();

	public boolean isThumbnailDrawing();

	public boolean isPrintDrawing();

	public Dimension getPaintZoneDimensions();

	public Paintable getSelectedPaintable();

	public AffineTransform getCurrentAffineTransform();

	public Point getMousePosition();

	public Rectangle2D getRealBounds();

	public Envelope getEnvelope();

	public FailureSurface getCriticalFailureSurface();

	public FailureSurface getSelectedFailureSurface();

	public Color getFailureSurfaceColor();

}
