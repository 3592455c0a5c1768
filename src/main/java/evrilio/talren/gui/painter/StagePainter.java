package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.Sequence;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.talren.business.Activable;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyInterstitialPressureProfile;
import evrilio.talren.business.ReadOnlyMeshNode;
import evrilio.talren.business.ReadOnlyMeshTriangle;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWaterproofScreen;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Paints what a stage adds over the project: its hydraulic data (groundwater, mesh with its
 * isovalues, nil pressure lines, limit conditions and flow speed vectors, pressure profiles,
 * waterproof screens), its comments and, last, its current situation.
 */
public class StagePainter extends AbstractPainter<ReadOnlyStage> {

	private static final Color WATER_COLOR = new Color(0, 162, 232);

	private static final Color GROUNDWATER_BOTTOM_COLOR = new Color(0, 90, 160);

	private static final Color EXTERNAL_GROUNDWATER_COLOR = new Color(120, 200, 255);

	private static final Color MESH_COLOR = new Color(128, 128, 128, 100);

	private static final Color WATERPROOF_SCREEN_COLOR = new Color(90, 60, 30);

	private static final Color LIMIT_CONDITION_COLOR = Color.MAGENTA;

	/**
	 * The model's Y axis points up and the screen's points down. This flips shapes kept in model
	 * orientation, like the lines of nil pressure.
	 */
	private static final AffineTransform REVERSE_Y = AffineTransform.getScaleInstance(1, -1);

