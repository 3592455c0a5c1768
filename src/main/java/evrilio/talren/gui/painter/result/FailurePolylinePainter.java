package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.ExcentricPainter;

/**
 * An {@linkplain ExcentricPainter excentric painter} of {@linkplain
 * FailurePolyline failure polylines}.
 */
public class FailurePolylinePainter implements ExcentricPainter {
	
	/**
	 * The {@link FailurePolyline} painted by this
	 * {@code FailurePolylinePainter}.
	 */
	private final FailurePolyline failurePolyline;
	
	/**
	 * Constructs a new {@code FailurePolylinePainter} to paint the passed
	 * {@code failurePolyline}.
	 * 
	 * @param failurePolyline The {@linkplain FailurePolyline failure
	 * polyline} to be painted.
	 */
	public FailurePolylinePainter(FailurePolyline failurePolyline) {
		this.failurePolyline = failurePolyline;
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// If the failure surface presents an error, do not draw it.
		if (this.failurePolyline.getFError() != null) {
			return;
		}
		// If the color set is an alpha-completely-transparent colour, do not
		// draw the failure surface.
		final Color failureSurfaceColor = paintInfo.getFailureSurfaceColor();
		// Only a fully transparent colour hides the surface; a null colour later falls back to
		// gray.
		if (failureSurfaceColor != null && failureSurfaceColor.getAlpha() == 0) {
			return;
		}
		// determine the criticalFailureSurface and the selectedFailureSurface.
		final boolean criticalFailureSurface = 
				paintInfo.getCriticalFailureSurface() == this.failurePolyline;
		final boolean selectedFailureSurface = 
				paintInfo.getSelectedFailureSurface() == this.failurePolyline;
		// When all failure surfaces are shown, a failure surface whose TOTAL F lies outside
		// the enabled inferior and superior bounds is left out.
		final double f = this.failurePolyline.getTotalF();
		boolean drawCurrentFailureSurface = false;
		if (paintInfo.isShowAllFailureSurfaces()) {
			drawCurrentFailureSurface = true;
			// A NaN total F passes both bound checks because NaN comparisons are false, so it
			// stays visible when all surfaces are shown.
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
			if (this.failurePolyline.isSkinSurface()) {
				// The dash pattern 2-on, 3-off marks skin surfaces; width 2 is reserved for the
				// critical surface.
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
			final Sequence<ImmutablePoint> constructionPoints = this.failurePolyline.getConstructionPoints();
			final ImmutablePoint inputConstructionPoint = this.failurePolyline.getInputConstructionPoint();
			final ImmutablePoint outputConstructionPoint = this.failurePolyline.getOutputConstructionPoint();
			// Exceptions from an empty or incomplete construction path are ignored so that the
			// rest of the painting still happens.
			try {
				// The outline runs from the input construction point through each construction
				// point in order to the output construction point; y is negated so it grows
				// upwards on screen.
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
				// Draw the center of the failure polyline
				g2d.setColor(Color.BLACK);
				final DoublePolygon dp = new DoublePolygon();
				// This centre is a Point2D, so distance and the angle helper below take it as
				// such; any Point2D is enough here.
				final Point2D center = this.failurePolyline.getCenter();
				// The diamond half-width of 2.5 / zoomFactor keeps the marker the same size on
				// screen whatever the zoom.
				dp.addPoint(center.getX() - 2.5 / zoomFactor, - center.getY());
				dp.addPoint(center.getX(), - center.getY() - 2.5 / zoomFactor);
				dp.addPoint(center.getX() + 2.5 / zoomFactor, - center.getY());
				dp.addPoint(center.getX(), - center.getY() + 2.5 / zoomFactor);
				g2d.fill(dp);
				// Draw some lines related to the center
				// At the middle of the polyline...
				try {
					// The arrow sits on the point just before the middle, e.g. 9 points give index
					// 3 and 4 points give 1. A single point gives -1, which skips the radius and
					// arrowhead.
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
						// Barb length is distance / 12 and barb angle is 0.4 rad either side, so a
						// distance of 36 gives barbs of length 3.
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
				// Finally draw F above the center.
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
						// Drawing the text outline wide and half-transparent and then narrower and
						// opaque gives a soft white halo; the fill comes last so it stays on top.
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
