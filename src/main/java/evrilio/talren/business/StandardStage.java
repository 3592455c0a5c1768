package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GradientManager;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.ValuedColor;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.StageDisabledSubstratumPolygonError;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageFirstGroundwaterBottomPointNotOnXMinError;
import evrilio.talren.business.control.StageFirstGroundwaterPointNotOnXMinError;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageHydraulicConditionTypeNotAGoodChoiceInformation;
import evrilio.talren.business.control.StageInvalidAutomaticEnvelopeError;
import evrilio.talren.business.control.StageInvalidEnvelopeSegmentError;
import evrilio.talren.business.control.StageLastGroundwaterBottomPointNotOnXMaxError;
import evrilio.talren.business.control.StageLastGroundwaterPointNotOnXMaxError;
import evrilio.talren.business.control.StageLoadQMultiplicatedInformation;
import evrilio.talren.business.control.StageNailAlongEnvelopeWarning;
import evrilio.talren.business.control.StageNonCalculatedInterstitialPressureMeshError;
import evrilio.talren.business.control.StageNonHorizontalExternalGroundwaterError;
import evrilio.talren.business.control.StageNotEnoughExternalGroundwaterPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterBottomPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterPointError;
import evrilio.talren.business.control.StageOrphanPolygonError;
import evrilio.talren.business.control.StageOrphanSubstratumError;
import evrilio.talren.business.control.StagePolygonHoleError;
import evrilio.talren.business.control.StageReinforcementNotAvailableInLtModeWarning;
import evrilio.talren.business.control.StageSafetyFactorSetNotSelectedError;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ReinforcementEnabling;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.business.modification.StagePolicy;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A stage of the project: its situations, its hydraulic data (groundwater, pore pressure mesh,
 * waterproof screens, pore pressure profiles), and which of the project's polygons, walls, loads
 * and reinforcements take part in it, with the soil layer of each polygon.
 * <p>
 * A polygon is enabled unless the stage says otherwise, and takes the project's soil layer unless
 * the stage gives it one (null standing for the substratum). Walls, loads and reinforcements are
 * enabled only where the stage says so; loads and reinforcements of a group are enabled through
 * the signature of their group. The synchronize methods bring the stage in line with the project
 * after its objects change: an object new to the project is enabled in the current stage and the
 * stages after it (in every stage when the project has no current stage).
 */
public class StandardStage implements Stage, XMLExportable<StandardStage, StandardStage.StandardStageImporter> {

	private final Project project;
	private String name;

	private final List2<Situation> situations;
	/**
	 * Null when no situation is chosen; removing it, or all situations, sets it back to null.
	 */
	private Situation currentSituation;

	private HydraulicConditionType hydraulicConditionType;
	private final List2<GroundwaterPoint> groundwaterPoints;
	private boolean groundwaterBottomDefined;
	private final List2<GroundwaterBottomPoint> groundwaterBottomPoints;
	private boolean externalGroundwaterManuallyDefined;
	private final List2<ExternalGroundwaterPoint> externalGroundwaterPoints;
	private final List2<MeshNode> meshNodes;
	private final List2<MeshTriangle> meshTriangles;
	private final List2<WaterproofScreen> waterproofScreens;
	private final List2<InterstitialPressureProfile> interstitialPressureProfiles;
	/**
	 * Neither exported nor copied by cloneStage, and dropped with a calculated mesh.
	 */
	private LimitConditions limitConditions;
	private boolean limitConditionsVisible;
	private MeshFineness meshFineness;
	private boolean flowSpeedVectorsVisible;
	private int maxFlowSpeedVectorLength;

	private boolean ruValueByLayer;
	/**
	 * Keyed by identity; a layer without an entry has an ru value of 0.
	 */
	private final Map<ReadOnlySoilLayer, Double> ruValues;
	private boolean qMultiplicatorEnabled;
	/**
	 * A load signature without an entry has a multiplicator of 1.
	 */
	private final Map<LoadSignature, Double> qMultiplicators;
	private int calculationSubdivisionCount;

	/**
	 * A polygon without an entry is enabled.
	 */
	private final Map<ReadOnlyPolygon, Boolean> polygonEnablings;
	/**
	 * A polygon without an entry takes the project's layer; an entry holding null gives it the
	 * substratum.
	 */
	private final Map<ReadOnlyPolygon, SoilLayer> affectedSoilLayers;
	/**
	 * Walls, loads and reinforcements without an entry are disabled.
	 */
	private final Map<ReadOnlyWall, Boolean> wallEnablings;
	private final Map<LoadSignature, Boolean> loadEnablings;
	private final Map<ReinforcementSignature, Boolean> reinforcementEnablings;

	private NailShearCalculationType nailShearCalculationType;
	private SafetyFactorSet selectedSafetyFactorSet;
	private final List2<NailSoilInteractionSoilLayerDefinition> nailSoilInteractionSoilLayerDefinitions;
	private final List2<NailShearProfile> nailShearProfiles;

	private boolean isovalueVisible;
	private boolean gradientMode;
	private double isovalueMin;
	private double isovalueMax;
	private InterstitialPressureMeshIsovalueType interstitialPressureMeshIsovalueType;
	/**
	 * Derived from the mesh by compileIsovalue and never exported; this list is also the lock for
	 * all isovalue data.
	 */
	private final List2<IsovalueTriangle> isovalueTriangles;
	private final List2<Line2D> groundwaterLines;
	private IsovalueZoneMap isovalueZoneMap;
	private GradientManager gradientManager;

	private final List2<Comment> comments;

	/**
	 * Creates an empty stage: every polygon of the project is enabled with the project's soil layer,
	 * and no wall, load or reinforcement is enabled yet.
	 */
	public StandardStage(Project project, String name) {
		this.project = project;
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.situations = new SmartList<>();
		this.currentSituation = null;
		this.hydraulicConditionType = HydraulicConditionType.NOTHING;
		this.groundwaterPoints = new SmartList<>();
		this.groundwaterBottomDefined = false;
		this.groundwaterBottomPoints = new SmartList<>();
		this.externalGroundwaterManuallyDefined = false;
		this.externalGroundwaterPoints = new SmartList<>();
		this.meshNodes = new SmartList<>();
		this.meshTriangles = new SmartList<>();
		this.waterproofScreens = new SmartList<>();
		this.interstitialPressureProfiles = new SmartList<>();
		this.limitConditions = null;
		this.limitConditionsVisible = false;
		this.meshFineness = MeshFineness.MEDIUM;
		this.flowSpeedVectorsVisible = false;
		this.maxFlowSpeedVectorLength = 50;
		this.ruValueByLayer = false;
		this.ruValues = new IdentityHashMap<>();
		this.qMultiplicatorEnabled = false;
		this.qMultiplicators = new HashMap<>();
		this.calculationSubdivisionCount = 5;
		// Polygons, layers and walls are keyed by identity: polygons compare equal by their
		// segments. Signatures compare by value, a family member's signature being rebuilt on each
		// call.
		this.polygonEnablings = new IdentityHashMap<>();
		this.affectedSoilLayers = new IdentityHashMap<>();
		this.wallEnablings = new IdentityHashMap<>();
		// These maps keep insertion order, so exportToXML writes the loads and reinforcements in
		// the order they were first entered.
		this.loadEnablings = new LinkedHashMap<>();
		this.reinforcementEnablings = new LinkedHashMap<>();
		this.nailShearCalculationType = NailShearCalculationType.LOADING_BY_POINT_LOADS;
		this.selectedSafetyFactorSet = null;
		this.nailSoilInteractionSoilLayerDefinitions = new SmartList<>();
		this.nailShearProfiles = new SmartList<>();
		this.isovalueVisible = false;
		this.gradientMode = false;
		this.isovalueMin = 0;
		this.isovalueMax = 1;
		this.interstitialPressureMeshIsovalueType = InterstitialPressureMeshIsovalueType.POTENTIAL;
		this.isovalueTriangles = new SmartList<>();
		this.groundwaterLines = new SmartList<>();
		this.isovalueZoneMap = new IsovalueZoneMap();
		this.gradientManager = null;
		this.comments = new SmartList<>();
	}

	/**
	 * Creates a stage based on the stage before it: it starts with the state that stage ends in
	 * (enabled polygons, walls, loads and reinforcements, soil layers of the polygons, hydraulic
	 * data, Q multiplicators and ru values), without its situations or calculated results.
	 */
	public StandardStage(Project project, String name, Stage previousStage) {
		this(project, name);
		// Every polygon gets an explicit entry, so this stage keeps the enabling and layer the
		// previous stage resolved. From then on it no longer follows later changes of the
		// project's layer for that polygon.
		for (Polygon polygon : project.getPolygons()) {
			this.polygonEnablings.put(polygon, previousStage.isPolygonEnabled(polygon));
			this.affectedSoilLayers.put(polygon, previousStage.getAffectedSoilLayerForPolygon(polygon));
		}
		for (Wall wall : project.getWalls()) {
			this.wallEnablings.put(wall, previousStage.isWallEnabled(wall));
		}
		// Loads and reinforcements are copied through their active signatures, so a grouped one
		// goes with its group.
		for (LoadSignature loadSignature : getActiveLoadSignatures()) {
			this.loadEnablings.put(loadSignature, previousStage.isLoadEnabled(loadSignature));
			// Only values off the default are stored, since the getter gives 1 for a missing key.
			if (previousStage.getQMultiplicatorForLoad(loadSignature) != 1) {
				this.qMultiplicators.put(loadSignature, previousStage.getQMultiplicatorForLoad(loadSignature));
			}
		}
		for (ReinforcementSignature reinforcementSignature : getActiveReinforcementSignatures()) {
			this.reinforcementEnablings.put(reinforcementSignature, previousStage.isReinforcementEnabled(reinforcementSignature));
		}
		this.qMultiplicatorEnabled = previousStage.isQMultiplicatorEnabled();
		this.ruValueByLayer = previousStage.isRuValueByLayer();
		for (SoilLayer soilLayer : project.getSoilLayers()) {
			// As with Q multiplicators, only values off the default are stored, here with 0 as the
			// default.
			if (previousStage.getRuValueForLayer(soilLayer) != 0) {
				this.ruValues.put(soilLayer, previousStage.getRuValueForLayer(soilLayer));
			}
		}
		// The pore pressure mesh and the pore pressure profiles are not carried over.
		copyGroundwaterFrom(previousStage);
		this.calculationSubdivisionCount = previousStage.getCalculationSubdivisionCount();
		this.selectedSafetyFactorSet = previousStage.getSelectedSafetyFactorSet();
	}

