/*
 * Read-only view of a whole project. It covers geometry, soil layers, safety factor sets, walls,
 * loads, reinforcements and stages, plus display, Eurocode and calculation settings. Most
 * collections come as an indexed getter, a count and a Sequence, some also with an AsOriginalList
 * variant. Loads and reinforcements are offered both as entered objects and as compiled objects,
 * and both can be filtered by class. ReadOnlyNailShearProfile resolves its nail through
 * getCompiledReinforcements(Class).
 */
package evrilio.talren.business;

import java.awt.Shape;
import java.io.File;
import java.util.Date;

import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.gui.print.Printable;

public interface ReadOnlyProject extends Serialed, Paintable, ReadOnlyCommentable, Controllable, Printable<ProjectPrintType>,
ReadOnlyScaleParameterable {

    boolean isNull();
    boolean isWallFlattened();
    File getFile();
    boolean resultContainerExists();
    File getWorkingDirectory();
    StabilityCalculationType getStabilityCalculationType();

    /**
     * Points, segments, polygons and the other collections below each offer index, count and
     * Sequence access. The AsOriginalList variants are separate accessors, and this interface does
     * not state how they differ.
     */
    public Point getPoint(int index);
    public int getPointCount();
    public Sequence<Point> getPoints();
    public Sequence<Point> getPointsAsOriginalList();

    public Segment getSegment(int index);
    public int getSegmentCount();
    public Sequence<Segment> getSegments();
    public Sequence<Segment> getSegmentsAsOriginalList();

    public ReadOnlyPolygon getPolygon(int index);
    public int getPolygonCount();
    public Sequence<? extends ReadOnlyPolygon> getPolygons();
    public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList();

    public ReadOnlySafetyFactorSet getSafetyFactorSet(int index);
    public int getSafetyFactorSetCount();
    public Sequence<? extends ReadOnlySafetyFactorSet> getSafetyFactorSets();

    public ReadOnlySoilLayer getSoilLayer(int index);
    public int getSoilLayerCount();
    public Sequence<? extends ReadOnlySoilLayer> getSoilLayers();

    public ReadOnlyWall getWall(int index);
    public Sequence<? extends ReadOnlyWall> getWalls();
    public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList();
    public int getWallCount();

    public ReadOnlyLoad getLoad(int index);
    public int getLoadCount();
    public Sequence<? extends ReadOnlyLoad> getLoads();
    public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList();
    /**
     * The type parameter ties the element type of the returned sequence to the class token, so
     * callers get a typed Sequence without casting.
     */
    public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> type);
    /**
     * Takes a wildcard class rather than a type parameter, since only a number comes back.
     */
    public int getLoadCount(Class<? extends ReadOnlyLoad> type);

    /**
     * Compiled loads are reached through their own accessors, separate from the entered loads
     * above, with their own class-filtered forms.
     */
    public int getCompiledLoadCount();
    public int getCompiledLoadCount(Class<? extends CompiledLoad> type);
    public Sequence<CompiledLoad> getCompiledLoads();
    public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> type);

    public ReadOnlyReinforcement getReinforcement(int index);
    public int getReinforcementCount();
    public Sequence<? extends ReadOnlyReinforcement> getReinforcements();
    public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList();
    public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> type);
    public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> type);

    public int getCompiledReinforcementCount();
    public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> type);
    public Sequence<CompiledReinforcement> getCompiledReinforcements();
    /**
     * ReadOnlyNailShearProfile.getNail calls this with CompiledNail.class and compares signatures
     * on the result.
     */
    public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> type);

    public ReadOnlyStage getStage(int index);
    public int getStageCount();
    public Sequence<? extends ReadOnlyStage> getStages();

    public String getBusinessNumber();
    public String getCalculationTitle();
    public String getLocation();
    public String getUserComments();
    public double getXMin();
    public double getXMax();

    public UnitSystem getUnitSystem();
    public double getWaterVolumicWeight();
    public CalculationMethod getDefaultCalculationMethod();
    public TgAlphaExponent getDefaultTgAlphaExponent();
    public ReadOnlySafetyFactorSet getDefaultSafetyFactorSet();
    ReadOnlyBackground getBackground();
    /**
     * The stage the project currently treats as active, separate from indexed stage access.
     */
    public ReadOnlyStage getCurrentStage();
    public PaintMode getPaintMode();
    public boolean isGridEnabled();
    public boolean isGridAutoSize();
    public double getGridSize();
    public boolean isRulesEnabled();
    public boolean isSnapToGrid();
    public boolean isSnapToGeometry();
    public int getSnapToGridStep();
    public int getSnapToGeometryStep();
    /**
     * Maps a polygon of this project to a soil layer.
     */
    public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);
    public Date getCreationDate();

    boolean isExampleFile();
    
    /**
     * Separate flags control whether names are shown for points, segments, polygons, loads and
     * reinforcements.
     */
    boolean getShowPointNames();
    boolean getShowSegmentNames();
    boolean getShowPolygonNames();
    boolean getShowLoadNames();
    boolean getShowReinforcementNames();

    /**
     * Eurocode nail parameters held on the project. Steel type and corrosivity are enum values;
     * the other values are returned as int or double as stored.
     */
    public NailSteelType getEurocodeNailSteelType();
    public int getEurocodeNailFY();
    public int getEurocodeNailFR();
    public double getEurocodeNailS0();
    public double getEurocodeNailP0();
    public NailCorrosivity getEurocodeNailCorrosivity();
    public int getEurocodeNailT();
    public double getEurocodeNailAS();
    public double getEurocodeNailAG();
    public boolean isEurocodeNailBendingEffectEnabled();

    /**
     * Eurocode anchor parameters, held alongside the nail ones above.
     */
    public AnchorType getEurocodeAnchorType();
    public int getEurocodeAnchorFY();
    public int getEurocodeAnchorFU();
    public int getEurocodeAnchorFP();
    public double getEurocodeAnchorAG();
    public double getEurocodeAnchorAS();
    
    /**
     * Drawing lengths for distributed and linear loads, given in pixels as integers rather than
     * model units.
     */
    public int getDistributedLoadPixelLength();
    public int getLinearLoadPixelLength();

    /**
     * Calculation settings read by the computation, exposed as plain values.
     */
    public boolean getUseNewKernel();
    public int getSpimpr();
    public int getNcmax();
    public int getNexter();
    public double getNailSubdivisionStep();
    public double getStripSubdivisionStep();
    public double getSecurityCoefficientTolerance();
    public int getTalydMaximalIterationCount();
    public int getLastTotalExecutionTime();
    public int getDiscretization();
    /**
     * Lower and upper bounds for the internal stability security coefficient, read separately.
     */
    public double getInternalStabilitySecurityCoefficientLowerBound();
    public double getInternalStabilitySecurityCoefficientUpperBound();
    public boolean isLoadSeismicAcceleration();
    public QsCalculationMethod getQsCalculationMethod();

    public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm();

    boolean isEarthPressureCohesion();
    boolean isVerticalSlopeInclinated();

    /**
     * The soil shape depends on the stage passed in, so each stage can yield a different shape.
     */
    Shape getSoilShape(ReadOnlyStage stage);

    double getSubstratumBottomCotation();

    long getModificationCounter();

    /**
     * The key depends both on the equivalent tg alpha flag and on the stage, so the two flag
     * values give separate keys for one stage.
     */
    EnvelopeCacheKey getEnvelopeCacheKey(boolean equivalentTgAlpha, ReadOnlyStage stage);

    // Utilities
    Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> points);
    /**
     * Both path utilities take a sequence of points and return a sequence of segments.
     */
    Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> points);

}
