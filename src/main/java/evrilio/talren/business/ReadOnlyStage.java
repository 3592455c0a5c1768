/*
 * Read-only view of a calculation stage within a project. It holds situations, groundwater,
 * groundwater bottom and external groundwater points, mesh nodes and triangles, waterproof screens
 * and interstitial pressure profiles. It also holds per-element switches that enable polygons,
 * walls, loads and reinforcements. The point and mesh lists follow one pattern: index accessor,
 * count, Sequence, an AsOriginalList variant and indexOf.
 * ReadOnlySituation.getEffectiveWallStabilityCalculationType reaches the project through this
 * interface. Display settings for isovalues, flow vectors and limit conditions sit beside the
 * calculation inputs.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;

import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.flow.ReadOnlyLimitConditions;
import evrilio.talren.gui.print.Printable;

public interface ReadOnlyStage extends Paintable, ReadOnlyCommentable, Controllable, Printable<StagePrintType> {
    /**
     * Redeclared with ReadOnlyProject as its type; ReadOnlySituation reads the project's stability
     * calculation type through it.
     */
    @Override
    public ReadOnlyProject getProject();

    /**
     * Situations are offered only by index, by count and as a Sequence, with no indexOf or
     * AsOriginalList view.
     */
    public ReadOnlySituation getSituation(int index);

    public int getSituationCount();

    public Sequence<? extends ReadOnlySituation> getSituations();

    public HydraulicConditionType getHydraulicConditionType();

    public ReadOnlyGroundwaterPoint getGroundwaterPoint(int index);

    public int getGroundwaterPointCount();

    public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPoints();

    public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPointsAsOriginalList();

    public int indexOf(ReadOnlyGroundwaterPoint groundwaterPoint);

    /**
     * Asked separately from the bottom point list below; the interface does not tie this flag to
     * the list's count.
     */
    public boolean isGroundwaterBottomDefined();

    public ReadOnlyGroundwaterBottomPoint getGroundwaterBottomPoint(int index);

    public int getGroundwaterBottomPointCount();

    public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPoints();

    public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPointsAsOriginalList();

    public int indexOf(ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint);

    public boolean isExternalGroundwaterManuallyDefined();

    public ReadOnlyExternalGroundwaterPoint getExternalGroundwaterPoint(int index);

    public int getExternalGroundwaterPointCount();

    public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPoints();

    public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPointsAsOriginalList();

    public int indexOf(ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint);

    public ReadOnlyMeshNode getMeshNode(int index);

    public int getMeshNodeCount();

    public Sequence<? extends ReadOnlyMeshNode> getMeshNodes();

    public Sequence<? extends ReadOnlyMeshNode> getMeshNodesAsOriginalList();

    public int indexOf(ReadOnlyMeshNode meshNode);

    public ReadOnlyMeshTriangle getMeshTriangle(int index);

    public int getMeshTriangleCount();

    public Sequence<? extends ReadOnlyMeshTriangle> getMeshTriangles();

    public Sequence<? extends ReadOnlyMeshTriangle> getMeshTrianglesAsOriginalList();

    public int indexOf(ReadOnlyMeshTriangle meshTriangle);

    public boolean isRuValueByLayer();

    /**
     * Per-layer value read together with isRuValueByLayer; the load multiplier below is paired the
     * same way with isQMultiplicatorEnabled.
     */
    public double getRuValueForLayer(ReadOnlySoilLayer soilLayer);

    public boolean isQMultiplicatorEnabled();

    public double getQMultiplicatorForLoad(LoadSignature load);

    public int getCalculationSubdivisionCount();

    /**
     * Singles out one situation as current, separately from index access.
     */
    public ReadOnlySituation getCurrentSituation();

    /**
     * Enable switches are asked per element; loads and reinforcements are passed as signature
     * types rather than element interfaces.
     */
    public boolean isPolygonEnabled(ReadOnlyPolygon polygon);

    public boolean isWallEnabled(ReadOnlyWall wall);

    public boolean isLoadEnabled(LoadSignature load);

    public boolean isReinforcementEnabled(ReinforcementSignature reinforcement);

    public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);

    public boolean isIsovalueVisible();

    public boolean isGradientMode();

    public double getIsovalueMin();

    public double getIsovalueMax();

    public InterstitialPressureMeshIsovalueType getInterstitialPressureMeshIsovalueType();

    public ReadOnlyWaterproofScreen getWaterproofScreen(int index);

    public Sequence<? extends ReadOnlyWaterproofScreen> getWaterproofScreens();

    public int getWaterproofScreenCount();

    public ReadOnlyLimitConditions getLimitConditions();

    public MeshFineness getMeshFineness();

    public boolean isLimitConditionsVisible();

    public NailShearCalculationType getNailShearCalculationType();

    /**
     * Like getRuValueForLayer, this definition is looked up per soil layer, while nail shear
     * profiles are keyed by ReinforcementSignature.
     */
    public ReadOnlyNailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    public ReadOnlySafetyFactorSet getSelectedSafetyFactorSet();

    public ReadOnlyNailShearProfile getNailShearProfileForReinforcement(ReinforcementSignature reinforcement);

    public boolean isFlowSpeedVectorsVisible();

    public int getMaxFlowSpeedVectorLength();

    public ReadOnlyInterstitialPressureProfile getInterstitialPressureProfile(int index);

    public Sequence<? extends ReadOnlyInterstitialPressureProfile> getInterstitialPressureProfiles();

    public int getInterstitialPressureProfileCount();

    /**
     * Isovalue triangles use the shared IsovalueTriangle type and groundwater lines are plain
     * Line2D values, unlike the read-only wrappers used elsewhere here.
     */
    public Sequence<IsovalueTriangle> getIsovalueTrianglesAsOriginalList();

    public Sequence<Line2D> getGroundwaterLinesAsOriginalList();

}