	public StagePainter(ReadOnlyStage stage) {
		super(stage);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// Sizes divided by the zoom factor stay the same number of pixels at any zoom: 4 /
		// zoomFactor at zoom 2 is 2 model units, 4 pixels.
		double zoomFactor = paintInfo.getZoomFactor();
		HydraulicConditionType hydraulicConditionType = paintable.getHydraulicConditionType();

		if (hydraulicConditionType == HydraulicConditionType.GROUNDWATER) {
			// The groundwater line, with a small inverted triangle at each point; the bottom and
			// the external groundwater are drawn dashed under it.
			if (paintable.isGroundwaterBottomDefined()) {
				g2d.setColor(GROUNDWATER_BOTTOM_COLOR);
				g2d.setStroke(new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 9f, 7f }, 0f, true, paintInfo));
				g2d.draw(getPolyline(paintable.getGroundwaterBottomPointsAsOriginalList()));
			}
			if (paintable.isExternalGroundwaterManuallyDefined()) {
				g2d.setColor(EXTERNAL_GROUNDWATER_COLOR);
				g2d.setStroke(new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 3f, 3f }, 0f, true, paintInfo));
				g2d.draw(getPolyline(paintable.getExternalGroundwaterPointsAsOriginalList()));
			}
			// The groundwater line is drawn after the bottom and the external groundwater, so it
			// lies over them where they meet.
			g2d.setColor(WATER_COLOR);
			g2d.setStroke(new AdaptiveStroke(2f, paintInfo));
			g2d.draw(getPolyline(paintable.getGroundwaterPointsAsOriginalList()));
			for (Vertex point : paintable.getGroundwaterPointsAsOriginalList()) {
				DoublePolygon triangle = new DoublePolygon();
				triangle.addPoint(point.getX(), -point.getY());
				// Y is negated, so subtracting 7 moves up on screen. The triangle has its tip on
				// the point and an 8 by 7 pixel base above it, pointing down at the water line.
				triangle.addPoint(point.getX() - 4 / zoomFactor, -point.getY() - 7 / zoomFactor);
				triangle.addPoint(point.getX() + 4 / zoomFactor, -point.getY() - 7 / zoomFactor);
				g2d.fill(triangle);
			}
		} else if (hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
				|| hydraulicConditionType == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
			paintMesh(g2d, paintInfo);
		}

		// Interstitial pressure profiles: a line through their range points
		for (ReadOnlyInterstitialPressureProfile profile : paintable.getInterstitialPressureProfiles()) {
			// Colour and stroke are set for each profile, since a disabled profile is greyed on
			// its own.
			g2d.setColor(profile.isEnabled() ? WATER_COLOR : Activable.DISABLED_COLOR);
			g2d.setStroke(new AdaptiveStroke(2f, paintInfo));
			g2d.draw(getPolyline(profile.getInterstitialPressureRangePoints()));
			for (Vertex point : profile.getInterstitialPressureRangePoints()) {
				// A dot 5 pixels across, centred on each range point.
				g2d.fill(new Ellipse2D.Double(point.getX() - 2.5 / zoomFactor, -point.getY() - 2.5 / zoomFactor, 5 / zoomFactor, 5 / zoomFactor));
			}
		}

		// Waterproof screens
		g2d.setColor(WATERPROOF_SCREEN_COLOR);
		// All screens share one colour and stroke, so they are set once before the loop.
		g2d.setStroke(new AdaptiveStroke(4f, paintInfo));
		for (ReadOnlyWaterproofScreen screen : paintable.getWaterproofScreens()) {
			g2d.draw(new Line2D.Double(screen.getPoint1X(), -screen.getPoint1Y(), screen.getPoint2X(), -screen.getPoint2Y()));
		}

		// Comments come after the hydraulic data so they are drawn over it, and the situation is
		// drawn last, over everything.
		for (ReadOnlyComment comment : paintable.getCommentsAsOriginalList()) {
			new CommentPainter(comment).paint(g2d, paintInfo);
		}

		// A stage with no current situation draws only its own data.
		if (paintable.getCurrentSituation() != null) {
			new SituationPainter(paintable.getCurrentSituation()).paint(g2d, paintInfo);
		}
	}

	/**
	 * Paints the mesh of a stage: the isovalues when visible, the triangles, the lines of nil
	 * pressure, the limit conditions and the flow speed vectors when asked for.
	 */
	private void paintMesh(Graphics2D g2d, PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();

		// Only a Stage gives the isovalue zone map; another ReadOnlyStage shows no isovalues even
		// when they are set visible.
		if (paintable.isIsovalueVisible() && paintable instanceof Stage) {
			Stage stage = (Stage) paintable;
			// The isovalue areas are in screen orientation already, like those of the results.
			synchronized (paintable.getIsovalueTrianglesAsOriginalList()) {
				// The zones are read while holding the isovalue triangle list's lock, so no code
				// that synchronizes on that list runs meanwhile.
				try {
					if (paintable.isGradientMode()) {
						g2d.setPaint(new IsovaluePaint(stage));
						g2d.fill(stage.getIsovalueZoneMap().getReturnedTotalArea());
					} else {
						for (IsovalueZone isovalueZone : stage.getIsovalueZoneMap().getIsovalueZones()) {
							g2d.setPaint(isovalueZone.getValuedColor());
							g2d.fill(isovalueZone.getReturnedArea());
						}
					}
				} catch (RuntimeException e) {
					// A bad zone leaves the rest of the stage drawn
				}
			}
		}

		// The triangles are drawn after the isovalues so the mesh lies over the filled zones; the
		// colour's alpha of 100 lets them show through.
		g2d.setColor(MESH_COLOR);
		g2d.setStroke(new AdaptiveStroke(0.5f, paintInfo));
		for (ReadOnlyMeshTriangle triangle : paintable.getMeshTrianglesAsOriginalList()) {
			DoublePolygon polygon = new DoublePolygon();
			for (ReadOnlyMeshNode node : new ReadOnlyMeshNode[] { triangle.getNode1(), triangle.getNode2(), triangle.getNode3() }) {
				polygon.addPoint(node.getX(), -node.getY());
			}
			g2d.draw(polygon);
		}

		// Lines of nil interstitial pressure
		g2d.setColor(WATER_COLOR);
		g2d.setStroke(new AdaptiveStroke(2f, paintInfo));
		// These lines are kept in model orientation and only flipped here.
		for (Line2D line : paintable.getGroundwaterLinesAsOriginalList()) {
			g2d.draw(REVERSE_Y.createTransformedShape(line));
		}

		// Limit conditions may be null even when set visible; nothing is drawn then.
		if (paintable.isLimitConditionsVisible() && paintable.getLimitConditions() != null) {
			g2d.setColor(LIMIT_CONDITION_COLOR);
			for (Node node : paintable.getLimitConditions().getHydraulicPotentialedNodes()) {
				// A dot 6 pixels across on each node with a hydraulic potential.
				g2d.fill(new Ellipse2D.Double(node.getX() - 3 / zoomFactor, -node.getY() - 3 / zoomFactor, 6 / zoomFactor, 6 / zoomFactor));
			}
		}

		if (paintable.isFlowSpeedVectorsVisible()) {
			paintFlowSpeedVectors(g2d, paintInfo);
		}
	}

	/**
	 * Draws at the centre of each triangle the mean flow speed of its nodes, the fastest one being
	 * the maximal length asked for, in pixels.
	 */
	private void paintFlowSpeedVectors(Graphics2D g2d, PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		// The largest speed in the mesh sets the scale, so every triangle is read once before any
		// vector is drawn.
		double maxSpeed = 0;
		for (ReadOnlyMeshTriangle triangle : paintable.getMeshTrianglesAsOriginalList()) {
			maxSpeed = Math.max(maxSpeed, Math.hypot(triangle.getGravityCenterFlowX(), triangle.getGravityCenterFlowY()));
		}
		// With no flow at all, nothing is drawn, and the division by maxSpeed below never sees
		// zero.
		if (maxSpeed == 0) {
			return;
		}
		// Model units per unit of speed: a maximum length of 30 pixels at zoom 2 with maxSpeed
		// 1e-5 gives 1.5e6, so the fastest vector spans 15 model units, 30 pixels.
		double scale = paintable.getMaxFlowSpeedVectorLength() / zoomFactor / maxSpeed;
		g2d.setColor(Color.BLACK);
		g2d.setStroke(new AdaptiveStroke(0.8f, paintInfo));
		for (ReadOnlyMeshTriangle triangle : paintable.getMeshTrianglesAsOriginalList()) {
			double flowX = triangle.getGravityCenterFlowX();
			double flowY = triangle.getGravityCenterFlowY();
			// A zero flow has no direction for its arrowhead, so its triangle gets no vector.
			if (flowX == 0 && flowY == 0) {
				continue;
			}
			Point2D tail = new Point2D.Double(triangle.getGravityCenterX(), -triangle.getGravityCenterY());
			// The flow's Y is subtracted because screen Y points down.
			Point2D head = new Point2D.Double(tail.getX() + flowX * scale, tail.getY() - flowY * scale);
			g2d.draw(new Line2D.Double(tail, head));
			// Arrowhead at the head, its sides 25 degrees either side of the flow direction
			double angle = Math.atan2(-(head.getY() - tail.getY()), head.getX() - tail.getX());
			DoublePolygon arrowhead = new DoublePolygon();
			arrowhead.addPoint(head);
			for (double side : new double[] { -25, 25 }) {
				// Adding PI turns the direction back from the head toward the tail; the two sides
				// open 25 degrees either way.
				double sideAngle = angle + Math.PI + Math.toRadians(side);
				// Each side of the arrowhead is 5 pixels long.
				arrowhead.addPoint(new Point2D.Double(head.getX() + 5 / zoomFactor * Math.cos(sideAngle),
						head.getY() - 5 / zoomFactor * Math.sin(sideAngle)));
			}
			g2d.fill(arrowhead);
		}
	}

	/**
	 * @return the line through the points, in screen orientation
	 */
	private static Path2D getPolyline(Sequence<? extends Vertex> points) {
		// An empty sequence gives an empty path; the first point starts the line and each next one
		// extends it.
		Path2D path = new Path2D.Double();
		boolean first = true;
		for (Vertex point : points) {
			if (first) {
				path.moveTo(point.getX(), -point.getY());
				first = false;
			} else {
				path.lineTo(point.getX(), -point.getY());
			}
		}
		return path;
	}
}
