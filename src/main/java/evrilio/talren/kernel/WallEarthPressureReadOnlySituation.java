/*
 * Presents an existing situation as a read-only situation set up for a wall earth-pressure
 * calculation of one type, either active or any other value, which is treated as passive. Stage,
 * serial, safety factors, seismic coefficients, XF and the earth-pressure scan and diagram
 * settings are read straight from the wrapped situation. Calculation type, method, XF search type
 * and parametrical analysis are pinned to fixed values. The earth-pressure type given at
 * construction is held for the object's life. That type decides which side of the wall the range
 * points are traced on, and it is passed into every soil layer definition this object builds. Both
 * derived results read the wall, stage and project from the wrapped situation, so that situation
 * must have a selected wall before they are asked for.
 */
package evrilio.talren.kernel;

import java.awt.geom.Point2D;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CoefficientSource;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.DiagramShape;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.FictitiousPlaneType;
import evrilio.talren.business.GammaRdDeterminationType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallBaseSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.ReadOnlyWallWaterSoilLayerDefinition;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.ScanMode;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.SoilConsiderationType;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilCategory;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.XFSearchType;
import evrilio.talren.business.XQConsiderationType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.SensibilityStudyType;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariabilityProviderPrototype;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Holds no state beyond the wrapped situation and the pressure type, and builds range points and
 * soil layer definitions afresh on each call, so results follow later changes to the wrapped
 * situation.
 */
public class WallEarthPressureReadOnlySituation implements ReadOnlySituation {
	/**
	 * Source of every delegated value and of the wall, stage and project used to build range
	 * points and soil layer definitions; it is never reassigned after construction.
	 */
	private final ReadOnlySituation situation;
	/**
	 * Fixed for the object's life. It is compared only against ACTIVE_EARTH_PRESSURE, so null or
	 * any other value takes the downstream, passive branch in getEarthPressureRangePoints.
	 */
	private final EarthPressureType wallEarthPressureType;

	/**
	 * Stores both arguments as given with no checks. A null situation only fails later, on the
	 * first delegated call.
	 */
	public WallEarthPressureReadOnlySituation(ReadOnlySituation situation, EarthPressureType earthPressureType) {
		this.situation = situation;
		this.wallEarthPressureType = earthPressureType;
	}

	@Override
	public ReadOnlyStage getStage() {
		// Forwarded unchanged. getEarthPressureRangePoints uses the same stage, and reaches the
		// project through it, when it builds the wall soil info.
		return situation.getStage();
	}

	@Override
	public int getSerial() {
		// Keeps the wrapped situation's serial, so this view reports the same identity number as
		// the situation it is built from.
		return situation.getSerial();
	}

	@Override
	public WallStabilityCalculationType getWallStabilityCalculationType() {
		// Always reports a global external calculation, whatever the wrapped situation is set to.
		return WallStabilityCalculationType.GLOBAL_EXTERNAL_CALCULATION;
	}

	@Override
	public CalculationMethod getCalculationMethod() {
		// Pinned to the yield design method regardless of the wrapped situation's own method.
		return CalculationMethod.YIELD_DESIGN;
	}

	@Override
	public SoilConsiderationType getSoilConsiderationType() {
		// Forwarded so soil handling during the earth-pressure run matches the wrapped situation.
		return situation.getSoilConsiderationType();
	}

	@Override
	public ReadOnlySafetyFactorSet getSafetyFactorSet() {
		// Forwarded so the earth-pressure run uses the same partial factors as the wrapped
		// situation.
		return situation.getSafetyFactorSet();
	}

	@Override
	public boolean isSeismicCharacteristicsDefined() {
		// Derived from the wrapped situation's nature rather than from a stored flag: true only
		// when that nature is SEISMIC, so a static situation reports no seismic characteristics
		// even if it holds nonzero ah and av coefficients.
		return situation.getSituationNature() == SituationNature.SEISMIC;
	}

