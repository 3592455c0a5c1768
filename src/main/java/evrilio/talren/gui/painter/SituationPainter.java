/*
 * Draws one situation onto a Graphics2D in model units, negating y so that model heights grow
 * upward on screen, and dividing pixel sizes by the zoom factor so markers keep a fixed on-screen
 * size. paint picks one of three layers from the project and situation settings. For a wall
 * calculation it veils everything outside the selected wall and its earth pressure planes with
 * translucent white. For an earth pressure analysis it draws the range line with ticks per soil
 * layer and veils the region beyond it. Otherwise it draws the failure surface search aids of
 * slice methods, or the input and output intervals along the slope envelope. Unless the situation
 * is the null sentinel, comments and then stability results are painted last, each by a painter
 * built during the call, while countSubdivisions and round set how many ticks a soil layer's piece
 * of the range line receives.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalDivisionAlgorithm;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.OrientedDivision;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfo;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallSoilInfoState;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.result.StabilityResultManagerPainter;

/**
 * Objet chargé du dessin d'une situation
 */
public class SituationPainter extends AbstractPainter<ReadOnlySituation> {

    /**
     * Half of each earth pressure tick's extent along x and along y, in pixels: a diagonal
     * reaching ±7/√2 (about 4.95) on both axes ends 7 pixels from its centre, so each tick is 14
     * pixels long once divided by the zoom factor.
     */
    private static final double SEVEN_DIVIDED_BY_ROOT_OF_TWO = 7/Math.sqrt(2);

    /**
     * Red marks an interval whose points are not all inside the slope envelope, or any interval
     * drawn when no envelope exists.
     */
    private static final Color INVALID_INTERVAL_COLOR = Color.RED;

    /**
     * Green marks an interval whose points all lie inside the slope envelope.
     */
    private static final Color VALID_INTERVAL_COLOR = new Color(14, 210, 0);

    /**
     * Translucent white (alpha 220 of 255) laid over the region beyond the earth pressure range
     * line, dimming it strongly while leaving it visible.
     */
    private static final Color EARTH_PRESSURE_MASK_COLOR = new Color(255, 255, 255, 220);

    /**
     * Lighter veil (alpha 160 of 255) laid over the soil outside the wall and its earth pressure
     * planes during a wall calculation.
     */
    private static final Color WALL_MASK_COLOR = new Color(255, 255, 255, 160);

    /**
     * Mirrors y (scale 1, -1) so that wall shapes and the outline built in model coordinates land
     * in the same negated-y space as every other drawn coordinate: a point at model height 5 ends
     * up at -5.
     */
    private static final AffineTransform REVERSE_Y = AffineTransform.getScaleInstance(1, -1);

    /**
     * Construit l'objet chargé du dessin d'une situation
     * @param situation la situation dont on doit assurer le dessin
     */
    public SituationPainter(ReadOnlySituation situation) {
        // The situation becomes the object that paint reads; it may be the
        // SituationUtils.NULL_SITUATION sentinel, which paint then skips entirely.
        super(situation);
    }

