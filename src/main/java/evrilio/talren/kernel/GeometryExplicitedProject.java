/*
 * Wraps a ReadOnlyProject so that the dummy points and segments it holds on polygon outlines, in
 * polygon holes and in its free segment list are counted and indexed like ordinary points and
 * segments. The constructor walks the wrapped project once and fills two lists that hold no
 * duplicates. No later call changes those lists, so later edits to the wrapped project are not
 * reflected in them. The count, index and full-sequence queries for points and segments place
 * these extras after the wrapped project's own entries. Indices below the wrapped count go to the
 * wrapped project, and higher indices go into the extra lists. Every other method forwards to the
 * wrapped project unchanged, including the as-original-list variants and the polygon queries.
 */
package evrilio.talren.kernel;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Date;
import java.util.Optional;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.DummyPoint;
import evrilio.talren.business.DummySegment;
import evrilio.talren.business.EnvelopeCacheKey;
import evrilio.talren.business.IntervalDivisionAlgorithm;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Point;
import evrilio.talren.business.QsCalculationMethod;
import evrilio.talren.business.ReadOnlyBackground;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class GeometryExplicitedProject implements ReadOnlyProject {

    /**
     * The wrapped project. Each forwarding method reads it at call time, so those answers follow
     * its current state, while the two extra lists keep what was found at construction.
     */
    private final ReadOnlyProject project;

    /**
     * Dummy points collected at construction, in the order first met. No two entries match under
     * ProjectEncoder.arePointsEqual. They are indexed after the wrapped project's points.
     */
    private final List2<Point> additionalPoints;

    /**
     * Dummy segments collected at construction, in the order first met. No two entries match under
     * ProjectEncoder.areSegmentsEqual. They are indexed after the wrapped project's segments.
     */
    private final List2<Segment> additionalSegments;

    /**
     * The two lists must exist before populateAdditionalGeometryObjects runs, because it adds to
     * them. A null project fails with a NullPointerException at the first getPolygons call.
     */
    public GeometryExplicitedProject(ReadOnlyProject project) {
        super();
        this.project = project;
        additionalPoints = new SmartList<>();
        additionalSegments = new SmartList<>();
        populateAdditionalGeometryObjects();
    }

    // Collects the dummy segments and points of polygons (including holes) and free segments,
    // so that they are exposed as regular geometry.
    private void populateAdditionalGeometryObjects() {
        // For each polygon, the outline segments are scanned before its holes. All polygons come
        // before the free segments, and this order fixes the index order of the extras.
        for (ReadOnlyPolygon polygon : project.getPolygons()) {
            for (Segment segment : polygon.getSegments()) {
                if (segment instanceof DummySegment) {
                    processDummySegment((DummySegment) segment);
                }
            }
            // Each hole is its own sequence of segments, hence the second nested loop. A polygon
            // with no holes simply skips it.
            for (Sequence<Segment> holeSegments : polygon.getInnerSegments()) {
                for (Segment holeSegment : holeSegments) {
                    if (holeSegment instanceof DummySegment) {
                        processDummySegment((DummySegment) holeSegment);
                    }
                }
            }
        }

        // Free segments come last. A dummy segment already taken from a polygon is not added
        // again, because processDummySegment drops any segment that matches one already collected.
        for (Segment segment : project.getSegments()) {
            if (segment instanceof DummySegment) {
                processDummySegment((DummySegment) segment);
            }
        }
    }

    /**
     * The endpoints are handled before the duplicate check on the segment. A segment that turns
     * out to be a duplicate still has its dummy endpoints offered to the point list. Only
     * endpoints that are DummyPoint instances are collected; other endpoints are left to the
     * wrapped project.
     */
    private void processDummySegment(DummySegment dummySegment) {
        Point point1 = dummySegment.getPoint1();
        if (point1 instanceof DummyPoint) {
            processDummyPoint((DummyPoint) point1);
        }

        Point point2 = dummySegment.getPoint2();
        if (point2 instanceof DummyPoint) {
            processDummyPoint((DummyPoint) point2);
        }

        // The search is linear over the segments gathered so far, so building the list costs
        // quadratic time in the number of dummy segments. Matching uses
        // ProjectEncoder.areSegmentsEqual, and when two segments match, the one met first is kept.
        Optional<Segment> aSegment = additionalSegments.stream()
          .filter(segment -> ProjectEncoder.areSegmentsEqual(segment, dummySegment))
          .findAny();

        if (!aSegment.isPresent()) {
            additionalSegments.add(dummySegment);
        }
    }

    /**
     * The search is linear over the points gathered so far, matched by
     * ProjectEncoder.arePointsEqual. A point reached again through a second segment, such as a
     * shared corner, is stored once.
     */
    private void processDummyPoint(DummyPoint dummyPoint) {
        Optional<Point> aPoint = additionalPoints.stream()
          .filter(point -> ProjectEncoder.arePointsEqual(point, dummyPoint))
          .findAny();

        if (!aPoint.isPresent()) {
            additionalPoints.add(dummyPoint);
        }
    }

    /**
     * This is the start of the plain forwarding methods. Unless a point or segment accessor says
     * otherwise, each one returns the wrapped project's answer as is.
     */
    @Override
    public boolean isNull() {
        return project.isNull();
    }

    @Override
    public boolean isWallFlattened() {
        return project.isWallFlattened();
    }

    @Override
    public String getSerial() {
        return project.getSerial();
    }

    @Override
    public File getFile() {
        return project.getFile();
    }

    @Override
    public StabilityCalculationType getStabilityCalculationType() {
        return project.getStabilityCalculationType();
    }

    /**
     * Example: a wrapped project with 10 segments and 3 collected dummy segments reports 13, and
     * getSegment accepts indices 0 to 12.
     */
    @Override
    public int getSegmentCount() {
        return project.getSegmentCount() + additionalSegments.size();
    }

    @Override
    public int getPolygonCount() {
        return project.getPolygonCount();
    }

    @Override
    public int getSafetyFactorSetCount() {
        return project.getSafetyFactorSetCount();
    }

    @Override
    public ReadOnlyWall getWall(int index) {
        return project.getWall(index);
    }

    @Override
    public Sequence<? extends ReadOnlyWall> getWalls() {
        return project.getWalls();
    }

    @Override
    public int getWallCount() {
        return project.getWallCount();
    }

    @Override
    public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass) {
        return project.getLoads(loadClass);
    }

    @Override
    public int getLoadCount(Class<? extends ReadOnlyLoad> loadClass) {
        return project.getLoadCount(loadClass);
    }

    @Override
    public int getCompiledLoadCount() {
        return project.getCompiledLoadCount();
    }

    @Override
    public int getCompiledLoadCount(Class<? extends CompiledLoad> loadClass) {
        return project.getCompiledLoadCount(loadClass);
    }

    @Override
    public int getCompiledReinforcementCount() {
        return project.getCompiledReinforcementCount();
    }

    @Override
    public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> reinforcementClass) {
        return project.getCompiledReinforcementCount(reinforcementClass);
    }

    @Override
    public ReadOnlyStage getStage(int index) {
        return project.getStage(index);
    }

    @Override
    public String getBusinessNumber() {
        return project.getBusinessNumber();
    }

    @Override
    public String getCalculationTitle() {
        return project.getCalculationTitle();
    }

    @Override
    public String getLocation() {
        return project.getLocation();
    }

    @Override
    public String getUserComments() {
        return project.getUserComments();
    }

    @Override
    public double getXMin() {
        return project.getXMin();
    }

    @Override
    public double getXMax() {
        return project.getXMax();
    }

    @Override
    public UnitSystem getUnitSystem() {
        return project.getUnitSystem();
    }

    @Override
    public double getWaterVolumicWeight() {
        return project.getWaterVolumicWeight();
    }

    @Override
    public CalculationMethod getDefaultCalculationMethod() {
        return project.getDefaultCalculationMethod();
    }

    @Override
    public TgAlphaExponent getDefaultTgAlphaExponent() {
        return project.getDefaultTgAlphaExponent();
    }

    @Override
    public ReadOnlySafetyFactorSet getDefaultSafetyFactorSet() {
        return project.getDefaultSafetyFactorSet();
    }

    @Override
    public ReadOnlyBackground getBackground() {
        return project.getBackground();
    }

    @Override
    public ReadOnlyStage getCurrentStage() {
        return project.getCurrentStage();
    }

    @Override
    public PaintMode getPaintMode() {
        return project.getPaintMode();
    }

    @Override
    public boolean isGridEnabled() {
        return project.isGridEnabled();
    }

    @Override
    public boolean isGridAutoSize() {
        return project.isGridAutoSize();
    }

    @Override
    public double getGridSize() {
        return project.getGridSize();
    }

    @Override
    public boolean isRulesEnabled() {
        return project.isRulesEnabled();
    }

    @Override
    public boolean isSnapToGrid() {
        return project.isSnapToGrid();
    }

    @Override
    public boolean isSnapToGeometry() {
        return project.isSnapToGeometry();
    }

    @Override
    public int getSnapToGridStep() {
        return project.getSnapToGridStep();
    }

    @Override
    public int getSnapToGeometryStep() {
        return project.getSnapToGeometryStep();
    }

    @Override
    public Date getCreationDate() {
        return project.getCreationDate();
    }

    @Override
    public boolean getShowPointNames() {
        return project.getShowPointNames();
    }

    @Override
    public boolean getShowSegmentNames() {
        return project.getShowSegmentNames();
    }

    @Override
    public boolean getShowPolygonNames() {
        return project.getShowPolygonNames();
    }

    @Override
    public boolean getShowLoadNames() {
        return project.getShowLoadNames();
    }

    @Override
    public boolean getShowReinforcementNames() {
        return project.getShowReinforcementNames();
    }

    @Override
    public NailSteelType getEurocodeNailSteelType() {
        return project.getEurocodeNailSteelType();
    }

    @Override
    public int getEurocodeNailFY() {
        return project.getEurocodeNailFY();
    }

    @Override
    public int getEurocodeNailFR() {
        return project.getEurocodeNailFR();
    }

    @Override
    public double getEurocodeNailS0() {
        return project.getEurocodeNailS0();
    }

    @Override
    public double getEurocodeNailP0() {
        return project.getEurocodeNailP0();
    }

    @Override
    public NailCorrosivity getEurocodeNailCorrosivity() {
        return project.getEurocodeNailCorrosivity();
    }

    @Override
    public int getEurocodeNailT() {
        return project.getEurocodeNailT();
    }

    @Override
    public double getEurocodeNailAS() {
        return project.getEurocodeNailAS();
    }

    @Override
    public double getEurocodeNailAG() {
        return project.getEurocodeNailAG();
    }

    @Override
    public boolean isEurocodeNailBendingEffectEnabled() {
        return project.isEurocodeNailBendingEffectEnabled();
    }

    @Override
    public AnchorType getEurocodeAnchorType() {
        return project.getEurocodeAnchorType();
    }

    @Override
    public int getEurocodeAnchorFY() {
        return project.getEurocodeAnchorFY();
    }

    @Override
    public int getEurocodeAnchorFU() {
        return project.getEurocodeAnchorFU();
    }

    @Override
    public int getEurocodeAnchorFP() {
        return project.getEurocodeAnchorFP();
    }

    @Override
    public double getEurocodeAnchorAG() {
        return project.getEurocodeAnchorAG();
    }

    @Override
    public double getEurocodeAnchorAS() {
        return project.getEurocodeAnchorAS();
    }

    @Override
    public int getDistributedLoadPixelLength() {
        return project.getDistributedLoadPixelLength();
    }

    @Override
    public int getLinearLoadPixelLength() {
        return project.getLinearLoadPixelLength();
    }

    @Override
    public boolean getUseNewKernel() {
        return project.getUseNewKernel();
    }

    @Override
    public int getSpimpr() {
        return project.getSpimpr();
    }

    @Override
    public int getNcmax() {
        return project.getNcmax();
    }

    @Override
    public int getNexter() {
        return project.getNexter();
    }

    @Override
    public double getNailSubdivisionStep() {
        return project.getNailSubdivisionStep();
    }

    @Override
    public double getStripSubdivisionStep() {
        return project.getStripSubdivisionStep();
    }

    @Override
    public double getSecurityCoefficientTolerance() {
        return project.getSecurityCoefficientTolerance();
    }

    @Override
    public int getTalydMaximalIterationCount() {
        return project.getTalydMaximalIterationCount();
    }

    @Override
    public int getLastTotalExecutionTime() {
        return project.getLastTotalExecutionTime();
    }

    @Override
    public int getDiscretization() {
        return project.getDiscretization();
    }

    @Override
    public double getInternalStabilitySecurityCoefficientLowerBound() {
        return project.getInternalStabilitySecurityCoefficientLowerBound();
    }

    @Override
    public double getInternalStabilitySecurityCoefficientUpperBound() {
        return project.getInternalStabilitySecurityCoefficientUpperBound();
    }

    @Override
    public boolean isLoadSeismicAcceleration() {
        return project.isLoadSeismicAcceleration();
    }

    @Override
    public QsCalculationMethod getQsCalculationMethod() {
        return project.getQsCalculationMethod();
    }

    @Override
    public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm() {
        return project.getIntervalDivisionAlgorithm();
    }

    @Override
    public boolean isEarthPressureCohesion() {
        return project.isEarthPressureCohesion();
    }

    @Override
    public boolean isVerticalSlopeInclinated() {
        return project.isVerticalSlopeInclinated();
    }

    /**
     * The soil shape is computed entirely by the wrapped project. The extra points and segments
     * gathered here are not passed into this call.
     */
    @Override
    public Shape getSoilShape(ReadOnlyStage stage) {
        return project.getSoilShape(stage);
    }

    /**
     * Graphical and selection bounds come from the wrapped project alone. This wrapper adds
     * nothing for its extra geometry.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return project.getGraphicalBounds(paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return project.getSelectionBounds(paintInfo);
    }

    @Override
    public String getPaintName() {
        return project.getPaintName();
    }

    @Override
    public boolean isCompatibleWithIsovalue() {
        return project.isCompatibleWithIsovalue();
    }

    @Override
    public ReadOnlyComment getComment(int index) {
        return project.getComment(index);
    }

    @Override
    public Sequence<? extends ReadOnlyComment> getComments() {
        return project.getComments();
    }

    @Override
    public int getCommentCount() {
        return project.getCommentCount();
    }

    @Override
    public Point2D getAnchorForComments() {
        return project.getAnchorForComments();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public String getClassName() {
        return project.getClassName();
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        return project.getControls(controlSet);
    }

    /**
     * Returns the wrapped project itself instead of forwarding to project.getProject(), which
     * gives callers the unwrapped data.
     */
    @Override
    public ReadOnlyProject getProject() {
        return project;
    }

    @Override
    public ScaleChoiceType getScaleChoiceType() {
        return project.getScaleChoiceType();
    }

    @Override
    public Sequence<KutchScale> getSelectedKutchScales() {
        return project.getSelectedKutchScales();
    }

    @Override
    public double getManualScale() {
        return project.getManualScale();
    }

    /**
     * Routing example: the wrapped project has 5 points and 2 dummy points were collected. Index 4
     * goes to project.getPoint(4), and index 6 becomes additionalPoints.get(1). Any index below
     * the wrapped count, including a negative one, is sent to the wrapped project.
     */
    @Override
    public Point getPoint(int index) {
        // The wrapped count is read on every call, so the boundary between wrapped and extra
        // indices moves if the wrapped project's point count changes.
        if (index < project.getPointCount()) {
            return project.getPoint(index);
        } else {
            return additionalPoints.get(index - project.getPointCount());
        }
    }

    /**
     * Builds a new list on each call, sized to the combined count, with wrapped points first and
     * extras after. This matches the order getPoint uses. Adding to or removing from the returned
     * list leaves additionalPoints unchanged.
     */
    @Override
    public Sequence<Point> getPoints() {
        List2<Point> list = new SmartList<>(getPointCount());
        list.addAll(project.getPoints());
        list.addAll(additionalPoints);
        return list;
    }

    /**
     * Unlike getPoints, this returns only the wrapped project's list, without the collected dummy
     * points.
     */
    @Override
    public Sequence<Point> getPointsAsOriginalList() {
        return project.getPointsAsOriginalList();
    }

    /**
     * Uses the same split as getPoint. Example: with 10 wrapped segments, index 11 becomes
     * additionalSegments.get(1).
     */
    @Override
    public Segment getSegment(int index) {
        if (index < project.getSegmentCount()) {
            return project.getSegment(index);
        } else {
            return additionalSegments.get(index - project.getSegmentCount());
        }
    }

    /**
     * Builds a fresh list with wrapped segments first and collected dummy segments after, matching
     * the indices used by getSegment and the total from getSegmentCount.
     */
    @Override
    public Sequence<Segment> getSegments() {
        List2<Segment> list = new SmartList<>(getSegmentCount());
        list.addAll(project.getSegments());
        list.addAll(additionalSegments);
        return list;
    }

    /**
     * Returns only the wrapped project's segment list, without the collected dummy segments.
     */
    @Override
    public Sequence<Segment> getSegmentsAsOriginalList() {
        return project.getSegmentsAsOriginalList();
    }

    /**
     * Polygons are returned unchanged. A dummy segment on a polygon therefore still appears inside
     * that polygon and also appears in getSegments.
     */
    @Override
    public Sequence<? extends ReadOnlyPolygon> getPolygons() {
        return project.getPolygons();
    }

    @Override
    public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
        return project.getPolygonsAsOriginalList();
    }

    @Override
    public double getSubstratumBottomCotation() {
        return project.getSubstratumBottomCotation();
    }

    @Override
    public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
        return project.getWallsAsOriginalList();
    }

    @Override
    public Sequence<? extends ReadOnlyLoad> getLoads() {
        return project.getLoads();
    }

    @Override
    public ReadOnlyLoad getLoad(int index) {
        return project.getLoad(index);
    }

    @Override
    public int getLoadCount() {
        return project.getLoadCount();
    }

    @Override
    public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
        return project.getLoadsAsOriginalList();
    }

    @Override
    public Sequence<? extends ReadOnlyReinforcement> getReinforcements() {
        return project.getReinforcements();
    }

    @Override
    public ReadOnlyReinforcement getReinforcement(int index) {
        return project.getReinforcement(index);
    }

    @Override
    public int getReinforcementCount() {
        return project.getReinforcementCount();
    }

    @Override
    public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> reinforcementClass) {
        return project.getReinforcementCount(reinforcementClass);
    }

    @Override
    public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> reinforcementClass) {
        return project.getReinforcements(reinforcementClass);
    }

    @Override
    public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
        return project.getReinforcementsAsOriginalList();
    }

    @Override
    public Sequence<? extends ReadOnlySoilLayer> getSoilLayers() {
        return project.getSoilLayers();
    }

    @Override
    public Sequence<CompiledLoad> getCompiledLoads() {
        return project.getCompiledLoads();
    }

    @Override
    public Sequence<CompiledReinforcement> getCompiledReinforcements() {
        return project.getCompiledReinforcements();
    }

    @Override
    public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
        return project.getAffectedSoilLayerForPolygon(polygon);
    }

    @Override
    public int getStageCount() {
        return project.getStageCount();
    }

    @Override
    public Sequence<? extends ReadOnlySafetyFactorSet> getSafetyFactorSets() {
        return project.getSafetyFactorSets();
    }

    @Override
    public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
        return project.getCompiledLoads(loadClass);
    }

    @Override
    public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass) {
        return project.getCompiledReinforcements(reinforcementClass);
    }

    @Override
    public Sequence<? extends ReadOnlyStage> getStages() {
        return project.getStages();
    }

    @Override
    public ReadOnlySoilLayer getSoilLayer(int index) {
        return project.getSoilLayer(index);
    }

    @Override
    public ReadOnlyPolygon getPolygon(int index) {
        return project.getPolygon(index);
    }

    @Override
    public ReadOnlySafetyFactorSet getSafetyFactorSet(int index) {
        return project.getSafetyFactorSet(index);
    }

    @Override
    public boolean isExampleFile() {
        return project.isExampleFile();
    }

    /**
     * Example: 5 wrapped points plus 2 collected dummy points gives 7, which is also the initial
     * capacity getPoints uses for its list.
     */
    @Override
    public int getPointCount() {
        return project.getPointCount() + additionalPoints.size();
    }

    @Override
    public boolean resultContainerExists() {
        return project.resultContainerExists();
    }

    @Override
    public File getWorkingDirectory() {
        return project.getWorkingDirectory();
    }

    @Override
    public int getSoilLayerCount() {
        return project.getSoilLayerCount();
    }

    /**
     * The counter follows the wrapped project. It can therefore increase while the extra point and
     * segment lists stay as built in the constructor.
     */
    @Override
    public long getModificationCounter() {
        return project.getModificationCounter();
    }

    @Override
    public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
        return project.getEnvelopeCacheKey(substratum, stage);
    }

    /**
     * The path search is answered by the wrapped project. The segments collected here are not
     * handed to it, even though getSegments on this wrapper includes them.
     */
    @Override
    public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints) {
        return project.getBestBottomPathFromXMinPoints(xMinPoints);
    }

    /**
     * The top path search, like the bottom one, runs on the wrapped project without this wrapper's
     * extra segments.
     */
    @Override
    public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints) {
        return project.getBestTopPathFromXMinPoints(xMinPoints);
    }

    @Override
    public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
        return project.getCommentsAsOriginalList();
    }

}
