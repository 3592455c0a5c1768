/*
 * Presents a stage of the wall-flattened project by wrapping a base stage and forwarding almost
 * every query to it unchanged. Only situations and polygon queries are handled here. Each base
 * situation gets a WallFlattenedSituation that refers back to this stage, in the same order, so an
 * index means the same situation in both. Polygons registered in the project's wall map are
 * resolved through the project's wall and additional soil layer maps. Any other polygon is matched
 * to the base project polygon that contains its interior point, and the answer comes from the base
 * project's stage at this stage's position in the project's stage list.
 */
package evrilio.talren.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Point;

import evrilio.common.GraphicalBounds;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.MeshFineness;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyExternalGroundwaterPoint;
import evrilio.talren.business.ReadOnlyGroundwaterBottomPoint;
import evrilio.talren.business.ReadOnlyGroundwaterPoint;
import evrilio.talren.business.ReadOnlyInterstitialPressureProfile;
import evrilio.talren.business.ReadOnlyMeshNode;
import evrilio.talren.business.ReadOnlyMeshTriangle;
import evrilio.talren.business.ReadOnlyNailShearProfile;
import evrilio.talren.business.ReadOnlyNailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ReadOnlyWaterproofScreen;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.flow.ReadOnlyLimitConditions;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class WallFlattenedStage implements ReadOnlyStage {
	/**
	 * Target of every forwarded query; its situation order also fixes the indexes used in
	 * situations and getCurrentSituation.
	 */
	private final ReadOnlyStage baseStage;
	/**
	 * Owning flattened project; it supplies the wall map, the additional soil layer map, the base
	 * project and the stage list used to find this stage's index.
	 */
	private final WallFlattenedProject project;
	/**
	 * Built once in the constructor with one wrapper per base situation, where index i wraps base
	 * situation i.
	 */
	private final Sequence<WallFlattenedSituation> situations;

	public WallFlattenedStage(final ReadOnlyStage baseStage, final WallFlattenedProject project) {
		super();
		this.baseStage = baseStage;
		this.project = project;
		// The stream keeps base order and passes this stage to each wrapper, so every situation of
		// this stage reports this flattened stage rather than the base one; toArray collects the
		// wrappers for the SmartList.
		this.situations = new SmartList(
			baseStage.getSituations()
			.stream()
			.map(aSituation -> new WallFlattenedSituation(aSituation, this))
			.toArray(WallFlattenedSituation[] :: new)
		);
	}

	/**
	 * Gives callers the wrapped stage, for the values this class forwards or replaces.
	 */
	public ReadOnlyStage getBaseStage() {
		return baseStage;
	}

	/* ====== START: Situation ====== */
	@Override
	public WallFlattenedProject getProject() {
		return project;
	}

	@Override
	public ReadOnlySituation getSituation(final int index) {
		// Returns the wrapper, never the base situation, so callers stay inside the flattened
		// model; the index follows base order.
		return situations.get(index);
	}

	@Override
	public int getSituationCount() {
		// Read from the base stage; it matches the wrapper list's size because that list was built
		// from the base situations one for one.
		return baseStage.getSituationCount();
	}

	@Override
	public Sequence<? extends ReadOnlySituation> getSituations() {
		return situations;
	}
	/* ====== END: Situation ====== */

	/* ====== START: Groundwater ====== */
	@Override
	public HydraulicConditionType getHydraulicConditionType() {
		return baseStage.getHydraulicConditionType();
	}

	@Override
	public ReadOnlyGroundwaterPoint getGroundwaterPoint(final int index) {
		return baseStage.getGroundwaterPoint(index);
	}

	@Override
	public int getGroundwaterPointCount() {
		return baseStage.getGroundwaterPointCount();
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPoints() {
		return baseStage.getGroundwaterPoints();
	}

	@Override
	public int indexOf(final ReadOnlyGroundwaterPoint groundwaterPoint) {
		return baseStage.indexOf(groundwaterPoint);
	}

	@Override
	public boolean isGroundwaterBottomDefined() {
		return baseStage.isGroundwaterBottomDefined();
	}

	@Override
	public ReadOnlyGroundwaterBottomPoint getGroundwaterBottomPoint(final int index) {
		return baseStage.getGroundwaterBottomPoint(index);
	}

	@Override
	public int getGroundwaterBottomPointCount() {
		return baseStage.getGroundwaterBottomPointCount();
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPoints() {
		return baseStage.getGroundwaterBottomPoints();
	}

	@Override
	public int indexOf(final ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint) {
		return baseStage.indexOf(groundwaterBottomPoint);
	}

	@Override
	public boolean isExternalGroundwaterManuallyDefined() {
		return baseStage.isExternalGroundwaterManuallyDefined();
	}

	@Override
	public ReadOnlyExternalGroundwaterPoint getExternalGroundwaterPoint(final int index) {
		return baseStage.getExternalGroundwaterPoint(index);
	}

	@Override
	public int getExternalGroundwaterPointCount() {
		return baseStage.getExternalGroundwaterPointCount();
	}

	@Override
	public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPoints() {
		return baseStage.getExternalGroundwaterPoints();
	}

	@Override
	public int indexOf(final ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint) {
		return baseStage.indexOf(externalGroundwaterPoint);
	}
	/* ====== END: Groundwater ====== */

	/* ====== START: Mesh ====== */
	@Override
	public ReadOnlyMeshNode getMeshNode(final int index) {
		return baseStage.getMeshNode(index);
	}

	@Override
	public int getMeshNodeCount() {
		return baseStage.getMeshNodeCount();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshNode> getMeshNodes() {
		return baseStage.getMeshNodes();
	}

	@Override
	public int indexOf(final ReadOnlyMeshNode meshNode) {
		return baseStage.indexOf(meshNode);
	}

	@Override
	public ReadOnlyMeshTriangle getMeshTriangle(final int index) {
		return baseStage.getMeshTriangle(index);
	}

	@Override
	public int getMeshTriangleCount() {
		return baseStage.getMeshTriangleCount();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshTriangle> getMeshTriangles() {
		return baseStage.getMeshTriangles();
	}

	@Override
	public int indexOf(final ReadOnlyMeshTriangle meshTriangle) {
		return baseStage.indexOf(meshTriangle);
	}
	/* ====== END: Mesh ====== */

	@Override
	public boolean isRuValueByLayer() {
		return baseStage.isRuValueByLayer();
	}

	@Override
	public double getRuValueForLayer(final ReadOnlySoilLayer soilLayer) {
		return baseStage.getRuValueForLayer(soilLayer);
	}

	@Override
	public boolean isQMultiplicatorEnabled() {
		return baseStage.isQMultiplicatorEnabled();
	}

	@Override
	public double getQMultiplicatorForLoad(final LoadSignature load) {
		return baseStage.getQMultiplicatorForLoad(load);
	}

	@Override
	public int getCalculationSubdivisionCount() {
		return baseStage.getCalculationSubdivisionCount();
	}

	@Override
	public ReadOnlySituation getCurrentSituation() {
		// The base stage decides which situation is current; this method only translates it to the
		// matching wrapper.
		final ReadOnlySituation currentSituation = baseStage.getCurrentSituation();
		if (currentSituation == null) {
			return null;
		}
		// Translated by position: if the base current situation is the third in the base list,
		// indexOf2 gives 2 and situations.get(2) returns its wrapper.
		return situations.get(baseStage.getSituations().indexOf2(currentSituation));
	}

	/* ====== START: Toggles ====== */
	@Override
	public boolean isPolygonEnabled(final ReadOnlyPolygon polygon) {
		// Polygons created for walls are always enabled
		if (project.getWallMap().containsKey(polygon)) {
			// Checked first, so wall polygons never reach the geometric search below, which could
			// match no base polygon.
			return true;
		}

		// Otherwise defer to the base project polygon containing this polygon's interior point
		final Point interiorPoint = PolygonUtils.getJTSGeometryFrom(polygon).getInteriorPoint();
		// JTS getInteriorPoint always lies inside the geometry, unlike a centroid of a concave
		// shape, so containment tests against base polygons are reliable; findFirst means that
		// when base polygons overlap at that point, the earliest in the base list wins.
		final ReadOnlyPolygon foundPolygon = project.getBaseProject().
			getPolygons().
			stream().
			filter(aPolygon -> PolygonUtils.getJTSGeometryFrom(aPolygon).contains(interiorPoint)).
			findFirst().
			orElse(null);
		// A polygon with no containing base polygon is reported as disabled.
		if (foundPolygon == null) {
			return false;
		}

		// Looks up this stage's position among the flattened project's stages and asks the base
		// project's stage at that position, e.g. the second flattened stage queries base stage 1
		// with the matched base polygon.
		return project.getBaseProject().
			getStage(project.getStages().indexOf2(this)).
			isPolygonEnabled(foundPolygon);
	}

	@Override
	public boolean isWallEnabled(final ReadOnlyWall wall) {
		// Wall, load and reinforcement toggles are not remapped; they are answered by the wrapped
		// stage for the same objects.
		return baseStage.isWallEnabled(wall);
	}

	@Override
	public boolean isLoadEnabled(final LoadSignature load) {
		return baseStage.isLoadEnabled(load);
	}

	@Override
	public boolean isReinforcementEnabled(final ReinforcementSignature reinforcement) {
		return baseStage.isReinforcementEnabled(reinforcement);
	}

	@Override
	public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(final ReadOnlyPolygon polygon) {
		// Wall polygons use the soil layer added for their wall
		if (project.getWallMap().containsKey(polygon)) {
			// Two lookups: the wall map gives the wall a polygon was created for, then the
			// additional soil layer map gives the soil layer added for that wall.
			return project.getAdditionalSoilLayerMap().get(project.getWallMap().get(polygon));
		}

		// Same interior-point matching as isPolygonEnabled, so both methods resolve a polygon to
		// the same base polygon.
		final Point interiorPoint = PolygonUtils.getJTSGeometryFrom(polygon).getInteriorPoint();
		final ReadOnlyPolygon foundPolygon = project.getBaseProject().
			getPolygons().
			stream().
			filter(aPolygon -> PolygonUtils.getJTSGeometryFrom(aPolygon).contains(interiorPoint)).
			findFirst().
			orElse(null);
		// No containing base polygon means no affected soil layer is reported.
		if (foundPolygon == null) {
			return null;
		}

		// The soil layer comes from the base project's stage at this stage's index, queried with
		// the matched base polygon rather than the flattened one.
		return project.getBaseProject().
			getStage(project.getStages().indexOf2(this)).
			getAffectedSoilLayerForPolygon(foundPolygon);
	}
	/* ====== END: Toggles ====== */


	/* ====== START: Mesh Settings ====== */
	@Override
	public boolean isIsovalueVisible() {
		// Isovalue display settings are those of the wrapped stage.
		return baseStage.isIsovalueVisible();
	}

	@Override
	public boolean isGradientMode() {
		return baseStage.isGradientMode();
	}

	@Override
	public double getIsovalueMin() {
		return baseStage.getIsovalueMin();
	}

	@Override
	public double getIsovalueMax() {
		return baseStage.getIsovalueMax();
	}

	@Override
	public InterstitialPressureMeshIsovalueType getInterstitialPressureMeshIsovalueType() {
		return baseStage.getInterstitialPressureMeshIsovalueType();
	}
	/* ====== END: Mesh Settings ====== */

	@Override
	public ReadOnlyWaterproofScreen getWaterproofScreen(final int index) {
		return baseStage.getWaterproofScreen(index);
	}

	@Override
	public Sequence<? extends ReadOnlyWaterproofScreen> getWaterproofScreens() {
		return baseStage.getWaterproofScreens();
	}

	@Override
	public int getWaterproofScreenCount() {
		return baseStage.getWaterproofScreenCount();
	}

	@Override
	public ReadOnlyLimitConditions getLimitConditions() {
		// Limit conditions are shared with the wrapped stage, not rebuilt for the flattened
		// geometry.
		return baseStage.getLimitConditions();
	}

	@Override
	public MeshFineness getMeshFineness() {
		return baseStage.getMeshFineness();
	}

	@Override
	public boolean isLimitConditionsVisible() {
		return baseStage.isLimitConditionsVisible();
	}

	@Override
	public NailShearCalculationType getNailShearCalculationType() {
		return baseStage.getNailShearCalculationType();
	}

	@Override
	public ReadOnlyNailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer) {
		// Keyed by soil layer; a layer added for a wall is passed through as is, so the answer
		// depends on how the wrapped stage treats a layer it may not hold.
		return baseStage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer);
	}

	@Override
	public ReadOnlySafetyFactorSet getSelectedSafetyFactorSet() {
		return baseStage.getSelectedSafetyFactorSet();
	}

	@Override
	public ReadOnlyNailShearProfile getNailShearProfileForReinforcement(final ReinforcementSignature reinforcement) {
		// Nail shear profiles are looked up by reinforcement in the wrapped stage.
		return baseStage.getNailShearProfileForReinforcement(reinforcement);
	}

	@Override
	public boolean isFlowSpeedVectorsVisible() {
		return baseStage.isFlowSpeedVectorsVisible();
	}

	@Override
	public int getMaxFlowSpeedVectorLength() {
		return baseStage.getMaxFlowSpeedVectorLength();
	}

	@Override
	public ReadOnlyInterstitialPressureProfile getInterstitialPressureProfile(final int index) {
		return baseStage.getInterstitialPressureProfile(index);
	}

	@Override
	public Sequence<? extends ReadOnlyInterstitialPressureProfile> getInterstitialPressureProfiles() {
		return baseStage.getInterstitialPressureProfiles();
	}

	@Override
	public int getInterstitialPressureProfileCount() {
		return baseStage.getInterstitialPressureProfileCount();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
		// Graphical bounds are taken from the wrapped stage and are not recomputed from the
		// flattened polygons.
		return baseStage.getGraphicalBounds(paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
		// Selection bounds likewise come from the wrapped stage for the given paint info.
		return baseStage.getSelectionBounds(paintInfo);
	}

	@Override
	public String getPaintName() {
		return baseStage.getPaintName();
	}

	@Override
	public boolean isCompatibleWithIsovalue() {
		return baseStage.isCompatibleWithIsovalue();
	}

	/* ====== START: Comment ====== */
	@Override
	public ReadOnlyComment getComment(final int index) {
		return baseStage.getComment(index);
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getComments() {
		return baseStage.getComments();
	}

	@Override
	public int getCommentCount() {
		return baseStage.getCommentCount();
	}

	@Override
	public Point2D getAnchorForComments() {
		return baseStage.getAnchorForComments();
	}
	/* ====== END: Comment ====== */

	@Override
	public String getName() {
		// Name and class name are those of the wrapped stage, so the flattened stage is shown
		// under the same label.
		return baseStage.getName();
	}

	@Override
	public String getClassName() {
		return baseStage.getClassName();
	}

	@Override
	public ControlSet getControls(final ControlSet controlSet) {
		// Controls are gathered by the wrapped stage into the given set.
		return baseStage.getControls(controlSet);
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPointsAsOriginalList() {
		// The AsOriginalList accessors forward to the wrapped stage's lists; only situations are
		// wrapped by this class.
		return baseStage.getGroundwaterPointsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPointsAsOriginalList() {
		return baseStage.getGroundwaterBottomPointsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPointsAsOriginalList() {
		return baseStage.getExternalGroundwaterPointsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshNode> getMeshNodesAsOriginalList() {
		return baseStage.getMeshNodesAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshTriangle> getMeshTrianglesAsOriginalList() {
		return baseStage.getMeshTrianglesAsOriginalList();
	}

	@Override
	public Sequence<IsovalueTriangle> getIsovalueTrianglesAsOriginalList() {
		// Isovalue triangles are the wrapped stage's, computed from its own mesh.
		return baseStage.getIsovalueTrianglesAsOriginalList();
	}

	@Override
	public Sequence<Line2D> getGroundwaterLinesAsOriginalList() {
		return baseStage.getGroundwaterLinesAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		// Comment lists, like the other original lists, are shared with the wrapped stage.
		return baseStage.getCommentsAsOriginalList();
	}
}
