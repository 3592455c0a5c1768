/*
 * Defines the editable project model on top of its read-only, polygonization, comment, XML-export,
 * variability, scale-parameter and modification views. It holds nine index-addressed collections:
 * points, segments, polygons, safety factor sets, soil layers, walls, loads, reinforcements and
 * stages. It also holds scalar settings for display, grid and snapping, Eurocode nail and anchor
 * data and the calculation kernel, plus file binding and a result container. Synchronize and
 * identify methods operate on the project's contents, and generateNextSerial hands out integer
 * serials.
 */
package evrilio.talren.business;

import java.io.File;
import java.io.IOException;

import evrilio.common.DuplicateMap;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.result.ResultContainer;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModifiableRoot;
import evrilio.talren.business.variability.VariabilityProviderRootPrototype;


public interface Project extends ReadOnlyProject, PolygonizableProject, Commentable,
	XMLExportablePrototype, VariabilityProviderRootPrototype, ScaleParameterable,
	ModifiableRoot
	{

	/**
	 * Declared to throw IOException, so callers must handle failure when binding the project to a
	 * file.
	 */
	void setFile(File file) throws IOException;

	/**
	 * Also declared to throw IOException, so fetching results can fail and callers must handle
	 * that.
	 */
	ResultContainer getResultContainer() throws IOException;



	void setStabilityCalculationType(
		StabilityCalculationType stabilityCalculationType);

	@Override
	Point getPoint(int index);

	@Override
	Sequence<Point> getPoints();

	/**
	 * Each editable collection follows the same pattern: append, insert at an index, remove by
	 * index or by instance, and remove all.
	 */
	void addPoint(Point point);

	void addPoint(Point point, int index);

	void removePoint(int index);

	/**
	 * By-instance removal lets a caller drop an element without knowing its position.
	 */
	void removePoint(Point point);

	void removePoints();

	@Override
	Segment getSegment(int index);

	@Override
	Sequence<Segment> getSegments();

	void addSegment(Segment segment);

	void addSegment(Segment segment, int index);

	void removeSegment(int index);

	void removeSegment(Segment segment);

	void removeSegments();

	@Override
	Polygon getPolygon(int index);

	/**
	 * Narrows PolygonizableProject's Sequence<? extends ReadOnlyPolygon> to Sequence<Polygon>, so
	 * callers holding a Project get editable polygons; adding and removing polygons is inherited
	 * from PolygonizableProject.
	 */
	@Override
	Sequence<Polygon> getPolygons();

	@Override
	SafetyFactorSet getSafetyFactorSet(int index);

	@Override
	Sequence<SafetyFactorSet> getSafetyFactorSets();

	void addSafetyFactorSet(SafetyFactorSet safetyFactorSet);

	void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index);

	void removeSafetyFactorSet(int index);

	void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet);

	void removeSafetyFactorSets();

	@Override
	SoilLayer getSoilLayer(int index);

	@Override
	Sequence<SoilLayer> getSoilLayers();

	void addSoilLayer(SoilLayer soilLayer);

	void addSoilLayer(SoilLayer soilLayer, int index);

	void removeSoilLayer(int index);

	void removeSoilLayer(SoilLayer soilLayer);

	void removeSoilLayers();

	@Override
	Wall getWall(int index);

	@Override
	Sequence<Wall> getWalls();

	void addWall(Wall wall);

	void addWall(Wall wall, int index);

	void removeWall(int index);

	void removeWall(Wall wall);

	void removeWalls();

	@Override
	Load getLoad(int index);

	@Override
	Sequence<Load> getLoads();

	/**
	 * The class token types the result as Sequence<L>, so a caller asking for one load subtype
	 * gets that type back without casts.
	 */
	@Override
	<L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass);

	void addLoad(Load load);

	void addLoad(Load load, int index);

	void removeLoad(int index);

	void removeLoad(Load load);

	void removeLoads();

	/**
	 * Bounded by the mutable Load type, whereas the getter accepts any ReadOnlyLoad subtype.
	 */
	void removeLoads(Class<? extends Load> loadClass);

	@Override
	Reinforcement getReinforcement(int index);

	@Override
	Sequence<Reinforcement> getReinforcements();

	/**
	 * Same class-token typing as getLoads, applied to reinforcements.
	 */
	@Override
	<R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> reinforcementClass);

	void addReinforcement(Reinforcement reinforcement);

	void addReinforcement(Reinforcement reinforcement, int index);

	void removeReinforcement(int index);

	void removeReinforcement(Reinforcement reinforcement);

	void removeReinforcements();

	void removeReinforcements(Class<? extends Reinforcement> reinforcementClass);

	@Override
	Stage getStage(int index);

	@Override
	Sequence<Stage> getStages();

	void addStage(Stage stage);

	void addStage(Stage stage, int index);

	/**
	 * Takes both stages as instances rather than indices.
	 */
	void switchStages(Stage stage1, Stage stage2);

	void removeStage(int index);

	void removeStage(Stage stage);

	void removeStages();

	void setBusinessNumber(String businessNumber);

	void setCalculationTitle(String calculationTitle);

	void setLocation(String location);

	void setUserComments(String userComments);

	/**
	 * Sets the x bounds that PolygonizableProject reads back through getXMin and getXMax.
	 */
	void setXMin(double xMin);

	void setXMax(double xMax);

	void setUnitSystem(UnitSystem unitSystem);

	void setWaterVolumicWeight(double waterVolumicWeight);

	void setDefaultCalculationMethod(
		CalculationMethod defaultCalculationMethod);

	void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent);

	@Override
	SafetyFactorSet getDefaultSafetyFactorSet();

	/**
	 * The default set is passed as an instance, separate from the index-based add and remove
	 * methods above.
	 */
	void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet);

	@Override
	Background getBackground();

	void setBackground(Background background);

	@Override
	Stage getCurrentStage();

	/**
	 * Takes the editable Stage type, matching the overridden getCurrentStage.
	 */
	void setCurrentStage(Stage currentStage);

	void setPaintMode(PaintMode paintMode);

	void setGridEnabled(boolean gridEnabled);

	void setGridAutoSize(boolean gridAutoSize);

	void setGridSize(double gridSize);

	void setRulesEnabled(boolean rulesEnabled);

	void setSnapToGrid(boolean snapToGrid);

	void setSnapToGeometry(boolean snapToGeometry);

	void setSnapToGridStep(int snapToGridStep);

	void setSnapToGeometryStep(int snapToGeometryStep);

	@Override
	SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);

	/**
	 * The polygon key is a ReadOnlyPolygon, so a read-only view is enough to choose which polygon
	 * gets the layer.
	 */
	void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon,
		SoilLayer newSoilLayerForPolygon);

	void resetExampleFile();

	void setShowPointNames(boolean showPointNames);

	void setShowSegmentNames(boolean showSegmentNames);

	void setShowPolygonNames(boolean showPolygonNames);

	void setShowLoadNames(boolean showLoadNames);

	void setShowReinforcementNames(boolean showReinforcementNames);

	/**
	 * Nail settings mix int setters (FY, FR, T) and double setters (S0, P0, AS, AG); each value
	 * must match its setter's numeric type.
	 */
	void setEurocodeNailSteelType(NailSteelType steelType);

	void setEurocodeNailFY(int value);

	void setEurocodeNailFR(int value);

	void setEurocodeNailS0(double value);

	void setEurocodeNailP0(double value);

	void setEurocodeNailCorrosivity(NailCorrosivity value);

	void setEurocodeNailT(int value);

	void setEurocodeNailAS(double value);

	void setEurocodeNailAG(double value);

	void setEurocodeNailBendingEffectEnabled(boolean bendingEffectConsidered);

	/**
	 * Anchor settings split the same way: int for FY, FU and FP, double for AG and AS.
	 */
	void setEurocodeAnchorType(AnchorType anchorType);

	void setEurocodeAnchorFY(int value);

	void setEurocodeAnchorFU(int value);

	void setEurocodeAnchorFP(int value);

	void setEurocodeAnchorAG(double value);

	void setEurocodeAnchorAS(double value);

	void setDistributedLoadPixelLength(int distributedLoadPixelLength);

	void setLinearLoadPixelLength(int linearLoadPixelLength);

	/**
	 * Kernel and solver settings follow; most are plain int, double or boolean values, and the
	 * last two take enum-like types.
	 */
	void setUseNewKernel(boolean useNewKernel);
	void setSpimpr(int spimpr);
	void setNcmax(int ncmax);
	void setNexter(int nexter);
	void setNailSubdivisionStep(double nailSubdivisionStep);
	void setStripSubdivisionStep(double stripSubdivisionStep);
	void setSecurityCoefficientTolerance(double securityCoefficientTolerance);
	void setTalydMaximalIterationCount(int talydMaximalIterationCount);
	void setLastTotalExecutionTime(int lastTotalExecutionTime);
	void setDiscretization(int discretization);
	void setInternalStabilitySecurityCoefficientLowerBound(
		double internalStabilitySecurityCoefficientLowerBound);
	void setInternalStabilitySecurityCoefficientUpperBound(
		double internalStabilitySecurityCoefficientUpperBound);
	void setLoadSeismicAcceleration(boolean loadSeismicAcceleration);
	void setQsCalculationMethod(QsCalculationMethod qsCalculationMethod);
	void setIntervalDivisionAlgorithm(IntervalDivisionAlgorithm intervalDivisionAlgorithm);
	void setEarthPressureCohesion(boolean earthPressureCohesion);
	void setVerticalSlopeInclinated(boolean verticalSlopeInclinated);

	/**
	 * An event is given as a DuplicateMap with String keys and untyped Object values, so the types
	 * of the values are not checked here.
	 */
	void addHistoryEvent(DuplicateMap<String, Object> historyEvent);

	void refreshGeometry();

	/**
	 * Redeclared from PolygonizableProject with the same descriptor parameter.
	 */
	@Override
	void synchronizePolygons(
		PolygonReplacementDescriptor polygonReplacementDescriptor);

	/**
	 * Unlike synchronizePolygons, these synchronize methods take no arguments.
	 */
	void synchronizeSoilLayers();

	void synchronizeWalls();

	void synchronizeLoads();

	void synchronizeReinforcements();

	void synchronizeShear();

	/**
	 * Reports its outcome on a list of points only as a boolean.
	 */
	boolean identifyPoints(List2<Point> pointList);

	/**
	 * Maps a list of points to a single Polygon result.
	 */
	Polygon identifyPolygon(List2<Point> pointList);

	/**
	 * Returns a plain int serial.
	 */
	int generateNextSerial();
	}