	@Override
	public double getAhgCoefficient() {
		// Forwarded together with getAvgCoefficient, so the seismic coefficients are those of the
		// wrapped situation even though both automatic seismic searches below report false.
		return situation.getAhgCoefficient();
	}

	@Override
	public double getAvgCoefficient() {
		return situation.getAvgCoefficient();
	}

	@Override
	public boolean isAutomaticSearchOfMostCriticalSeismicCombination() {
		// Always false, so no search over seismic combinations is reported for this view; the
		// coefficients above are used as they stand.
		return false;
	}

	@Override
	public boolean isAutomaticSearchOfDestabilizingAcceleration() {
		// Always false, so no destabilizing-acceleration search is reported either.
		return false;
	}

	@Override
	@NotImplemented
	public FailureSurfaceType getFailureSurfaceType() {

		return null;
	}

	@Override
	@NotImplemented
	public int getIntervalCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getIncrementOnRadius() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isIncrementOnRadiusEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public double getLimitEmergenceAbscissa() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isLimitEmergenceAbscissaEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public CircularSearchType getCircularSearchType() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getImposedPassagePoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getImposedPassagePointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getImposedPassagePointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isImposedPassagePointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isImposedPassagePointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public ReadOnlySoilLayer getAssignedSoilLayer() {

		return null;
	}

	@Override
	@NotImplemented
	public boolean isSubstratumAssigned() {

		return false;
	}

	@Override
	@NotImplemented
	public Point2D getStartPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getStartPointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getStartPointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isStartPointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isStartPointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public double getXIncrement() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isXIncrementEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public double getYIncrement() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isYIncrementEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public double getAngleAlongX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getAngleAlongY() {

		return 0;
	}