    /**
     * Dessine une situation
     * @param g2d       le contexte graphique
     * @param paintInfo le support de paramètres de dessin
     */
    @Override
    public void paint(final Graphics2D g2d, PaintInfo paintInfo) {
        // Identity check against the sentinel: nothing at all is drawn for it, not even the
        // comments or results that every branch below otherwise ends with.
        if (paintable == SituationUtils.NULL_SITUATION) {
            return;
        }
        // Pixel sizes are turned into model units by dividing by this factor: at zoom 2 the
        // 10-pixel markers below span 5 model units, so they look the same size at every zoom.
        double zoomFactor = paintInfo.getZoomFactor();
        // Wall drawing needs two switches: the project must compute wall stability, and the
        // situation's own calculation type must ask for the wall; if either is off, the earth
        // pressure or failure surface branches run instead.
        final boolean wallPossible = paintable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && paintable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation) {
            // Width 4 is not used to draw anything here; it widens the wall shapes and the outline
            // through createStrokedShape below, so a band around them stays free of the veil.
            g2d.setStroke(new AdaptiveStroke(4f, paintInfo));
            // With no wall selected nothing is veiled, and painting goes straight on to comments
            // and results.
            ReadOnlyWall wall = paintable.getSelectedWall();
            if (wall != null) {
                try {
                    // The upstream side supplies the active earth pressure data and the downstream
                    // side the passive data; any exception thrown anywhere in this block abandons
                    // the veil for this paint, while comments and results still follow.
                    WallSoilInfo activeSoilInfo = new WallSoilInfoBuilder(wall, paintable.getStage().getProject(), paintable.getStage(), paintable, WallSide.UPSTREAM).build();
                    // The fictitious plane comes back as a Path2D and is flattened into a JTS
                    // coordinate sequence so its vertices can be walked by index.
                    Path2D activeEarthPressureFictitiousPlane = wall.getWallType().getActiveEarthPressureFictitiousPlane(wall, paintable, activeSoilInfo);
                    Sequence<Coordinate> activeCoordinates = SegmentUtils.getJTSCoordinatesFrom(activeEarthPressureFictitiousPlane);
                    WallSoilInfo passiveSoilInfo = new WallSoilInfoBuilder(wall, paintable.getStage().getProject(), paintable.getStage(), paintable, WallSide.DOWNSTREAM).build();
                    Path2D passiveEarthPressureFictitiousPlane = wall.getWallType().getPassiveEarthPressureFictitiousPlane(wall, paintable, passiveSoilInfo);
                    Sequence<Coordinate> passiveCoordinates = SegmentUtils.getJTSCoordinatesFrom(passiveEarthPressureFictitiousPlane);
                    // Builds one closed outline around both planes: the active plane from its
                    // first point to its last, an optional link over the soil tops, the passive
                    // plane walked back to its first point, then optional manual base corners
                    // before closing.
                    Path2D path = new Path2D.Double();
                    path.moveTo(activeCoordinates.getFirst().x, activeCoordinates.getFirst().y);
                    for (int i = 1; i < activeCoordinates.size(); i++) {
                        path.lineTo(activeCoordinates.get(i).x, activeCoordinates.get(i).y);
                    }
                    // Defaults used when neither soil top is known: x from the end of the active
                    // plane and y from the end of the passive plane, which makes the check below
                    // add no extra vertex.
                    double x = activeCoordinates.getLast().x;
                    double y = passiveCoordinates.getLast().y;
                    // A completed active soil description adds the first point of its soil top
                    // envelope as the next vertex and makes it the current x and y.
                    if (activeSoilInfo.getState() == WallSoilInfoState.COMPLETED) {
                        x = activeSoilInfo.getSoilTopEnvelope().getFirst().getX();
                        y = activeSoilInfo.getSoilTopEnvelope().getFirst().getY();
                        path.lineTo(x, y);
                    }
                    // A completed passive side does the same and overrides x and y, so when both
                    // sides are complete the vertical step below starts from the passive soil top.
                    if (passiveSoilInfo.getState() == WallSoilInfoState.COMPLETED) {
                        x = passiveSoilInfo.getSoilTopEnvelope().getFirst().getX();
                        y = passiveSoilInfo.getSoilTopEnvelope().getFirst().getY();
                        path.lineTo(x, y);
                    }
                    // If the current y is not at the passive plane's last height, the outline
                    // moves vertically at the current x to meet it; for a soil top at (3, 10) and
                    // a plane ending at height 8, the vertex (3, 8) is added.
                    if (y != passiveCoordinates.getLast().y) {
                        y = passiveCoordinates.getLast().y;
                        path.lineTo(x, y);
                    }
                    // Walks the passive plane backward, from its last vertex down to index 0, so
                    // the outline continues from the plane's end back to its start.
                    for (int i = passiveCoordinates.size() - 1; i >= 0; i--) {
                        path.lineTo(passiveCoordinates.get(i).x, passiveCoordinates.get(i).y);
                    }
                    // The wall's settings for this situation decide whether manually entered base
                    // heights reshape the bottom of the outline.
                    ReadOnlyWallInfo wallInfo = paintable.getWallInfoForWall(wall);
                    // In manual base mode each entered base height adds a corner whose x comes
                    // from the automatically determined base line: point 2 uses the line's x2
                    // after the passive plane, point 1 its x1 before closing on the active plane.
                    if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE) {
                        Line2D baseLine = wall.getWallType().getAutomaticallyDeterminedBaseLine(wall);
                        // A corner is added only when a value was entered and differs from the
                        // first y of the matching plane, so an entry equal to that height adds no
                        // duplicate vertex.
                        if (wallInfo.isBasePoint2YEntered() && wallInfo.getBasePoint2Y() != passiveCoordinates.getFirst().y) {
                            path.lineTo(baseLine.getX2(), wallInfo.getBasePoint2Y());
                        }
                        if (wallInfo.isBasePoint1YEntered() && wallInfo.getBasePoint1Y() != activeCoordinates.getFirst().y) {
                            path.lineTo(baseLine.getX1(), wallInfo.getBasePoint1Y());
                        }
                    }
                    // Closing joins the last vertex back to the active plane's first point.
                    path.closePath();
                    // The veil keeps clear the union of the wall shapes, the outline and the bands
                    // their stroked versions cover; each piece is mirrored by REVERSE_Y before
                    // being added.
                    Sequence<Shape> shapes = wall.getShapes();
                    SecureArea wallArea = new SecureArea();
                    for (Shape shape : shapes) {
                        wallArea.add(new SecureArea(REVERSE_Y.createTransformedShape(shape)));
                    }
                    wallArea.add(new SecureArea(REVERSE_Y.createTransformedShape(path)));
                    // Stroked bands are added in their own try so that, if stroking fails, the
                    // veil is still drawn around the unstroked shapes.
                    try {
                        for (Shape shape : shapes) {
                            wallArea.add(new SecureArea(REVERSE_Y.createTransformedShape(g2d.getStroke().createStrokedShape(shape))));
                        }
                        wallArea.add(new SecureArea(REVERSE_Y.createTransformedShape(g2d.getStroke().createStrokedShape(path))));
                    }
                    catch (Exception ignored) {}
                    // The veil starts as a rectangle sized from the real bounds in model units,
                    // with its top at the negated minimum y.
                    Rectangle2D realBounds = paintInfo.getRealBounds();
                    SecureArea soilArea = new SecureArea(new Rectangle2D.Double(realBounds.getMinX(), -realBounds.getMinY(), realBounds.getWidth(), realBounds.getHeight()));
                    // Removing the wall area leaves only the surrounding soil, which is filled
                    // with the translucent white.
                    soilArea.subtract(wallArea);
                    g2d.setColor(WALL_MASK_COLOR);
                    g2d.fill(soilArea);
                    // Colour is reset to black so later drawing does not inherit the veil colour.
                    g2d.setColor(Color.BLACK);
                } catch (Exception ignored) {}
            }
        }
        else {
            // For an earth pressure analysis the range line, its ticks and its veil are drawn; any
            // other analysis falls to the failure surface and interval markers.
            if (paintable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {

                // poussée des terres
                g2d.setColor(Color.ORANGE);

                // Every project polygon is a candidate; only those enabled in the stage and
                // carrying an assigned soil layer get ticks.
                Sequence<? extends ReadOnlyPolygon> polygons = paintable.getStage().getProject().getPolygons();
                // Walks consecutive pairs of range points in original list order, so n points give
                // n - 1 segments and fewer than two give no line at all.
                for (int i = 1; i < paintable.getEarthPressureRangePointsAsOriginalList().size(); i++) {
                    ReadOnlyEarthPressureRangePoint earthPressureRangePoint1 = paintable.getEarthPressureRangePointsAsOriginalList().get(i - 1);
                    ReadOnlyEarthPressureRangePoint earthPressureRangePoint2 = paintable.getEarthPressureRangePointsAsOriginalList().get(i);
                    // Each segment is drawn at width 2.5, then the stroke switches to the default
                    // adaptive width for its ticks, which is why the wider stroke is set again on
                    // every pass.
                    g2d.setStroke(new AdaptiveStroke(2.5f, paintInfo));
                    g2d.draw(new Line2D.Double(earthPressureRangePoint1.getX(), -earthPressureRangePoint1.getY(), earthPressureRangePoint2.getX(), -earthPressureRangePoint2.getY()));
                    // The JTS line keeps model y unflipped, matching the polygon geometries it is
                    // intersected with; only drawn coordinates are negated.
                    LineString lineString = SegmentUtils.createLineString(earthPressureRangePoint1, earthPressureRangePoint2);
                    g2d.setStroke(new AdaptiveStroke(paintInfo));
                    for (ReadOnlyPolygon polygon : polygons) {
                        if (paintable.getStage().isPolygonEnabled(polygon)) {
                            // A polygon with no soil layer affected in this stage gets no ticks.
                            ReadOnlySoilLayer soilLayer = paintable.getStage().getAffectedSoilLayerForPolygon(polygon);
                            if (soilLayer != null) {
                                // The layer's definition supplies the maximal step that bounds the
                                // spacing of ticks over that layer.
                                ReadOnlyEarthPressureSoilLayerDefinition soilLayerDefinition = paintable.getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
                                // The polygon is inflated by 9.5E-5 before intersecting, so a
                                // range segment that runs along or touches the polygon border
                                // still gives a piece inside it.
                                Geometry geometry = PolygonUtils.getSlightlyInflatedJTSGeometryFrom(polygon, 9.5E-5);
                                Geometry intersection = geometry.intersection(lineString);
                                // A piece needs at least two points to have a length; when the
                                // intersection has several parts, its first and last coordinates
                                // become the ends of one span.
                                if (!intersection.isEmpty() && intersection.getNumPoints() >= 2) {
                                    Coordinate[] coordinates = intersection.getCoordinates();
                                    double x1 = coordinates[0].x;
                                    double y1 = coordinates[0].y;
                                    double x2 = coordinates[coordinates.length - 1].x;
                                    double y2 = coordinates[coordinates.length - 1].y;
                                    // Example: a piece 2.1 long with a maximal step of 0.5 gives
                                    // ceil(4.2) = 5 subdivisions, so ticks fall every 0.42, within
                                    // the step.
                                    int n = countSubdivisions(intersection.getLength(), soilLayerDefinition.getMaximalStep());
                                    // A zero count draws no tick for this piece; otherwise j runs
                                    // from 0 to n inclusive, so both ends are ticked and n = 5
                                    // gives 6 ticks.
                                    if (n > 0) {
                                        for (int j = 0; j <= n; j++) {
                                            // Fraction along the piece, from 0 at (x1, y1) to 1 at
                                            // (x2, y2); the tick centre is the linear blend of the
                                            // two ends.
                                            double absoluteLocation = (double) j / n;
                                            // Active pressure ticks run from lower left to upper
                                            // right on screen, so the slant tells the pressure
                                            // type.
                                            if (paintable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
                                                g2d.draw(new Line2D.Double((1d - absoluteLocation) * x1 + absoluteLocation * x2 - SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        -((1d - absoluteLocation) * y1 + absoluteLocation * y2) + SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        (1d - absoluteLocation) * x1 + absoluteLocation * x2 + SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        -((1d - absoluteLocation) * y1 + absoluteLocation * y2) - SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor));
                                            }
                                            else {
                                                // Passive tick: same centre and length as the active
                                                // one, mirrored so it runs from upper left to lower
                                                // right.
                                                g2d.draw(new Line2D.Double((1d - absoluteLocation) * x1 + absoluteLocation * x2 - SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        -((1d - absoluteLocation) * y1 + absoluteLocation * y2) - SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        (1d - absoluteLocation) * x1 + absoluteLocation * x2 + SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor,
                                                        -((1d - absoluteLocation) * y1 + absoluteLocation * y2) + SEVEN_DIVIDED_BY_ROOT_OF_TWO / zoomFactor));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The veil needs at least one range point; it covers the area between the range
                // line and the project edge on the side set by the pressure type.
                if (paintable.getEarthPressureRangePointCount() > 0) {
                    double xExtremum;
                    if (paintable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
                        // Active pressure veils toward the right edge, stopping one pixel short of
                        // the project's maximum x; at zoom 4 that is 0.25 units inside.
                        xExtremum = paintable.getStage().getProject().getXMax() - 1/zoomFactor;
                    }
                    else {
                        // Passive pressure veils toward the left edge, one pixel inside the
                        // project's minimum x.
                        xExtremum = paintable.getStage().getProject().getXMin() + 1/zoomFactor;
                    }
                    // The veil reaches up to the top of the visible area, at the negated maximum y
                    // of the real bounds.
                    double yMax = paintInfo.getRealBounds().getMaxY();
                    // This outline uses getEarthPressureRangePoints, while the line and ticks
                    // above and the point painters below iterate the original list.
                    Sequence<? extends ReadOnlyEarthPressureRangePoint> earthPressureRangePoints = paintable.getEarthPressureRangePoints();
                    Path2D path = new Path2D.Double();
                    // The outline starts at the top of the view above the first range point,
                    // follows every range point, runs horizontally at the last point's height to
                    // the chosen edge, rises to the top and closes.
                    path.moveTo(earthPressureRangePoints.getFirst().getX(), -yMax);
                    for (ReadOnlyEarthPressureRangePoint earthPressureRangePoint : earthPressureRangePoints) {
                        path.lineTo(earthPressureRangePoint.getX(), -earthPressureRangePoint.getY());
                    }
                    path.lineTo(xExtremum, -earthPressureRangePoints.getLast().getY());
                    path.lineTo(xExtremum, -yMax);
                    path.closePath();
                    g2d.setColor(EARTH_PRESSURE_MASK_COLOR);
                    g2d.fill(path);
                    g2d.setColor(Color.BLACK);
                }
                // Range points are painted after the line, ticks and veil, so they stay visible on
                // top; each gets its own painter.
                g2d.setStroke(new AdaptiveStroke(2.5f, paintInfo));
                for (ReadOnlyEarthPressureRangePoint earthPressureRangePoint : paintable.getEarthPressureRangePointsAsOriginalList()) {
                    Painter<?> pointPainter = new EarthPressureRangePointPainter(earthPressureRangePoint);
                    pointPainter.paint(g2d, paintInfo);
                }
            }
            else {
                // Slice methods, except with an ultra manual circular surface, show the failure
                // surface search aids; every other case shows the input and output intervals
                // instead.
                if (paintable.getCalculationMethod().isSliceMethod() && paintable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
                    if (paintable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                        // on a un centre de surface forcé
                        Point2D pointA = new Point2D.Double(paintable.getStartPointX(), -paintable.getStartPointY());
                        // Corners of the centre grid: A is the start point, B lies (xCount - 1) ×
                        // xIncrement away along angleAlongX, D lies (yCount - 1) × yIncrement away
                        // along the direction set by angleAlongY, and C adds both offsets.
                        // Example: start (0, 0), 3 × 2 centres, increments 2 and 1, both angles 0:
                        // B is at model (4, 0), D at (0, 1), C at (4, 1). Angles are degrees,
                        // converted with π/180.
                        Point2D pointB = new Point2D.Double(paintable.getStartPointX() + (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180), -paintable.getStartPointY() - (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180));
                        Point2D pointC = new Point2D.Double(paintable.getStartPointX() + (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180) - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180), -paintable.getStartPointY() - (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180) - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                        Point2D pointD = new Point2D.Double(paintable.getStartPointX() - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180), -paintable.getStartPointY() - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                        // The grid outline is dashed light grey, 5 units on and 2.4 off.
                        g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] {5f, 2.4f}, 0f, true, paintInfo));
                        g2d.setColor(Color.LIGHT_GRAY);
                        g2d.draw(new Line2D.Double(pointA, pointB));
                        g2d.draw(new Line2D.Double(pointB, pointC));
                        g2d.draw(new Line2D.Double(pointC, pointD));
                        g2d.draw(new Line2D.Double(pointD, pointA));
                        // Individual centres are shown only while the result manager holds no
                        // failure surface.
                        if (paintable.getStabilityResultManager().getFailureSurfaces().isEmpty()) {
                            g2d.setColor(Color.DARK_GRAY);
                            for (int x = 0; x < paintable.getXCenterCount(); x++) {
                                for (int y = 0; y < paintable.getYCenterCount(); y++) {
                                    // Centre (x, y) uses the same offsets as the corners with x
                                    // and y in place of the counts minus one, giving xCount ×
                                    // yCount diamonds, six for a 3 × 2 grid.
                                    Point2D point = new Point2D.Double(paintable.getStartPointX() + x * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180) - y * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180), -paintable.getStartPointY() - x * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180) - y * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                                    // Each centre is a filled diamond reaching 2.5 pixels left,
                                    // right, above and below it.
                                    DoublePolygon polygon = new DoublePolygon();
                                    polygon.addPoint(point.getX() - 2.5 / zoomFactor, point.getY());
                                    polygon.addPoint(point.getX(), point.getY() - 2.5 / zoomFactor);
                                    polygon.addPoint(point.getX() + 2.5 / zoomFactor, point.getY());
                                    polygon.addPoint(point.getX(), point.getY() + 2.5 / zoomFactor);
                                    g2d.fill(polygon);
                                }
                            }
                        }
                    }
                    // For circular surfaces the emergence limit is marked at the abscissa points
                    // the slope envelope returns for it; without an envelope nothing is drawn.
                    if (paintable.getFailureSurfaceType().isCircular() && paintable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
                        // on affiche une ligne pour définir l'emprise de la pente
                        g2d.setStroke(new AdaptiveStroke(1.3f, paintInfo));
                        g2d.setColor(Color.RED);
                        Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(paintable.getStage().getProject()).getSlopeEnvelope(paintable.getStage());
                        if (slopeEnvelope != null) {
                            Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(paintable.getLimitEmergenceAbscissa());
                            for (Point2D point : abscissaPoints) {
                                // Each marker is a 20-pixel vertical tick centred on the point,
                                // plus a 20-pixel shaft to the right, 5 pixels above the point.
                                g2d.draw(new Line2D.Double(point.getX(), -point.getY() - 10 / zoomFactor, point.getX(), -point.getY() + 10 / zoomFactor));
                                g2d.draw(new Line2D.Double(point.getX(), -point.getY() - 5 / zoomFactor, point.getX() + 20 / zoomFactor, -point.getY() - 5 / zoomFactor));
                                // The arrowhead triangle has its tip at the shaft's end and its
                                // base 5 pixels back and 10 pixels tall, so the arrow points
                                // right.
                                DoublePolygon polygon = new DoublePolygon();
                                polygon.addPoint(point.getX() + 20 / zoomFactor, -point.getY() - 5 / zoomFactor);
                                polygon.addPoint(point.getX() + 15 / zoomFactor, -point.getY());
                                polygon.addPoint(point.getX() + 15 / zoomFactor, -point.getY() - 10 / zoomFactor);
                                g2d.fill(polygon);
                            }
                        }
                    }
                    // on affiche le passage imposé
                    if (paintable.getFailureSurfaceType().isCircular() && paintable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
                        // With an imposed passage point search, the point is ringed in red.
                        if (paintable.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                            g2d.setStroke(new AdaptiveStroke(1.3f, paintInfo));
                            g2d.setColor(Color.RED);
                            // The ellipse's box is offset by 5 pixels on each axis, which centres
                            // the 10-pixel circle on the point.
                            g2d.draw(new Ellipse2D.Double(paintable.getImposedPassagePointX() - 5 / zoomFactor, -paintable.getImposedPassagePointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                        }
                    }
                    // on affiche la surface polygonale
                    if (paintable.getFailureSurfaceType().isPolygonal()) {
                        // on trace les lignes
                        g2d.setStroke(new AdaptiveStroke(4.5f, paintInfo));
                        g2d.setColor(Color.PINK);
                        // Consecutive pairs in original order, so the polyline has one segment
                        // fewer than it has points.
                        for (int i = 1; i < paintable.getPolygonalSurfacePointsAsOriginalList().size(); i++) {
                            ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint1 = paintable.getPolygonalSurfacePointsAsOriginalList().get(i - 1);
                            ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint2 = paintable.getPolygonalSurfacePointsAsOriginalList().get(i);
                            g2d.draw(new Line2D.Double(polygonalSurfacePoint1.getX(), -polygonalSurfacePoint1.getY(), polygonalSurfacePoint2.getX(), -polygonalSurfacePoint2.getY()));
                        }
                        // on trace les points
                        for (ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint : paintable.getPolygonalSurfacePointsAsOriginalList()) {
                            Painter<?> pointPainter = new PolygonalSurfacePointPainter(polygonalSurfacePoint);
                            pointPainter.paint(g2d, paintInfo);
                        }
                    }
                }
                else {
                    // Width 2 is used for every interval line below; the slope envelope is
                    // generated once, serves both the input and the output interval, and may be
                    // null.
                    g2d.setStroke(new AdaptiveStroke(2f, paintInfo));
                    Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(paintable.getStage().getProject()).getSlopeEnvelope(paintable.getStage());
                    // A historical input interval runs between a left and a right point; it is
                    // green only when an envelope exists and holds both points, else red.
                    if (paintable.getInputIntervalType() == IntervalType.HISTORICAL) {
                        // Validity is checked on the original points against the generated
                        // envelope, not on the compilator's produced points.
                        if (slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(paintable.getLeftInputIntervalPointAsOriginalPoint()) && slopeEnvelope.isPointInEnvelope(paintable.getRightInputIntervalPointAsOriginalPoint())) {
                            g2d.setColor(VALID_INTERVAL_COLOR);
                            // Exactly coincident points collapse to a filled disc 10 pixels
                            // across.
                            if (paintable.getLeftInputIntervalPointX() == paintable.getRightInputIntervalPointX() && paintable.getLeftInputIntervalPointY() == paintable.getRightInputIntervalPointY()) {
                                g2d.fill(new Ellipse2D.Double(paintable.getLeftInputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftInputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                            }
                            else {
                                int leftSegmentIndex;
                                {
                                    // Division ticks need a mutable Situation for the
                                    // KernelCompilator; a read-only situation gets the interval
                                    // line without them.
                                    if (paintable instanceof Situation) {
                                        try {
                                            // The compilator produces its own slope envelope and
                                            // interval points; any exception while building it or
                                            // dividing skips the ticks only, and the interval line
                                            // below is still drawn.
                                            KernelCompilator compilator = new KernelCompilator((Situation) paintable);
                                            // The left point's edge is searched from the last edge
                                            // backward and the right point's edge from the first
                                            // forward; an index outside the edge list means the
                                            // point lies on no edge.
                                            leftSegmentIndex = compilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1;
                                            while (leftSegmentIndex >= 0 && !compilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(leftSegmentIndex).isPointOnEdge(compilator.getProducedLeftInputIntervalPoint().getPoint2D())) {
                                                leftSegmentIndex--;
                                            }
                                            int rightSegmentIndex = 0;
                                            while (rightSegmentIndex < compilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() && !compilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(rightSegmentIndex).isPointOnEdge(compilator.getProducedRightInputIntervalPoint().getPoint2D())) {
                                                rightSegmentIndex++;
                                            }
                                            Sequence<OrientedDivision> orientedDivisions;
                                            // Yield design with the SIMON algorithm uses the
                                            // historical division; every other combination uses
                                            // the regular one, over the edges between the two
                                            // indices.
                                            if (paintable.getCalculationMethod().isYieldDesign()) {
                                                if (paintable.getStage().getProject().getIntervalDivisionAlgorithm() == IntervalDivisionAlgorithm.SIMON_ALGORITHM) {
                                                    orientedDivisions = SituationUtils.computeHistoricalIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftInputIntervalPoint().getPoint2D(), compilator.getProducedRightInputIntervalPoint().getPoint2D(), paintable.getInputIntervalDivisionCount());
                                                }
                                                else {
                                                    orientedDivisions = SituationUtils.computeRegularIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftInputIntervalPoint().getPoint2D(), compilator.getProducedRightInputIntervalPoint().getPoint2D(), paintable.getInputIntervalDivisionCount());
                                                }
                                            }
                                            else {
                                                orientedDivisions = SituationUtils.computeRegularIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftInputIntervalPoint().getPoint2D(), compilator.getProducedRightInputIntervalPoint().getPoint2D(), paintable.getInputIntervalDivisionCount());
                                            }
                                            // The interval's width-2 stroke is saved and restored
                                            // around the thinner division ticks.
                                            Stroke tempStroke = g2d.getStroke();
                                            g2d.setStroke(new AdaptiveStroke(paintInfo));
                                            for (int i = 0; i < orientedDivisions.size(); i++) {
                                                // Each division is a 14-pixel tick centred on its
                                                // point along its orientation angle; sine is negated
                                                // because y is flipped on screen.
                                                g2d.draw(new Line2D.Double(orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation()) * 7 / zoomFactor, -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation()) * 7 / zoomFactor, orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / zoomFactor, -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / zoomFactor));
                                            }
                                            g2d.setStroke(tempStroke);
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                                // Scanning backward picks the later of two edges sharing a vertex
                                // for the left point, scanning forward the earlier one for the
                                // right point. Example: a left point on the vertex joining edges 2
                                // and 3 and a right point inside edge 3 give indices 3 and 3, so
                                // the interval is drawn as one edge.
                                for (leftSegmentIndex = slopeEnvelope.getEnvelopeEdges().size() - 1; leftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeEdges().get(leftSegmentIndex).isPointOnSegment(paintable.getLeftInputIntervalPointAsOriginalPoint()); leftSegmentIndex--) {}
                                int rightSegmentIndex;
                                for (rightSegmentIndex = 0; rightSegmentIndex < slopeEnvelope.getEnvelopeEdges().size() && !slopeEnvelope.getEnvelopeEdges().get(rightSegmentIndex).isPointOnSegment(paintable.getRightInputIntervalPointAsOriginalPoint()); rightSegmentIndex++) {}
                                // Both points on one edge: a straight line, with arrowheads
                                // oriented by that edge's direction.
                                if (leftSegmentIndex == rightSegmentIndex) {
                                    g2d.draw(new Line2D.Double(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY(), paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY()));
                                    // With equal indices, this angle runs from the edge's
                                    // inputting vertex to its outputting vertex.
                                    double absoluteAngle = PointUtils.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdgeAt(leftSegmentIndex), slopeEnvelope.getOutputtingVertexForEdgeAt(rightSegmentIndex));
                                    // Arrowhead at the left end: tip on the point, wings 10 pixels
                                    // long at ±30° around the edge direction, so it opens forward
                                    // and points outward at the interval's start.
                                    DoublePolygon polygon = new DoublePolygon();
                                    polygon.addPoint(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY());
                                    polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                    polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                    g2d.fill(polygon);
                                    // At the right end the wings go backward, so this arrowhead
                                    // points outward at the interval's end.
                                    polygon = new DoublePolygon();
                                    polygon.addPoint(paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY());
                                    polygon.addPoint(paintable.getRightInputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                    polygon.addPoint(paintable.getRightInputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                    g2d.fill(polygon);
                                }
                                else {
                                    // Across several edges the interval follows the envelope: the
                                    // first edge from the left point to its outputting vertex,
                                    // whole intermediate edges, and the last edge from its
                                    // inputting vertex to the right point.
                                    for (int i = leftSegmentIndex; i <= rightSegmentIndex; i++) {
                                        if (i == leftSegmentIndex) {
                                            Point outputtingPoint = slopeEnvelope.getOutputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY(), outputtingPoint.getX(), -outputtingPoint.getY()));
                                            // The left arrowhead is oriented by the partial first
                                            // edge, from the left point to that edge's outputting
                                            // vertex.
                                            double absoluteAngle = PointUtils.getAbsoluteAngle(paintable.getLeftInputIntervalPointAsOriginalPoint(), outputtingPoint);
                                            DoublePolygon polygon = new DoublePolygon();
                                            polygon.addPoint(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY());
                                            polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                            polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                            g2d.fill(polygon);
                                        }
                                        else if (i == rightSegmentIndex) {
                                            Point inputtingPoint = slopeEnvelope.getInputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY()));
                                            // The right arrowhead follows the partial last edge,
                                            // from its inputting vertex to the right point.
                                            double absoluteAngle = PointUtils.getAbsoluteAngle(inputtingPoint, paintable.getRightInputIntervalPointAsOriginalPoint());
                                            DoublePolygon polygon = new DoublePolygon();
                                            polygon.addPoint(paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY());
                                            polygon.addPoint(paintable.getRightInputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                            polygon.addPoint(paintable.getRightInputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                            g2d.fill(polygon);
                                        }
                                        else {
                                            // Intermediate edges are drawn whole, between their
                                            // inputting and outputting vertices, without
                                            // arrowheads.
                                            Point inputtingPoint = slopeEnvelope.getInputtingVertexForEdgeAt(i);
                                            Point outputtingPoint = slopeEnvelope.getOutputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // An invalid interval is not traced along the envelope: it is a red
                            // disc for coincident points, otherwise a red straight chord.
                            g2d.setColor(INVALID_INTERVAL_COLOR);
                            if (paintable.getLeftInputIntervalPointX() == paintable.getRightInputIntervalPointX() && paintable.getLeftInputIntervalPointY() == paintable.getRightInputIntervalPointY()) {
                                g2d.fill(new Ellipse2D.Double(paintable.getLeftInputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftInputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                            }
                            else {
                                g2d.draw(new Line2D.Double(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY(), paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY()));
                                // Here both arrowheads take the chord's own direction, computed
                                // with Tools.getAbsoluteAngle rather than PointUtils.
                                double inputAbsoluteAngle = Tools.getAbsoluteAngle(paintable.getLeftInputIntervalPointAsOriginalPoint(), paintable.getRightInputIntervalPointAsOriginalPoint());
                                DoublePolygon polygon = new DoublePolygon();
                                polygon.addPoint(paintable.getLeftInputIntervalPointX(), -paintable.getLeftInputIntervalPointY());
                                polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10/zoomFactor * Math.cos(inputAbsoluteAngle + Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10/zoomFactor * Math.sin(inputAbsoluteAngle + Math.PI / 6));
                                polygon.addPoint(paintable.getLeftInputIntervalPointX() + 10/zoomFactor * Math.cos(inputAbsoluteAngle - Math.PI / 6), -paintable.getLeftInputIntervalPointY() - 10/zoomFactor * Math.sin(inputAbsoluteAngle - Math.PI / 6));
                                g2d.fill(polygon);
                                polygon = new DoublePolygon();
                                polygon.addPoint(paintable.getRightInputIntervalPointX(), -paintable.getRightInputIntervalPointY());
                                polygon.addPoint(paintable.getRightInputIntervalPointX() - 10/zoomFactor * Math.cos(inputAbsoluteAngle + Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10/zoomFactor * Math.sin(inputAbsoluteAngle + Math.PI / 6));
                                polygon.addPoint(paintable.getRightInputIntervalPointX() - 10/zoomFactor * Math.cos(inputAbsoluteAngle - Math.PI / 6), -paintable.getRightInputIntervalPointY() + 10/zoomFactor * Math.sin(inputAbsoluteAngle - Math.PI / 6));
                                g2d.fill(polygon);
                            }
                        }
                    }
                    else {
                        // A non-historical input interval is shown by its left point alone, as a
                        // 10-pixel disc, green inside the envelope and red otherwise or without
                        // one.
                        if (slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(paintable.getLeftInputIntervalPointAsOriginalPoint())) {
                            g2d.setColor(VALID_INTERVAL_COLOR);
                            g2d.fill(new Ellipse2D.Double(paintable.getLeftInputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftInputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                        }
                        else {
                            g2d.setColor(INVALID_INTERVAL_COLOR);
                            g2d.fill(new Ellipse2D.Double(paintable.getLeftInputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftInputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                        }
                    }
                    // The output interval is drawn exactly like the input one, with the output
                    // points, the output division count and the same envelope.
                    if (paintable.getOutputIntervalType() == IntervalType.HISTORICAL) {
                        // Valid only when an envelope exists and holds both output points.
                        if (slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(paintable.getLeftOutputIntervalPointAsOriginalPoint()) && slopeEnvelope.isPointInEnvelope(paintable.getRightOutputIntervalPointAsOriginalPoint())) {
                            g2d.setColor(VALID_INTERVAL_COLOR);
                            if (paintable.getLeftOutputIntervalPointX() == paintable.getRightOutputIntervalPointX() && paintable.getLeftOutputIntervalPointY() == paintable.getRightOutputIntervalPointY()) {
                                g2d.fill(new Ellipse2D.Double(paintable.getLeftOutputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftOutputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                            }
                            else {
                                int leftSegmentIndex;
                                {
                                    if (paintable instanceof Situation) {
                                        try {
                                            // As for the input interval, ticks come from a fresh
                                            // compilator and are skipped on any exception.
                                            KernelCompilator compilator = new KernelCompilator((Situation) paintable);
                                            leftSegmentIndex = compilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1;
                                            while (leftSegmentIndex >= 0 && !compilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(leftSegmentIndex).isPointOnEdge(compilator.getProducedLeftOutputIntervalPoint().getPoint2D())) {
                                                leftSegmentIndex--;
                                            }
                                            int rightSegmentIndex = 0;
                                            while (rightSegmentIndex < compilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() && !compilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(rightSegmentIndex).isPointOnEdge(compilator.getProducedRightOutputIntervalPoint().getPoint2D())) {
                                                rightSegmentIndex++;
                                            }
                                            Sequence<OrientedDivision> orientedDivisions;
                                            if (paintable.getCalculationMethod().isYieldDesign()) {
                                                if (paintable.getStage().getProject().getIntervalDivisionAlgorithm() == IntervalDivisionAlgorithm.SIMON_ALGORITHM) {
                                                    orientedDivisions = SituationUtils.computeHistoricalIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftOutputIntervalPoint().getPoint2D(), compilator.getProducedRightOutputIntervalPoint().getPoint2D(), paintable.getOutputIntervalDivisionCount());
                                                }
                                                else {
                                                    orientedDivisions = SituationUtils.computeRegularIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftOutputIntervalPoint().getPoint2D(), compilator.getProducedRightOutputIntervalPoint().getPoint2D(), paintable.getOutputIntervalDivisionCount());
                                                }
                                            }
                                            else {
                                                orientedDivisions = SituationUtils.computeRegularIntervalDivisions(compilator.getProducedSlopeEnvelope(), leftSegmentIndex, rightSegmentIndex, compilator.getProducedLeftOutputIntervalPoint().getPoint2D(), compilator.getProducedRightOutputIntervalPoint().getPoint2D(), paintable.getOutputIntervalDivisionCount());
                                            }
                                            Stroke tempStroke = g2d.getStroke();
                                            g2d.setStroke(new AdaptiveStroke(paintInfo));
                                            for (int i = 0; i < orientedDivisions.size(); i++) {
                                                g2d.draw(new Line2D.Double(orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation()) * 7 / zoomFactor, -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation()) * 7 / zoomFactor, orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / zoomFactor, -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / zoomFactor));
                                            }
                                            g2d.setStroke(tempStroke);
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                                // Same edge search as for the input interval: later edge for the
                                // left point, earlier edge for the right one.
                                for (leftSegmentIndex = slopeEnvelope.getEnvelopeEdges().size() - 1; leftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeEdges().get(leftSegmentIndex).isPointOnSegment(paintable.getLeftOutputIntervalPointAsOriginalPoint()); leftSegmentIndex--) {}
                                int rightSegmentIndex;
                                for (rightSegmentIndex = 0; rightSegmentIndex < slopeEnvelope.getEnvelopeEdges().size() && !slopeEnvelope.getEnvelopeEdges().get(rightSegmentIndex).isPointOnSegment(paintable.getRightOutputIntervalPointAsOriginalPoint()); rightSegmentIndex++) {}
                                // One shared edge gives a straight line with outward arrowheads;
                                // several edges give a path along the envelope with arrowheads on
                                // the partial end edges.
                                if (leftSegmentIndex == rightSegmentIndex) {
                                    g2d.draw(new Line2D.Double(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY(), paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY()));
                                    double absoluteAngle = PointUtils.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdgeAt(leftSegmentIndex), slopeEnvelope.getOutputtingVertexForEdgeAt(rightSegmentIndex));
                                    DoublePolygon polygon = new DoublePolygon();
                                    polygon.addPoint(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY());
                                    polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                    polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                    g2d.fill(polygon);
                                    polygon = new DoublePolygon();
                                    polygon.addPoint(paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY());
                                    polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                    polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                    g2d.fill(polygon);
                                }
                                else {
                                    for (int i = leftSegmentIndex; i <= rightSegmentIndex; i++) {
                                        if (i == leftSegmentIndex) {
                                            Point outputtingPoint = slopeEnvelope.getOutputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY(), outputtingPoint.getX(), -outputtingPoint.getY()));
                                            double absoluteAngle = PointUtils.getAbsoluteAngle(paintable.getLeftOutputIntervalPointAsOriginalPoint(), outputtingPoint);
                                            DoublePolygon polygon = new DoublePolygon();
                                            polygon.addPoint(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY());
                                            polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                            polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                            g2d.fill(polygon);
                                        }
                                        else if (i == rightSegmentIndex) {
                                            Point inputtingPoint = slopeEnvelope.getInputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY()));
                                            double absoluteAngle = PointUtils.getAbsoluteAngle(inputtingPoint, paintable.getRightOutputIntervalPointAsOriginalPoint());
                                            DoublePolygon polygon = new DoublePolygon();
                                            polygon.addPoint(paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY());
                                            polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle + Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle + Math.PI / 6));
                                            polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10 / zoomFactor * Math.cos(absoluteAngle - Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10 / zoomFactor * Math.sin(absoluteAngle - Math.PI / 6));
                                            g2d.fill(polygon);
                                        }
                                        else {
                                            Point inputtingPoint = slopeEnvelope.getInputtingVertexForEdgeAt(i);
                                            Point outputtingPoint = slopeEnvelope.getOutputtingVertexForEdgeAt(i);
                                            g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Invalid output intervals are a red chord with arrowheads, or a red
                            // disc when both points coincide.
                            g2d.setColor(INVALID_INTERVAL_COLOR);
                            if (paintable.getLeftOutputIntervalPointX() == paintable.getRightOutputIntervalPointX() && paintable.getLeftOutputIntervalPointY() == paintable.getRightOutputIntervalPointY()) {
                                g2d.fill(new Ellipse2D.Double(paintable.getLeftOutputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftOutputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                            }
                            else {
                                g2d.draw(new Line2D.Double(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY(), paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY()));
                                double outputAbsoluteAngle = Tools.getAbsoluteAngle(paintable.getLeftOutputIntervalPointAsOriginalPoint(), paintable.getRightOutputIntervalPointAsOriginalPoint());
                                DoublePolygon polygon = new DoublePolygon();
                                polygon.addPoint(paintable.getLeftOutputIntervalPointX(), -paintable.getLeftOutputIntervalPointY());
                                polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10/zoomFactor * Math.cos(outputAbsoluteAngle + Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10/zoomFactor * Math.sin(outputAbsoluteAngle + Math.PI / 6));
                                polygon.addPoint(paintable.getLeftOutputIntervalPointX() + 10/zoomFactor * Math.cos(outputAbsoluteAngle - Math.PI / 6), -paintable.getLeftOutputIntervalPointY() - 10/zoomFactor * Math.sin(outputAbsoluteAngle - Math.PI / 6));
                                g2d.fill(polygon);
                                polygon = new DoublePolygon();
                                polygon.addPoint(paintable.getRightOutputIntervalPointX(), -paintable.getRightOutputIntervalPointY());
                                polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10/zoomFactor * Math.cos(outputAbsoluteAngle + Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10/zoomFactor * Math.sin(outputAbsoluteAngle + Math.PI / 6));
                                polygon.addPoint(paintable.getRightOutputIntervalPointX() - 10/zoomFactor * Math.cos(outputAbsoluteAngle - Math.PI / 6), -paintable.getRightOutputIntervalPointY() + 10/zoomFactor * Math.sin(outputAbsoluteAngle - Math.PI / 6));
                                g2d.fill(polygon);
                            }
                        }
                    }
                    else {
                        // A non-historical output interval shows its left point only, coloured by
                        // whether the envelope contains it.
                        if (slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(paintable.getLeftOutputIntervalPointAsOriginalPoint())) {
                            g2d.setColor(VALID_INTERVAL_COLOR);
                            g2d.fill(new Ellipse2D.Double(paintable.getLeftOutputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftOutputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                        }
                        else {
                            g2d.setColor(INVALID_INTERVAL_COLOR);
                            g2d.fill(new Ellipse2D.Double(paintable.getLeftOutputIntervalPointX() - 5 / zoomFactor, -paintable.getLeftOutputIntervalPointY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
                        }
                    }
                }
            }
        }
        // Comments are painted after every branch's overlay, each by its own painter, so they sit
        // above veils and markers.
        for (ReadOnlyComment comment : paintable.getCommentsAsOriginalList()) {
            Painter<?> commentPainter = new CommentPainter(comment);
            commentPainter.paint(g2d, paintInfo);
        }
        // Stability results are painted last of all, over comments and everything else.
        StabilityResultManagerPainter stabilityResultManagerPainter = new StabilityResultManagerPainter(paintable.getStabilityResultManager());
        stabilityResultManagerPainter.paint(g2d, paintInfo);
    }

    /**
     * Calls truncate on the shared formatter GUIFactory.DECIMAL_FORMATTER_000000;
     * countSubdivisions uses it to drop floating-point noise before taking a ceiling.
     */
    private static double round(double value) {
        return GUIFactory.DECIMAL_FORMATTER_000000.truncate(value);
    }

    /**
     * Returns how many equal subdivisions a length needs so that none exceeds maximalStep: the
     * ceiling of length / maximalStep, after both the length and the ratio are truncated.
     */
    private static int countSubdivisions(double length, double maximalStep) {
        // A zero step would divide by zero; returning 0 makes the caller draw no ticks for that
        // piece.
        if (maximalStep == 0) {
            return 0;
        }
        // pour arrondir les erreurs de précision sur la longueur
        length = SituationPainter.round(length);
        // Both the length and the ratio are truncated: a length meant to be 2 but computed
        // slightly above it would give a ratio just over 4, which the ceiling turns into 5;
        // truncation restores 4 when the excess lies below the formatter's precision.
        double subdivisionCount = length / maximalStep;
        subdivisionCount = SituationPainter.round(subdivisionCount);
        // Ceiling, not rounding: 2.1 / 0.5 = 4.2 gives 5, since 4 steps of 0.525 would exceed the
        // maximum.
        return (int) Math.ceil(subdivisionCount);
    }

}