	/**
	 * Takes the hydraulic condition type of the given stage, with copies of its groundwater points,
	 * groundwater bottom points, external groundwater points and waterproof screens.
	 */
	private void copyGroundwaterFrom(Stage stage) {
		// This appends to the lists, so it is only called on a new stage whose lists are still
		// empty. Each point and screen is cloned with this stage as its owner.
		this.hydraulicConditionType = stage.getHydraulicConditionType();
		this.groundwaterPoints.addAll(stage.getGroundwaterPoints(), groundwaterPoint -> groundwaterPoint.cloneGroundwaterPoint(this));
		this.groundwaterBottomDefined = stage.isGroundwaterBottomDefined();
		this.groundwaterBottomPoints.addAll(stage.getGroundwaterBottomPoints(), point -> point.cloneGroundwaterBottomPoint(this));
		this.externalGroundwaterManuallyDefined = stage.isExternalGroundwaterManuallyDefined();
		this.externalGroundwaterPoints.addAll(stage.getExternalGroundwaterPoints(), point -> point.cloneExternalGroundwaterPoint(this));
		this.waterproofScreens.addAll(stage.getWaterproofScreens(), waterproofScreen -> waterproofScreen.cloneWaterproofScreen(this));
	}

	/* ====== Identity ====== */

	@Override
	public Project getProject() {
		return this.project;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String newName) {
		if (newName == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		if (!this.name.equals(newName)) {
			this.name = newName;
			setAsModified(null, null);
		}
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("phase");
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Copies the stage with its situations; the copy is named after this stage and is not yet
	 * part of the project.
	 */
	@Override
	public Stage cloneStage() {
		StandardStage stage = new StandardStage(this.project, StageUtils.getNextValidName(this.name));
		stage.copyGroundwaterFrom(this);
		// Mesh nodes are copied first so the triangles can be rebuilt on the copies.
		Map<MeshNode, MeshNode> nodeCopies = new IdentityHashMap<>();
		for (MeshNode meshNode : this.meshNodes) {
			MeshNode copy = new StandardMeshNode(stage, meshNode.getX(), meshNode.getY(), meshNode.getCompleteX(), meshNode.getCompleteY(),
					meshNode.getPressure(), meshNode.getPotential());
			nodeCopies.put(meshNode, copy);
			stage.meshNodes.add(copy);
		}
		for (MeshTriangle meshTriangle : this.meshTriangles) {
			// nodeCopies holds every node of the list; a triangle node outside the list maps to
			// null.
			MeshTriangle copy = new StandardMeshTriangle(stage, nodeCopies.get(meshTriangle.getNode1()), nodeCopies.get(meshTriangle.getNode2()),
					nodeCopies.get(meshTriangle.getNode3()));
			copy.setFlowX(meshTriangle.getNode1FlowX(), meshTriangle.getNode2FlowX(), meshTriangle.getNode3FlowX());
			copy.setFlowY(meshTriangle.getNode1FlowY(), meshTriangle.getNode2FlowY(), meshTriangle.getNode3FlowY());
			stage.meshTriangles.add(copy);
		}
		stage.interstitialPressureProfiles.addAll(this.interstitialPressureProfiles, profile -> profile.cloneInterstitialPressureProfile(stage));
		stage.limitConditionsVisible = this.limitConditionsVisible;
		stage.meshFineness = this.meshFineness;
		stage.flowSpeedVectorsVisible = this.flowSpeedVectorsVisible;
		stage.maxFlowSpeedVectorLength = this.maxFlowSpeedVectorLength;
		stage.ruValueByLayer = this.ruValueByLayer;
		stage.ruValues.putAll(this.ruValues);
		stage.qMultiplicatorEnabled = this.qMultiplicatorEnabled;
		stage.qMultiplicators.putAll(this.qMultiplicators);
		stage.calculationSubdivisionCount = this.calculationSubdivisionCount;
		// The maps are keyed by the project's objects and by signatures, which the copy shares
		// with this stage.
		stage.polygonEnablings.putAll(this.polygonEnablings);
		stage.affectedSoilLayers.putAll(this.affectedSoilLayers);
		stage.wallEnablings.putAll(this.wallEnablings);
		stage.loadEnablings.putAll(this.loadEnablings);
		stage.reinforcementEnablings.putAll(this.reinforcementEnablings);
		stage.nailShearCalculationType = this.nailShearCalculationType;
		stage.selectedSafetyFactorSet = this.selectedSafetyFactorSet;
		stage.nailSoilInteractionSoilLayerDefinitions.addAll(this.nailSoilInteractionSoilLayerDefinitions,
				definition -> definition.cloneNailSoilInteractionSoilLayerDefinition(stage));
		stage.nailShearProfiles.addAll(this.nailShearProfiles, profile -> profile.cloneNailShearProfile(stage));
		// Neither the compiled isovalues nor the limit conditions are copied; the copy starts with
		// them cleared.
		stage.isovalueVisible = this.isovalueVisible;
		stage.gradientMode = this.gradientMode;
		stage.isovalueMin = this.isovalueMin;
		stage.isovalueMax = this.isovalueMax;
		stage.interstitialPressureMeshIsovalueType = this.interstitialPressureMeshIsovalueType;
		stage.comments.addAll(this.comments, comment -> comment.cloneComment(stage));
		// The current situation is matched by identity to pick out its copy.
		for (Situation situation : this.situations) {
			Situation copy = situation.cloneSituation(stage);
			stage.situations.add(copy);
			if (situation == this.currentSituation) {
				stage.currentSituation = copy;
			}
		}
		return stage;
	}

	/* ====== Modification ====== */

	@Override
	public void setAsModified(ModificationSource modificationSource, Modification modification) {
		this.project.setAsModified(modificationSource, modification);
	}

	/**
	 * A change of the stage concerns the results of this stage only.
	 */
	@Override
	public ResultConservationPolicy getResultConservationPolicy() {
		return new StagePolicy(this);
	}

	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		return getResultConservationPolicy().shouldResultFilesBeRemovedFor(situation, modification);
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile profile, Modification modification) {
		return getResultConservationPolicy().shouldShearValuesBeClearedIn(profile, modification);
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return getResultConservationPolicy().shouldCalculatedInterstitialPressureMeshBeClearedIn(stage, modification);
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return getResultConservationPolicy().shouldCombinationsBeClearedIn(situation, modification);
	}

	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return getResultConservationPolicy().shouldWallEarthPressureDiagramsBeClearedIn(situation, modification);
	}

	/* ====== Situations ====== */

	@Override
	public Situation getSituation(int index) {
		return this.situations.get(index);
	}

	@Override
	public int getSituationCount() {
		return this.situations.size();
	}

	@Override
	public Sequence<Situation> getSituations() {
		return this.situations.cloneSequence();
	}

	@Override
	public void addSituation(Situation situation) {
		addSituation(situation, this.situations.size());
	}

	@Override
	public void addSituation(Situation situation, int index) {
		if (situation == null) {
			throw new IllegalArgumentException("Situation must be not null");
		}
		this.situations.add(index, situation);
		setAsModified(null, null);
	}

	@Override
	public void switchSituations(Situation situation1, Situation situation2) {
		if (switchElements(this.situations, situation1, situation2, "Both situations must belong to this stage")) {
			setAsModified(null, null);
		}
	}

	@Override
	public void removeSituation(int index) {
		removeSituation(this.situations.get(index));
	}

	/**
	 * A removed current situation leaves the stage without a current situation.
	 */
	@Override
	public void removeSituation(Situation situation) {
		if (this.situations.remove(situation)) {
			if (this.currentSituation == situation) {
				this.currentSituation = null;
			}
			setAsModified(null, null);
		}
	}

	@Override
	public void removeSituations() {
		if (!this.situations.isEmpty()) {
			this.situations.clear();
			this.currentSituation = null;
			setAsModified(null, null);
		}
	}

	@Override
	public Situation getCurrentSituation() {
		return this.currentSituation;
	}

	@Override
	public void setCurrentSituation(Situation currentSituation) {
		// Choosing the current situation is not reported as a modification.
		this.currentSituation = currentSituation;
	}

	/* ====== Hydraulic data ====== */

	@Override
	public HydraulicConditionType getHydraulicConditionType() {
		return this.hydraulicConditionType;
	}

	@Override
	public void setHydraulicConditionType(HydraulicConditionType type) {
		if (type == null) {
			throw new IllegalArgumentException("Hydraulic condition type must be not null");
		}
		if (this.hydraulicConditionType != type) {
			this.hydraulicConditionType = type;
			setAsModified(this, null);
		}
	}

	@Override
	public GroundwaterPoint getGroundwaterPoint(int index) {
		return this.groundwaterPoints.get(index);
	}

	@Override
	public int getGroundwaterPointCount() {
		return this.groundwaterPoints.size();
	}

	@Override
	public Sequence<GroundwaterPoint> getGroundwaterPoints() {
		return this.groundwaterPoints.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPointsAsOriginalList() {
		// Returns the stage's own list, so it follows later changes; the other AsOriginalList
		// getters do the same.
		return this.groundwaterPoints;
	}

	@Override
	public int indexOf(ReadOnlyGroundwaterPoint groundwaterPoint) {
		return this.groundwaterPoints.indexOf2(groundwaterPoint);
	}

	@Override
	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
		addGroundwaterPoint(groundwaterPoint, this.groundwaterPoints.size());
	}

