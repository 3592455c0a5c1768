package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.ExcentricPainter;

/**
 * An {@linkplain ExcentricPainter excentric painter} of {@linkplain
 * FailureCircle failure circles}.
 */
public class FailureCirclePainter implements ExcentricPainter {
	
	/**
	 * The {@link FailureCircle} painted by this {@code FailureCirclePainter}.
	 */
	private final FailureCircle failureCircle;
	
	/**
	 * Constructs a new {@code FailureCirclePainter} to paint the passed {@code
	 * failureCircle}.
	 * 
	 * @param failureCircle The {@linkplain FailureCircle failure
	 * circle} to be painted.
	 */
	public FailureCirclePainter(FailureCircle failureCircle) {
		this.failureCircle = failureCircle;
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// If the failure surface presents an error, do not draw it.
		if (this.failureCircle.getFError() != null) {
			return;
		}
		// If the color set is an alpha-completely-transparent colour, do not
		// draw the failure surface.
		final Color failureSurfaceColor = paintInfo.getFailureSurfaceColor();
		// A null colour is not a reason to skip; it falls back to gray when the colour is chosen
		// below.
		if (failureSurfaceColor != null && failureSurfaceColor.getAlpha() == 0) {
			return;
		}
		// determine the criticalFailureSurface and the selectedFailureSurface.
		final boolean criticalFailureSurface = 
				paintInfo.getCriticalFailureSurface() == this.failureCircle;
		final boolean selectedFailureSurface = 
				paintInfo.getSelectedFailureSurface() == this.failureCircle;
		// When all failure surfaces are shown, a failure surface whose TOTAL F lies outside
		// the enabled inferior and superior bounds is left out.
		final double f = this.failureCircle.getTotalF();
		boolean drawCurrentFailureSurface = false;
		if (paintInfo.isShowAllFailureSurfaces()) {
			drawCurrentFailureSurface = true;
			// Each enabled bound is checked on its own, so a surface is left out if it fails
			// either one. A NaN total F fails neither comparison and is therefore still drawn.
			if (paintInfo.isInferiorBoundEnabled() && f < paintInfo.getInferiorBoundFValue()) {
				drawCurrentFailureSurface = false;
			}
			if (paintInfo.isSuperiorBoundEnabled() && f > paintInfo.getSuperiorBoundFValue()) {
				drawCurrentFailureSurface = false;
			}
		}
		// Determine the zoom factor of the passed graphics, as it is useful for scaling the size
		// of drawn stuff
		final double zoomFactor = paintInfo.getZoomFactor();
		// If the failure surface is the Critical One, the Selected One or...  Should it be drawn
		// during a show-all-failure-surfaces drawing? Then:
		if (criticalFailureSurface || selectedFailureSurface || drawCurrentFailureSurface) {
			// Configure the appropriate stroke above the provided graphics2D.
			if (this.failureCircle.isSkinSurface()) {
				// Skin surfaces get a dashed stroke (dash 2, gap 3); the critical surface is drawn
				// at width 2, all others at 0.6.
				g2d.setStroke(new AdaptiveStroke(criticalFailureSurface ? 2 : 0.6f, 0, 0, 10, new float[] 
						{2, 3}, 0, true, paintInfo));
			}
			else {
				g2d.setStroke(new AdaptiveStroke(criticalFailureSurface ? 2 : 0.6f, paintInfo));
			}
			// Set the appropriate color to the provided graphics2D.
			g2d.setColor(criticalFailureSurface ? Color.RED : selectedFailureSurface ? Color.BLACK :
				failureSurfaceColor != null ? failureSurfaceColor : Color.GRAY);
			// draw my construction polygon just using punctual locations
			final Sequence<ImmutablePoint> constructionPoints = this.failureCircle.getConstructionPoints();
			final ImmutablePoint inputConstructionPoint = this.failureCircle.getInputConstructionPoint();
			final ImmutablePoint outputConstructionPoint = this.failureCircle.getOutputConstructionPoint();
			// An empty construction sequence or a missing input or output point ends the outline
			// here, and the exception is swallowed so the centre and F are still painted.
			try {
				// Model y is negated for every drawn point because screen y grows downwards; the
				// same sign flip is applied to the centre and the text anchor below.
				g2d.draw(new Line2D.Double(constructionPoints.getFirst().getX(), - constructionPoints.getFirst().getY(),
						inputConstructionPoint.getX(), - inputConstructionPoint.getY()));
				for (int i = 1; i < constructionPoints.size(); i++) {
					g2d.draw(new Line2D.Double(constructionPoints.get(i - 1).getX(), - constructionPoints.get(i - 1).getY(),
							constructionPoints.get(i).getX(), - constructionPoints.get(i).getY()));
				}
				g2d.draw(new Line2D.Double(constructionPoints.getLast().getX(), - constructionPoints.getLast().getY(),
						outputConstructionPoint.getX(), - outputConstructionPoint.getY()));
			}
			catch (Exception e) {
				// Ignore exceptions.
			}
			// If the current failure surface is the critical or the selected one, complete its painting
			if (criticalFailureSurface || selectedFailureSurface) {
				// Draw the center of the circle
				g2d.setColor(Color.BLACK);
				// Only the critical or selected surface gets the centre marker, radius arrow and F
				// label; other shown surfaces are drawn as their outline alone.
				final DoublePolygon dp = new DoublePolygon();
				final ImmutablePoint center = this.failureCircle.getCenter();
				// The centre marker is a diamond of half-width 2.5 divided by the zoom factor, so
				// it keeps a constant on-screen size; the zoom factor is assumed to be non-zero.
				dp.addPoint(center.getX() - 2.5 / zoomFactor, - center.getY());
				dp.addPoint(center.getX(), - center.getY() - 2.5 / zoomFactor);
				dp.addPoint(center.getX() + 2.5 / zoomFactor, - center.getY());
				dp.addPoint(center.getX(), - center.getY() + 2.5 / zoomFactor);
				g2d.fill(dp);
				// Draw some lines related to the center of the circumference
				// At the middle of the polyline...
				try {
					// Index of the point just before the middle, e.g. 7 points give 7 / 2 - 1 = 2,
					// 6 points give 2, 1 point gives -1, in which case the check below skips the
					// radius and arrowhead.
					final int middleDrawedPointIndex = constructionPoints.size() / 2 - 1;
					if (middleDrawedPointIndex >= 0 && middleDrawedPointIndex < constructionPoints.size()) {
						// a straight line
						g2d.setColor(criticalFailureSurface ? Color.RED : Color.BLACK);
						g2d.draw(new Line2D.Double(center.getX(), - center.getY(),
								constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY()));
						// and an arrowhead
						final double absoluteAngle = 
								Tools.getAbsoluteAngle(constructionPoints.get(middleDrawedPointIndex), center);
						final double distance = center.distance(constructionPoints.get(middleDrawedPointIndex));
						// Each arrowhead barb is a twelfth of the centre-to-point distance long
						// and lies 0.4 rad either side of the absolute angle, e.g. a radius of 24
						// gives barbs of length 2.
						g2d.draw(new Line2D.Double(constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY(),
								constructionPoints.get(middleDrawedPointIndex).getX() + (distance / 12) * Math.cos(absoluteAngle + 0.4),
								- constructionPoints.get(middleDrawedPointIndex).getY() - (distance / 12) * Math.sin(absoluteAngle + 0.4)));
						g2d.draw(new Line2D.Double(constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY(),
								constructionPoints.get(middleDrawedPointIndex).getX() + (distance / 12) * Math.cos(absoluteAngle - 0.4),
								- constructionPoints.get(middleDrawedPointIndex).getY() - (distance / 12) * Math.sin(absoluteAngle - 0.4)));
					}
				}
				catch (Exception e) {
					// Ignore Exceptions.
				}
				// Finally draw F above the center of circumference.
				if (!Double.isNaN(f)) {
					// translate the value of F into a String (decimal below 1000, scientific otherwise)
					final String formattedF = (f < 1000 ? GUIFactory.DECIMAL_FORMATTER_00 : 
						GUIFactory.SCIENTIFIC_FORMATTER_0E00).format(f);
					// First, create the NewAdaptiveFontShape to draw the formatted F.
					final NewAdaptiveFontShape adaptiveFontShape = new NewAdaptiveFontShape(formattedF, 
							center.getX(), - center.getY() - 6 / zoomFactor, 
							NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
					// Configure adaptiveFontShape zoomed graphics to match the passed graphics2D.
					adaptiveFontShape.prepareGraphics2D(g2d, zoomFactor);
					// Draw a white halo behind the text.
					if (criticalFailureSurface || selectedFailureSurface) {
						// First, a wide half-transparent halo.
						g2d.setPaint(Tools.getAlphaizedColor(Color.WHITE, 127));
						// Stroke widths 8 and 5 are set after prepareGraphics2D, so they apply in
						// the graphics state configured for the text rather than in model units.
						g2d.setStroke(new BasicStroke(8));
						adaptiveFontShape.draw(g2d);
						// Then, a narrower opaque one.
						g2d.setPaint(Color.WHITE);
						g2d.setStroke(new BasicStroke(5));
						adaptiveFontShape.draw(g2d);
					}
					// now finish by filling the formatted F.
					g2d.setPaint(criticalFailureSurface ? Color.RED : Color.BLACK);
					adaptiveFontShape.fill(g2d);
					// Restore the graphics state changed by prepareGraphics2D.
					adaptiveFontShape.restoreGraphics2D(g2d);
				}
			}
		}
	}
	
}
