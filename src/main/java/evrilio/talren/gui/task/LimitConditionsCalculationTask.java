/*
 * Builds the finite-element mesh and boundary conditions for the seepage calculation of one Stage,
 * as a background task. run() chains the steps: it merges enabled soil polygons that have a
 * permeability into one area per soil layer, turns their outlines, the groundwater entry points
 * and the waterproof screens into nodes and edges, writes these to a .poly file, runs mesher.exe,
 * and reads back the .1.node and .1.ele files it produces. The triangles read back are upgraded to
 * six-node triangles, split along waterproof screens, and given imposed hydraulic potentials and
 * free-flow edges, which are then set on the stage. Between steps and inside loops the shared
 * stopped flag is polled. The reader and writer are kept in fields so the finally block in run can
 * close whatever a step left open.
 */
package evrilio.talren.gui.task;

import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.TopologyException;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.WaterproofScreen;
import evrilio.talren.business.flow.HydraulicPotentialType;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.business.flow.StandardLimitConditions;
import evrilio.talren.business.mesh.DefaultEdge;
import evrilio.talren.business.mesh.DuplicatedNode;
import evrilio.talren.business.mesh.Edge;
import evrilio.talren.business.mesh.IntermediateNode;
import evrilio.talren.business.mesh.MainNode;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.PrimaryTriangle;
import evrilio.talren.business.mesh.SecondaryTriangle;
import evrilio.talren.business.mesh.Triangle;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.MainFrame;

public class LimitConditionsCalculationTask extends SimpleTask {
    private final Stage stage;
    private final ProgressMonitor progressMonitor;
    /**
     * Random per-task number that names the temporary files: the mesher input is <serial>.poly,
     * and readMesh expects <serial>.1.node and <serial>.1.ele beside it in the temporary
     * directory.
     */
    private final long serial;

    /**
     * Held as fields rather than locals so the finally block in run can close whichever stream a
     * step left open after an exception or a cancellation return; each step nulls its field after
     * closing it normally.
     */
    private BufferedWriter bufferedWriter;
    private BufferedReader bufferedReader;
    /**
     * Set while the mesher runs and cleared once it exits in time; on timeout it is destroyed
     * before the exception is thrown.
     */
    private Process process;

    /**
     * Outputs of run, each null until the step that fills it is reached; a stopped or failed run
     * can leave the later ones null.
     */
    private LimitConditions limitConditions;
    private List2<Node> outputNodes;
    private List2<Triangle> outputTriangles;

    /**
     * Merged area per soil layer, filled by compilePolygons and read by compileSurfaces; kept
     * afterwards for getCompiledPolygons.
     */
    private Map<SoilLayer, SecureArea> compiledPolygons;

    /**
     * Static, so shared by every instance: each constructor raises it and each run lowers it in
     * its finally block.
     */
    private static boolean alreadyCompiling = false;
    
    private static final Random RANDOM = new Random();