	@Override
	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int index) {
		if (groundwaterPoint == null) {
			throw new IllegalArgumentException("Groundwater point must be not null");
		}
		this.groundwaterPoints.add(index, groundwaterPoint);
		setAsModified(groundwaterPoint, null);
	}

	@Override
	public void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2) {
		if (switchElements(this.groundwaterPoints, groundwaterPoint1, groundwaterPoint2, "Both elements must belong to this stage")) {
			setAsModified(groundwaterPoint1, null);
		}
	}

	@Override
	public void removeGroundwaterPoint(int index) {
		removeGroundwaterPoint(this.groundwaterPoints.get(index));
	}

	@Override
	public void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
		if (this.groundwaterPoints.remove(groundwaterPoint)) {
			setAsModified(groundwaterPoint, null);
		}
	}

	@Override
	public void removeGroundwaterPoints() {
		if (!this.groundwaterPoints.isEmpty()) {
			this.groundwaterPoints.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isGroundwaterBottomDefined() {
		return this.groundwaterBottomDefined;
	}

	@Override
	public void setGroundwaterBottomDefined(boolean enabled) {
		if (this.groundwaterBottomDefined != enabled) {
			this.groundwaterBottomDefined = enabled;
			setAsModified(this, null);
		}
	}

	@Override
	public GroundwaterBottomPoint getGroundwaterBottomPoint(int index) {
		return this.groundwaterBottomPoints.get(index);
	}

	@Override
	public int getGroundwaterBottomPointCount() {
		return this.groundwaterBottomPoints.size();
	}

	@Override
	public Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints() {
		return this.groundwaterBottomPoints.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPointsAsOriginalList() {
		return this.groundwaterBottomPoints;
	}

	@Override
	public int indexOf(ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint) {
		return this.groundwaterBottomPoints.indexOf2(groundwaterBottomPoint);
	}

	@Override
	public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
		addGroundwaterBottomPoint(groundwaterBottomPoint, this.groundwaterBottomPoints.size());
	}

	@Override
	public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int index) {
		if (groundwaterBottomPoint == null) {
			throw new IllegalArgumentException("Groundwater bottom point must be not null");
		}
		this.groundwaterBottomPoints.add(index, groundwaterBottomPoint);
		setAsModified(groundwaterBottomPoint, null);
	}

	@Override
	public void switchGroundwaterBottomPoints(GroundwaterBottomPoint bottomPoint1, GroundwaterBottomPoint bottomPoint2) {
		if (switchElements(this.groundwaterBottomPoints, bottomPoint1, bottomPoint2, "Both elements must belong to this stage")) {
			setAsModified(bottomPoint1, null);
		}
	}

	@Override
	public void removeGroundwaterBottomPoint(int index) {
		removeGroundwaterBottomPoint(this.groundwaterBottomPoints.get(index));
	}

	@Override
	public void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
		if (this.groundwaterBottomPoints.remove(groundwaterBottomPoint)) {
			setAsModified(groundwaterBottomPoint, null);
		}
	}

	@Override
	public void removeGroundwaterBottomPoints() {
		if (!this.groundwaterBottomPoints.isEmpty()) {
			this.groundwaterBottomPoints.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isExternalGroundwaterManuallyDefined() {
		return this.externalGroundwaterManuallyDefined;
	}

	@Override
	public void setExternalGroundwaterManuallyDefined(boolean enabled) {
		if (this.externalGroundwaterManuallyDefined != enabled) {
			this.externalGroundwaterManuallyDefined = enabled;
			setAsModified(this, null);
		}
	}

	@Override
	public ExternalGroundwaterPoint getExternalGroundwaterPoint(int index) {
		return this.externalGroundwaterPoints.get(index);
	}

	@Override
	public int getExternalGroundwaterPointCount() {
		return this.externalGroundwaterPoints.size();
	}

	@Override
	public Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints() {
		return this.externalGroundwaterPoints.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPointsAsOriginalList() {
		return this.externalGroundwaterPoints;
	}

	@Override
	public int indexOf(ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint) {
		return this.externalGroundwaterPoints.indexOf2(externalGroundwaterPoint);
	}

	@Override
	public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterLevel) {
		addExternalGroundwaterPoint(externalGroundwaterLevel, this.externalGroundwaterPoints.size());
	}

	@Override
	public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterLevel, int index) {
		if (externalGroundwaterLevel == null) {
			throw new IllegalArgumentException("External groundwater point must be not null");
		}
		this.externalGroundwaterPoints.add(index, externalGroundwaterLevel);
		setAsModified(externalGroundwaterLevel, null);
	}

	@Override
	public void switchExternalGroundwaterPoints(ExternalGroundwaterPoint externalGroundwaterLevel1, ExternalGroundwaterPoint externalGroundwaterLevel2) {
		if (switchElements(this.externalGroundwaterPoints, externalGroundwaterLevel1, externalGroundwaterLevel2, "Both elements must belong to this stage")) {
			setAsModified(externalGroundwaterLevel1, null);
		}
	}

	@Override
	public void removeExternalGroundwaterPoint(int index) {
		removeExternalGroundwaterPoint(this.externalGroundwaterPoints.get(index));
	}

	@Override
	public void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterLevel) {
		if (this.externalGroundwaterPoints.remove(externalGroundwaterLevel)) {
			setAsModified(externalGroundwaterLevel, null);
		}
	}

	@Override
	public void removeExternalGroundwaterPoints() {
		if (!this.externalGroundwaterPoints.isEmpty()) {
			this.externalGroundwaterPoints.clear();
			setAsModified(this, null);
		}
	}

	/**
	 * Swaps two elements of the list, which must both be in it (else the exception with the given
	 * message); tells whether anything moved.
	 */
	static <T> boolean switchElements(List2<T> list, T element1, T element2, String notInListMessage) {
		// One element passed twice gives equal indices: nothing moves and false is returned.
		int index1 = list.indexOf2(element1);
		int index2 = list.indexOf2(element2);
		if (index1 < 0 || index2 < 0) {
			throw new IllegalArgumentException(notInListMessage);
		}
		if (index1 == index2) {
			return false;
		}
		list.set(index1, element2);
		list.set(index2, element1);
		return true;
	}

	/* ====== Pore pressure mesh ====== */

	@Override
	public MeshNode getMeshNode(int index) {
		return this.meshNodes.get(index);
	}

	@Override
	public int getMeshNodeCount() {
		return this.meshNodes.size();
	}

	@Override
	public Sequence<MeshNode> getMeshNodes() {
		return this.meshNodes.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshNode> getMeshNodesAsOriginalList() {
		return this.meshNodes;
	}

	@Override
	public int indexOf(ReadOnlyMeshNode meshNode) {
		return this.meshNodes.indexOf2(meshNode);
	}

	@Override
	public void addMeshNode() {
		addMeshNode(new StandardMeshNode(this));
	}

	/**
	 * Adds a node entered by the user: the isovalues built on the former mesh are dropped.
	 */
	@Override
	public void addMeshNode(MeshNode meshNode) {
		if (meshNode == null) {
			throw new IllegalArgumentException("Mesh node must be not null");
		}
		this.meshNodes.add(meshNode);
		clearIsovalues();
		setAsModified(meshNode, null);
	}

	/**
	 * Adds a node of a mesh being calculated, which is reported as a whole once complete.
	 */
	@Override
	public void addMeshNode2(MeshNode meshNode) {
		this.meshNodes.add(meshNode);
	}

	/**
	 * Removes the node and the triangles built on it.
	 */
	@Override
	public void removeMeshNode(int index) {
		MeshNode meshNode = this.meshNodes.remove(index);
		// Triangles are matched to the removed node by identity.
		this.meshTriangles.removeIf(triangle -> triangle.getNode1() == meshNode || triangle.getNode2() == meshNode || triangle.getNode3() == meshNode);
		clearIsovalues();
		setAsModified(meshNode, null);
	}

	/**
	 * Removes the nodes, and so the triangles built on them.
	 */
	@Override
	public void removeMeshNodes() {
		// Also clears when only triangles are left.
		if (!this.meshNodes.isEmpty() || !this.meshTriangles.isEmpty()) {
			this.meshNodes.clear();
			this.meshTriangles.clear();
			meshReplaced();
		}
	}

	/**
	 * After the mesh is removed or replaced as a whole, its isovalues and the results of the
	 * situations of the stage are stale; the mesh itself, maybe calculated, is kept.
	 */
	private void meshReplaced() {
		clearIsovalues();
		for (Situation situation : this.situations) {
			situation.removeResultFiles();
		}
		setAsModified(null, null);
	}

	@Override
	public MeshTriangle getMeshTriangle(int index) {
		return this.meshTriangles.get(index);
	}

	@Override
	public int getMeshTriangleCount() {
		return this.meshTriangles.size();
	}

	@Override
	public Sequence<MeshTriangle> getMeshTriangles() {
		return this.meshTriangles.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyMeshTriangle> getMeshTrianglesAsOriginalList() {
		return this.meshTriangles;
	}

	@Override
	public int indexOf(ReadOnlyMeshTriangle meshTriangle) {
		return this.meshTriangles.indexOf2(meshTriangle);
	}

	@Override
	public void addMeshTriangle(MeshTriangle meshTriangle) {
		if (meshTriangle == null) {
			throw new IllegalArgumentException("Mesh triangle must be not null");
		}
		this.meshTriangles.add(meshTriangle);
		clearIsovalues();
		setAsModified(meshTriangle, null);
	}

	@Override
	public void addMeshTriangle2(MeshTriangle meshTriangle) {
		this.meshTriangles.add(meshTriangle);
	}

	@Override
	public void removeMeshTriangle(int index) {
		MeshTriangle meshTriangle = this.meshTriangles.remove(index);
		clearIsovalues();
		setAsModified(meshTriangle, null);
	}

	@Override
	public void removeMeshTriangles() {
		if (!this.meshTriangles.isEmpty()) {
			this.meshTriangles.clear();
			meshReplaced();
		}
	}

	@Override
	public void setMeshNodesAndTriangles(Sequence<MeshNode> meshNodes, Sequence<MeshTriangle> meshTriangles) {
		// The triangles are expected to refer to the given nodes. The hydraulic condition type is
		// left as it is, and the replacement is reported even when nothing changed.
		this.meshNodes.clear();
		this.meshNodes.addAll(meshNodes);
		this.meshTriangles.clear();
		this.meshTriangles.addAll(meshTriangles);
		meshReplaced();
	}

	/**
	 * Drops a mesh calculated by the stage (not one entered or imported), with its isovalues and
	 * limit conditions.
	 */
	@Override
	public boolean clearCalculatedInterstitialPressureMesh() {
		// Meshes under other condition types are kept. Nothing is reported and the situations'
		// result files are not removed; the return value tells whether anything was dropped.
		if (this.hydraulicConditionType != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
				|| (this.meshNodes.isEmpty() && this.meshTriangles.isEmpty())) {
			return false;
		}
		this.meshTriangles.clear();
		this.meshNodes.clear();
		this.limitConditions = null;
		clearIsovalues();
		return true;
	}

	@Override
	public LimitConditions getLimitConditions() {
		return this.limitConditions;
	}

	/**
	 * Limit conditions are derived from the geometry when the mesh is calculated, and not saved.
	 */
	@Override
	public void setLimitConditions(LimitConditions limitConditions) {
		this.limitConditions = limitConditions;
	}

	@Override
	public boolean isLimitConditionsVisible() {
		return this.limitConditionsVisible;
	}

	@Override
	public void setLimitConditionsVisible(boolean limitConditionsVisible) {
		if (this.limitConditionsVisible != limitConditionsVisible) {
			this.limitConditionsVisible = limitConditionsVisible;
			setAsModified(null, null);
		}
	}

	@Override
	public MeshFineness getMeshFineness() {
		return this.meshFineness;
	}

	@Override
	public void setMeshFineness(MeshFineness fineness) {
		if (this.meshFineness != fineness) {
			this.meshFineness = fineness;
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isFlowSpeedVectorsVisible() {
		return this.flowSpeedVectorsVisible;
	}

	@Override
	public void setFlowSpeedVectorsVisible(boolean flowSpeedVectorsVisible) {
		if (this.flowSpeedVectorsVisible != flowSpeedVectorsVisible) {
			this.flowSpeedVectorsVisible = flowSpeedVectorsVisible;
			setAsModified(null, null);
		}
	}

	@Override
	public int getMaxFlowSpeedVectorLength() {
		return this.maxFlowSpeedVectorLength;
	}

	@Override
	public void setMaxFlowSpeedVectorLength(int maxFlowSpeedVectorLength) {
		if (this.maxFlowSpeedVectorLength != maxFlowSpeedVectorLength) {
			this.maxFlowSpeedVectorLength = maxFlowSpeedVectorLength;
			setAsModified(null, null);
		}
	}

	/* ====== Isovalues of the pore pressure mesh ====== */

	@Override
	public boolean isIsovalueVisible() {
		return this.isovalueVisible;
	}

	@Override
	public void setIsovalueVisible(boolean isovalueVisible) {
		if (this.isovalueVisible != isovalueVisible) {
			this.isovalueVisible = isovalueVisible;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isGradientMode() {
		return this.gradientMode;
	}

	@Override
	public void setGradientMode(boolean gradientMode) {
		if (this.gradientMode != gradientMode) {
			this.gradientMode = gradientMode;
			setAsModified(null, null);
		}
	}

	@Override
	public double getIsovalueMin() {
		return this.isovalueMin;
	}

	/**
	 * The bounds decide the colours, so the isovalues are compiled again after a change.
	 */
	@Override
	public void setIsovalueMin(double isovalueMin) {
		if (this.isovalueMin != isovalueMin) {
			this.isovalueMin = isovalueMin;
			clearIsovalues();
			setAsModified(null, null);
		}
	}

	@Override
	public double getIsovalueMax() {
		return this.isovalueMax;
	}

	@Override
	public void setIsovalueMax(double isovalueMax) {
		if (this.isovalueMax != isovalueMax) {
			this.isovalueMax = isovalueMax;
			clearIsovalues();
			setAsModified(null, null);
		}
	}

	@Override
	public InterstitialPressureMeshIsovalueType getInterstitialPressureMeshIsovalueType() {
		return this.interstitialPressureMeshIsovalueType;
	}

	@Override
	public void setInterstitialPressureMeshIsovalueType(InterstitialPressureMeshIsovalueType type) {
		if (this.interstitialPressureMeshIsovalueType != type) {
			this.interstitialPressureMeshIsovalueType = type;
			clearIsovalues();
			setAsModified(null, null);
		}
	}

	/**
	 * Isovalues are drawn on a pore pressure mesh, entered or calculated.
	 */
	@Override
	public boolean isCompatibleWithIsovalue() {
		return (this.hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
				|| this.hydraulicConditionType == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
				&& !this.meshTriangles.isEmpty();
	}

	@Override
	public GradientManager getGradientManager() {
		return this.gradientManager;
	}

	@Override
	public IsovalueZoneMap getIsovalueZoneMap() {
		return this.isovalueZoneMap;
	}

	@Override
	public Sequence<IsovalueTriangle> getIsovalueTriangles() {
		synchronized (this.isovalueTriangles) {
			return this.isovalueTriangles.cloneSequence();
		}
	}

	@Override
	public Sequence<IsovalueTriangle> getIsovalueTrianglesAsOriginalList() {
		return this.isovalueTriangles;
	}

	/**
	 * The lines of the mesh where the pore pressure is nil, compiled with the isovalues.
	 */
	@Override
	public Sequence<Line2D> getGroundwaterLinesAsOriginalList() {
		return this.groundwaterLines;
	}

	@Override
	public void clearIsovalues() {
		// The triangles, the nil pressure lines, the zone map and the gradient are reset together,
		// under the lock compileIsovalue holds while building them.
		synchronized (this.isovalueTriangles) {
			this.isovalueTriangles.clear();
			this.groundwaterLines.clear();
			this.isovalueZoneMap = new IsovalueZoneMap();
			this.gradientManager = null;
		}
	}

	/**
	 * Builds the isovalues of the mesh for the chosen quantity between the isovalue bounds: one
	 * isovalue triangle per mesh triangle, the colour zones cut in them at the levels of the
	 * rainbow scale, and the lines of nil pore pressure. A stop leaves no isovalue and an unfinished
	 * monitor.
	 */
	@Override
	public ProgressMonitor compileIsovalue(ProgressMonitor parentMonitor, Whiteboard whiteboard) {
		parentMonitor.setStarted();
		// The lock is held for the whole compile. clearIsovalues and getIsovalueTriangles lock the
		// same list, and the lock is re-entrant, so the clearIsovalues calls made inside do not
		// block.
		synchronized (this.isovalueTriangles) {
			clearIsovalues();
			// With no triangles, or a condition type without a pore pressure mesh, the isovalues
			// stay cleared and the monitor is finished.
			if (!isCompatibleWithIsovalue()) {
				return parentMonitor.setFinished();
			}
			// The type is read once, so the whole pass uses one quantity.
			InterstitialPressureMeshIsovalueType type = this.interstitialPressureMeshIsovalueType;
			for (MeshTriangle meshTriangle : this.meshTriangles) {
				MeshNode[] nodes = { meshTriangle.getNode1(), meshTriangle.getNode2(), meshTriangle.getNode3() };
				// A triangle missing a node is skipped, so there can be fewer isovalue triangles
				// than mesh triangles. cloneStage gives a triangle a null node when that node is
				// not in the node list.
				if (nodes[0] == null || nodes[1] == null || nodes[2] == null) {
					continue;
				}
				this.isovalueTriangles.add(new IsovalueTriangle(new ImmutablePoint(nodes[0].getX(), nodes[0].getY()),
						new ImmutablePoint(nodes[1].getX(), nodes[1].getY()), new ImmutablePoint(nodes[2].getX(), nodes[2].getY()),
						Math.max(type.getValue(nodes[0]), type.getMinValue()), Math.max(type.getValue(nodes[1]), type.getMinValue()),
						Math.max(type.getValue(nodes[2]), type.getMinValue()), this));
				Line2D groundwaterLine = getNilPressureLine(nodes);
				if (groundwaterLine != null) {
					this.groundwaterLines.add(groundwaterLine);
				}
			}
			// A stop is checked only once every triangle is built. The isovalues are then cleared
			// and the monitor is returned unfinished.
			if (parentMonitor.isStopped()) {
				clearIsovalues();
				return parentMonitor;
			}
			parentMonitor.setPercentage(10);

			// The upper bound is brought just under the maximum so that the maximum falls in the
			// last band; bounds that cannot make a scale give a fixed one.
			RainbowManager rainbowManager;
			try {
				// Worked numbers: with isovalueMin 0 and isovalueMax 100, both scales run from 0
				// to 100 / 1.001, about 99.9.
				this.gradientManager = new GradientManager(GRADIENT_COLORS2, this.isovalueMin, this.isovalueMin + (this.isovalueMax - this.isovalueMin) / 1.001);
				rainbowManager = new RainbowManager(RAINBOW_COLORS2, this.isovalueMin, this.isovalueMin + (this.isovalueMax - this.isovalueMin) / 1.001);
			} catch (Exception e) {
				this.gradientManager = new GradientManager(GRADIENT_COLORS2, -2, -1);
				rainbowManager = new RainbowManager(RAINBOW_COLORS2, -2, -1);
			}
			double[] levels = rainbowManager.getLevels();
			for (int i = 0; i < this.isovalueTriangles.size(); i++) {
				if (parentMonitor.isStopped()) {
					clearIsovalues();
					return parentMonitor;
				}
				addSubzones(this.isovalueTriangles.get(i), rainbowManager, levels);
				// Building the triangles counts for the first 10 percent and cutting them fills
				// the other 90. For example, the triangle at index 100 of 200 gives 10 + 45 = 55
				// percent.
				parentMonitor.setPercentage(10 + 90.0 * i / this.isovalueTriangles.size());
			}
			// Flags the map as calculated but empty when no zone was cut.
			this.isovalueZoneMap.setEmptyButCalculated(this.isovalueZoneMap.getIsovalueZones().length == 0);
		}
		return parentMonitor.setFinished();
	}

	/**
	 * The segment of the triangle where the pore pressure, linear between the nodes, is nil; null
	 * when it does not cross the triangle.
	 */
	private static Line2D getNilPressureLine(MeshNode[] nodes) {
		List2<Point2D> crossings = new SmartList<>();
		for (int i = 0; i < 3; i++) {
			MeshNode node1 = nodes[i];
			MeshNode node2 = nodes[(i + 1) % 3];
			double pressure1 = node1.getPressure();
			double pressure2 = node2.getPressure();
			// Zero counts with the non-negative side, so an edge whose ends are both 0 gives no
			// crossing. In this branch the two pressures always differ, so the division below
			// never divides by zero.
			if ((pressure1 < 0 && pressure2 >= 0) || (pressure1 >= 0 && pressure2 < 0)) {
				// This is the fraction of the way from node1 where the linear pressure is 0.
				// Pressures -2 and 6 give -2 / -8 = 0.25, a quarter of the edge from node1.
				double ratio = pressure1 / (pressure1 - pressure2);
				crossings.add(new Point2D.Double(node1.getX() + ratio * (node2.getX() - node1.getX()), node1.getY() + ratio * (node2.getY() - node1.getY())));
			}
		}
		// Going around a triangle the sign changes an even number of times, so there are 0 or 2
		// crossings, and 0 gives null.
		return crossings.size() == 2 ? new Line2D.Double(crossings.get(0), crossings.get(1)) : null;
	}

	/**
	 * Cuts the triangle into zones of one colour band each: around the triangle, its corners and the
	 * points where the edges cross a level are collected in order, then grouped by colour.
	 */
	private void addSubzones(IsovalueTriangle triangle, RainbowManager rainbowManager, double[] levels) {
		Point2D[] corners = { triangle.getPoint1(), triangle.getPoint2(), triangle.getPoint3() };
		double[] values = { triangle.getValue1(), triangle.getValue2(), triangle.getValue3() };
		List2<AbstractIsovaluePoint> availablePoints = new SmartList<>();
		for (int edge = 0; edge < 3; edge++) {
			Point2D start = corners[edge];
			Point2D end = corners[(edge + 1) % 3];
			double startValue = values[edge];
			double endValue = values[(edge + 1) % 3];
			// Each corner goes in before the crossings of the edge leaving it, so the list runs
			// around the triangle in order.
			availablePoints.add(new IsovalueCornerPoint(start, new ValuedColor(rainbowManager.getColorForValue(startValue), startValue)));
			double min = Math.min(startValue, endValue);
			double max = Math.max(startValue, endValue);
			// The levels strictly between the two values, met from the start of the edge.
			int minIndex = 0;
			int maxIndex = RAINBOW_COLORS2.length - 1;
			// The scan reads the levels as rising with the index. With levels 0, 10, 20, 30, min 5
			// and max 25, minIndex ends at 1 (one past level 0) and maxIndex at 2 (one before
			// level 30), so levels 10 and 20 are the ones crossed. A value equal to a level is not
			// a crossing. The levels array is read up to RAINBOW_COLORS2.length - 1, so it must
			// hold one level per colour.
			for (int i = 0; i < RAINBOW_COLORS2.length; i++) {
				if (levels[i] <= min) {
					minIndex = i + 1;
				}
				if (levels[i] >= max) {
					maxIndex = i - 1;
					break;
				}
			}
			boolean decreasing = startValue > endValue;
			for (int k = minIndex; k <= maxIndex; k++) {
				// Walking a falling edge from its start meets the highest level first, so the
				// indices are taken in reverse. With minIndex 1 and maxIndex 2, a falling edge
				// gives 2 then 1 and a rising edge gives 1 then 2.
				int i = decreasing ? maxIndex - (k - minIndex) : k;
				// Level 0 has no band below it to take the lower colour from, so no crossing point
				// is made for it.
				if (i < 1) {
					continue;
				}
				// getPointWithValue takes the ends in the order of the values passed as min and
				// max. On a falling edge the end holds the lower value, so it comes first.
				Point2D point = decreasing ? IsovaluePoint.getPointWithValue(levels[i], end, start, min, max)
						: IsovaluePoint.getPointWithValue(levels[i], start, end, min, max);
				ValuedColor lower = new ValuedColor(RAINBOW_COLORS2[i - 1], levels[i - 1]);
				ValuedColor upper = new ValuedColor(RAINBOW_COLORS2[i], levels[i]);
				// The first colour is the band on the side of the edge's start and the second is
				// the band toward its end. A falling edge therefore passes them upper then lower.
				availablePoints.add(decreasing ? new IsovaluePoint(point, upper, lower) : new IsovaluePoint(point, lower, upper));
			}
		}
		List2<AbstractIsovaluePoint> currentPoints = new SmartList<>();
		// Each pass takes the next colour of the first unread point. It then gathers, in their
		// order around the triangle, the unread corners of that colour and the crossing points
		// bordering it. The loop ends on a pass that finds no colour or gathers nothing.
		do {
			currentPoints.clear();
			ValuedColor currentColor = null;
			for (AbstractIsovaluePoint point : availablePoints) {
				if (!point.isReaden()) {
					currentColor = point.getNextColor();
					break;
				}
			}
			if (currentColor == null) {
				break;
			}
			for (AbstractIsovaluePoint point : availablePoints) {
				if (point.isReaden()) {
					continue;
				}
				if (point instanceof IsovalueCornerPoint && sameColor(((IsovalueCornerPoint) point).getColor(), currentColor)) {
					currentPoints.add(point);
				} else if (point instanceof IsovaluePoint
						&& (sameColor(((IsovaluePoint) point).getColor1(), currentColor) || sameColor(((IsovaluePoint) point).getColor2(), currentColor))) {
					currentPoints.add(point);
				}
			}
			for (AbstractIsovaluePoint point : currentPoints) {
				point.setReaden();
			}
			// Fewer than three points enclose no area and give no zone, though they are still
			// marked read above.
			if (currentPoints.size() >= 3) {
				this.isovalueZoneMap.add(new IsovalueSubzone(currentColor, currentPoints.toArray(new Point2D[currentPoints.size()])));
			}
		} while (!currentPoints.isEmpty());
	}

	private static boolean sameColor(ValuedColor color1, ValuedColor color2) {
		// Colours compare by RGB only; the value a ValuedColor carries does not count.
		return color1.getRGB() == color2.getRGB();
	}

	/* ====== Waterproof screens and pore pressure profiles ====== */

	@Override
	public WaterproofScreen getWaterproofScreen(int index) {
		return this.waterproofScreens.get(index);
	}

	@Override
	public int getWaterproofScreenCount() {
		return this.waterproofScreens.size();
	}

	@Override
	public Sequence<WaterproofScreen> getWaterproofScreens() {
		return this.waterproofScreens.cloneSequence();
	}

	@Override
	public void addWaterproofScreen(WaterproofScreen waterproofScreen) {
		addWaterproofScreen(waterproofScreen, this.waterproofScreens.size());
	}

	@Override
	public void addWaterproofScreen(WaterproofScreen waterproofScreen, int index) {
		if (waterproofScreen == null) {
			throw new IllegalArgumentException("Waterproof screen must be not null");
		}
		this.waterproofScreens.add(index, waterproofScreen);
		setAsModified(waterproofScreen, null);
	}

	@Override
	public void removeWaterproofScreen(int index) {
		removeWaterproofScreen(this.waterproofScreens.get(index));
	}

	@Override
	public void removeWaterproofScreen(WaterproofScreen waterproofScreen) {
		if (this.waterproofScreens.remove(waterproofScreen)) {
			setAsModified(waterproofScreen, null);
		}
	}

	@Override
	public void removeWaterproofScreens() {
		if (!this.waterproofScreens.isEmpty()) {
			this.waterproofScreens.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public InterstitialPressureProfile getInterstitialPressureProfile(int index) {
		return this.interstitialPressureProfiles.get(index);
	}

	@Override
	public int getInterstitialPressureProfileCount() {
		return this.interstitialPressureProfiles.size();
	}

	@Override
	public Sequence<InterstitialPressureProfile> getInterstitialPressureProfiles() {
		return this.interstitialPressureProfiles.cloneSequence();
	}

	@Override
	public void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile) {
		addInterstitialPressureProfile(interstitialPressureProfile, this.interstitialPressureProfiles.size());
	}

	/**
	 * Pore pressure profiles only show values; no result depends on them.
	 */
	@Override
	public void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile, int index) {
		if (interstitialPressureProfile == null) {
			throw new IllegalArgumentException("Interstitial pressure profile must be not null");
		}
		this.interstitialPressureProfiles.add(index, interstitialPressureProfile);
		setAsModified(null, null);
	}

	@Override
	public void removeInterstitialPressureProfile(int index) {
		removeInterstitialPressureProfile(this.interstitialPressureProfiles.get(index));
	}

	@Override
	public void removeInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile) {
		if (this.interstitialPressureProfiles.remove(interstitialPressureProfile)) {
			setAsModified(null, null);
		}
	}

	@Override
	public void removeInterstitialPressureProfiles() {
		if (!this.interstitialPressureProfiles.isEmpty()) {
			this.interstitialPressureProfiles.clear();
			setAsModified(null, null);
		}
	}

	/* ====== Ru values and Q multiplicators ====== */

	@Override
	public boolean isRuValueByLayer() {
		return this.ruValueByLayer;
	}

	@Override
	public void setRuValueByLayer(boolean enabled) {
		if (this.ruValueByLayer != enabled) {
			this.ruValueByLayer = enabled;
			setAsModified(this, null);
		}
	}

	/**
	 * 0 for a layer given no value.
	 */
	@Override
	public double getRuValueForLayer(ReadOnlySoilLayer soilLayer) {
		Double ruValue = this.ruValues.get(soilLayer);
		return ruValue == null ? 0 : ruValue.doubleValue();
	}

	@Override
	public void setRuValueForLayer(SoilLayer layer, double ruValue) {
		// The containsKey clause stores a first explicit value even when it equals the default of
		// 0, so the layer then gets an ruValue element on export.
		if (getRuValueForLayer(layer) != ruValue || !this.ruValues.containsKey(layer)) {
			this.ruValues.put(layer, ruValue);
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isQMultiplicatorEnabled() {
		return this.qMultiplicatorEnabled;
	}

	@Override
	public void setQMultiplicatorEnabled(boolean enabled) {
		if (this.qMultiplicatorEnabled != enabled) {
			this.qMultiplicatorEnabled = enabled;
			setAsModified(this, null);
		}
	}

	/**
	 * 1 for a load given no multiplicator.
	 */
	@Override
	public double getQMultiplicatorForLoad(LoadSignature load) {
		Double multiplicator = this.qMultiplicators.get(load);
		return multiplicator == null ? 1 : multiplicator.doubleValue();
	}

	@Override
	public void setQMultiplicatorForLoad(LoadSignature loadSignature, double multiplicator) {
		// As for ru values, a first explicit 1 is stored, and so exported.
		if (getQMultiplicatorForLoad(loadSignature) != multiplicator || !this.qMultiplicators.containsKey(loadSignature)) {
			this.qMultiplicators.put(loadSignature, multiplicator);
			setAsModified(this, null);
		}
	}

	@Override
	public int getCalculationSubdivisionCount() {
		return this.calculationSubdivisionCount;
	}

	@Override
	public void setCalculationSubdivisionCount(int subdivisionCount) {
		if (this.calculationSubdivisionCount != subdivisionCount) {
			this.calculationSubdivisionCount = subdivisionCount;
			setAsModified(this, null);
		}
	}

	/* ====== Polygons, walls, loads and reinforcements of the stage ====== */

	@Override
	public boolean isPolygonEnabled(ReadOnlyPolygon polygon) {
		Boolean enabled = this.polygonEnablings.get(polygon);
		return enabled == null || enabled.booleanValue();
	}

	@Override
	public void setPolygonEnabled(Polygon polygon, boolean enabled) {
		// The polygon is swapped for the project's equal instance because the map is keyed by
		// identity.
		polygon = StandardProject.getEquivalentPolygon(polygon, this.project.getPolygons());
		// A first explicit value is stored even when it matches the default.
		if (isPolygonEnabled(polygon) != enabled || !this.polygonEnablings.containsKey(polygon)) {
			this.polygonEnablings.put(polygon, enabled);
			setAsModified(this, null);
		}
	}

	/**
	 * The soil layer the stage gives the polygon, else the project's; null stands for the
	 * substratum.
	 */
	@Override
	public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
		// containsKey decides, not the value: a stored null is the substratum and is returned as
		// such.
		if (this.affectedSoilLayers.containsKey(polygon)) {
			return this.affectedSoilLayers.get(polygon);
		}
		return this.project.getAffectedSoilLayerForPolygon(polygon);
	}

	@Override
	public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer soilLayer) {
		polygon = StandardProject.getEquivalentPolygon(polygon, this.project.getPolygonsAsOriginalList());
		// Layers compare by identity, null included. Setting the substratum on a polygon with no
		// entry therefore stores a null value.
		if (!this.affectedSoilLayers.containsKey(polygon) || this.affectedSoilLayers.get(polygon) != soilLayer) {
			this.affectedSoilLayers.put(polygon, soilLayer);
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isWallEnabled(ReadOnlyWall wall) {
		Boolean enabled = this.wallEnablings.get(wall);
		return enabled != null && enabled.booleanValue();
	}

	@Override
	public void setWallEnabled(Wall wall, boolean enabled) {
		// A first explicit false is stored too, so the wall then gets a wallActivation element on
		// export.
		if (isWallEnabled(wall) != enabled || !this.wallEnablings.containsKey(wall)) {
			this.wallEnablings.put(wall, enabled);
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isLoadEnabled(LoadSignature load) {
		Boolean enabled = this.loadEnablings.get(load);
		return enabled != null && enabled.booleanValue();
	}

	@Override
	public void setLoadEnabled(LoadSignature loadSignature, boolean enabled) {
		if (isLoadEnabled(loadSignature) != enabled || !this.loadEnablings.containsKey(loadSignature)) {
			this.loadEnablings.put(loadSignature, enabled);
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isReinforcementEnabled(ReinforcementSignature reinforcement) {
		Boolean enabled = this.reinforcementEnablings.get(reinforcement);
		return enabled != null && enabled.booleanValue();
	}

	/**
	 * Enabling a reinforcement keeps the shear values of the stage.
	 */
	@Override
	public void setReinforcementEnabled(ReinforcementSignature reinforcementSignature, boolean enabled) {
		if (isReinforcementEnabled(reinforcementSignature) != enabled || !this.reinforcementEnablings.containsKey(reinforcementSignature)) {
			this.reinforcementEnablings.put(reinforcementSignature, enabled);
			setAsModified(this, enabled ? new ReinforcementEnabling(reinforcementSignature) : null);
		}
	}

	/**
	 * Whether an object new to the project is enabled in this stage: it is in the project's
	 * current stage and the stages after it, and in every stage without a current stage.
	 */
	private boolean isEnabledByDefault() {
		Stage projectCurrentStage = this.project.getCurrentStage();
		if (projectCurrentStage == null) {
			return true;
		}
		Sequence<Stage> stages = this.project.getStages();
		int currentIndex = stages.indexOf2(projectCurrentStage);
		int index = stages.indexOf2(this);
		// With stages A, B, C and B current, A gets false while B and C get true. A stage not in
		// the list, or a current stage not found in it, gets true.
		return currentIndex < 0 || index < 0 || index >= currentIndex;
	}

	/**
	 * The signatures through which the loads are enabled: a grouped load goes with its group.
	 */
	private Sequence<LoadSignature> getActiveLoadSignatures() {
		List2<LoadSignature> signatures = new SmartList<>();
		for (CompiledLoad compiledLoad : this.project.getCompiledLoads()) {
			// Members of a group share the group's signature, so the list holds it once;
			// signatures compare by value.
			LoadSignature signature = compiledLoad.getGroup() == null ? compiledLoad.getSignature() : compiledLoad.getGroup().getSignature();
			if (!signatures.contains(signature)) {
				signatures.add(signature);
			}
		}
		return signatures;
	}

	private Sequence<ReinforcementSignature> getActiveReinforcementSignatures() {
		List2<ReinforcementSignature> signatures = new SmartList<>();
		for (CompiledReinforcement compiledReinforcement : this.project.getCompiledReinforcements()) {
			ReinforcementSignature signature = compiledReinforcement.getGroup() == null ? compiledReinforcement.getSignature()
					: compiledReinforcement.getGroup().getSignature();
			if (!signatures.contains(signature)) {
				signatures.add(signature);
			}
		}
		return signatures;
	}

	/**
	 * The polygons replacing another one take its enabling and the soil layer the stage gave it;
	 * the data of the polygons no longer in the project is dropped.
	 */
	@Override
	public void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor) {
		Sequence<? extends ReadOnlyPolygon> polygons = this.project.getPolygonsAsOriginalList();
		StandardProject.synchronizePolygonMap(this.polygonEnablings, polygonReplacementDescriptor, polygons);
		StandardProject.synchronizePolygonMap(this.affectedSoilLayers, polygonReplacementDescriptor, polygons);
	}

	/**
	 * Polygons given a soil layer no longer in the project go back to the substratum; the layers
	 * new to the project get their nail-soil interaction definition.
	 */
	@Override
	public void synchronizeSoilLayers() {
		Sequence<SoilLayer> soilLayers = this.project.getSoilLayers();
		StandardProject.releaseRemovedSoilLayers(this.affectedSoilLayers, soilLayers);
		this.ruValues.keySet().removeIf(soilLayer -> !soilLayers.contains2(soilLayer));
		this.nailSoilInteractionSoilLayerDefinitions.removeIf(definition -> !soilLayers.contains2(definition.getSoilLayer()));
		// Called for its side effect of making the missing definitions; the result is not needed.
		for (SoilLayer soilLayer : soilLayers) {
			getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer);
		}
		// The stage is brought up to date before its situations, which synchronize last.
		for (Situation situation : this.situations) {
			situation.synchronizeSoilLayers();
		}
	}

	@Override
	public void synchronizeWalls() {
		Sequence<Wall> walls = this.project.getWalls();
		this.wallEnablings.keySet().removeIf(wall -> !walls.contains2(wall));
		// Computed once for every new wall; walls that already have an entry keep their value.
		boolean enabled = isEnabledByDefault();
		for (Wall wall : walls) {
			if (!this.wallEnablings.containsKey(wall)) {
				this.wallEnablings.put(wall, enabled);
			}
		}
		for (Situation situation : this.situations) {
			situation.synchronizeWalls();
		}
	}

	@Override
	public void synchronizeLoads() {
		this.loadEnablings.keySet().removeIf(signature -> !signature.isSignatureValid(this.project));
		// New loads get no multiplicator entry, so they read as 1.
		this.qMultiplicators.keySet().removeIf(signature -> !signature.isSignatureValid(this.project));
		boolean enabled = isEnabledByDefault();
		for (LoadSignature signature : getActiveLoadSignatures()) {
			if (!this.loadEnablings.containsKey(signature)) {
				this.loadEnablings.put(signature, enabled);
			}
		}
		for (Situation situation : this.situations) {
			situation.synchronizeLoads();
		}
	}

	/**
	 * Also gives each nail of the project its shear profile in the stage, and drops the profiles
	 * of the nails gone.
	 */
	@Override
	public void synchronizeReinforcements() {
		this.reinforcementEnablings.keySet().removeIf(signature -> !signature.isSignatureValid(this.project));
		boolean enabled = isEnabledByDefault();
		for (ReinforcementSignature signature : getActiveReinforcementSignatures()) {
			if (!this.reinforcementEnablings.containsKey(signature)) {
				this.reinforcementEnablings.put(signature, enabled);
			}
		}
		// A profile without a signature is dropped, as is one whose nail has left the project.
		this.nailShearProfiles.removeIf(profile -> profile.getReinforcementSignature() == null || !profile.getReinforcementSignature().isSignatureValid(this.project));
		for (CompiledNail nail : this.project.getCompiledReinforcements(CompiledNail.class)) {
			// Called for its side effect of making the missing profiles.
			getNailShearProfileForReinforcement(nail.getSignature());
		}
		for (Situation situation : this.situations) {
			situation.synchronizeReinforcements();
		}
	}

	/**
	 * Computes again the soil layers each nail crosses in this stage.
	 */
	@Override
	public void synchronizeShear() {
		for (NailShearProfile nailShearProfile : this.nailShearProfiles.cloneSequence()) {
			nailShearProfile.synchronizeShear();
		}
	}

	/* ====== Nail shear ====== */

	@Override
	public NailShearCalculationType getNailShearCalculationType() {
		return this.nailShearCalculationType;
	}

	@Override
	public void setNailShearCalculationType(NailShearCalculationType nailShearCalculationType) {
		if (this.nailShearCalculationType != nailShearCalculationType) {
			this.nailShearCalculationType = nailShearCalculationType;
			setAsModified(this, null);
		}
	}

	@Override
	public SafetyFactorSet getSelectedSafetyFactorSet() {
		return this.selectedSafetyFactorSet;
	}

	@Override
	public void setSelectedSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		if (this.selectedSafetyFactorSet != safetyFactorSet) {
			this.selectedSafetyFactorSet = safetyFactorSet;
			setAsModified(this, null);
		}
	}

	/**
	 * Each soil layer of the project has its definition in the stage, made on first use.
	 */
	@Override
	public NailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer) {
		for (NailSoilInteractionSoilLayerDefinition definition : this.nailSoilInteractionSoilLayerDefinitions) {
			// Layers compare by identity.
			if (definition.getSoilLayer() == soilLayer) {
				return definition;
			}
		}
		// The substratum and layers foreign to the project have none.
		SoilLayer projectSoilLayer = null;
		for (SoilLayer aSoilLayer : this.project.getSoilLayers()) {
			if (aSoilLayer == soilLayer) {
				projectSoilLayer = aSoilLayer;
			}
		}
		if (projectSoilLayer == null) {
			return null;
		}
		NailSoilInteractionSoilLayerDefinition definition = new StandardNailSoilInteractionSoilLayerDefinition(this, projectSoilLayer);
		this.nailSoilInteractionSoilLayerDefinitions.add(definition);
		return definition;
	}

	/**
	 * The shear profiles of the nails in this stage.
	 */
	public Sequence<NailShearProfile> getNailShearProfiles() {
		return this.nailShearProfiles.cloneSequence();
	}

	/**
	 * Each nail of the project has its shear profile in the stage, made on first use.
	 */
	@Override
	public NailShearProfile getNailShearProfileForReinforcement(ReinforcementSignature reinforcement) {
		for (NailShearProfile nailShearProfile : this.nailShearProfiles) {
			// Signatures compare by value. reinforcement must not be null, since equals is called
			// on it.
			if (reinforcement.equals(nailShearProfile.getReinforcementSignature())) {
				return nailShearProfile;
			}
		}
		boolean isNail = false;
		for (CompiledNail nail : this.project.getCompiledReinforcements(CompiledNail.class)) {
			if (nail.getSignature().equals(reinforcement)) {
				isNail = true;
				break;
			}
		}
		// Only nails get a profile; any other reinforcement gives null.
		if (!isNail) {
			return null;
		}
		NailShearProfile nailShearProfile = new StandardNailShearProfile(this, reinforcement);
		this.nailShearProfiles.add(nailShearProfile);
		// A new profile works out the soil layers its nail crosses at once.
		nailShearProfile.synchronizeShear();
		return nailShearProfile;
	}

	/* ====== Comments ====== */

	@Override
	public Comment getComment(int index) {
		return this.comments.get(index);
	}

	@Override
	public int getCommentCount() {
		return this.comments.size();
	}

	@Override
	public Sequence<Comment> getComments() {
		return this.comments.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		return this.comments;
	}

	@Override
	public void addComment(Comment newComment) {
		addComment(newComment, this.comments.size());
	}

	@Override
	public void addComment(Comment newComment, int newIndex) {
		if (newComment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		this.comments.add(newIndex, newComment);
		setAsModified(null, null);
	}

	@Override
	public void removeComment(int index) {
		this.comments.remove(index);
		setAsModified(null, null);
	}

	@Override
	public void removeComment(Comment comment) {
		if (this.comments.remove(comment)) {
			setAsModified(null, null);
		}
	}

	@Override
	public void removeComments() {
		if (!this.comments.isEmpty()) {
			this.comments.clear();
			setAsModified(null, null);
		}
	}

	/**
	 * Comments of a stage are placed from the origin, like those of the project.
	 */
	@Override
	public Point2D getAnchorForComments() {
		return new Point2D.Double(0, 0);
	}

	/* ====== Painting and controls ====== */

	/**
	 * The project's bounds with the groundwater points and the mesh of the stage.
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		GraphicalBounds bounds = new DefaultGraphicalBounds(true);
		bounds.setAsUnionWith(this.project.getGraphicalBounds(paintInfo));
		for (Sequence<? extends Vertex> vertices : new Sequence[] { this.groundwaterPoints, this.groundwaterBottomPoints, this.externalGroundwaterPoints,
				this.meshNodes }) {
			for (Vertex vertex : vertices) {
				// Each vertex enters as a zero-length line, that is, its point alone.
				bounds.setAsUnionWithLine(vertex.getPoint2D(), vertex.getPoint2D());
			}
		}
		return bounds;
	}

	/**
	 * A stage is not selected by a click in the drawing.
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return new NullSelectionBounds();
	}

	@Override
	public String getPaintName() {
		return getClassName() + " " + this.name;
	}

	/**
	 * Adds the controls of the stage itself; those of its situations are gathered by their own
	 * nodes.
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new StageHydraulicConditionTypeNotAGoodChoiceInformation(this));
		controlSet.addControl(new StageNotEnoughGroundwaterPointError(this));
		controlSet.addControl(new StageFirstGroundwaterPointNotOnXMinError(this));
		controlSet.addControl(new StageLastGroundwaterPointNotOnXMaxError(this));
		controlSet.addControl(new StageGroundwaterPointNotIncreasingError(this));
		controlSet.addControl(new StageNotEnoughGroundwaterBottomPointError(this));
		controlSet.addControl(new StageFirstGroundwaterBottomPointNotOnXMinError(this));
		controlSet.addControl(new StageLastGroundwaterBottomPointNotOnXMaxError(this));
		controlSet.addControl(new StageGroundwaterBottomPointNotIncreasingError(this));
		controlSet.addControl(new StageNotEnoughExternalGroundwaterPointError(this));
		controlSet.addControl(new StageExternalGroundwaterPointNotIncreasingError(this));
		controlSet.addControl(new StageNonHorizontalExternalGroundwaterError(this));
		controlSet.addControl(new StageNonCalculatedInterstitialPressureMeshError(this));
		controlSet.addControl(new StageDisabledSubstratumPolygonError(this));
		controlSet.addControl(new StageOrphanPolygonError(this));
		controlSet.addControl(new StageOrphanSubstratumError(this));
		controlSet.addControl(new StagePolygonHoleError(this));
		controlSet.addControl(new StageInvalidAutomaticEnvelopeError(this));
		controlSet.addControl(new StageInvalidEnvelopeSegmentError(this));
		controlSet.addControl(new StageNailAlongEnvelopeWarning(this));
		controlSet.addControl(new StageReinforcementNotAvailableInLtModeWarning(this));
		controlSet.addControl(new StageSafetyFactorSetNotSelectedError(this));
		for (LoadSignature loadSignature : getActiveLoadSignatures()) {
			// One information control per active load signature, so the loads of a group share
			// one.
			controlSet.addControl(new StageLoadQMultiplicatedInformation(this, loadSignature));
		}
		return controlSet;
	}

	/* ====== XML ====== */

	/**
	 * Writes the stage with its objects and situations. The project's objects are referred to by
	 * their index in the project lists, and loads and reinforcements by their signature.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", this.name);
		element.setAttribute2("hydraulicConditionType", this.hydraulicConditionType);
		element.setAttribute2("groundwaterBottomDefined", this.groundwaterBottomDefined);
		element.setAttribute2("externalGroundwaterManuallyDefined", this.externalGroundwaterManuallyDefined);
		element.setAttribute2("limitConditionsVisible", this.limitConditionsVisible);
		element.setAttribute2("meshFineness", this.meshFineness);
		element.setAttribute2("flowSpeedVectorsVisible", this.flowSpeedVectorsVisible);
		element.setAttribute2("maxFlowSpeedVectorLength", this.maxFlowSpeedVectorLength);
		element.setAttribute2("ruValueByLayer", this.ruValueByLayer);
		element.setAttribute2("qMultiplicatorEnabled", this.qMultiplicatorEnabled);
		element.setAttribute2("calculationSubdivisionCount", this.calculationSubdivisionCount);
		element.setAttribute2("nailShearCalculationType", this.nailShearCalculationType);
		// The importer reads an index outside the project's list as no set selected.
		element.setAttribute2("selectedSafetyFactorSet", this.project.getSafetyFactorSets().indexOf2(this.selectedSafetyFactorSet));
		element.setAttribute2("isovalueVisible", this.isovalueVisible);
		element.setAttribute2("gradientMode", this.gradientMode);
		element.setAttribute2("isovalueMin", this.isovalueMin);
		element.setAttribute2("isovalueMax", this.isovalueMax);
		element.setAttribute2("interstitialPressureMeshIsovalueType", this.interstitialPressureMeshIsovalueType);
		// The importer likewise reads an index outside the situation list as no current situation.
		element.setAttribute2("currentSituation", this.situations.indexOf2(this.currentSituation));

		for (GroundwaterPoint groundwaterPoint : this.groundwaterPoints) {
			element.addContent2(groundwaterPoint, "groundwaterPoint");
		}
		for (GroundwaterBottomPoint groundwaterBottomPoint : this.groundwaterBottomPoints) {
			element.addContent2(groundwaterBottomPoint, "groundwaterBottomPoint");
		}
		for (ExternalGroundwaterPoint externalGroundwaterPoint : this.externalGroundwaterPoints) {
			element.addContent2(externalGroundwaterPoint, "externalGroundwaterPoint");
		}
		for (MeshNode meshNode : this.meshNodes) {
			element.addContent2(meshNode, "meshNode");
		}
		for (MeshTriangle meshTriangle : this.meshTriangles) {
			element.addContent2(meshTriangle, "meshTriangle");
		}
		for (WaterproofScreen waterproofScreen : this.waterproofScreens) {
			element.addContent2(waterproofScreen, "waterproofScreen");
		}
		for (InterstitialPressureProfile interstitialPressureProfile : this.interstitialPressureProfiles) {
			element.addContent2(interstitialPressureProfile, "interstitialPressureProfile");
		}

		Sequence<Polygon> polygons = this.project.getPolygons();
		Sequence<SoilLayer> soilLayers = this.project.getSoilLayers();
		// Every polygon of the project is written, its enabling resolved with the default, so the
		// project's polygon order must be the same when reading back.
		for (int i = 0; i < polygons.size(); i++) {
			Polygon polygon = polygons.get(i);
			SmartElement polygonElement = new DefaultSmartElement("polygonActivation");
			polygonElement.setAttribute2("polygon", i);
			polygonElement.setAttribute2("enabled", isPolygonEnabled(polygon));
			// Without a "soilLayer" attribute the polygon takes the project's layer; -1 is the
			// substratum.
			if (this.affectedSoilLayers.containsKey(polygon)) {
				polygonElement.setAttribute2("soilLayer", soilLayers.indexOf2(this.affectedSoilLayers.get(polygon)));
			}
			element.addContent2(polygonElement);
		}
		Sequence<Wall> walls = this.project.getWalls();
		for (int i = 0; i < walls.size(); i++) {
			// Walls without an entry are not written, and they read back disabled as before.
			if (this.wallEnablings.containsKey(walls.get(i))) {
				SmartElement wallElement = new DefaultSmartElement("wallActivation");
				wallElement.setAttribute2("wall", i);
				wallElement.setAttribute2("enabled", isWallEnabled(walls.get(i)));
				element.addContent2(wallElement);
			}
		}
		for (Map.Entry<LoadSignature, Boolean> entry : this.loadEnablings.entrySet()) {
			// Entries whose load has left the project are skipped, here and for multiplicators and
			// reinforcements below.
			if (entry.getKey().isSignatureValid(this.project)) {
				SmartElement loadElement = new DefaultSmartElement("loadActivation");
				entry.getKey().identify(loadElement);
				loadElement.setAttribute2("enabled", entry.getValue());
				element.addContent2(loadElement);
			}
		}
		for (Map.Entry<LoadSignature, Double> entry : this.qMultiplicators.entrySet()) {
			if (entry.getKey().isSignatureValid(this.project)) {
				SmartElement multiplicatorElement = new DefaultSmartElement("qMultiplicator");
				entry.getKey().identify(multiplicatorElement);
				multiplicatorElement.setAttribute2("value", entry.getValue());
				element.addContent2(multiplicatorElement);
			}
		}
		for (Map.Entry<ReinforcementSignature, Boolean> entry : this.reinforcementEnablings.entrySet()) {
			if (entry.getKey().isSignatureValid(this.project)) {
				SmartElement reinforcementElement = new DefaultSmartElement("reinforcementActivation");
				entry.getKey().identify(reinforcementElement);
				reinforcementElement.setAttribute2("enabled", entry.getValue());
				element.addContent2(reinforcementElement);
			}
		}
		for (int i = 0; i < soilLayers.size(); i++) {
			if (this.ruValues.containsKey(soilLayers.get(i))) {
				SmartElement ruValueElement = new DefaultSmartElement("ruValue");
				ruValueElement.setAttribute2("soilLayer", i);
				ruValueElement.setAttribute2("value", this.ruValues.get(soilLayers.get(i)));
				element.addContent2(ruValueElement);
			}
		}
		for (NailSoilInteractionSoilLayerDefinition definition : this.nailSoilInteractionSoilLayerDefinitions) {
			// Definitions of layers gone from the project are not written.
			if (soilLayers.contains2(definition.getSoilLayer())) {
				element.addContent2(definition, "nailSoilInteractionSoilLayerDefinition");
			}
		}
		for (NailShearProfile nailShearProfile : this.nailShearProfiles) {
			if (nailShearProfile.getReinforcementSignature() != null && nailShearProfile.getReinforcementSignature().isSignatureValid(this.project)) {
				element.addContent2(nailShearProfile, "nailShearProfile");
			}
		}
		for (Comment comment : this.comments) {
			element.addContent2(comment, "comment");
		}
		for (Situation situation : this.situations) {
			element.addContent2(situation, "situation");
		}
		return element;
	}

	/**
	 * The load signature an element written by {@link LoadSignature#identify(SmartElement)} stands
	 * for, or null.
	 */
	static LoadSignature readLoadSignature(SmartElement element, Project project) {
		// The forms are tried in order: a single load by index, a family member by family and
		// member index, then a group by serial. The first attribute found decides.
		if (element.attributeExists2("load")) {
			Load load = project.getLoad(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "load"));
			// An index naming a load of another kind gives null.
			return load instanceof CompiledLoad ? ((CompiledLoad) load).getSignature() : null;
		}
		if (element.attributeExists2("family")) {
			Load load = project.getLoad(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"));
			return load instanceof CompoundLoad
					? ((CompoundLoad<?>) load).getLoadAt(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature()
					: null;
		}
		if (element.attributeExists2("group")) {
			String serial = element.getAttributeValue2("group");
			for (Load load : project.getLoads()) {
				for (LoadGroup loadGroup : load.getGroups()) {
					// The first group across all loads with that serial wins; null groups are
					// skipped.
					if (loadGroup != null && loadGroup.getSerial().equals(serial)) {
						return loadGroup.getSignature();
					}
				}
			}
		}
		return null;
	}

	/**
	 * The reinforcement signature an element written by
	 * {@link ReinforcementSignature#identify(SmartElement)} stands for, or null.
	 */
	static ReinforcementSignature readReinforcementSignature(SmartElement element, Project project) {
		// The same three forms as for loads, tried in the same order.
		if (element.attributeExists2("reinforcement")) {
			Reinforcement reinforcement = project.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "reinforcement"));
			return reinforcement instanceof CompiledReinforcement ? ((CompiledReinforcement) reinforcement).getSignature() : null;
		}
		if (element.attributeExists2("family")) {
			Reinforcement reinforcement = project.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"));
			return reinforcement instanceof CompoundReinforcement
					? ((CompoundReinforcement<?>) reinforcement).getReinforcementAt(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature()
					: null;
		}
		if (element.attributeExists2("group")) {
			String serial = element.getAttributeValue2("group");
			for (Reinforcement reinforcement : project.getReinforcements()) {
				for (ReinforcementGroup reinforcementGroup : reinforcement.getGroups()) {
					if (reinforcementGroup != null && reinforcementGroup.getSerial().equals(serial)) {
						return reinforcementGroup.getSignature();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads a stage written by {@link StandardStage#exportToXML(String)}; the project must be under
	 * "project" in the reference container, with its objects read. The stage is put under "stage"
	 * before its objects and situations are read.
	 */
	public static class StandardStageImporter implements XMLImporter<StandardStage> {

		@Override
		public StandardStage importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			Project project = referenceContainer.getReference("project");
			// A missing name reads as an empty string, since the constructor refuses null.
			StandardStage stage = new StandardStage(project, element.getAttributeValue2("name", ""));
			referenceContainer.addReference("stage", stage);

			// Missing attributes keep the defaults set by the constructor.
			stage.hydraulicConditionType = element.getAttributeValue2(HydraulicConditionType.class, "hydraulicConditionType", stage.hydraulicConditionType);
			stage.groundwaterBottomDefined = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "groundwaterBottomDefined", false);
			stage.externalGroundwaterManuallyDefined = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "externalGroundwaterManuallyDefined", false);
			stage.limitConditionsVisible = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "limitConditionsVisible", false);
			stage.meshFineness = element.getAttributeValue2(MeshFineness.class, "meshFineness", stage.meshFineness);
			stage.flowSpeedVectorsVisible = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "flowSpeedVectorsVisible", false);
			stage.maxFlowSpeedVectorLength = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "maxFlowSpeedVectorLength", stage.maxFlowSpeedVectorLength);
			stage.ruValueByLayer = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "ruValueByLayer", false);
			stage.qMultiplicatorEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "qMultiplicatorEnabled", false);
			stage.calculationSubdivisionCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "calculationSubdivisionCount", stage.calculationSubdivisionCount);
			stage.nailShearCalculationType = element.getAttributeValue2(NailShearCalculationType.class, "nailShearCalculationType", stage.nailShearCalculationType);
			int selectedSafetyFactorSetIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "selectedSafetyFactorSet", -1);
			// An index outside the project's list leaves no set selected.
			if (selectedSafetyFactorSetIndex >= 0 && selectedSafetyFactorSetIndex < project.getSafetyFactorSetCount()) {
				stage.selectedSafetyFactorSet = project.getSafetyFactorSet(selectedSafetyFactorSetIndex);
			}
			stage.isovalueVisible = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "isovalueVisible", false);
			stage.gradientMode = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gradientMode", false);
			stage.isovalueMin = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueMin", stage.isovalueMin);
			stage.isovalueMax = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueMax", stage.isovalueMax);
			stage.interstitialPressureMeshIsovalueType = element.getAttributeValue2(InterstitialPressureMeshIsovalueType.class, "interstitialPressureMeshIsovalueType",
					stage.interstitialPressureMeshIsovalueType);

			StandardProject.StandardProjectImporter.importObjects(stage.groundwaterPoints, GroundwaterPoint.class, StandardGroundwaterPoint.class,
					element, "groundwaterPoint", referenceContainer);
			StandardProject.StandardProjectImporter.importObjects(stage.groundwaterBottomPoints, GroundwaterBottomPoint.class, StandardGroundwaterBottomPoint.class,
					element, "groundwaterBottomPoint", referenceContainer);
			StandardProject.StandardProjectImporter.importObjects(stage.externalGroundwaterPoints, ExternalGroundwaterPoint.class, StandardExternalGroundwaterPoint.class,
					element, "externalGroundwaterPoint", referenceContainer);
			// Triangles find their nodes by index in the stage, so the nodes come first.
			StandardProject.StandardProjectImporter.importObjects(stage.meshNodes, MeshNode.class, StandardMeshNode.class,
					element, "meshNode", referenceContainer);
			StandardProject.StandardProjectImporter.importObjects(stage.meshTriangles, MeshTriangle.class, StandardMeshTriangle.class,
					element, "meshTriangle", referenceContainer);
			StandardProject.StandardProjectImporter.importObjects(stage.waterproofScreens, WaterproofScreen.class, StandardWaterproofScreen.class,
					element, "waterproofScreen", referenceContainer);
			StandardProject.StandardProjectImporter.importObjects(stage.interstitialPressureProfiles, InterstitialPressureProfile.class, StandardInterstitialPressureProfile.class,
					element, "interstitialPressureProfile", referenceContainer);

			for (SmartElement child : element.getChildren2("polygonActivation")) {
				int polygonIndex = child.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				// A polygon not restored keeps the default: enabled, with the project's layer.
				if (polygonIndex < 0 || polygonIndex >= project.getPolygonCount()) {
					Common.getLogger().warn("A polygon of stage " + stage.name + " was not restored from project file (index " + polygonIndex + ")");
					continue;
				}
				Polygon polygon = project.getPolygon(polygonIndex);
				// The defaults match the getters: enabled for polygons here, disabled for walls,
				// loads and reinforcements below.
				stage.polygonEnablings.put(polygon, child.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled", true));
				if (child.attributeExists2("soilLayer")) {
					int soilLayerIndex = child.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
					// -1, or any index outside the list, gives the substratum.
					stage.affectedSoilLayers.put(polygon, soilLayerIndex >= 0 && soilLayerIndex < project.getSoilLayerCount() ? project.getSoilLayer(soilLayerIndex) : null);
				}
			}
			for (SmartElement child : element.getChildren2("wallActivation")) {
				int wallIndex = child.getAttributeValue2(XMLExportablePrototype.INTEGER, "wall");
				if (wallIndex >= 0 && wallIndex < project.getWallCount()) {
					stage.wallEnablings.put(project.getWall(wallIndex), child.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled", false));
				}
			}
			for (SmartElement child : element.getChildren2("loadActivation")) {
				LoadSignature signature = readLoadSignature(child, project);
				// The entry is dropped, so the load reads as disabled.
				if (signature == null) {
					Common.getLogger().warn("A load of stage " + stage.name + " was not restored from project file (wrong attributes)");
				} else {
					stage.loadEnablings.put(signature, child.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled", false));
				}
			}
			for (SmartElement child : element.getChildren2("qMultiplicator")) {
				LoadSignature signature = readLoadSignature(child, project);
				// An unreadable signature is skipped without a warning, and the load keeps a
				// multiplicator of 1.
				if (signature != null) {
					stage.qMultiplicators.put(signature, child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "value", 1.0));
				}
			}
			for (SmartElement child : element.getChildren2("reinforcementActivation")) {
				ReinforcementSignature signature = readReinforcementSignature(child, project);
				if (signature == null) {
					Common.getLogger().warn("A reinforcement of stage " + stage.name + " was not restored from project file (wrong attributes)");
				} else {
					stage.reinforcementEnablings.put(signature, child.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled", false));
				}
			}
			for (SmartElement child : element.getChildren2("ruValue")) {
				int soilLayerIndex = child.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
				if (soilLayerIndex >= 0 && soilLayerIndex < project.getSoilLayerCount()) {
					stage.ruValues.put(project.getSoilLayer(soilLayerIndex), child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "value", 0.0));
				}
			}
			for (SmartElement child : element.getChildren2("nailSoilInteractionSoilLayerDefinition")) {
				NailSoilInteractionSoilLayerDefinition definition = StandardProject.StandardProjectImporter.importObject(NailSoilInteractionSoilLayerDefinition.class,
						StandardNailSoilInteractionSoilLayerDefinition.class, child, referenceContainer);
				// A definition without a layer is dropped.
				if (definition != null && definition.getSoilLayer() != null) {
					stage.nailSoilInteractionSoilLayerDefinitions.add(definition);
				}
			}
			for (SmartElement child : element.getChildren2("nailShearProfile")) {
				NailShearProfile nailShearProfile = StandardProject.StandardProjectImporter.importObject(NailShearProfile.class, StandardNailShearProfile.class, child,
						referenceContainer);
				// A profile without a signature is dropped, as synchronizeReinforcements would
				// drop it.
				if (nailShearProfile != null && nailShearProfile.getReinforcementSignature() != null) {
					stage.nailShearProfiles.add(nailShearProfile);
				}
			}
			// Comments find their owner under "commentable".
			referenceContainer.addReference("commentable", stage);
			StandardProject.StandardProjectImporter.importObjects(stage.comments, Comment.class, StandardComment.class, element, "comment", referenceContainer);
			for (SmartElement child : element.getChildren2("situation")) {
				// Each situation may overwrite the references of the ones before, so the stage is
				// put back before each.
				referenceContainer.addReference("stage", stage);
				Situation situation = StandardProject.StandardProjectImporter.importObject(Situation.class, StandardSituation.class, child, referenceContainer);
				if (situation != null) {
					stage.situations.add(situation);
				}
			}
			// Resolved after the situations are read, by index in the list as read.
			int currentSituationIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "currentSituation", -1);
			if (currentSituationIndex >= 0 && currentSituationIndex < stage.situations.size()) {
				stage.currentSituation = stage.situations.get(currentSituationIndex);
			}
			return stage;
		}
	}
}
