/*
 * Turns an interstitial pressure profile, a polyline of vertices in a stage, into a diagram of
 * legs that carry a pressure and potential, or an error code, at both ends. discretizeAsPoints
 * first splits the polyline where it crosses the groundwater and groundwater-bottom lines, then
 * cuts every segment into pieces of about the profile's maximal step. getDiagramFromPoints pairs
 * consecutive points, measures each one with getLocalAbscissa and asks
 * getInterstitialPressureDiagramLegAt for its values. That method picks its source from the
 * stage's hydraulic condition type: node, edge and triangle interpolation over a mesh, or
 * equipotential lines drawn through the groundwater points. The class holds no state and also
 * builds profile names that are unique within a stage.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

public class InterstitialPressureProfileUtils {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private InterstitialPressureProfileUtils() {
    }

    /**
     * Starts at one more than the current profile count and counts upward until the
     * "nouveau_profil_eau" label, built with the pair "%n" and the number, matches no existing
     * profile. Example: with 3 profiles the first try uses 4; if a profile already has that name,
     * 5 is tried, and so on.
     */
    public static String generateNextInterstitialPressureProfileName(final ReadOnlyStage stage) {
        final Sequence<? extends ReadOnlyInterstitialPressureProfile> interstitialPressureProfiles = stage.getInterstitialPressureProfiles();
        int nameNumber = interstitialPressureProfiles.size() + 1;
        String name = Resource.getLabel("nouveau_profil_eau", new String[] { "%n", "" + nameNumber });
        while (interstitialPressureProfileAlreadyExists(name, stage)) {
            name = Resource.getLabel("nouveau_profil_eau", new String[] { "%n", "" + (++nameNumber) });
        }
        return name;
    }

    /**
     * Linear scan using exact, case-sensitive String.equals; a stage with no profiles gives false.
     */
    public static boolean interstitialPressureProfileAlreadyExists(final String name, final ReadOnlyStage stage) {
        for (final ReadOnlyInterstitialPressureProfile interstitialPressureProfile : stage.getInterstitialPressureProfiles()) {
            if (interstitialPressureProfile.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discretizes the profile, then builds one leg for each consecutive pair of the resulting
     * points, so a profile with fewer than two vertices gives an empty diagram.
     */
    public static Sequence<InterstitialPressureDiagramLeg> getDiagram(final ReadOnlyInterstitialPressureProfile interstitialPressureProfile) {
        return getDiagramFromPoints(discretizeAsPoints(interstitialPressureProfile), interstitialPressureProfile.getStage());
    }

    /**
     * Reads the vertices, maximal step and stage from the profile and delegates to the
     * three-argument overload.
     */
    public static Sequence<Point2D> discretizeAsPoints(final ReadOnlyInterstitialPressureProfile interstitialPressureProfile) {
        return discretizeAsPoints(interstitialPressureProfile.getInterstitialPressureRangePoints(), interstitialPressureProfile.getMaximalStep(), interstitialPressureProfile.getStage());
    }

    /**
     * Refines the vertices with crossings of the groundwater lines, then splits each refined
     * segment evenly by maximalStep. Fewer than two vertices give an empty list. The first point
     * is the first vertex as getPoint2D returns it; every later point is passed through the
     * three-decimal truncation.
     */
    public static Sequence<Point2D> discretizeAsPoints(final Sequence<? extends Vertex> vertices, final double maximalStep, final ReadOnlyStage stage) {
        final List2<Point2D> points = new SmartList<>();
        if (vertices.size() < 2) {
            return points;
        }

        final List2<Vertex> refinedVertices = new SmartList<>();
        // Refinement runs only for a GROUNDWATER stage whose groundwater line has at least two
        // points and spans the project from xMin to xMax, each end within 0.001. Otherwise the
        // vertices are copied unchanged in the else branch.
        if (stage.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER && stage.getGroundwaterPointCount() >= 2 && Tools.areApproximatelyEqual(stage.getGroundwaterPoint(0).getX(), stage.getProject().getXMin(), 0.001) && Tools.areApproximatelyEqual(stage.getGroundwaterPoint(stage.getGroundwaterPointCount() - 1).getX(), stage.getProject().getXMax(), 0.001)) {
            try {
                // Builds a JTS line from the groundwater points in their stored order, using the
                // shared geometry factory.
                final LineString groundwaterLineString = new LineString(new CoordinateArraySequence(stage.getGroundwaterPoints().stream().map(groundwaterPoint -> new Coordinate(groundwaterPoint.getX(), groundwaterPoint.getY())).toArray(Coordinate[]::new)), ProjectUtils.GEOMETRY_FACTORY);
                LineString groundwaterBottomLineString = null;
                // The bottom line is used only when it is defined and meets the same two-point,
                // end-to-end rule; otherwise it stays null and only the groundwater line is
                // intersected.
                if (stage.isGroundwaterBottomDefined() && stage.getGroundwaterBottomPointCount() >= 2 && Tools.areApproximatelyEqual(stage.getGroundwaterBottomPoint(0).getX(), stage.getProject().getXMin(), 0.001) && Tools.areApproximatelyEqual(stage.getGroundwaterBottomPoint(stage.getGroundwaterBottomPointCount() - 1).getX(), stage.getProject().getXMax(), 0.001)) {
                    groundwaterBottomLineString = new LineString(new CoordinateArraySequence(stage.getGroundwaterBottomPoints().stream().map(groundwaterBottomPoint -> new Coordinate(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY())).toArray(Coordinate[]::new)), ProjectUtils.GEOMETRY_FACTORY);
                }
                // refinedVertices keeps the profile order: the first vertex, then, for each
                // segment, its new crossings followed by its end vertex.
                refinedVertices.add(vertices.getFirst());
                for (int i = 1; i < vertices.size(); i++) {
                    final Vertex previousVertex = vertices.get(i - 1);
                    final Vertex currentVertex = vertices.get(i);
                    final LineString lineString = SegmentUtils.createLineString(previousVertex, currentVertex);
                    final List2<Vertex> verticesToAdd = new SmartList<>();
                    // A JTS intersection may be points or, where the lines overlap, line pieces.
                    // getCoordinates flattens either form into coordinates, so the endpoints of an
                    // overlap are inserted as well.
                    for (final Coordinate intersectionCoordinate : lineString.intersection(groundwaterLineString).getCoordinates()) {
                        final Vertex vertexToAdd = new VertexPoint(intersectionCoordinate.x, intersectionCoordinate.y);
                        // A crossing is kept only if it is not approximately equal, within 0.001
                        // in both x and y, to any original vertex, any vertex already refined or
                        // any crossing pending for this segment. So a crossing at an existing
                        // vertex, or one found on both lines, is added once.
                        if (vertices.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001)) && refinedVertices.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001)) && verticesToAdd.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001))) {
                            verticesToAdd.add(vertexToAdd);
                        }
                    }
                    if (groundwaterBottomLineString != null) {
                        // Crossings with the bottom line pass the same three-way duplicate filter,
                        // so they merge with the groundwater crossings into one pending list.
                        for (final Coordinate intersectionCoordinate : lineString.intersection(groundwaterBottomLineString).getCoordinates()) {
                            final Vertex vertexToAdd = new VertexPoint(intersectionCoordinate.x, intersectionCoordinate.y);
                            if (vertices.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001)) && refinedVertices.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001)) && verticesToAdd.stream().noneMatch(aVertex -> Tools.areApproximatelyEqual(vertexToAdd.getX(), aVertex.getX(), 0.001) && Tools.areApproximatelyEqual(vertexToAdd.getY(), aVertex.getY(), 0.001))) {
                                verticesToAdd.add(vertexToAdd);
                            }
                        }
                    }
                    // Pending crossings come in JTS output order. They are sorted with a
                    // VertexDistanceComparator anchored at previousVertex before insertion, so the
                    // comparator, not JTS, sets their order along the segment.
                    verticesToAdd.sort(new VertexDistanceComparator<>(previousVertex));
                    refinedVertices.addAll(verticesToAdd);
                    refinedVertices.add(currentVertex);
                }
            }
            catch (final Exception e) {
                // A failed refinement falls back to the profile vertices unchanged.
                refinedVertices.clear();
                refinedVertices.addAll(vertices);
            }
        }
        else {
            refinedVertices.addAll(vertices);
        }

        // The first point is added once here. Each segment then adds only its interior points and
        // its end, so a shared vertex appears once.
        points.add(refinedVertices.getFirst().getPoint2D());
        for (int i = 1; i < refinedVertices.size(); i++) {
            final Vertex previousVertex = refinedVertices.get(i - 1);
            final Vertex currentVertex = refinedVertices.get(i);
            final double distance = Point2D.distance(previousVertex.getX(), previousVertex.getY(), currentVertex.getX(), currentVertex.getY());
            // The ratio is truncated to six decimals before the ceiling, so floating noise just
            // above a whole number adds no extra piece. Example: distance 10 and step 3 give
            // 3.333333 and a ceiling of 4, so points fall at 2.5, 5, 7.5 and 10. A length of
            // 6.0000000004 with step 3 gives 2.000000, so exactly 2 pieces. A zero-length segment
            // gives 0 pieces, so a repeated vertex adds no point.
            final int subdivisionCount = (int) Math.ceil(GUIFactory.DECIMAL_FORMATTER_000000.truncate(distance / maximalStep));
            for (int j = 1; j <= subdivisionCount; j++) {
                // location runs 1/n, 2/n, up to 1, so the last point lands on currentVertex, up to
                // truncation, and the segment start is never added again.
                final double location = (double) j / subdivisionCount;
                // Linear interpolation between the two vertices, with each coordinate truncated to
                // three decimals.
                points.add(new Point2D.Double(GUIFactory.DECIMAL_FORMATTER_000.truncate(previousVertex.getX() * (1.0 - location) + currentVertex.getX() * location), GUIFactory.DECIMAL_FORMATTER_000.truncate(previousVertex.getY() * (1.0 - location) + currentVertex.getY() * location)));
            }
        }
        return points;
    }

    /**
     * Builds one leg for each consecutive vertex pair. Each end carries its distance along the
     * whole polyline from getLocalAbscissa, and the list is presized to size minus one, clamped at
     * 0. getLocalAbscissa rescans from the start for every end, so the cost grows with the square
     * of the vertex count.
     */
    public static Sequence<InterstitialPressureDiagramLeg> getDiagramFromVertices(final Sequence<? extends Vertex> vertices, final ReadOnlyStage stage) {
        final List2<InterstitialPressureDiagramLeg> diagram = new SmartList<>(Math.max(vertices.size() - 1, 0));
        for (int i = 1; i < vertices.size(); i++) {
            diagram.add(getInterstitialPressureDiagramLegAt(vertices.get(i - 1), getLocalAbscissa(vertices.get(i - 1), vertices), vertices.get(i), getLocalAbscissa(vertices.get(i), vertices), stage));
        }
        return diagram;
    }

    /**
     * Point2D form of getDiagramFromVertices. getDiagram uses this form after discretization.
     */
    public static Sequence<InterstitialPressureDiagramLeg> getDiagramFromPoints(final Sequence<? extends Point2D> points, final ReadOnlyStage stage) {
        final List2<InterstitialPressureDiagramLeg> diagram = new SmartList<>(Math.max(points.size() - 1, 0));
        for (int i = 1; i < points.size(); i++) {
            diagram.add(getInterstitialPressureDiagramLegAt(points.get(i - 1), getLocalAbscissa(points.get(i - 1), points), points.get(i), getLocalAbscissa(points.get(i), points), stage));
        }
        return diagram;
    }

    /**
     * Returns the distance along the polyline, from its first vertex, to the first segment that
     * passes within 1e-6 of the vertex. It gives NaN if no segment does, or if there are fewer
     * than two vertices. Example: with vertices (0,0), (3,4), (3,10) and vertex (3,7), the first
     * segment is too far and adds 5, and the second holds it, giving 5 + 3 = 8.
     */
    public static double getLocalAbscissa(final Vertex vertex, final Sequence<? extends Vertex> vertices) {
        double abscissa = 0.0;

        for (int i = 1; i < vertices.size(); i++) {
            // The first close segment wins. A polyline vertex is therefore measured at the end of
            // the segment leading into it, and a point the polyline passes twice gets its
            // first-pass distance.
            if (Line2D.ptSegDist(vertices.get(i - 1).getX(), vertices.get(i - 1).getY(), vertices.get(i).getX(), vertices.get(i).getY(), vertex.getX(), vertex.getY()) < 1e-6) {
                return abscissa + Point2D.distance(vertices.get(i - 1).getX(), vertices.get(i - 1).getY(), vertex.getX(), vertex.getY());
            }
            abscissa += Point2D.distance(vertices.get(i - 1).getX(), vertices.get(i - 1).getY(), vertices.get(i).getX(), vertices.get(i).getY());
        }

        return Double.NaN;
    }

    /**
     * Point2D form of the Vertex overload, with the same first-match rule and NaN result.
     */
    public static double getLocalAbscissa(final Point2D point, final Sequence<? extends Point2D> points) {
        double abscissa = 0.0;

        for (int i = 1; i < points.size(); i++) {
            if (Line2D.ptSegDist(points.get(i - 1).getX(), points.get(i - 1).getY(), points.get(i).getX(), points.get(i).getY(), point.getX(), point.getY()) < 1e-6) {
                return abscissa + Point2D.distance(points.get(i - 1).getX(), points.get(i - 1).getY(), point.getX(), point.getY());
            }
            abscissa += Point2D.distance(points.get(i - 1).getX(), points.get(i - 1).getY(), points.get(i).getX(), points.get(i).getY());
        }

        return Double.NaN;
    }

    /**
     * Unpacks the vertex coordinates and calls the coordinate-level overload.
     */
    public static InterstitialPressureDiagramLeg getInterstitialPressureDiagramLegAt(final Vertex beginVertex, final double beginLocalAbscissa, final Vertex endVertex, final double endLocalAbscissa, final ReadOnlyStage stage) {
        return getInterstitialPressureDiagramLegAt(beginVertex.getX(), beginVertex.getY(), beginLocalAbscissa, endVertex.getX(), endVertex.getY(), endLocalAbscissa, stage);
    }

    /**
     * Unpacks the point coordinates and calls the coordinate-level overload.
     */
    public static InterstitialPressureDiagramLeg getInterstitialPressureDiagramLegAt(final Point2D beginPoint, final double beginLocalAbscissa, final Point2D endPoint, final double endLocalAbscissa, final ReadOnlyStage stage) {
        return getInterstitialPressureDiagramLegAt(beginPoint.getX(), beginPoint.getY(), beginLocalAbscissa, endPoint.getX(), endPoint.getY(), endLocalAbscissa, stage);
    }

    /**
     * Builds a leg between two points. Each end gets either a pressure and potential, or an error
     * code with the end's own y as potential. Both mesh types interpolate node values, GROUNDWATER
     * uses equipotential lines through the groundwater points, and any other type gives
     * NO_WATER_DEFINED. The local abscissas are passed through unchanged.
     */
    public static InterstitialPressureDiagramLeg getInterstitialPressureDiagramLegAt(final double beginX, final double beginY, final double beginLocalAbscissa, final double endX, final double endY, final double endLocalAbscissa, final ReadOnlyStage stage) {
        if (stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
            // These stay NaN, null or false until an end is resolved. The initialized flags decide
            // which constructor is used, and an end resolved with an error still counts as found.
            double beginPressure = Double.NaN;
            double beginPotential = Double.NaN;
            InterstitialPressureDiagramValueError beginError = null;
            boolean beginInitialized = false;
            double endPressure = Double.NaN;
            double endPotential = Double.NaN;
            InterstitialPressureDiagramValueError endError = null;
            boolean endInitialized = false;

            // Node hits come first: a node that matches an end under PointUtils.equals supplies
            // its pressure and potential directly, and the first matching node wins. When both
            // ends sit on nodes, the method returns without scanning the triangles.
            for (final ReadOnlyMeshNode meshNode : stage.getMeshNodes()) {
                if (!beginInitialized && PointUtils.equals(meshNode.getPoint2D(), beginX, beginY)) {
                    beginPressure = meshNode.getPressure();
                    beginPotential = meshNode.getPotential();
                    beginInitialized = true;
                }
                if (!endInitialized && PointUtils.equals(meshNode.getPoint2D(), endX, endY)) {
                    endPressure = meshNode.getPressure();
                    endPotential = meshNode.getPotential();
                    endInitialized = true;
                }
                if (beginInitialized && endInitialized) {
                    return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential);
                }
            }

            // Triangles are scanned only for ends that are still unresolved. Within one triangle
            // the edges are tried before the interior, so a point on an edge or at a corner is
            // interpolated along that edge. It never reaches the ray construction below, where it
            // could give a zero distance from node 1.
            for (final ReadOnlyMeshTriangle meshTriangle : stage.getMeshTriangles()) {
                final double x1 = meshTriangle.getNode1().getX();
                final double y1 = meshTriangle.getNode1().getY();
                final double x2 = meshTriangle.getNode2().getX();
                final double y2 = meshTriangle.getNode2().getY();
                final double x3 = meshTriangle.getNode3().getX();
                final double y3 = meshTriangle.getNode3().getY();

                if (!beginInitialized && Line2D.ptSegDist(x1, y1, x2, y2, beginX, beginY) < 1e-6) {
                    // location is the fraction of the edge measured from its first node. Example:
                    // edge (0,0) to (4,0) with pressures 10 and 30 and point (1,0) gives location
                    // 0.25 and pressure 10 × 0.75 + 30 × 0.25 = 15.
                    final double location = Point2D.distance(x1, y1, beginX, beginY) / Point2D.distance(x1, y1, x2, y2);
                    beginPressure = meshTriangle.getNode1().getPressure() * (1.0 - location) + meshTriangle.getNode2().getPressure() * location;
                    beginPotential = meshTriangle.getNode1().getPotential() * (1.0 - location) + meshTriangle.getNode2().getPotential() * location;
                    beginInitialized = true;
                }
                if (!beginInitialized && Line2D.ptSegDist(x2, y2, x3, y3, beginX, beginY) < 1e-6) {
                    final double location = Point2D.distance(x2, y2, beginX, beginY) / Point2D.distance(x2, y2, x3, y3);
                    beginPressure = meshTriangle.getNode2().getPressure() * (1.0 - location) + meshTriangle.getNode3().getPressure() * location;
                    beginPotential = meshTriangle.getNode2().getPotential() * (1.0 - location) + meshTriangle.getNode3().getPotential() * location;
                    beginInitialized = true;
                }
                if (!beginInitialized && Line2D.ptSegDist(x3, y3, x1, y1, beginX, beginY) < 1e-6) {
                    final double location = Point2D.distance(x3, y3, beginX, beginY) / Point2D.distance(x3, y3, x1, y1);
                    beginPressure = meshTriangle.getNode3().getPressure() * (1.0 - location) + meshTriangle.getNode1().getPressure() * location;
                    beginPotential = meshTriangle.getNode3().getPotential() * (1.0 - location) + meshTriangle.getNode1().getPotential() * location;
                    beginInitialized = true;
                }
                if (!endInitialized && Line2D.ptSegDist(x1, y1, x2, y2, endX, endY) < 1e-6) {
                    final double location = Point2D.distance(x1, y1, endX, endY) / Point2D.distance(x1, y1, x2, y2);
                    endPressure = meshTriangle.getNode1().getPressure() * (1.0 - location) + meshTriangle.getNode2().getPressure() * location;
                    endPotential = meshTriangle.getNode1().getPotential() * (1.0 - location) + meshTriangle.getNode2().getPotential() * location;
                    endInitialized = true;
                }
                if (!endInitialized && Line2D.ptSegDist(x2, y2, x3, y3, endX, endY) < 1e-6) {
                    final double location = Point2D.distance(x2, y2, endX, endY) / Point2D.distance(x2, y2, x3, y3);
                    endPressure = meshTriangle.getNode2().getPressure() * (1.0 - location) + meshTriangle.getNode3().getPressure() * location;
                    endPotential = meshTriangle.getNode2().getPotential() * (1.0 - location) + meshTriangle.getNode3().getPotential() * location;
                    endInitialized = true;
                }
                if (!endInitialized && Line2D.ptSegDist(x3, y3, x1, y1, endX, endY) < 1e-6) {
                    final double location = Point2D.distance(x3, y3, endX, endY) / Point2D.distance(x3, y3, x1, y1);
                    endPressure = meshTriangle.getNode3().getPressure() * (1.0 - location) + meshTriangle.getNode1().getPressure() * location;
                    endPotential = meshTriangle.getNode3().getPotential() * (1.0 - location) + meshTriangle.getNode1().getPotential() * location;
                    endInitialized = true;
                }
                // Breaking here skips building the triangle path once both ends have been settled
                // on edges.
                if (beginInitialized && endInitialized) {
                    break;
                }

                // Closed triangle outline for the insideness test. Path2D.contains follows Java's
                // insideness rule, so some boundary points may test false, and the edge checks
                // above handle those.
                final Path2D path = new Path2D.Double();
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x3, y3);
                path.closePath();

                // For an interior point P, a ray from node 1 through P, stretched to twice the
                // perimeter so it reaches past the opposite edge, meets edge 2-3 at P'. Values are
                // interpolated along 2-3 at P', then from node 1 to P'. Example: with nodes (0,0),
                // (4,0), (0,4) and P (1,1), P' is (2,2), both fractions are 0.5, and pressure is
                // 0.5·p1 + 0.25·p2 + 0.25·p3.
                if (!beginInitialized && path.contains(beginX, beginY)) {
                    final double distance1P = Point2D.distance(x1, y1, beginX, beginY);
                    final double arbitraryLength = (Point2D.distance(x1, y1, x2, y2) + Point2D.distance(x2, y2, x3, y3) + Point2D.distance(x3, y3, x1, y1)) * 2.0;
                    final LineString lineStringP1Plus = SegmentUtils.createLineString(x1, y1, x1 + (beginX - x1) * arbitraryLength / distance1P, y1 + (beginY - y1) * arbitraryLength / distance1P);
                    final LineString lineString23 = SegmentUtils.createLineString(x2, y2, x3, y3);
                    final Geometry intersection = lineStringP1Plus.intersection(lineString23);
                    // If the ray does not meet edge 2-3 in exactly one point, the end is marked
                    // unlocatable, with its own y as potential, and still counts as resolved.
                    if (intersection.getNumPoints() != 1) {
                        beginPotential = beginY;
                        beginError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_TRIANGLE;
                        beginInitialized = true;
                    }
                    else {
                        final Coordinate coordinatePPrime = intersection.getCoordinates()[0];
                        final double distance23 = Point2D.distance(x2, y2, x3, y3);
                        final double distance2PPrime = Point2D.distance(x2, y2, coordinatePPrime.x, coordinatePPrime.y);
                        final double locationPPrime23 = distance2PPrime / distance23;
                        final double distance1PPrime = Point2D.distance(x1, y1, coordinatePPrime.x, coordinatePPrime.y);
                        final double locationP1PPrime = distance1P / distance1PPrime;
                        final double partialPressure = meshTriangle.getNode2().getPressure() * (1.0 - locationPPrime23) + meshTriangle.getNode3().getPressure() * locationPPrime23;
                        final double partialPotential = meshTriangle.getNode2().getPotential() * (1.0 - locationPPrime23) + meshTriangle.getNode3().getPotential() * locationPPrime23;
                        beginPressure = meshTriangle.getNode1().getPressure() * (1.0 - locationP1PPrime) + partialPressure * locationP1PPrime;
                        beginPotential = meshTriangle.getNode1().getPotential() * (1.0 - locationP1PPrime) + partialPotential * locationP1PPrime;
                        beginInitialized = true;
                    }
                }
                // Same ray construction, applied to the end point.
                if (!endInitialized && path.contains(endX, endY)) {
                    final double distance1P = Point2D.distance(x1, y1, endX, endY);
                    final double arbitraryLength = (Point2D.distance(x1, y1, x2, y2) + Point2D.distance(x2, y2, x3, y3) + Point2D.distance(x3, y3, x1, y1)) * 2.0;
                    final LineString lineStringP1Plus = SegmentUtils.createLineString(x1, y1, x1 + (endX - x1) * arbitraryLength / distance1P, y1 + (endY - y1) * arbitraryLength / distance1P);
                    final LineString lineString23 = SegmentUtils.createLineString(x2, y2, x3, y3);
                    final Geometry intersection = lineStringP1Plus.intersection(lineString23);
                    if (intersection.getNumPoints() != 1) {
                        endPotential = endY;
                        endError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_TRIANGLE;
                        endInitialized = true;
                    }
                    else {
                        final Coordinate coordinatePPrime = intersection.getCoordinates()[0];
                        final double distance23 = Point2D.distance(x2, y2, x3, y3);
                        final double distance2PPrime = Point2D.distance(x2, y2, coordinatePPrime.x, coordinatePPrime.y);
                        final double locationPPrime23 = distance2PPrime / distance23;
                        final double distance1PPrime = Point2D.distance(x1, y1, coordinatePPrime.x, coordinatePPrime.y);
                        final double locationP1PPrime = distance1P / distance1PPrime;
                        final double partialPressure = meshTriangle.getNode2().getPressure() * (1.0 - locationPPrime23) + meshTriangle.getNode3().getPressure() * locationPPrime23;
                        final double partialPotential = meshTriangle.getNode2().getPotential() * (1.0 - locationPPrime23) + meshTriangle.getNode3().getPotential() * locationPPrime23;
                        endPressure = meshTriangle.getNode1().getPressure() * (1.0 - locationP1PPrime) + partialPressure * locationP1PPrime;
                        endPotential = meshTriangle.getNode1().getPotential() * (1.0 - locationP1PPrime) + partialPotential * locationP1PPrime;
                        endInitialized = true;
                    }
                }
                if (beginInitialized && endInitialized) {
                    break;
                }
            }
            // Each resolved end passes either its pressure or its error to the matching
            // constructor overload, with its potential in both cases, which gives four
            // combinations.
            if (beginInitialized && endInitialized) {
                return beginError == null ?
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential) :
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential);
            }
            else if (beginInitialized && !endInitialized) {
                // Only the begin point was found in the mesh. The end point gets OUTSIDE_OF_MESH,
                // with its y as potential.
                return beginError == null ?
                        new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, endY) :
                        new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, endY);
            }
            else if (!beginInitialized && endInitialized) {
                // Only the end point was found in the mesh. The begin point gets OUTSIDE_OF_MESH,
                // with its y as potential.
                return endError == null ?
                        new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                        new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential);
            }
            else {
                // Neither end lies on a node, an edge or inside a triangle of the mesh.
                return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.OUTSIDE_OF_MESH, endY);
            }
        }
        else if (stage.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER) {
            // The substratum bottom level closes the groundwater and bottom polygons from below.
            // When it is NaN neither polygon can be built, so both ends get the error.
            final double substratumBottomCotation = stage.getProject().getSubstratumBottomCotation();
            if (Double.isNaN(substratumBottomCotation)) {
                return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.UNABLE_TO_FIND_SUBSTRATUM_BOTTOM_COTATION, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.UNABLE_TO_FIND_SUBSTRATUM_BOTTOM_COTATION, endY);
            }
            // Region tests use the leg's midpoint, so both ends share one verdict. Legs from
            // discretizeAsPoints have already been split where they cross the groundwater and
            // bottom lines.
            final double midX = (beginX + endX) / 2.0;
            final double midY = (beginY + endY) / 2.0;

            // Polygon from (xMin, substratum), up along the bottom points, and back down at xMax.
            // If the bottom is undefined or does not span the project within 0.001, the path stays
            // empty, contains is false, and no leg is rejected here.
            final Path2D groundwaterBottom = new Path2D.Double();
            if (stage.isGroundwaterBottomDefined() && stage.getGroundwaterBottomPointCount() >= 2 && Tools.areApproximatelyEqual(stage.getGroundwaterBottomPoint(0).getX(), stage.getProject().getXMin(), 0.001) && Tools.areApproximatelyEqual(stage.getGroundwaterBottomPoint(stage.getGroundwaterBottomPointCount() - 1).getX(), stage.getProject().getXMax(), 0.001)) {
                groundwaterBottom.moveTo(stage.getProject().getXMin(), substratumBottomCotation);
                for (final ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint : stage.getGroundwaterBottomPoints()) {
                    groundwaterBottom.lineTo(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
                }
                groundwaterBottom.lineTo(stage.getProject().getXMax(), substratumBottomCotation);
                groundwaterBottom.closePath();
            }

            // A leg whose midpoint falls inside the bottom polygon gets UNDER_GROUNDWATER_BOTTOM
            // at both ends.
            if (groundwaterBottom.contains(midX, midY)) {
                return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.UNDER_GROUNDWATER_BOTTOM, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.UNDER_GROUNDWATER_BOTTOM, endY);
            }

            // Same polygon, built for the groundwater line. If the line has points but does not
            // span xMin to xMax, the path stays empty and every leg counts as outside. With no
            // points at all, the method returns NOT_ENOUGH_GROUNDWATER_POINT.
            final Path2D groundwater = new Path2D.Double();
            if (stage.getGroundwaterPointCount() >= 2 && Tools.areApproximatelyEqual(stage.getGroundwaterPoint(0).getX(), stage.getProject().getXMin(), 0.001) && Tools.areApproximatelyEqual(stage.getGroundwaterPoint(stage.getGroundwaterPointCount() - 1).getX(), stage.getProject().getXMax(), 0.001)) {
                groundwater.moveTo(stage.getProject().getXMin(), substratumBottomCotation);
                for (final ReadOnlyGroundwaterPoint groundwaterPoint : stage.getGroundwaterPoints()) {
                    groundwater.lineTo(groundwaterPoint.getX(), groundwaterPoint.getY());
                }
                groundwater.lineTo(stage.getProject().getXMax(), substratumBottomCotation);
                groundwater.closePath();
            }
            else if (stage.getGroundwaterPointCount() == 0) {
                return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.NOT_ENOUGH_GROUNDWATER_POINT, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.NOT_ENOUGH_GROUNDWATER_POINT, endY);
            }

            // Decided once from the midpoint and applied to both ends. In the zone search below, a
            // failure to find a level is reported instead of OUTSIDE_OF_GROUNDWATER.
            final boolean outsideOfGroundwater = !groundwater.contains(midX, midY);

            double beginPressure = Double.NaN;
            double beginPotential = Double.NaN;
            InterstitialPressureDiagramValueError beginError = null;
            boolean beginInitialized = false;
            double endPressure = Double.NaN;
            double endPotential = Double.NaN;
            InterstitialPressureDiagramValueError endError = null;
            boolean endInitialized = false;

            // Builds one equipotential per groundwater point: a segment through the point, tilted
            // from the vertical by the point's angle in degrees, reaching a million units above
            // and below. Example: angle 0 gives the vertical line at the point's x; angle 45
            // shifts x by a million over the same height.
            final LineString[] equipotentials = new LineString[stage.getGroundwaterPointCount()];
            for (int i = 0; i < equipotentials.length; i++) {
                final ReadOnlyGroundwaterPoint groundwaterPoint = stage.getGroundwaterPoint(i);
                // Angles beyond ±89 degrees are refused for both ends. The tangent grows without
                // bound toward 90, so the segment would lie almost flat.
                if (Math.abs(groundwaterPoint.getAngle()) > 89.0) {
                    return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.INVALID_ANGLE, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.INVALID_ANGLE, endY);
                }

                final double x1 = groundwaterPoint.getX() - 1_000_000.0 * Math.tan(groundwaterPoint.getAngle() * Math.PI / 180.0);
                final double y1 = groundwaterPoint.getY() - 1_000_000.0;
                final double x2 = groundwaterPoint.getX() + 1_000_000.0 * Math.tan(groundwaterPoint.getAngle() * Math.PI / 180.0);
                final double y2 = groundwaterPoint.getY() + 1_000_000.0;

                // An end lying on an equipotential takes that groundwater point's y as potential,
                // and pressure is (potential − y) × water volumic weight. Example: groundwater y
                // 12, end y 5 and weight 10 give pressure 70. The first equipotential in point
                // order wins.
                if (!beginInitialized && Line2D.ptSegDist(x1, y1, x2, y2, beginX, beginY) < 1e-6) {
                    if (outsideOfGroundwater) {
                        beginPotential = beginY;
                        beginError = InterstitialPressureDiagramValueError.OUTSIDE_OF_GROUNDWATER;
                        beginInitialized = true;
                    }
                    else {
                        beginPotential = groundwaterPoint.getY();
                        beginPressure = (beginPotential - beginY) * stage.getProject().getWaterVolumicWeight();
                        beginInitialized = true;
                    }
                }

                if (!endInitialized && Line2D.ptSegDist(x1, y1, x2, y2, endX, endY) < 1e-6) {
                    if (outsideOfGroundwater) {
                        endPotential = endY;
                        endError = InterstitialPressureDiagramValueError.OUTSIDE_OF_GROUNDWATER;
                        endInitialized = true;
                    }
                    else {
                        endPotential = groundwaterPoint.getY();
                        endPressure = (endPotential - endY) * stage.getProject().getWaterVolumicWeight();
                        endInitialized = true;
                    }
                }

                // The loop breaks only when both ends are resolved, and that case returns just
                // below. The equipotentials left unfilled by the break are therefore never read.
                if (beginInitialized && endInitialized) {
                    break;
                }

                equipotentials[i] = SegmentUtils.createLineString(x1, y1, x2, y2);
            }

            if (beginInitialized && endInitialized) {
                return beginError == null ?
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential) :
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential);
            }

            // One intersection for each adjacent pair of equipotentials. Fewer than two
            // groundwater points give no pairs and hence no zones.
            final Geometry[] intersections = new Geometry[Math.max(equipotentials.length - 1, 0)];
            for (int i = 0; i < intersections.length; i++) {
                intersections[i] = equipotentials[i].intersection(equipotentials[i + 1]);
            }

            // Each zone covers the region between two neighbouring equipotentials. It is a
            // four-corner band when they do not meet. When they cross once, it is a triangle from
            // the crossing to their index-0 ends if the crossing lies above point i's y, otherwise
            // to their index-1 ends.
            final GroundwaterZone[] groundwaterZones = new GroundwaterZone[intersections.length];
            for (int i = 0; i < groundwaterZones.length; i++) {
                final Path2D path = new Path2D.Double();
                final Coordinate[] coordinates;
                if (intersections[i].isEmpty()) {
                    coordinates = new Coordinate[] { equipotentials[i].getCoordinateN(0), equipotentials[i].getCoordinateN(1), equipotentials[i + 1].getCoordinateN(1), equipotentials[i + 1].getCoordinateN(0) };
                    path.moveTo(coordinates[0].x, coordinates[0].y);
                    path.lineTo(coordinates[1].x, coordinates[1].y);
                    path.lineTo(coordinates[2].x, coordinates[2].y);
                    path.lineTo(coordinates[3].x, coordinates[3].y);
                    path.closePath();
                }
                else if (intersections[i].getNumPoints() == 1) {
                    final Coordinate intersection = intersections[i].getCoordinates()[0];
                    if (intersection.y > stage.getGroundwaterPoint(i).getY()) {
                        coordinates = new Coordinate[] { equipotentials[i].getCoordinateN(0), intersection, equipotentials[i + 1].getCoordinateN(0) };
                    }
                    else {
                        coordinates = new Coordinate[] { equipotentials[i].getCoordinateN(1), intersection, equipotentials[i + 1].getCoordinateN(1) };
                    }
                    path.moveTo(coordinates[0].x, coordinates[0].y);
                    path.lineTo(coordinates[1].x, coordinates[1].y);
                    path.lineTo(coordinates[2].x, coordinates[2].y);
                    path.closePath();
                }
                else {
                    // An intersection with more than one point, such as two overlapping
                    // equipotentials, gets no coordinates and an empty path.
                    coordinates = new Coordinate[0];
                }
                // Each zone also receives the two groundwater points it lies between. Its own
                // methods supply the parallel flag, the crossing coordinate and the angle used
                // below.
                groundwaterZones[i] = new GroundwaterZone(coordinates, path, stage.getGroundwaterPoint(i), stage.getGroundwaterPoint(i + 1));
            }

            // For each end still unresolved, every zone that contains it is scored: 0 for a
            // parallel zone, otherwise the distance from the end to the zone's crossing point. The
            // lowest score is chosen below.
            final Map<GroundwaterZone, Double> beginConcernedGroundwaterZones = new HashMap<>();
            final Map<GroundwaterZone, Double> endConcernedGroundwaterZones = new HashMap<>();
            for (final GroundwaterZone groundwaterZone : groundwaterZones) {
                if (!beginInitialized && groundwaterZone.contains(beginX, beginY)) {
                    if (groundwaterZone.isParallel()) {
                        beginConcernedGroundwaterZones.put(groundwaterZone, 0.0);
                    }
                    else {
                        beginConcernedGroundwaterZones.put(groundwaterZone, Point2D.distance(beginX, beginY, groundwaterZone.getIntersectionCoordinate().x, groundwaterZone.getIntersectionCoordinate().y));
                    }
                }
                if (!endInitialized && groundwaterZone.contains(endX, endY)) {
                    if (groundwaterZone.isParallel()) {
                        endConcernedGroundwaterZones.put(groundwaterZone, 0.0);
                    }
                    else {
                        endConcernedGroundwaterZones.put(groundwaterZone, Point2D.distance(endX, endY, groundwaterZone.getIntersectionCoordinate().x, groundwaterZone.getIntersectionCoordinate().y));
                    }
                }
            }

            // An end that no zone contains cannot be interpolated and gets
            // UNABLE_TO_FIND_GROUNDWATER_ZONE.
            final GroundwaterZone beginBestGroundwaterZone = beginConcernedGroundwaterZones.entrySet().stream().min(Comparator.comparingDouble(Map.Entry::getValue)).map(Map.Entry::getKey).orElse(null);
            if (!beginInitialized && beginBestGroundwaterZone == null) {
                beginPotential = beginY;
                beginError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_GROUNDWATER_ZONE;
                beginInitialized = true;
            }

            final GroundwaterZone endBestGroundwaterZone = endConcernedGroundwaterZones.entrySet().stream().min(Comparator.comparingDouble(Map.Entry::getValue)).map(Map.Entry::getKey).orElse(null);
            if (!endInitialized && endBestGroundwaterZone == null) {
                endPotential = endY;
                endError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_GROUNDWATER_ZONE;
                endInitialized = true;
            }

            if (beginInitialized && endInitialized) {
                return beginError == null ?
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential) :
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential);
            }

            // Reached only when an end still has a best zone, which takes at least two groundwater
            // points. This line therefore always has the two coordinates a JTS LineString needs.
            final LineString groundwaterLineString = new LineString(new CoordinateArraySequence(stage.getGroundwaterPoints().stream().map(groundwaterPoint -> new Coordinate(groundwaterPoint.getX(), groundwaterPoint.getY())).toArray(Coordinate[]::new)), ProjectUtils.GEOMETRY_FACTORY);
            if (!beginInitialized) {
                LineString searchLineString;
                // Builds a search line through the end. For a parallel zone it is tilted by the
                // tangent of the zone's angle. Otherwise it runs from the end toward the zone's
                // crossing point, stretched a million times that offset each way. Its crossing
                // with the groundwater line gives the level assigned to the end.
                if (beginBestGroundwaterZone.isParallel()) {
                    searchLineString = SegmentUtils.createLineString(beginX - 1_000_000.0 * Math.tan(beginBestGroundwaterZone.getAngle()), beginY - 1_000_000.0, beginX + 1_000_000.0 * Math.tan(beginBestGroundwaterZone.getAngle()), beginY + 1_000_000.0);
                }
                else {
                    searchLineString = SegmentUtils.createLineString(beginX + (beginBestGroundwaterZone.getIntersectionCoordinate().x - beginX) * 1_000_000.0, beginY + (beginBestGroundwaterZone.getIntersectionCoordinate().y - beginY) * 1_000_000.0, beginBestGroundwaterZone.getIntersectionCoordinate().x - (beginBestGroundwaterZone.getIntersectionCoordinate().x - beginX) * 1_000_000.0, beginBestGroundwaterZone.getIntersectionCoordinate().y - (beginBestGroundwaterZone.getIntersectionCoordinate().y - beginY) * 1_000_000.0);
                }

                final Geometry intersection = searchLineString.intersection(groundwaterLineString);
                // No crossing, or more than one, with the groundwater line leaves the level
                // undetermined.
                if (intersection.getNumPoints() != 1) {
                    beginPotential = beginY;
                    beginError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL;
                    beginInitialized = true;
                }
                else {
                    final Coordinate intersectionCoordinate = intersection.getCoordinates()[0];
                    // Even when a level is found, an outside leg reports OUTSIDE_OF_GROUNDWATER.
                    // Inside, pressure is (level − y) × water volumic weight, which is below zero
                    // when the end sits above the level and the weight is positive.
                    if (outsideOfGroundwater) {
                        beginPotential = beginY;
                        beginError = InterstitialPressureDiagramValueError.OUTSIDE_OF_GROUNDWATER;
                        beginInitialized = true;
                    }
                    else {
                        beginPotential = intersectionCoordinate.y;
                        beginPressure = (beginPotential - beginY) * stage.getProject().getWaterVolumicWeight();
                        beginInitialized = true;
                    }
                }
            }

            // Same search for the end point, against the same groundwater line.
            if (!endInitialized) {
                LineString searchLineString;
                if (endBestGroundwaterZone.isParallel()) {
                    searchLineString = SegmentUtils.createLineString(endX - 1_000_000.0 * Math.tan(endBestGroundwaterZone.getAngle()), endY - 1_000_000.0, endX + 1_000_000.0 * Math.tan(endBestGroundwaterZone.getAngle()), endY + 1_000_000.0);
                }
                else {
                    searchLineString = SegmentUtils.createLineString(endX + (endBestGroundwaterZone.getIntersectionCoordinate().x - endX) * 1_000_000.0, endY + (endBestGroundwaterZone.getIntersectionCoordinate().y - endY) * 1_000_000.0, endBestGroundwaterZone.getIntersectionCoordinate().x - (endBestGroundwaterZone.getIntersectionCoordinate().x - endX) * 1_000_000.0, endBestGroundwaterZone.getIntersectionCoordinate().y - (endBestGroundwaterZone.getIntersectionCoordinate().y - endY) * 1_000_000.0);
                }

                final Geometry intersection = searchLineString.intersection(groundwaterLineString);
                if (intersection.getNumPoints() != 1) {
                    endPotential = endY;
                    endError = InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL;
                    endInitialized = true;
                }
                else {
                    final Coordinate intersectionCoordinate = intersection.getCoordinates()[0];
                    if (outsideOfGroundwater) {
                        endPotential = endY;
                        endError = InterstitialPressureDiagramValueError.OUTSIDE_OF_GROUNDWATER;
                        endInitialized = true;
                    }
                    else {
                        endPotential = intersectionCoordinate.y;
                        endPressure = (endPotential - endY) * stage.getProject().getWaterVolumicWeight();
                        endInitialized = true;
                    }
                }
            }

            // Each end was either resolved earlier with no zone, or had a best zone and was
            // resolved just above. Both flags are set here, so the exception marks a state these
            // branches do not produce.
            if (beginInitialized && endInitialized) {
                return beginError == null ?
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginPressure, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential) :
                        endError == null ?
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endPressure, endPotential) :
                                new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, beginError, beginPotential, new ImmutablePoint(endX, endY), endLocalAbscissa, endError, endPotential);
            }
            throw new IllegalStateException();
        }
        // Any other hydraulic condition type has no water source here, so both ends get
        // NO_WATER_DEFINED, with their own y as potential.
        return new InterstitialPressureDiagramLeg(new ImmutablePoint(beginX, beginY), beginLocalAbscissa, InterstitialPressureDiagramValueError.NO_WATER_DEFINED, beginY, new ImmutablePoint(endX, endY), endLocalAbscissa, InterstitialPressureDiagramValueError.NO_WATER_DEFINED, endY);
    }
}