    /**
     * Orders nodes by ascending y and ignores x, so after sorting the highest node is the last
     * element.
     */
    private static final Comparator<Node> NODE_COMPARATOR = new Comparator<Node>() {
        @Override
        public int compare(Node o1, Node o2) {
            return Double.compare(o1.getY(), o2.getY());
        }
    };
    /**
     * Same ascending-y ordering for project points, used to find the topmost point on each
     * vertical side.
     */
    private static final Comparator<Point> POINT_COMPARATOR = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            return Double.compare(o1.getY(), o2.getY());
        }
    };

    private static final boolean VERBOSE = false;

    /**
     * The progress monitor receives the task's stopped flag, so a cancellation of the task is
     * visible to it.
     */
    public LimitConditionsCalculationTask(Stage stage) {
        super(true);
        // Raised at construction, not when run starts, so isAlreadyCompiling reports true for a
        // task that exists but has not run yet.
        alreadyCompiling = true;

        this.stage = stage;
        this.serial = RANDOM.nextLong();
        this.process = null;
        this.bufferedWriter = null;
        this.bufferedReader = null;

        this.progressMonitor = new ProgressMonitor(stopped);
        this.limitConditions = null;
        this.outputNodes = null;
        this.outputTriangles = null;

        this.compiledPolygons = null;
    }

    @Override
    public void run() {
        try {

            // Start time for the elapsed-time message written at the very end.
            long t = System.currentTimeMillis();

            if (stopped.get()) return;
            // Old limit conditions are cleared before anything else, so a stopped or failed run
            // leaves the stage with none instead of conditions from an earlier geometry.
            stage.setLimitConditions(null);
            if (stopped.get()) return;

            // totalArea collects the union of all meshed soil; it later supplies both the hole
            // markers of the input file and the surface that sizes triangles. The node and edge
            // lists become the mesher's constrained input.
            SecureArea totalArea = new SecureArea();
            compiledPolygons = new HashMap<SoilLayer, SecureArea>();
            List2<Node> inputNodes = new SmartList();
            List2<Edge> inputEdges = new SmartList();
            Sequence<WaterproofScreen> waterproofScreens = stage.getWaterproofScreens();

            compileGeometry(totalArea, compiledPolygons, inputNodes, inputEdges, waterproofScreens);

            if (stopped.get()) return;

            File inputFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".poly");

            writeMeshInputFile(inputNodes, inputEdges, totalArea, inputFile);

            if (stopped.get()) return;

            // A false result means there was nothing to mesh; the message is already on the
            // whiteboard, so run just returns without flagging an error.
            if (!processMesh(inputFile, totalArea)) {
                return;
            }

            if (stopped.get()) return;

            // adaptMesh calls indexOf on this list to reuse existing mid-side nodes.
            outputNodes = new NodeList();
            outputTriangles = new SmartList();

            // readMesh must precede adaptMesh, which converts its three-node triangles, and
            // adaptMesh must precede prepareAdvancedFlowData, which looks up edges and nodes in
            // the adapted six-node mesh.
            readMesh(outputNodes, outputTriangles);

            if (stopped.get()) return;

            adaptMesh(outputNodes, outputTriangles);

            if (stopped.get()) return;

            limitConditions = new StandardLimitConditions();

            prepareAdvancedFlowData(outputNodes, limitConditions, outputTriangles);

            // Published to the stage only after every step has run without a cancellation return.
            stage.setLimitConditions(limitConditions);

            // Repaints the main drawing panel so the new mesh and conditions appear.
            MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().repaint();

            progressMonitor.setPercentage(100.0);

            whiteboard.addContent(new Text("Calcul effectué en " + (System.currentTimeMillis() - t) + " ms", Styles.NORMAL_STYLE));

        } catch (InterruptedException e) {
            // do nothing
        } catch (Exception e) {
            // Any other failure is shown in error style on the whiteboard and marks the task as
            // failed through onError.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        } finally {
            // Closes whichever stream a step left open; a step that completed normally has already
            // closed it and set the field to null.
            if (bufferedWriter != null) try {
                bufferedWriter.close();
            } catch (IOException ignore) {
            }
            if (bufferedReader != null) try {
                bufferedReader.close();
            } catch (IOException ignore) {
            }
            // Cleared on every exit path, including cancellation returns and exceptions.
            alreadyCompiling = false;
        }
        // Placed after the try statement, so it is reached when the try completes or an exception
        // is caught, not after the return statements inside the try.
        finished = true;
    }

    /**
     * Deletes every regular file ending in .mcdo or .TRes directly inside the temporary directory.
     * listFiles yields null when the directory cannot be listed, and then nothing is done.
     */
    private void deletePreviousFiles() throws Exception {
        File[] previousResultFiles = new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && (pathname.getName().endsWith(".mcdo")
                        || pathname.getName().endsWith(".TRes"));
            }
        });

        if (previousResultFiles == null) return;

        // The message is written only when at least one matching file exists.
        if (previousResultFiles.length > 0) {
            whiteboard.addContent(new Text("Suppression de fichiers temporaires...", Styles.NORMAL_STYLE));
        }

        for (File previousResultFile : previousResultFiles) {
            previousResultFile.delete();
        }
    }

    /**
     * Order matters: the layer areas must be merged before their outlines become edges,
     * groundwater nodes are then inserted by splitting existing edges, and screens come last so
     * their ends can reuse nodes already placed at exactly the same coordinates.
     */
    private void compileGeometry(SecureArea totalArea, Map<SoilLayer, SecureArea> compiledPolygons, List2<Node> inputNodes, List2<Edge> inputEdges, Sequence<WaterproofScreen> waterproofScreens) throws Exception {
        whiteboard.addContent(new Text("Compilation de la géométrie du talus...", Styles.NORMAL_STYLE));

        compilePolygons(totalArea, compiledPolygons);

        if (stopped.get()) return;

        compileSurfaces(compiledPolygons, inputNodes, inputEdges);

        if (stopped.get()) return;

        addGroundwaterPoints(inputNodes, inputEdges);

        if (stopped.get()) return;

        compileWaterproofScreens(waterproofScreens, inputNodes, inputEdges);
    }

    /**
     * Merges enabled polygons into totalArea and into one area per soil layer, trimming each by
     * the substratum bottom and by the region under the groundwater bottom line.
     */
    private void compilePolygons(SecureArea totalArea, Map<SoilLayer, SecureArea> compiledPolygons) throws Exception {
        SecureArea forbiddenBottomArea = null;
        // The forbidden area follows the groundwater bottom points, steps 1 unit past the last and
        // first point, drops 1000 units and closes, forming a band under the bottom line. For
        // points (0,-5) and (20,-8) the path is (0,-5), (20,-8), (21,-8), (21,-1008), (-1,-1005),
        // (-1,-5) and back.
        if (stage.isGroundwaterBottomDefined()) {
            Path2D path = new Path2D.Double();
            for (int i = 0; i < stage.getGroundwaterBottomPointCount(); i++) {
                GroundwaterBottomPoint groundwaterBottomPoint = stage.getGroundwaterBottomPoint(i);
                if (i == 0) {
                    path.moveTo(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
                } else {
                    path.lineTo(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
                }
            }

            GroundwaterBottomPoint lastGroundwaterBottomPoint = stage.getGroundwaterBottomPoint(stage.getGroundwaterBottomPointCount() - 1);
            path.lineTo(lastGroundwaterBottomPoint.getX() + 1, lastGroundwaterBottomPoint.getY());
            path.lineTo(lastGroundwaterBottomPoint.getX() + 1, lastGroundwaterBottomPoint.getY() - 1000);

            GroundwaterBottomPoint firstGroundwaterBottomPoint = stage.getGroundwaterBottomPoint(0);
            path.lineTo(firstGroundwaterBottomPoint.getX() - 1, firstGroundwaterBottomPoint.getY() - 1000);
            path.lineTo(firstGroundwaterBottomPoint.getX() - 1, firstGroundwaterBottomPoint.getY());

            path.closePath();
            forbiddenBottomArea = new SecureArea(path);
        }

        for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
            if (stage.isPolygonEnabled(polygon)) {
                if (stopped.get()) return;

                // Polygons with no layer or no permeability are left out entirely, so they reach
                // neither totalArea nor the mesh.
                SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
                if (soilLayer == null || !soilLayer.isPermeabilityDefined()) continue;

                SecureArea polygonArea = new SecureArea(polygon.getPolygonArea());

                // For a substratum polygon a rectangle spanning the project width plus 1 unit on
                // each side is removed, from the substratum bottom cotation up to a level below
                // the lowest project point by a quarter of the project width. With xMin 0, xMax
                // 100, lowest point y -10 and cotation -50, minY becomes -35 and the rectangle
                // covers y from -50 to -35.
                if (polygon.isSubstratumPolygon()) {
                    double minY = Double.MAX_VALUE;
                    for (Point point : ProjectUtils.getProject().getPoints()) {
                        if (point.getY() < minY) {
                            minY = point.getY();
                        }
                    }
                    minY -= (ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin()) / 4.0;
                    double substratumBottomCotation = ProjectUtils.getProject().getSubstratumBottomCotation();
                    polygonArea.subtract(new SecureArea(new Rectangle2D.Double(ProjectUtils.getProject().getXMin() - 1, substratumBottomCotation, ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin() + 2, minY - substratumBottomCotation)));
                }

                if (forbiddenBottomArea != null) {
                    polygonArea.subtract(forbiddenBottomArea);
                }

                // A polygon wholly removed by the subtractions adds nothing to totalArea and
                // creates no layer entry.
                if (polygonArea.isEmpty()) continue;

                totalArea.add(polygonArea);

                // Later polygons of the same layer are unioned into the area stored first, so that
                // map value is changed in place.
                if (!compiledPolygons.containsKey(soilLayer)) {
                    compiledPolygons.put(soilLayer, polygonArea);
                } else {
                    compiledPolygons.get(soilLayer).add(polygonArea);
                }
            }
        }
    }

    /**
     * Turns every ring of every layer area into mesher input, each pair of consecutive ring
     * coordinates becoming an edge. Nodes are matched by exact coordinate equality and reused
     * across rings and layers, and an edge already present in either direction is not added again,
     * so a boundary shared by two layers appears once.
     */
    private void compileSurfaces(Map<SoilLayer, SecureArea> compiledPolygons, List2<Node> inputNodes, List2<Edge> inputEdges) throws Exception {
        for (SecureArea area : compiledPolygons.values()) {
            if (stopped.get()) return;

            // Null means the area could not be converted to rings; that layer is skipped with a
            // warning and the mesh is built without it.
            Sequence<LinearRing> linearRings = PolygonUtils.getLinearRingsFrom(area, false);
            if (linearRings == null) {
                whiteboard.addContent(new Text("Attention, une zone du sol n'a pas pu être intégrée au maillage", Styles.WARNING_STYLE));
                continue;
            }

            for (LinearRing linearRing : linearRings) {
                // Pairs coordinate j-1 with j; a JTS LinearRing repeats its first coordinate at
                // the end, so the closing edge is produced as well.
                for (int j = 1; j < linearRing.getNumPoints(); j++) {
                    if (stopped.get()) return;

                    Node node1 = null;
                    double x = linearRing.getCoordinateN(j - 1).x;
                    double y = linearRing.getCoordinateN(j - 1).y;
                    // Linear search over all nodes for each ring vertex, so this step grows with
                    // the square of the vertex count.
                    for (Node inputNode : inputNodes) {
                        if (inputNode.getX() == x && inputNode.getY() == y) {
                            node1 = inputNode;
                            break;
                        }
                    }
                    if (node1 == null) {
                        node1 = new MainNode(x, y);
                        inputNodes.add(node1);
                    }

                    Node node2 = null;
                    x = linearRing.getCoordinateN(j).x;
                    y = linearRing.getCoordinateN(j).y;
                    for (Node inputNode : inputNodes) {
                        if (inputNode.getX() == x && inputNode.getY() == y) {
                            node2 = inputNode;
                            break;
                        }
                    }
                    if (node2 == null) {
                        node2 = new MainNode(x, y);
                        inputNodes.add(node2);
                    }

                    boolean found = false;

                    for (Edge inputEdge : inputEdges) {
                        if ((inputEdge.getNode1().equals(node1) && inputEdge.getNode2().equals(node2)
                                || (inputEdge.getNode1().equals(node2) && inputEdge.getNode2().equals(node1)))) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        inputEdges.add(new DefaultEdge(node1, node2));
                    }
                }
            }
        }
    }

    /**
     * Adds a node where each side's groundwater level meets the soil boundary: the level at xMin
     * is the first groundwater point's y, at xMax the last one's. The highest project point lying
     * on the soil shape at that vertical side decides whether the level is above the ground there.
     * If it is not, the node goes on the side at the level; if it is, the slope envelope is
     * searched for the point where it crosses the level.
     */
    private void addGroundwaterPoints(List2<Node> inputNodes, List2<Edge> inputEdges) throws Exception {
        org.locationtech.jts.geom.Polygon soilPolygon = PolygonUtils.getJTSPolygonFrom(new SecureArea(ProjectUtils.getProject().getSoilShape(stage)));

        List2<Point> xMinPoints = new SmartList();
        for (Point point : ProjectUtils.getProject().getPoints()) {
            // A point is kept when it lies at xMin within 1E-6 and touches the soil polygon within
            // 1E-6; a null soil polygon keeps no point.
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMin(), point.getX(), 1E-6)) {
                org.locationtech.jts.geom.Point point1 = new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(point.getX(), point.getY())}), ProjectUtils.GEOMETRY_FACTORY);
                if (soilPolygon != null && soilPolygon.distance(point1) < 1E-6) {
                    xMinPoints.add(point);
                }
            }
        }

        if (stopped.get()) return;

        Collections.sort(xMinPoints, POINT_COMPARATOR);

        if (stopped.get()) return;

        // Above the slope means higher than the top side point by more than 1E-6: with the top
        // point at y 10, a level of 12 counts as above, while 10.0000001 does not.
        double xMinGroundwaterOrdinate = stage.getGroundwaterPoints().getFirst().getY();
        boolean xMinGroundwaterAboveSlope = xMinGroundwaterOrdinate > xMinPoints.getLast().getY()
                && !Tools.areApproximatelyEqual(xMinPoints.getLast().getY(), xMinGroundwaterOrdinate, 1E-6);

        List2<Point> xMaxPoints = new SmartList();
        for (Point point : ProjectUtils.getProject().getPoints()) {
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMax(), point.getX(), 1E-6)) {
                org.locationtech.jts.geom.Point point1 = new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(point.getX(), point.getY())}), ProjectUtils.GEOMETRY_FACTORY);
                if (soilPolygon != null && soilPolygon.distance(point1) < 1E-6) {
                    xMaxPoints.add(point);
                }
            }
        }

        if (stopped.get()) return;

        Collections.sort(xMaxPoints, POINT_COMPARATOR);

        if (stopped.get()) return;

        double xMaxGroundwaterOrdinate = stage.getGroundwaterPoints().getLast().getY();
        boolean xMaxGroundwaterAboveSlope = xMaxGroundwaterOrdinate > xMaxPoints.getLast().getY()
                && !Tools.areApproximatelyEqual(xMaxPoints.getLast().getY(), xMaxGroundwaterOrdinate, 1E-6);

        if (stopped.get()) return;

        Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope(stage);
        Sequence<Segment> segments = slopeEnvelope.getEnvelopeEdges();

        boolean xMinIntersectionNotFound = false;
        // x min
        if (xMinGroundwaterAboveSlope) {
            boolean found = false;
            for (int i = 0; i < segments.size(); i++) {
                if (slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY() == xMinGroundwaterOrdinate
                        || Tools.areApproximatelyEqual(slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY(), xMinGroundwaterOrdinate, 1E-6)) {
                    addNodeAdequately(inputNodes, new MainNode(slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY()), inputEdges);
                    found = true;
                    break;
                }
                if (slopeEnvelope.getInputtingVertexForEdgeAt(i).getY() < xMinGroundwaterOrdinate
                        && !Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getY(), xMinGroundwaterOrdinate, 1E-6)
                        && slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY() > xMinGroundwaterOrdinate
                        && !Tools.areApproximatelyEqual(slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY(), xMinGroundwaterOrdinate, 1E-6)) {
                    Point2D intersectionPoint = SegmentUtils.getIntersectionPoint(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getInputtingVertexForEdgeAt(i).getY(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY(), ProjectUtils.getProject().getXMin(), xMinGroundwaterOrdinate, ProjectUtils.getProject().getXMax(), xMinGroundwaterOrdinate);
                    if (intersectionPoint != null) {
                        addNodeAdequately(inputNodes, new MainNode(intersectionPoint.getX(), intersectionPoint.getY()), inputEdges);
                        found = true;
                    }
                    break;
                }
            }
            if (!found) xMinIntersectionNotFound = true;
        } else {
            // Level not above the ground at xMin: the node is placed on the side itself at that
            // level, splitting the side edge it lies on.
            addNodeAdequately(inputNodes, new MainNode(ProjectUtils.getProject().getXMin(), xMinGroundwaterOrdinate), inputEdges);
        }

        boolean xMaxIntersectionNotFound = false;
        // x max
        if (xMaxGroundwaterAboveSlope) {
            boolean found = false;
            for (int i = segments.size() - 1; i >= 0; i--) {
                if (slopeEnvelope.getInputtingVertexForEdgeAt(i).getY() == xMaxGroundwaterOrdinate
                        || Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getY(), xMaxGroundwaterOrdinate, 1E-6)) {
                    addNodeAdequately(inputNodes, new MainNode(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getInputtingVertexForEdgeAt(i).getY()), inputEdges);
                    found = true;
                    break;
                }
                if (slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY() < xMaxGroundwaterOrdinate
                        && !Tools.areApproximatelyEqual(slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY(), xMaxGroundwaterOrdinate, 1E-6)
                        && slopeEnvelope.getInputtingVertexForEdgeAt(i).getY() > xMaxGroundwaterOrdinate
                        && !Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getY(), xMaxGroundwaterOrdinate, 1E-6)) {
                    Point2D intersectionPoint = SegmentUtils.getIntersectionPoint(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getInputtingVertexForEdgeAt(i).getY(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getY(), ProjectUtils.getProject().getXMin(), xMaxGroundwaterOrdinate, ProjectUtils.getProject().getXMax(), xMaxGroundwaterOrdinate);
                    if (intersectionPoint != null) {
                        addNodeAdequately(inputNodes, new MainNode(intersectionPoint.getX(), intersectionPoint.getY()), inputEdges);
                        found = true;
                    }
                    break;
                }
            }
            if (!found) xMaxIntersectionNotFound = true;
        } else {
            addNodeAdequately(inputNodes, new MainNode(ProjectUtils.getProject().getXMax(), xMaxGroundwaterOrdinate), inputEdges);
        }

        // When both searches fail, the two levels must be equal; otherwise the whole run fails
        // with this exception.
        if (xMinIntersectionNotFound && xMaxIntersectionNotFound && xMinGroundwaterOrdinate != xMaxGroundwaterOrdinate) {
            throw new IllegalArgumentException("xMin groundwater ordinate should be equal to xMax groundwater ordinate if the whole slope is underwater");
        }
    }

    /**
     * Appends the node and splits the first input edge it lies on within 1E-6 into two edges
     * meeting at it, so the point becomes a constrained vertex; iteration stops right after the
     * list is changed. A node on no edge is added as a free point, and it is not matched against
     * existing nodes.
     */
    private void addNodeAdequately(List2<Node> inputNodes, Node newNode, List2<Edge> inputEdges) throws Exception {
        inputNodes.add(newNode);
        Point2D point = new Point2D.Double(newNode.getX(), newNode.getY());
        for (Edge edge : inputEdges) {
            if (SegmentUtils.isPointOnSegment(point, new Line2D.Double(edge.getNode1().getX(), edge.getNode1().getY(), edge.getNode2().getX(), edge.getNode2().getY()), 1E-6)) {
                inputEdges.remove(edge);
                inputEdges.add(new DefaultEdge(edge.getNode1(), newNode));
                inputEdges.add(new DefaultEdge(newNode, edge.getNode2()));
                break;
            }
        }
    }

    /**
     * Adds each waterproof screen as a constrained edge between its two end points, reusing nodes
     * at exactly the same coordinates and skipping an edge that already exists in either
     * direction. Unlike addNodeAdequately, it does not split edges that a screen end lies on.
     */
    private void compileWaterproofScreens(Sequence<WaterproofScreen> waterproofScreens, List2<Node> inputNodes, List2<Edge> inputEdges) throws Exception {
        for (WaterproofScreen waterproofScreen : waterproofScreens) {
            if (stopped.get()) return;

            Node node1 = null;
            double x = waterproofScreen.getPoint1X();
            double y = waterproofScreen.getPoint1Y();
            for (Node inputNode : inputNodes) {
                if (inputNode.getX() == x && inputNode.getY() == y) {
                    node1 = inputNode;
                    break;
                }
            }
            if (node1 == null) {
                node1 = new MainNode(x, y);
                inputNodes.add(node1);
            }

            Node node2 = null;
            x = waterproofScreen.getPoint2X();
            y = waterproofScreen.getPoint2Y();
            for (Node inputNode : inputNodes) {
                if (inputNode.getX() == x && inputNode.getY() == y) {
                    node2 = inputNode;
                    break;
                }
            }
            if (node2 == null) {
                node2 = new MainNode(x, y);
                inputNodes.add(node2);
            }

            boolean found = false;

            for (Edge inputEdge : inputEdges) {
                if ((inputEdge.getNode1().equals(node1) && inputEdge.getNode2().equals(node2)
                        || (inputEdge.getNode1().equals(node2) && inputEdge.getNode2().equals(node1)))) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                inputEdges.add(new DefaultEdge(node1, node2));
            }
        }
    }

    /**
     * Writes the nodes with 1-based ids, then the edge count followed by 0 and one line per edge
     * giving its 1-based end node ids, then the hole section.
     */
    private void writeMeshInputFile(Sequence<Node> inputNodes, Sequence<Edge> inputEdges, SecureArea totalArea, File inputFile) throws Exception {
        whiteboard.addContent(new Text("Constitution du fichier d'entrée pour le mailleur...", Styles.NORMAL_STYLE));

        // A leftover file with the same name is removed before writing.
        if (inputFile.exists()) {
            inputFile.delete();
        }

        if (stopped.get()) return;

        // Kept in the field so run's finally block can close it when a cancellation return leaves
        // before the close at the end.
        bufferedWriter = new BufferedWriter(new FileWriter(inputFile));

        // Première ligne : nombres de noeuds, dimension, nombre d'attributs sur les noeuds, présence (1) ou absence (0) d'informations sur les noeuds
        bufferedWriter.write(inputNodes.size() + " " + 2 + " " + 0 + " " + 0);
        bufferedWriter.newLine();

        // id x y
        for (int i = 0; i < inputNodes.size(); i++) {
            bufferedWriter.write((i + 1) + " " + inputNodes.get(i).getX() + " " + inputNodes.get(i).getY());
            bufferedWriter.newLine();
        }

        bufferedWriter.write(inputEdges.size() + " " + 0);
        bufferedWriter.newLine();

        for (int i = 0; i < inputEdges.size(); i++) {
            if (stopped.get()) return;

            // End nodes are converted to 1-based positions by searching inputNodes with equals; an
            // edge between the 1st and 3rd nodes is written as its id followed by 1 and 3.
            int index1 = -1;
            for (int j = 0; j < inputNodes.size(); j++) {
                if (inputEdges.get(i).getNode1().equals(inputNodes.get(j))) {
                    index1 = j;
                    break;
                }
            }
            int index2 = -1;
            for (int j = 0; j < inputNodes.size(); j++) {
                if (inputEdges.get(i).getNode2().equals(inputNodes.get(j))) {
                    index2 = j;
                    break;
                }
            }
            bufferedWriter.write((i + 1) + " " + (index1 + 1) + " " + (index2 + 1));
            bufferedWriter.newLine();
        }

        // Every ring after the first of the merged area is treated as a hole and gets an interior
        // point as its marker; the first ring never does. When no rings can be obtained, a hole
        // count of 0 is written.
        Sequence<LinearRing> linearRings = PolygonUtils.getLinearRingsFrom(totalArea, false);

        if (linearRings == null) {
            bufferedWriter.write("0");
            bufferedWriter.newLine();
        } else {
            List2<Coordinate> holeCoordinates = new SmartList();

            for (int i = 1; i < linearRings.size(); i++) {
                if (stopped.get()) return;

                // A ring whose interior point cannot be computed is skipped, so the count written
                // below only covers markers actually found.
                try {
                    holeCoordinates.add(new org.locationtech.jts.geom.Polygon(linearRings.get(i), new LinearRing[]{}, ProjectUtils.GEOMETRY_FACTORY).getInteriorPoint().getCoordinate());
                } catch (TopologyException e) {
                    // do nothing
                }
            }

            bufferedWriter.write("" + holeCoordinates.size());
            bufferedWriter.newLine();

            if (!holeCoordinates.isEmpty()) {
                for (int i = 0; i < holeCoordinates.size(); i++) {
                    bufferedWriter.write((i + 1) + " " + holeCoordinates.get(i).x + " " + holeCoordinates.get(i).y);
                    bufferedWriter.newLine();
                }
            }
        }

        // Closing here and nulling the field keeps the finally block from closing it a second
        // time.
        bufferedWriter.close();
        bufferedWriter = null;
    }

    /**
     * Returns false only when the merged area has zero surface, and true otherwise, including when
     * cancellation is seen before launch; run checks stopped right after.
     */
    private boolean processMesh(File inputFile, SecureArea totalArea) throws Exception {
        double totalSurface = PolygonUtils.getSurface(totalArea);

        if (totalSurface == 0) {
            whiteboard.addContent(new Text(Resource.getLabel("rien_a_mailler"), Styles.ERROR_STYLE));
            return false;
        }

        // Maximal triangle area comes from the stage's mesh fineness for the total surface, capped
        // at 9999: a fineness asking for 12000 m² gets 9999.
        double nominalTriangleArea = Math.min(stage.getMeshFineness().getNominalTriangleArea(totalSurface), 9999.0);

        whiteboard.addContent(new Text("Choix d'une surface maximale pour un triangle de " + GUIFactory.DECIMAL_FORMATTER_00.format(nominalTriangleArea) + " m²", Styles.NORMAL_STYLE));
        whiteboard.addContent(new Text("Lancement du mailleur...", Styles.NORMAL_STYLE));

        if (stopped.get()) return true;

        // The switch string joins p, P, q followed by the minimal triangle angle, and a followed
        // by the maximal area; the input file path is the last argument and the executable is
        // started by bare name.
        process = new ProcessBuilder("mesher.exe", "-pPq" + stage.getMeshFineness().getMinimalTriangleAngle() + "a" + nominalTriangleArea, inputFile.getAbsolutePath()).start();

        // The mesher's standard output is copied to the whiteboard on a separate thread; its error
        // stream is not read.
        new ProcessOutputBridge(process.getInputStream()).start();

        // The mesher gets 5 seconds; past that it is killed and the run fails with the mesher
        // error label. An InterruptedException from waitFor is caught silently in run.
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new RuntimeException(Resource.getLabel("erreur_mailleur"));
        }
        process = null;

        return true;
    }

    /**
     * Reads the mesher output: the .1.node header's first token is the node count and each
     * following line gives id, x and y. Nodes are appended in file order, so id n sits at index
     * n-1, and each .1.ele line's three node ids are resolved through that index. A missing node
     * file only logs a warning, leaving both lists empty.
     */
    private void readMesh(List2<Node> outputNodes, List2<Triangle> outputTriangles) throws Exception {
        whiteboard.addContent(new Text("Lecture du maillage...", Styles.NORMAL_STYLE));

        File nodeFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".1.node");

        if (nodeFile.exists()) {
            bufferedReader = new BufferedReader(new FileReader(nodeFile));

            String line = bufferedReader.readLine().trim();
            // The count is the text before the first space of the trimmed header, so the header
            // must hold at least two fields.
            int nodeCount = Integer.parseInt(line.substring(0, line.indexOf(" ")));

            for (int i = 0; i < nodeCount; i++) {
                if (stopped.get()) return;

                line = bufferedReader.readLine().trim();

                String[] infos = line.split("\\s+");
                // ID x y
                Node mainNode = new MainNode(Double.parseDouble(infos[1]), Double.parseDouble(infos[2]));
                outputNodes.add(mainNode);
            }
            bufferedReader.close();
            bufferedReader = null;

            File eleFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".1.ele");
            // Opened whenever the node file existed; a missing element file makes FileReader
            // throw, which fails the run.
            bufferedReader = new BufferedReader(new FileReader(eleFile));

            line = bufferedReader.readLine().trim();
            int eleCount = Integer.parseInt(line.substring(0, line.indexOf(" ")));

            for (int i = 0; i < eleCount; i++) {
                if (stopped.get()) return;

                line = bufferedReader.readLine().trim();

                String[] infos = line.split("\\s+");
                // ID  ID1 ID2 ID3
                PrimaryTriangle newTriangle = new PrimaryTriangle(outputNodes.get(Integer.parseInt(infos[1]) - 1), outputNodes.get(Integer.parseInt(infos[2]) - 1), outputNodes.get(Integer.parseInt(infos[3]) - 1));
                outputTriangles.add(newTriangle);
            }
            bufferedReader.close();
            bufferedReader = null;
        } else {
            whiteboard.addContent(new Text("Le maillage n'a pas pu être généré", Styles.WARNING_STYLE));
        }
    }

    /**
     * Prepares the mesh for the flow calculation in three passes: it drops coordinate duplicates
     * that no triangle uses, turns each three-node triangle into a six-node one, and, when the
     * stage has waterproof screens, duplicates nodes lying inside a screen and moves triangles on
     * one side onto the duplicates.
     */
    private void adaptMesh(List2<Node> outputNodes, List2<Triangle> outputTriangles) throws Exception {
        whiteboard.addContent(new Text("Adaptation du maillage pour le calcul d'écoulement...", Styles.NORMAL_STYLE));

        boolean identicalExists;
        // The full scan restarts after every removal because indices shift, and repeats until a
        // pass removes nothing. Of two nodes at the same coordinates, only one referenced by no
        // triangle is removed; if both or neither are used, both stay. Triangle nodes are compared
        // by reference.
        do {
            identicalExists = false;
            l1:
            for (int i = 0; i < outputNodes.size(); i++) {
                for (int j = i + 1; j < outputNodes.size(); j++) {
                    if (outputNodes.get(i).getX() == outputNodes.get(j).getX() && outputNodes.get(i).getY() == outputNodes.get(j).getY()) {
                        int count1 = 0;
                        for (Triangle triangle : outputTriangles) {
                            if (triangle.getNode1() == outputNodes.get(i) || triangle.getNode2() == outputNodes.get(i) || triangle.getNode3() == outputNodes.get(i)) {
                                count1++;
                            }
                        }
                        int count2 = 0;
                        for (Triangle triangle : outputTriangles) {
                            if (triangle.getNode1() == outputNodes.get(j) || triangle.getNode2() == outputNodes.get(j) || triangle.getNode3() == outputNodes.get(j)) {
                                count2++;
                            }
                        }
                        if (count1 != 0 && count2 == 0) {
                            outputNodes.remove(j);
                            identicalExists = true;
                            break l1;
                        } else if (count1 == 0 && count2 != 0) {
                            outputNodes.remove(i);
                            identicalExists = true;
                            break l1;
                        }
                    }
                }
            }
        } while (identicalExists);

        // Triangles are rebuilt from a copy: corner nodes are kept, and each mid-side node from
        // getNode4 to getNode6 is replaced by an equal node already in outputNodes, or else
        // wrapped in a new IntermediateNode appended to the list, so neighbours with equal
        // mid-side nodes share one node.
        List2<Triangle> copy = new SmartList(outputTriangles);
        outputTriangles.clear();
        for (Triangle triangle : copy) {
            if (stopped.get()) return;

            Node node4 = null;
            int index4 = outputNodes.indexOf(triangle.getNode4());
            if (index4 == -1) {
                node4 = new IntermediateNode(triangle.getNode4());
                outputNodes.add(node4);
            } else {
                node4 = outputNodes.get(index4);
            }
            Node node5 = null;
            int index5 = outputNodes.indexOf(triangle.getNode5());
            if (index5 == -1) {
                node5 = new IntermediateNode(triangle.getNode5());
                outputNodes.add(node5);
            } else {
                node5 = outputNodes.get(index5);
            }
            Node node6 = null;
            int index6 = outputNodes.indexOf(triangle.getNode6());
            if (index6 == -1) {
                node6 = new IntermediateNode(triangle.getNode6());
                outputNodes.add(node6);
            } else {
                node6 = outputNodes.get(index6);
            }

            SecondaryTriangle newTriangle = new SecondaryTriangle(triangle.getNode1(), triangle.getNode2(), triangle.getNode3(), node4, node5, node6);
            outputTriangles.add(newTriangle);
        }

        // Screens are handled through their equivalent lines; array index i matches screen i, and
        // that index is what the node map records.
        Sequence<WaterproofScreen> waterproofScreens = stage.getWaterproofScreens();
        if (!waterproofScreens.isEmpty()) {
            Line2D[] equivalentLines = new Line2D[waterproofScreens.size()];
            for (int i = 0; i < equivalentLines.length; i++) {
                equivalentLines[i] = waterproofScreens.get(i).getEquivalentLine();
            }

            Map<Node, Node> duplicatedNodeMap = new HashMap<Node, Node>();
            Map<Node, Integer> waterproofScreenIndexMap = new HashMap<Node, Integer>();
            // Iterates over a snapshot, so duplicates appended here are not examined themselves. A
            // node qualifies when it lies within 1E-6 of a screen line but not exactly at either
            // end point, and only the first matching screen is recorded; screen end points stay
            // shared by both sides.
            for (Node outputNode : outputNodes.toArray(new Node[outputNodes.size()])) {
                int index = -1;
                for (int i = 0; i < equivalentLines.length; i++) {
                    Line2D equivalentLine = equivalentLines[i];
                    if (equivalentLine.ptSegDist(outputNode.getX(), outputNode.getY()) < 1E-6
                            && ((outputNode.getX() != equivalentLine.getX1() || outputNode.getY() != equivalentLine.getY1())
                                && (outputNode.getX() != equivalentLine.getX2() || outputNode.getY() != equivalentLine.getY2()))) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    Node duplicatedNode = new DuplicatedNode(outputNode);
                    duplicatedNodeMap.put(outputNode, duplicatedNode);
                    waterproofScreenIndexMap.put(outputNode, index);
                    outputNodes.add(duplicatedNode);
                }
            }

            // For each triangle and screen, the triangle's nodes duplicated for that screen are
            // collected; when the centroid lies on the side where relativeCCW returns 1, the
            // triangle is replaced by one that uses the duplicates for those nodes. Triangles on
            // the -1 side, or with the centroid on the line (0), keep the originals, so the two
            // sides share no inner screen node.
            for (int i = 0; i < outputTriangles.size(); i++) {
                Triangle outputTriangle = outputTriangles.get(i);
                for (int j = 0; j < equivalentLines.length; j++) {
                    List2<Node> potentialNodes = new SmartList();
                    for (Node node : duplicatedNodeMap.keySet()) {
                        if (waterproofScreenIndexMap.get(node) == j && (outputTriangle.getNode1() == node
                                || outputTriangle.getNode2() == node || outputTriangle.getNode3() == node
                                || outputTriangle.getNode4() == node || outputTriangle.getNode5() == node
                                || outputTriangle.getNode6() == node)) {
                            potentialNodes.add(node);
                        }
                    }
                    if (!potentialNodes.isEmpty()) {
                        Point2D centroid = outputTriangle.getCentroid();
                        Line2D equivalentLine = equivalentLines[j];
                        if (Line2D.relativeCCW(equivalentLine.getX1(), equivalentLine.getY1(), equivalentLine.getX2(), equivalentLine.getY2(), centroid.getX(), centroid.getY()) == 1) {
                            // The replacement is appended at the end and i steps back so the
                            // triangle shifted into slot i is not skipped; the appended one is met
                            // again later, but its duplicates are not keys of the map, so that
                            // screen changes it no further.
                            outputTriangles.remove(outputTriangle);
                            i--;

                            Node node1 = potentialNodes.contains2(outputTriangle.getNode1()) ? duplicatedNodeMap.get(outputTriangle.getNode1()) : outputTriangle.getNode1();
                            Node node2 = potentialNodes.contains2(outputTriangle.getNode2()) ? duplicatedNodeMap.get(outputTriangle.getNode2()) : outputTriangle.getNode2();
                            Node node3 = potentialNodes.contains2(outputTriangle.getNode3()) ? duplicatedNodeMap.get(outputTriangle.getNode3()) : outputTriangle.getNode3();
                            Node node4 = potentialNodes.contains2(outputTriangle.getNode4()) ? duplicatedNodeMap.get(outputTriangle.getNode4()) : outputTriangle.getNode4();
                            Node node5 = potentialNodes.contains2(outputTriangle.getNode5()) ? duplicatedNodeMap.get(outputTriangle.getNode5()) : outputTriangle.getNode5();
                            Node node6 = potentialNodes.contains2(outputTriangle.getNode6()) ? duplicatedNodeMap.get(outputTriangle.getNode6()) : outputTriangle.getNode6();

                            outputTriangles.add(new SecondaryTriangle(node1, node2, node3, node4, node5, node6));
                        }
                    }
                }
            }
        }
    }

    /**
     * Placement du potentiel hydraulique sur les noeuds, placement des limites de ligne d'eau libre et des limites d'écoulements en infini
     */
    private void prepareAdvancedFlowData(Sequence<Node> outputNodes, LimitConditions limitConditions, Sequence<Triangle> outputTriangles) throws Exception {
        // The first edge's start vertex gives the ground height used at xMin, and the last edge's
        // end vertex the height used at xMax.
        Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope(stage);

        // xMin
        double yAtXMin = slopeEnvelope.getInputtingVertexForEdgeAt(0).getY();

        // Collects nodes at xMin lying at or below that height within 1E-6 and sorts them upward;
        // each at or below the groundwater level gets an imposed potential equal to the level.
        // With level 5 and side nodes at y 0, 2, 5 and 8, the first three receive 5 and the node
        // at 8 gets none.
        List2<Node> xMinNodes = new SmartList();
        for (Node outputNode : outputNodes) {
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMin(), outputNode.getX(), 1E-6) && (outputNode.getY() <= yAtXMin || Tools.areApproximatelyEqual(outputNode.getY(), yAtXMin, 1E-6))) {
                xMinNodes.add(outputNode);
            }
        }

        if (stopped.get()) return;

        Collections.sort(xMinNodes, NODE_COMPARATOR);

        if (stopped.get()) return;

        double xMinGroundwaterOrdinate = stage.getGroundwaterPoints().getFirst().getY();
        // Same above-the-slope test as in addGroundwaterPoints, but against the highest mesh node
        // on the side.
        boolean xMinGroundwaterAboveSlope = xMinGroundwaterOrdinate > xMinNodes.getLast().getY()
                && !Tools.areApproximatelyEqual(xMinNodes.getLast().getY(), xMinGroundwaterOrdinate, 1E-6);

        for (int i = 0; i < xMinNodes.size(); i++) {
            if (stopped.get()) return;

            Node currentNode = xMinNodes.get(i);
            if (currentNode.getY() <= xMinGroundwaterOrdinate
                    || Tools.areApproximatelyEqual(currentNode.getY(), xMinGroundwaterOrdinate, 1E-6)) {
                limitConditions.putHydraulicPotential(currentNode, xMinGroundwaterOrdinate, HydraulicPotentialType.X_MIN_POTENTIAL);
            }
        }

        // xMax
        double yAtXMax = slopeEnvelope.getOutputtingVertexForEdgeAt(slopeEnvelope.getEnvelopeEdges().size() - 1).getY();

        // Mirror of the xMin side, using the last groundwater point's level and nodes at xMax.
        List2<Node> xMaxNodes = new SmartList();
        for (Node outputNode : outputNodes) {
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMax(), outputNode.getX(), 1E-6) && (outputNode.getY() <= yAtXMax || Tools.areApproximatelyEqual(outputNode.getY(), yAtXMax, 1E-6))) {
                xMaxNodes.add(outputNode);
            }
        }

        if (stopped.get()) return;

        Collections.sort(xMaxNodes, NODE_COMPARATOR);

        if (stopped.get()) return;

        double xMaxGroundwaterOrdinate = stage.getGroundwaterPoints().getLast().getY();
        boolean xMaxGroundwaterAboveSlope = xMaxGroundwaterOrdinate > xMaxNodes.getLast().getY()
                && !Tools.areApproximatelyEqual(xMaxNodes.getLast().getY(), xMaxGroundwaterOrdinate, 1E-6);

        for (int i = 0; i < xMaxNodes.size(); i++) {
            if (stopped.get()) return;

            Node currentNode = xMaxNodes.get(i);
            if (currentNode.getY() <= xMaxGroundwaterOrdinate
                    || Tools.areApproximatelyEqual(currentNode.getY(), xMaxGroundwaterOrdinate, 1E-6)) {
                limitConditions.putHydraulicPotential(currentNode, xMaxGroundwaterOrdinate, HydraulicPotentialType.X_MAX_POTENTIAL);
            }
        }

        if (stopped.get()) return;

        // Free-flow edges
        Sequence<Segment> envelopeSegments = slopeEnvelope.getEnvelopeEdges();

        // Each node within 1E-6 of an envelope segment is mapped to its position along the
        // envelope; the mixed map keeps all such nodes, while the main map leaves out
        // IntermediateNode instances.
        Map<Node, Double> envelopeMixedNodeMap = new HashMap<Node, Double>();
        Map<Node, Double> envelopeMainNodeMap = new HashMap<Node, Double>();

        for (Node node : outputNodes) {
            if (stopped.get()) return;

            Point2D point = new Point2D.Double(node.getX(), node.getY());
            for (Segment segment : envelopeSegments) {
                if (SegmentUtils.isPointOnSegment(point, segment.getEquivalentLine(), 1E-6)) {
                    double absoluteLocation = slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(point);
                    envelopeMixedNodeMap.put(node, absoluteLocation);
                    if (!(node instanceof IntermediateNode)) {
                        envelopeMainNodeMap.put(node, absoluteLocation);
                    }
                    break;
                }
            }
        }

        // Both lists are sorted by comparators built on their position maps.
        List2<Node> envelopeMixedNodes = new SmartList(envelopeMixedNodeMap.keySet());
        Collections.sort(envelopeMixedNodes, new EnvelopeNodeComparator(envelopeMixedNodeMap));
        List2<Node> envelopeMainNodes = new SmartList(envelopeMainNodeMap.keySet());
        Collections.sort(envelopeMainNodes, new EnvelopeNodeComparator(envelopeMainNodeMap));

        if (stopped.get()) return;

        // Potentials on submerged slope nodes are assigned walking inward from each end, skipping
        // the first and last entries and stopping at the first node above the level. The side with
        // the lower level goes first and the other skips nodes already given a potential, so the
        // lower level wins: levels 3 at xMin and 6 at xMax give 3 on a node both walks reach.
        if (xMinGroundwaterOrdinate <= xMaxGroundwaterOrdinate) {
            if (xMinGroundwaterAboveSlope) {
                for (int i = 1; i < envelopeMixedNodes.size() - 1 && (envelopeMixedNodes.get(i).getY() <= xMinGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMixedNodes.get(i).getY(), xMinGroundwaterOrdinate, 1E-6)); i++) {
                    limitConditions.putHydraulicPotential(envelopeMixedNodes.get(i), xMinGroundwaterOrdinate, HydraulicPotentialType.X_MIN_POTENTIAL);
                }
            }
            if (xMaxGroundwaterAboveSlope) {
                for (int i = envelopeMixedNodes.size() - 2; i >= 1 && (envelopeMixedNodes.get(i).getY() <= xMaxGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMixedNodes.get(i).getY(), xMaxGroundwaterOrdinate, 1E-6)); i--) {
                    if (!limitConditions.containsHydraulicPotentialedNode(envelopeMixedNodes.get(i))) {
                        limitConditions.putHydraulicPotential(envelopeMixedNodes.get(i), xMaxGroundwaterOrdinate, HydraulicPotentialType.X_MAX_POTENTIAL);
                    }
                }
            }
        } else {
            if (xMaxGroundwaterAboveSlope) {
                for (int i = envelopeMixedNodes.size() - 2; i >= 1 && (envelopeMixedNodes.get(i).getY() <= xMaxGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMixedNodes.get(i).getY(), xMaxGroundwaterOrdinate, 1E-6)); i--) {
                    limitConditions.putHydraulicPotential(envelopeMixedNodes.get(i), xMaxGroundwaterOrdinate, HydraulicPotentialType.X_MAX_POTENTIAL);
                }
            }
            if (xMinGroundwaterAboveSlope) {
                for (int i = 1; i < envelopeMixedNodes.size() - 1 && (envelopeMixedNodes.get(i).getY() <= xMinGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMixedNodes.get(i).getY(), xMinGroundwaterOrdinate, 1E-6)); i++) {
                    if (!limitConditions.containsHydraulicPotentialedNode(envelopeMixedNodes.get(i))) {
                        limitConditions.putHydraulicPotential(envelopeMixedNodes.get(i), xMinGroundwaterOrdinate, HydraulicPotentialType.X_MIN_POTENTIAL);
                    }
                }
            }
        }

        // Free-flow edges lie between the submerged stretches: firstFreeFlowIndex moves to one
        // past the last submerged main node counted from the start, lastFreeFlowIndex to the first
        // submerged one counted from the end. With main nodes 0 to 6, xMin submerging 1 and 2 and
        // xMax submerging 5, the range is 3 to 5, giving edges 2-3, 3-4 and 4-5.
        int firstFreeFlowIndex = 1;
        int lastFreeFlowIndex = envelopeMainNodes.size() - 1;

        if (xMinGroundwaterAboveSlope) {
            for (int i = 1; i < envelopeMainNodes.size() - 1 && (envelopeMainNodes.get(i).getY() <= xMinGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMainNodes.get(i).getY(), xMinGroundwaterOrdinate, 1E-6)); i++) {
                firstFreeFlowIndex = i + 1;
            }
        }
        if (xMaxGroundwaterAboveSlope) {
            for (int i = envelopeMainNodes.size() - 2; i >= 1 && (envelopeMainNodes.get(i).getY() <= xMaxGroundwaterOrdinate || Tools.areApproximatelyEqual(envelopeMainNodes.get(i).getY(), xMaxGroundwaterOrdinate, 1E-6)); i--) {
                lastFreeFlowIndex = i;
            }
        }

        for (int i = firstFreeFlowIndex; i <= lastFreeFlowIndex; i++) {
            Node previousNode = envelopeMainNodes.get(i - 1);
            Node currentNode = envelopeMainNodes.get(i);

            // The first triangle whose getEdgeCode recognises the node pair supplies the edge; a
            // pair that matches no triangle gets no free-flow edge.
            Triangle foundTriangle = null;
            int edgeCode = -1;
            for (Triangle triangle : outputTriangles) {
                if (stopped.get()) return;

                edgeCode = triangle.getEdgeCode(previousNode, currentNode);
                if (edgeCode != -1) {
                    foundTriangle = triangle;
                    break;
                }
            }

            if (foundTriangle != null) {
                limitConditions.putFreeFlowEdge(foundTriangle, edgeCode);
            }

            if (stopped.get()) return;
        }

        // Called once, after every potential has been placed.
        limitConditions.sortHydraulicPotentialedNodes(outputNodes);
    }

    /**
     * Nothing to refresh; progress is set only once, to 100, at the end of run.
     */
    @Override
    public void updateMessages() {
        // do nothing
    }

    /**
     * Set once run reaches the flow-data step, before the stage receives it; null before that.
     */
    public LimitConditions getLimitConditions() {
        return limitConditions;
    }

    /**
     * The adapted node list, including mid-side and duplicated nodes; null until the mesh is read.
     */
    public Sequence<Node> getOutputNodes() {
        return outputNodes;
    }

    public Sequence<Triangle> getOutputTriangles() {
        return outputTriangles;
    }

    /**
     * Per-layer merged areas; null until run starts compiling.
     */
    public Map<SoilLayer, SecureArea> getCompiledPolygons() {
        return compiledPolygons;
    }

    /**
     * True from the construction of a task until a run clears it in its finally block.
     */
    public static boolean isAlreadyCompiling() {
        return alreadyCompiling;
    }

    /**
     * Inner thread that copies the mesher's standard output line by line to the outer task's
     * whiteboard, and reads the outer task's stopped and finished flags.
     */
    public class ProcessOutputBridge extends LoggedThread {
        private final BufferedReader reader;

        public ProcessOutputBridge(InputStream inputStream) {
            super((Window)null);
            this.reader = new BufferedReader(new InputStreamReader(inputStream));
        }

        @Override
        public void run2() {
            // Loops until the task is stopped or marked finished; a null line, which readLine
            // returns at end of stream, is skipped rather than ending the loop, while an
            // IOException ends the thread.
            do {
                String line = null;
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    return;
                }
                if (line != null)
                    whiteboard.addContent(new Text(line, Styles.CONSOLE_STYLE));

            } while (!stopped.get() && !finished);
        }
    }

}
