/*
 * Declares the editable side of a calculation stage, which bundles several collections:
 * situations, groundwater points, groundwater bottom points, external groundwater points, mesh
 * nodes and triangles, waterproof screens and interstitial pressure profiles. Most of these
 * collections offer an indexed getter, a Sequence getter, single and positional add, removal by
 * index or by object, and a remove-all, and several also have a switch method. Getters marked
 * @Override redeclare inherited ones with the Stage-level element types, so a caller holding a
 * Stage can edit what it gets back. The remaining members are per-stage enable switches, isovalue
 * display settings, flow settings and synchronize calls for project-wide edits.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;

public interface Stage extends ReadOnlyStage, Commentable, XMLExportablePrototype, ExpliciteIsovalueContainer {

	@Override
	public Project getProject();

	public void setName(String newName);

	@Override
	public Situation getSituation(int index);

	/**
	 * Positional overload of addSituation, which takes an index; the one-argument form below takes
	 * no position.
	 */
	public void addSituation(Situation situation, int index);

	@Override
	public Sequence<Situation> getSituations();

	public void addSituation(Situation situation);

	/**
	 * Takes the two situation objects, not their indices.
	 */
	public void switchSituations(Situation situation1, Situation situation2);

	/**
	 * Situations can be removed by position or by the object itself; removeSituations takes no
	 * argument.
	 */
	public void removeSituation(int index);

	public void removeSituation(Situation situation);

	public void removeSituations();

	public void setHydraulicConditionType(HydraulicConditionType type);

	/**
	 * Groundwater points have the same set of methods as situations: indexed and Sequence getters,
	 * single and positional add, switch by object, removal by index or object, and remove-all.
	 */
	@Override
	public GroundwaterPoint getGroundwaterPoint(int index);

	@Override
	public Sequence<GroundwaterPoint> getGroundwaterPoints();

	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint);

	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint,
			int index);

	public void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1,
			GroundwaterPoint groundwaterPoint2);

	public void removeGroundwaterPoint(int index);

	public void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint);

	public void removeGroundwaterPoints();

	/**
	 * This flag is declared next to the bottom-point methods, but nothing in this interface links
	 * the two, so the effect of the flag on those points rests with the implementation.
	 */
	public void setGroundwaterBottomDefined(boolean enabled);

	@Override
	public GroundwaterBottomPoint getGroundwaterBottomPoint(int index);

	@Override
	public Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints();

	public void addGroundwaterBottomPoint(
			GroundwaterBottomPoint groundwaterBottomPoint);

	public void addGroundwaterBottomPoint(
			GroundwaterBottomPoint groundwaterBottomPoint, int index);

	public void switchGroundwaterBottomPoints(
			GroundwaterBottomPoint bottomPoint1,
			GroundwaterBottomPoint bottomPoint2);

	public void removeGroundwaterBottomPoint(int index);

	public void removeGroundwaterBottomPoint(
			GroundwaterBottomPoint groundwaterBottomPoint);

	public void removeGroundwaterBottomPoints();

	/**
	 * The same arrangement of a flag beside a collection as for the groundwater bottom points.
	 */
	public void setExternalGroundwaterManuallyDefined(boolean enabled);

	@Override
	public ExternalGroundwaterPoint getExternalGroundwaterPoint(int index);

	@Override
	public Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints();

	public void addExternalGroundwaterPoint(
			ExternalGroundwaterPoint externalGroundwaterLevel);

	public void addExternalGroundwaterPoint(
			ExternalGroundwaterPoint externalGroundwaterLevel, int index);

	public void switchExternalGroundwaterPoints(
			ExternalGroundwaterPoint externalGroundwaterLevel1,
			ExternalGroundwaterPoint externalGroundwaterLevel2);

	public void removeExternalGroundwaterPoint(int index);

	public void removeExternalGroundwaterPoint(
			ExternalGroundwaterPoint externalGroundwaterLevel);

	public void removeExternalGroundwaterPoints();

	/**
	 * Mesh nodes have no switch, no positional add and no removal by object; there is a
	 * no-argument addMeshNode and two one-node add forms, addMeshNode and addMeshNode2.
	 */
	@Override
	public MeshNode getMeshNode(int index);

	@Override
	public Sequence<MeshNode> getMeshNodes();

	public void addMeshNode();

	public void addMeshNode(MeshNode meshNode);

	public void addMeshNode2(MeshNode meshNode);

	public void removeMeshNode(int index);

	public void removeMeshNodes();

	/**
	 * Triangles have the same set of methods as nodes: two add forms, removal by index, and
	 * remove-all.
	 */
	@Override
	public MeshTriangle getMeshTriangle(int index);

	@Override
	public Sequence<MeshTriangle> getMeshTriangles();

	public void addMeshTriangle(MeshTriangle meshTriangle);

	public void addMeshTriangle2(MeshTriangle meshTriangle);

	public void removeMeshTriangle(int index);

	public void removeMeshTriangles();

	/**
	 * Sets nodes and triangles in one call instead of through the per-element methods; the
	 * isovalues described at clearIsovalues are tied to this triangle list.
	 */
	public void setMeshNodesAndTriangles(Sequence<MeshNode> meshNodes,
			Sequence<MeshTriangle> meshTriangles);

	/**
	 * Removes all isovalues which where defined on base of the triangle list
	 * (which has to be removed or changed)
	 */
	public void clearIsovalues();

	/**
	 * Declared together with a per-layer setter keyed by SoilLayer; the Q-multiplicator setters
	 * below follow the same pairing of a flag with a value, keyed by LoadSignature.
	 */
	public void setRuValueByLayer(boolean enabled);

	public void setRuValueForLayer(SoilLayer layer, double ruValue);

	public void setQMultiplicatorEnabled(boolean enabled);

	public void setQMultiplicatorForLoad(LoadSignature loadSignature,
			double multiplicator);

	public void setCalculationSubdivisionCount(int subdivisionCount);

	@Override
	public Situation getCurrentSituation();

	/**
	 * Takes the Situation object itself, not an index.
	 */
	public void setCurrentSituation(Situation currentSituation);

	/**
	 * Per-stage enable switches, keyed either by the element itself (Polygon, Wall) or by its
	 * signature (LoadSignature, ReinforcementSignature).
	 */
	public void setPolygonEnabled(Polygon polygon, boolean enabled);

	public void setWallEnabled(Wall wall, boolean enabled);

	public void setLoadEnabled(LoadSignature loadSignature, boolean enabled);

	public void setReinforcementEnabled(
			ReinforcementSignature reinforcementSignature, boolean enabled);

	@Override
	public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);

	/**
	 * Takes a ReadOnlyPolygon as the key, like the getter above, while the value is a SoilLayer.
	 */
	public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon,
			SoilLayer soilLayer);

	/**
	 * This is the one synchronize method that takes an argument: polygon replacements arrive in a
	 * descriptor, while the other five take none.
	 */
	public void synchronizePolygons(
			PolygonReplacementDescriptor polygonReplacementDescriptor);

	public void synchronizeSoilLayers();

	public void synchronizeWalls();

	public void synchronizeLoads();

	public void synchronizeReinforcements();

	public void synchronizeShear();

	/**
	 * Returns its copy typed as Stage.
	 */
	public Stage cloneStage();

	public IsovalueZoneMap getIsovalueZoneMap();

	public void setIsovalueVisible(boolean isovalueVisible);

	public void setGradientMode(boolean gradientMode);

	/**
	 * Min and max have separate setters, so changing the range takes two calls.
	 */
	public void setIsovalueMin(double isovalueMin);

	public void setIsovalueMax(double isovalueMax);

	public void setInterstitialPressureMeshIsovalueType(
			InterstitialPressureMeshIsovalueType type);

	/**
	 * Waterproof screens have single and positional add and removal, but no switch method.
	 */
	@Override
	public WaterproofScreen getWaterproofScreen(int index);

	@Override
	public Sequence<WaterproofScreen> getWaterproofScreens();

	public void addWaterproofScreen(WaterproofScreen waterproofScreen);

	public void addWaterproofScreen(WaterproofScreen waterproofScreen,
			int index);

	public void removeWaterproofScreen(int index);

	public void removeWaterproofScreen(WaterproofScreen waterproofScreen);

	public void removeWaterproofScreens();

	@Override
	public LimitConditions getLimitConditions();

	/**
	 * Replaces the whole LimitConditions object; its visibility has a separate setter.
	 */
	public void setLimitConditions(LimitConditions limitConditions);

	public void setMeshFineness(MeshFineness fineness);

	public void setLimitConditionsVisible(boolean limitConditionsVisible);

	public void setNailShearCalculationType(
			NailShearCalculationType nailShearCalculationType);

	@Override
	public NailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(
			ReadOnlySoilLayer soilLayer);

	@Override
	public SafetyFactorSet getSelectedSafetyFactorSet();

	public void setSelectedSafetyFactorSet(SafetyFactorSet safetyFactorSet);

	@Override
	public NailShearProfile getNailShearProfileForReinforcement(
			ReinforcementSignature reinforcement);

	/**
	 * The one method in this interface with a boolean result; every other clear and remove method
	 * returns void.
	 */
	public boolean clearCalculatedInterstitialPressureMesh();

	public void setFlowSpeedVectorsVisible(boolean flowSpeedVectorsVisible);

	public void setMaxFlowSpeedVectorLength(int maxFlowSpeedVectorLength);

	/**
	 * Interstitial pressure profiles have the same methods as waterproof screens: add, positional
	 * add and removal, with no switch.
	 */
	@Override
	public InterstitialPressureProfile getInterstitialPressureProfile(int index);

	@Override
	public Sequence<InterstitialPressureProfile> getInterstitialPressureProfiles();

	public void addInterstitialPressureProfile(
			InterstitialPressureProfile interstitialPressureProfile);

	public void addInterstitialPressureProfile(
			InterstitialPressureProfile interstitialPressureProfile, int index);

	public void removeInterstitialPressureProfile(int index);

	public void removeInterstitialPressureProfile(
			InterstitialPressureProfile interstitialPressureProfile);

	public void removeInterstitialPressureProfiles();

}