	@Override
	@NotImplemented
	public int getXCenterCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isXCenterCountEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public int getYCenterCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isYCenterCountEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public int getIncrementOnRadiusCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isIncrementOnRadiusCountEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public ReadOnlyPolygonalSurfacePoint getPolygonalSurfacePoint(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public int getPolygonalSurfacePointCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePoints() {

		return null;
	}

	@Override
	@NotImplemented
	public int indexOf(ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint) {

		return 0;
	}

	@Override
	@NotImplemented
	public IntervalType getInputIntervalType() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getLeftInputIntervalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getLeftInputIntervalPointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getLeftInputIntervalPointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isLeftInputIntervalPointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isLeftInputIntervalPointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public Point2D getRightInputIntervalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getRightInputIntervalPointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getRightInputIntervalPointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isRightInputIntervalPointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isRightInputIntervalPointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public IntervalType getOutputIntervalType() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getLeftOutputIntervalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getLeftOutputIntervalPointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getLeftOutputIntervalPointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isLeftOutputIntervalPointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isLeftOutputIntervalPointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public Point2D getRightOutputIntervalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public double getRightOutputIntervalPointX() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getRightOutputIntervalPointY() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isRightOutputIntervalPointXEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isRightOutputIntervalPointYEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public int getInputIntervalDivisionCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isInputIntervalDivisionCountEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public int getOutputIntervalDivisionCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isOutputIntervalDivisionCountEntered() {

		return false;
	}

	@Override
	@NotImplemented
	public ConcavityDirection getConcavityDirection() {

		return null;
	}

	@Override
	public double getAccuracyOnRadius() {
		// Forwarded unchanged from the wrapped situation, unlike the adjustment settings next to
		// it.
		return situation.getAccuracyOnRadius();
	}

	@Override
	@NotImplemented
	public boolean isAccuracyOnRadiusAdjustmentEnabled() {
		return false;
	}

	@Override
	@NotImplemented
	public double getAccuracyOnRadiusAdjustmentFactor() {

		return 0;
	}

	@Override
	@NotImplemented
	public ScanType getScanType() {

		return null;
	}

	@Override
	@NotImplemented
	public double getMaximalCenterAngle() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getCenterAngle() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isCenterAngleEntered() {

		return false;
	}

	@Override
	public double getXF() {
		// Forwarded from the wrapped situation. It pairs with getXFSearchType, which reports
		// CALCULATION_WITH_IMPOSED_VALUE, so this value is offered as the imposed XF.
		return situation.getXF();
	}

	@Override
	@NotImplemented
	public double getGammaRd() {

		return 0;
	}

	@Override
	@NotImplemented
	public GammaRdDeterminationType getGammaRdDeterminationType() {

		return null;
	}

	@Override
	@NotImplemented
	public int getSliceCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public TgAlphaExponent getTgAlphaExponent() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlySoilLayerCondition getSoilLayerCondition(int index) {

		return null;
	}

	@Override
	public int getSoilLayerConditionCount() {
		// Reports zero conditions, matching the empty list returned by getSoilLayerConditions, so
		// a caller counting conditions and one iterating them both see none.
		return 0;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlySoilLayerCondition> getSoilLayerConditions() {

		// A new empty list on each call rather than null, so callers can iterate it without a null
		// check.
		return new SmartList(0);
	}

	@Override
	@NotImplemented
	public int indexOf(ReadOnlySoilLayerCondition soilLayerCondition) {

		return 0;
	}

	@Override
	@NotImplemented
	public SoilLayerConditionRelation getSoilLayerConditionRelation() {

		return null;
	}

	@Override
	public XFSearchType getXFSearchType() {
		// Always the imposed-value mode; the XF it refers to comes from getXF above.
		return XFSearchType.CALCULATION_WITH_IMPOSED_VALUE;
	}

	@Override
	@NotImplemented
	public StabilityResultManager getStabilityResultManager() {

		return null;
	}

	@Override
	@NotImplemented
	public VariabilityResultManager getVariabilityResultManager() {

		return null;
	}

	@Override
	@NotImplemented
	public VariableParameter getVariableParameter(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public VariableParameter getVariableParameter(AvailableParameter availableParameter) {

		return null;
	}

	@Override
	@NotImplemented
	public VariableParameter getVariableParameter(VariabilityProviderPrototype variabilityProvider,
			ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {

		return null;
	}

	@Override
	@NotImplemented
	public Sequence<VariableParameter> getVariableParameters() {

		return null;
	}

	@Override
	@NotImplemented
	public int getVariableParameterCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean alreadyContains(AvailableParameter availableParameter) {

		return false;
	}

	@Override
	@NotImplemented
	public boolean alreadyContains(VariabilityProviderPrototype variabilityProvider,
			ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isParameterCurrentlyStudied(VariabilityProviderPrototype variabilityProvider,
			ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {

		return false;
	}

	@Override
	@NotImplemented
	public double getStudiedParameterCurrentValue(VariabilityProviderPrototype variabilityProvider,
			ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {

		return 0;
	}

	@Override
	@NotImplemented
	public StudyType getStudyType() {

		return null;
	}

	@Override
	@NotImplemented
	public SensibilityStudyType getSensibilityStudyType() {

		return null;
	}

	@Override
	@NotImplemented
	public boolean resultFilesExist() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean areResultFilesLoaded() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isLoadEnabledForXQ(LoadSignature load) {

		return false;
	}

	@Override
	@NotImplemented
	public XQConsiderationType getXQConsiderationType() {

		return null;
	}

	@Override
	@NotImplemented
	public NailHeadStressProcessType getHeadStressProcessTypeForNail(ReinforcementSignature reinforcement) {

		return null;
	}

	@Override
	@NotImplemented
	public double getAxialHeadStressForNail(ReinforcementSignature reinforcement) {

		return 0;
	}

	@Override
	@NotImplemented
	public ReadOnlySituation getReferenceSituation() {

		return null;
	}

	@Override
	public ParametricalAnalysis getParametricalAnalysis() {
		// Always EARTH_PRESSURE, which marks this view as an earth-pressure analysis whatever the
		// wrapped situation's own analysis is.
		return ParametricalAnalysis.EARTH_PRESSURE;
	}

	@Override
	public EarthPressureType getEarthPressureType() {
		// Returns the type fixed at construction, the same value that picks the side in
		// getEarthPressureRangePoints and is passed into each
		// WallEarthPressureSoilLayerDefinition.
		return wallEarthPressureType;
	}

	@Override
	@NotImplemented
	public ReadOnlyEarthPressureRangePoint getEarthPressureRangePoint(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public int getEarthPressureRangePointCount() {

		return 0;
	}

	@Override
	public Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePoints() {
		// Starts as null and is always overwritten by one of the two branches below before the
		// loop reads it.
		Sequence<Coordinate> jtsCoordinatesOfFictitiousPlane = null;
		// Active pressure traces the wall's active fictitious plane with soil info built for the
		// UPSTREAM side. Any other value, null included, traces the passive plane with DOWNSTREAM
		// soil info. In both cases the wall type, wall, stage and project are read from the
		// wrapped situation, and the plane is turned into JTS coordinates in order.
		if (wallEarthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) 
			jtsCoordinatesOfFictitiousPlane = SegmentUtils.getJTSCoordinatesFrom(situation.getSelectedWall().getWallType().getActiveEarthPressureFictitiousPlane(situation.getSelectedWall(), situation, new 
					WallSoilInfoBuilder(situation.getSelectedWall(), situation.getStage().getProject(), situation.getStage(), situation, WallSide.UPSTREAM).build()));
		else
			jtsCoordinatesOfFictitiousPlane = SegmentUtils.getJTSCoordinatesFrom(situation.getSelectedWall().getWallType().getPassiveEarthPressureFictitiousPlane(situation.getSelectedWall(), situation, new 
					WallSoilInfoBuilder(situation.getSelectedWall(), situation.getStage().getProject(), situation.getStage(), situation, WallSide.DOWNSTREAM).build()));
		// A new list on each call, so the caller owns it and repeated calls redo the geometry and
		// soil-info work.
		List2<ReadOnlyEarthPressureRangePoint> wallEarthPressureRangePointList = new SmartList();
		// Drops only consecutive repeats, and only when x and y are both exactly equal. For
		// example, (0,0), (0,0), (1,2), (0,0) becomes (0,0), (1,2), (0,0). A point such as (1.0,
		// 2.0000001) after (1,2) is kept as a separate point.
		for (Coordinate jtsCoordinate: jtsCoordinatesOfFictitiousPlane) {
			// Eliminate duplicated points. This condition also allows to start by first element, running over whole list
			if (wallEarthPressureRangePointList.isEmpty() || 
					(wallEarthPressureRangePointList.getLast().getX() != jtsCoordinate.x || wallEarthPressureRangePointList.getLast().getY() != jtsCoordinate.y))
				wallEarthPressureRangePointList.add(new WallEarthPressureRangePoint(jtsCoordinate.x, jtsCoordinate.y));
		}
		// Returned in the same order as the fictitious plane's coordinates, as
		// WallEarthPressureRangePoint objects that carry only x and y.
		return wallEarthPressureRangePointList;
	}

	@Override
	@NotImplemented
	public int indexOf(ReadOnlyEarthPressureRangePoint earthPressureRangePoint) {

		return 0;
	}

	@Override
	public ReadOnlyEarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer, Vertex extremity1, Vertex extremity2) {
		// NOTE: Get JTS wall geometry
		Sequence<Polygon> wallPolygons = new SmartList (situation.getSelectedWall().getShapes().stream()
				.map(PolygonUtils::getJTSPolygonFrom)
				.filter(Objects::nonNull)
				.toArray(Polygon[]::new));

		// Calculate distance between extremity1 and wall
		Point extremity1Point = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(extremity1.getX(), extremity1.getY())}), ProjectUtils.GEOMETRY_FACTORY);
		// Smallest distance from the first extremity to any wall polygon. JTS gives 0 for a point
		// on or inside a polygon. If the wall yields no polygons, the empty stream falls back to
		// Double.MAX_VALUE, which can never pass the threshold below.
		double distance1 = wallPolygons.stream()
				.mapToDouble(wallPolygon -> wallPolygon.distance(extremity1Point))
				.min()
				.orElse(Double.MAX_VALUE);

		// Calculate distance between midpoint and wall
		Point midPoint = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate((extremity1.getX() + extremity2.getX()) / 2d, (extremity1.getY() + extremity2.getY()) / 2d)}), ProjectUtils.GEOMETRY_FACTORY);
		// The midpoint is tested as well as both ends, so a segment whose two ends touch the wall
		// but which passes away from it between them, for example across a notch in the wall
		// outline, is not taken as lying along the wall.
		double distanceMid = wallPolygons.stream()
				.mapToDouble(wallPolygon -> wallPolygon.distance(midPoint))
				.min()
				.orElse(Double.MAX_VALUE);

		// Calculate distance between extremity2 and wall
		Point extremity2Point = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(extremity2.getX(), extremity2.getY())}), ProjectUtils.GEOMETRY_FACTORY);
		// Same measure for the second extremity; it uses the same polygon list, so every null
		// shape has already been dropped.
		double distance2 = wallPolygons.stream()
				.mapToDouble(wallPolygon -> wallPolygon.distance(extremity2Point))
				.min()
				.orElse(Double.MAX_VALUE);

		// All three distances must be below 0.00095 for the segment to count as next to the wall.
		// For example, ends at (0,0) and (2,0) on a wall face along y = 0 give 0, 0 and 0, so it
		// is true. Moving the second end to (2, 0.001) makes distance2 0.001, so it is false.
		boolean nextToWall = distance1 < 0.00095 && distanceMid < 0.00095 && distance2 < 0.00095;
		System.out.println("nextToWall startPoint=" + extremity1 + " endPoint=" + extremity2 + " distance1=" + distance1 + " distance2=" + distanceMid + " distance3=" + distance2 + " nextToWall=" + nextToWall);

		// The soil layer and earth-pressure type are passed through unchanged. The extremities are
		// used only to decide the nextToWall flag, so the same layer can yield different
		// definitions for different segments.
		return new WallEarthPressureSoilLayerDefinition(situation, soilLayer, this.wallEarthPressureType, nextToWall);
	}

	/**
	 * The active and passive ratios, scan modes, steps and angles below are all forwarded
	 * unchanged whatever wallEarthPressureType is, so the consumer must choose the set that
	 * matches getEarthPressureType.
	 */
	@Override
	public double getActiveEarthPressureGeometricalRatio() {
		return situation.getActiveEarthPressureGeometricalRatio();
	}

	@Override
	public double getPassiveEarthPressureGeometricalRatio() {
		return situation.getPassiveEarthPressureGeometricalRatio();
	}

	@Override
	public ScanMode getActiveEarthPressureScanMode() {
		return situation.getActiveEarthPressureScanMode();
	}

	@Override
	public ScanMode getPassiveEarthPressureScanMode() {
		return situation.getPassiveEarthPressureScanMode();
	}

	@Override
	public double getActiveEarthPressureOutputIntervalCalculationStep() {
		return situation.getActiveEarthPressureOutputIntervalCalculationStep();
	}

	@Override
	public double getPassiveEarthPressureOutputIntervalCalculationStep() {
		return situation.getPassiveEarthPressureOutputIntervalCalculationStep();
	}

	@Override
	public double getActiveEarthPressureOutputIntervalAngleStep() {
		return situation.getActiveEarthPressureOutputIntervalAngleStep();
	}

	@Override
	public double getPassiveEarthPressureOutputIntervalAngleStep() {
		return situation.getPassiveEarthPressureOutputIntervalAngleStep();
	}

	/**
	 * Active scan type and center angles come from the wrapped situation's earth-pressure
	 * settings, not from the generic getScanType and center-angle getters of this class.
	 */
	@Override
	public ScanType getActiveEarthPressureScanType() {
		return situation.getActiveEarthPressureScanType();
	}

	@Override
	public double getActiveEarthPressureMaximalCenterAngle() {
		return situation.getActiveEarthPressureMaximalCenterAngle();
	}

	@Override
	public double getActiveEarthPressureCenterAngle() {
		return situation.getActiveEarthPressureCenterAngle();
	}

	/**
	 * Passive counterpart of the active scan settings, forwarded the same way from the wrapped
	 * situation.
	 */
	@Override
	public ScanType getPassiveEarthPressureScanType() {
		return situation.getPassiveEarthPressureScanType();
	}

	@Override
	public double getPassiveEarthPressureMaximalCenterAngle() {
		return situation.getPassiveEarthPressureMaximalCenterAngle();
	}

	@Override
	public double getPassiveEarthPressureCenterAngle() {
		return situation.getPassiveEarthPressureCenterAngle();
	}


	@Override
	public DiagramShape getDiagramShape() {
		// The diagram shape, trapezoidal initial step and smoothing flag are all forwarded, so the
		// pressure diagram keeps the wrapped situation's presentation settings.
		return situation.getDiagramShape();
	}

	@Override
	public double getTrapezoidalInitialStep() {
		// Forwarded unchanged; its meaning depends on the shape returned by getDiagramShape.
		return situation.getTrapezoidalInitialStep();
	}

	@Override
	public boolean isDiagramSmoothed() {
		// Forwarded unchanged, like the other diagram settings.
		return situation.isDiagramSmoothed();
	}

	@Override
	@NotImplemented
	public boolean isSkinSurfaceAvoidanceEnabled() {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isSkinSurfaceDetectionByDepthEnabled() {

		return false;
	}

	@Override
	@NotImplemented
	public double getSkinSurfaceDetectionByDepthThreshold() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isSkinSurfaceDetectionByDistanceEnabled() {

		return false;
	}

	@Override
	@NotImplemented
	public double getSkinSurfaceDetectionByDistanceThreshold() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isSkinSurfaceDetectionByVolumeEnabled() {
		return false;
	}

	@Override
	@NotImplemented
	public double getSkinSurfaceDetectionByVolumeThreshold() {
		return 0;
	}

	@Override
	@NotImplemented
	public double getXFLowerBound() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getXFUpperBound() {

		return 0;
	}

	@Override
	@NotImplemented
	public ReadOnlyWall getSelectedWall() {

		// Range points and soil layer definitions above read the wall from the wrapped situation's
		// getSelectedWall, not from this method.
		return null;
	}

	@Override
	@NotImplemented
	public SituationNature getSituationNature() {

		// The seismic check in isSeismicCharacteristicsDefined reads the wrapped situation's
		// nature directly, not this method.
		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallInfo getWallInfoForWall(ReadOnlyWall readOnlyWall) {


		return null;
	}

	@Override
	@NotImplemented
	public EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(ReadOnlyWallAction readOnlyWallAction) {

		return null;
	}

	@Override
	@NotImplemented
	public boolean isWallActiveEarthPressureCohesionNeutralized() {

		return false;
	}

	@Override
	@NotImplemented
	public FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType() {

		return null;
	}

	@Override
	@NotImplemented
	public double getWallActiveEarthPressurePlaneAngle() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallActiveEarthPressureMaximalStep() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isWallPassiveEarthPressureEnabled() {

		return false;
	}

	@Override
	@NotImplemented
	public EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(ReadOnlyWallAction readOnlyWallAction) {

		return null;
	}

	@Override
	@NotImplemented
	public boolean isWallPassiveEarthPressureCohesionNeutralized() {

		return false;
	}

	@Override
	@NotImplemented
	public double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallPassiveEarthPressureMaximalStep() {

		return 0;
	}

	@Override
	@NotImplemented
	public SubsoilDimensioningMethod getWallSubsoilDimensioningMethod() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlySoilLayer getWallSelectedShearSoilLayer() {

		return null;
	}

	@Override
	@NotImplemented
	public SubsoilCategory getWallSubsoilCategory() {

		return null;
	}

	@Override
	@NotImplemented
	public SubsoilBehaviorType getWallSubsoilBehaviorType() {

		return null;
	}

	@Override
	@NotImplemented
	public SubsoilInterfaceType getWallSubsoilInterfaceType() {

		return null;
	}

	@Override
	@NotImplemented
	public double getWallSubsoilInterfaceAngle() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallSubsoilInterfaceCohesion() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallDownstreamSlope() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallDownstreamDistance() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallBaseSoilWeight() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallBaseEffectiveConstraint() {

		return 0;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallBaseSoilLayerDefinition getWallBaseSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer readOnlySoilLayer) {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer readOnlySoilLayer) {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer readOnlySoilLayer) {

		return null;
	}

	@Override
	@NotImplemented
	public double getWallGammaWmInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaWmSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaWsInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaWsSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaWsaInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaWsaSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwaInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwaSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPaInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPaSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPbInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPbSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwbaseInf() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaPwbaseSup() {

		return 0;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallAction getWallActionForLoad(LoadSignature load) {

		return null;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyWallAction> getWallActions() {

		return null;
	}

	@Override
	@NotImplemented
	public int getWallActionCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public CombinationSource getWallCombinationSource() {

		return null;
	}

	@Override
	@NotImplemented
	public boolean isWallCombination102Requested() {

		return false;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyWallCombination> getWallCombinations() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallCombination getWallCombination(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public int getWallCombinationCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyWallCombination> getWallUserCombinations() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyWallCombination getWallUserCombination(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public int getWallUserCombinationCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public CoefficientSource getWallCoefficientSource() {

		return null;
	}

	@Override
	@NotImplemented
	public boolean isSensibleWall() {

		return false;
	}

	@Override
	@NotImplemented
	public double getWallGammaRdv() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvEluFond() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvEluAcc() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvEluSism() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvElsQp() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvElsCarac() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRvElsFreq() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRh() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRdh() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRp() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRhs() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRds() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaSdr() {

		return 0;
	}

	@Override
	@NotImplemented
	public double getWallGammaRdr() {

		return 0;
	}

	@Override
	@NotImplemented
	public boolean isValidForCalculation(boolean areAllSoilPropertiesTested) {

		return false;
	}

	@Override
	@NotImplemented
	public boolean isCompatibleWithIsovalue() {

		return false;
	}

	@Override
	@NotImplemented
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {

		return null;
	}

	@Override
	@NotImplemented
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {

		return null;
	}

	@Override
	@NotImplemented
	public String getPaintName() {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyComment getComment(int index) {

		return null;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyComment> getComments() {

		return null;
	}

	@Override
	@NotImplemented
	public int getCommentCount() {

		return 0;
	}

	@Override
	@NotImplemented
	public Point2D getAnchorForComments() {

		return null;
	}

	@Override
	@NotImplemented
	public String getName() {

		return null;
	}

	@Override
	@NotImplemented
	public String getClassName() {

		return null;
	}

	@Override
	@NotImplemented
	public ControlSet getControls(ControlSet controlSet) {

		return null;
	}

	@Override
	@NotImplemented
	public ReadOnlyProject getProject() {

		return null;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePointsAsOriginalList() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getLeftInputIntervalPointAsOriginalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getRightInputIntervalPointAsOriginalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getLeftOutputIntervalPointAsOriginalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public Point2D getRightOutputIntervalPointAsOriginalPoint() {

		return null;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePointsAsOriginalList() {

		// The range points traced from the wall's fictitious plane are built by
		// getEarthPressureRangePoints, not by this method.
		return null;
	}

	@Override
	@NotImplemented
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {

		return null;
	}

}
