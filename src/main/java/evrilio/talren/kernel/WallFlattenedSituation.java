/*
 * Presents an existing situation through a flattened wall stage, forwarding almost every query
 * unchanged to the wrapped base situation. There are three departures. getStage answers the
 * flattened stage. Each soil layer that the stage's project lists as additional gets a synthetic
 * refused-passage condition, placed after the base's own conditions. Those same layers also get a
 * synthetic earth-pressure definition with zero inclination factors. The synthetic conditions are
 * built once in the constructor, while counts and membership tests read the project's
 * additional-layer list on each call, so the two agree only while that list is unchanged.
 */
package evrilio.talren.kernel;

import java.awt.geom.Point2D;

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
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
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
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.SoilConsiderationType;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilCategory;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.Vertex;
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
 * A flattened situation for a wall flattened stage.
 *
 */
public class WallFlattenedSituation implements ReadOnlySituation {


   /**
    * The base situation.
    */
   private final ReadOnlySituation baseSituation;


   /**
    * The stage.
    */
   private final WallFlattenedStage stage;


   /**
    * The additional soil layer conditions.
    */
   private final SmartList<ReadOnlySoilLayerCondition> additionalSoilLayerConditions;


   /**
    * Creates a flattened situation from a real base situation and a flattened
    * stage.
    * @param baseSituation the base situation
    * @param stage the stage
    */
   public WallFlattenedSituation(final ReadOnlySituation baseSituation,
                                  final WallFlattenedStage stage) {
      // Target of every delegating getter below; getBaseSituation also hands it out for callers
      // that need the unwrapped object.
      this.baseSituation = baseSituation;
      // Only getStage returns this object and only its project supplies the additional soil
      // layers; getProject and the synthetic objects instead reach the project through the base
      // situation's own stage.
      this.stage = stage;
      // Builds one synthetic condition per additional soil layer, in the project's list order, and
      // freezes that list here; the index arithmetic in the soil layer condition methods depends
      // on this order and length. Example: additional layers A and B give the appended list [A,
      // B]; with three base conditions they sit at combined positions 3 and 4. Inside the lambda,
      // baseSituation is the constructor parameter, the same reference stored in the field.
      additionalSoilLayerConditions = new SmartList<>(stage.getProject()
         .getAdditionalSoilLayers().stream()
         .map(aSoilLayer -> new ReadOnlySoilLayerCondition() {

            // Synthetic conditions belong to no situation, so code that goes from a condition back
            // to its situation gets null for these and has to handle it.
            @Override
            public ReadOnlySituation getSituation() {
               return null;
            }


            // The layer captured from the current stream element, so each condition reports
            // exactly one additional layer.
            @Override
            public ReadOnlySoilLayer getSoilLayer() {
               return aSoilLayer;
            }


            // Every appended condition carries the refused passage type, whatever its layer.
            @Override
            public SoilLayerConditionType getSoilLayerConditionType() {
               return SoilLayerConditionType.REFUSED_PASSAGE;
            }


            // Returns the given control set untouched, so the appended conditions contribute no
            // controls.
            @Override
            public ControlSet getControls(final ControlSet controlSet) {
               return controlSet;
            }


            // Reached through the base situation's stage, the same route the enclosing class uses
            // in getProject.
            @Override
            public ReadOnlyProject getProject() {
               return baseSituation.getStage().getProject();
            }


            // Synthetic conditions carry an empty name and an empty class name.
            @Override
            public String getName() {
               return "";
            }


            @Override
            public String getClassName() {
               return "";
            }
         })
         .toArray(ReadOnlySoilLayerCondition[]::new));
   }


   /**
    * The base situation.
    * @return the situation
    */
   public ReadOnlySituation getBaseSituation() {
      // Returns the wrapped situation itself, whose condition list does not include the appended
      // ones.
      return baseSituation;
   }


   @Override
   public WallFlattenedStage getStage() {
      // The flattened stage given to the constructor, not the stage of the base situation.
      return stage;
   }


   @Override
   public int getSerial() {
      // Forwarded, so the wrapper and its base report the same serial and cannot be told apart by
      // it.
      return baseSituation.getSerial();
   }


   @Override
   public WallStabilityCalculationType getWallStabilityCalculationType() {
      // Unless a comment says otherwise, each getter from here on forwards to the base situation
      // and returns its answer as is, including any object reference it returns.
      return baseSituation.getWallStabilityCalculationType();
   }


   @Override
   public CalculationMethod getCalculationMethod() {
      return baseSituation.getCalculationMethod();
   }


   @Override
   public SoilConsiderationType getSoilConsiderationType() {
      return baseSituation.getSoilConsiderationType();
   }


   @Override
   public ReadOnlySafetyFactorSet getSafetyFactorSet() {
      // The safety factor set is whatever object the base returns; the flattened stage does not
      // supply its own.
      return baseSituation.getSafetyFactorSet();
   }


   @Override
   public boolean isSeismicCharacteristicsDefined() {
      // The seismic flag, the two coefficients and the automatic-search flags that follow all come
      // straight from the base.
      return baseSituation.isSeismicCharacteristicsDefined();
   }


   @Override
   public double getAhgCoefficient() {
      return baseSituation.getAhgCoefficient();
   }


   @Override
   public double getAvgCoefficient() {
      return baseSituation.getAvgCoefficient();
   }


   @Override
   public boolean isAutomaticSearchOfMostCriticalSeismicCombination() {
      return baseSituation.isAutomaticSearchOfMostCriticalSeismicCombination();
   }


   @Override
   public boolean isAutomaticSearchOfDestabilizingAcceleration() {
      return baseSituation.isAutomaticSearchOfDestabilizingAcceleration();
   }


   @Override
   public FailureSurfaceType getFailureSurfaceType() {
      // Failure surface type and the circular-search settings below are read from the base on each
      // call, never cached here.
      return baseSituation.getFailureSurfaceType();
   }


   @Override
   public int getIntervalCount() {
      return baseSituation.getIntervalCount();
   }


   @Override
   public double getIncrementOnRadius() {
      return baseSituation.getIncrementOnRadius();
   }


   @Override
   public boolean isIncrementOnRadiusEntered() {
      // Each value and its entered flag are forwarded by separate calls, so they match the base as
      // it stands at the moment of each call.
      return baseSituation.isIncrementOnRadiusEntered();
   }


   @Override
   public double getLimitEmergenceAbscissa() {
      return baseSituation.getLimitEmergenceAbscissa();
   }


   @Override
   public boolean isLimitEmergenceAbscissaEntered() {
      return baseSituation.isLimitEmergenceAbscissaEntered();
   }


   @Override
   public CircularSearchType getCircularSearchType() {
      return baseSituation.getCircularSearchType();
   }


   @Override
   public Point2D getImposedPassagePoint() {
      // The point object is the one the base returns; no new point is built here.
      return baseSituation.getImposedPassagePoint();
   }


   @Override
   public double getImposedPassagePointX() {
      return baseSituation.getImposedPassagePointX();
   }


   @Override
   public double getImposedPassagePointY() {
      return baseSituation.getImposedPassagePointY();
   }


   @Override
   public boolean isImposedPassagePointXEntered() {
      return baseSituation.isImposedPassagePointXEntered();
   }


   @Override
   public boolean isImposedPassagePointYEntered() {
      return baseSituation.isImposedPassagePointYEntered();
   }


   @Override
   public ReadOnlySoilLayer getAssignedSoilLayer() {
      // Assigned layer and substratum flag are the base's; the additional soil layers play no part
      // here.
      return baseSituation.getAssignedSoilLayer();
   }


   @Override
   public boolean isSubstratumAssigned() {
      return baseSituation.isSubstratumAssigned();
   }


   @Override
   public Point2D getStartPoint() {
      return baseSituation.getStartPoint();
   }


   @Override
   public double getStartPointX() {
      return baseSituation.getStartPointX();
   }


   @Override
   public double getStartPointY() {
      return baseSituation.getStartPointY();
   }


   @Override
   public boolean isStartPointXEntered() {
      return baseSituation.isStartPointXEntered();
   }


   @Override
   public boolean isStartPointYEntered() {
      return baseSituation.isStartPointYEntered();
   }


   @Override
   public double getXIncrement() {
      return baseSituation.getXIncrement();
   }


   @Override
   public boolean isXIncrementEntered() {
      return baseSituation.isXIncrementEntered();
   }


   @Override
   public double getYIncrement() {
      return baseSituation.getYIncrement();
   }


   @Override
   public boolean isYIncrementEntered() {
      return baseSituation.isYIncrementEntered();
   }


   @Override
   public double getAngleAlongX() {
      return baseSituation.getAngleAlongX();
   }


   @Override
   public double getAngleAlongY() {
      return baseSituation.getAngleAlongY();
   }


   @Override
   public int getXCenterCount() {
      return baseSituation.getXCenterCount();
   }


   @Override
   public boolean isXCenterCountEntered() {
      return baseSituation.isXCenterCountEntered();
   }


   @Override
   public int getYCenterCount() {
      return baseSituation.getYCenterCount();
   }


   @Override
   public boolean isYCenterCountEntered() {
      return baseSituation.isYCenterCountEntered();
   }


   @Override
   public int getIncrementOnRadiusCount() {
      return baseSituation.getIncrementOnRadiusCount();
   }


   @Override
   public boolean isIncrementOnRadiusCountEntered() {
      return baseSituation.isIncrementOnRadiusCountEntered();
   }


   @Override
   public ReadOnlyPolygonalSurfacePoint getPolygonalSurfacePoint(final int index) {
      // Polygonal surface points are not touched by flattening, so the index here and in indexOf
      // below uses the base's own numbering.
      return baseSituation.getPolygonalSurfacePoint(index);
   }


   @Override
   public int getPolygonalSurfacePointCount() {
      return baseSituation.getPolygonalSurfacePointCount();
   }


   @Override
   public Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePoints() {
      return baseSituation.getPolygonalSurfacePoints();
   }


   @Override
   public int indexOf(final ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint) {
      return baseSituation.indexOf(polygonalSurfacePoint);
   }


   @Override
   public IntervalType getInputIntervalType() {
      // The input interval type, its two points and their entered flags all come from the base.
      return baseSituation.getInputIntervalType();
   }


   @Override
   public Point2D getLeftInputIntervalPoint() {
      return baseSituation.getLeftInputIntervalPoint();
   }


   @Override
   public double getLeftInputIntervalPointX() {
      return baseSituation.getLeftInputIntervalPointX();
   }


   @Override
   public double getLeftInputIntervalPointY() {
      return baseSituation.getLeftInputIntervalPointY();
   }


   @Override
   public boolean isLeftInputIntervalPointXEntered() {
      return baseSituation.isLeftInputIntervalPointXEntered();
   }


   @Override
   public boolean isLeftInputIntervalPointYEntered() {
      return baseSituation.isLeftInputIntervalPointYEntered();
   }


   @Override
   public Point2D getRightInputIntervalPoint() {
      return baseSituation.getRightInputIntervalPoint();
   }


   @Override
   public double getRightInputIntervalPointX() {
      return baseSituation.getRightInputIntervalPointX();
   }


   @Override
   public double getRightInputIntervalPointY() {
      return baseSituation.getRightInputIntervalPointY();
   }


   @Override
   public boolean isRightInputIntervalPointXEntered() {
      return baseSituation.isRightInputIntervalPointXEntered();
   }


   @Override
   public boolean isRightInputIntervalPointYEntered() {
      return baseSituation.isRightInputIntervalPointYEntered();
   }


   @Override
   public IntervalType getOutputIntervalType() {
      // The output interval settings mirror the input ones above and are forwarded the same way.
      return baseSituation.getOutputIntervalType();
   }


   @Override
   public Point2D getLeftOutputIntervalPoint() {
      return baseSituation.getLeftOutputIntervalPoint();
   }


   @Override
   public double getLeftOutputIntervalPointX() {
      return baseSituation.getLeftOutputIntervalPointX();
   }


   @Override
   public double getLeftOutputIntervalPointY() {
      return baseSituation.getLeftOutputIntervalPointY();
   }


   @Override
   public boolean isLeftOutputIntervalPointXEntered() {
      return baseSituation.isLeftOutputIntervalPointXEntered();
   }


   @Override
   public boolean isLeftOutputIntervalPointYEntered() {
      return baseSituation.isLeftOutputIntervalPointYEntered();
   }


   @Override
   public Point2D getRightOutputIntervalPoint() {
      return baseSituation.getRightOutputIntervalPoint();
   }


   @Override
   public double getRightOutputIntervalPointX() {
      return baseSituation.getRightOutputIntervalPointX();
   }


   @Override
   public double getRightOutputIntervalPointY() {
      return baseSituation.getRightOutputIntervalPointY();
   }


   @Override
   public boolean isRightOutputIntervalPointXEntered() {
      return baseSituation.isRightOutputIntervalPointXEntered();
   }


   @Override
   public boolean isRightOutputIntervalPointYEntered() {
      return baseSituation.isRightOutputIntervalPointYEntered();
   }


   @Override
   public int getInputIntervalDivisionCount() {
      // Division counts and their entered flags are forwarded one by one, with no check that they
      // agree with the interval types.
      return baseSituation.getInputIntervalDivisionCount();
   }


   @Override
   public boolean isInputIntervalDivisionCountEntered() {
      return baseSituation.isInputIntervalDivisionCountEntered();
   }


   @Override
   public int getOutputIntervalDivisionCount() {
      return baseSituation.getOutputIntervalDivisionCount();
   }


   @Override
   public boolean isOutputIntervalDivisionCountEntered() {
      return baseSituation.isOutputIntervalDivisionCountEntered();
   }


   @Override
   public ConcavityDirection getConcavityDirection() {
      // Concavity and the radius accuracy settings below are the base's values.
      return baseSituation.getConcavityDirection();
   }


   @Override
   public double getAccuracyOnRadius() {
      return baseSituation.getAccuracyOnRadius();
   }


   @Override
   public boolean isAccuracyOnRadiusAdjustmentEnabled() {
      return baseSituation.isAccuracyOnRadiusAdjustmentEnabled();
   }


   @Override
   public double getAccuracyOnRadiusAdjustmentFactor() {
      return baseSituation.getAccuracyOnRadiusAdjustmentFactor();
   }


   @Override
   public ScanType getScanType() {
      // Scan type and the center angles that follow are taken from the base.
      return baseSituation.getScanType();
   }


   @Override
   public double getMaximalCenterAngle() {
      return baseSituation.getMaximalCenterAngle();
   }


   @Override
   public double getCenterAngle() {
      return baseSituation.getCenterAngle();
   }


   @Override
   public boolean isCenterAngleEntered() {
      return baseSituation.isCenterAngleEntered();
   }


   @Override
   public double getXF() {
      return baseSituation.getXF();
   }


   @Override
   public double getGammaRd() {
      // The value and its determination type are forwarded separately; nothing here ties one to
      // the other.
      return baseSituation.getGammaRd();
   }


   @Override
   public GammaRdDeterminationType getGammaRdDeterminationType() {
      return baseSituation.getGammaRdDeterminationType();
   }


   @Override
   public int getSliceCount() {
      // The slice count is the base's; appended conditions do not change it.
      return baseSituation.getSliceCount();
   }


   @Override
   public TgAlphaExponent getTgAlphaExponent() {
      return baseSituation.getTgAlphaExponent();
   }


   @Override
   public ReadOnlySoilLayerCondition getSoilLayerCondition(final int index) {
      // Indices below the base count are answered by the base; higher ones map onto the appended
      // list. Example: with 3 base conditions and 2 additional layers, index 1 returns the base's
      // condition 1, and index 4 returns appended condition 4 − 3 = 1. The base count is read
      // again on each call.
      if (index < baseSituation.getSoilLayerConditionCount()) {
         return baseSituation.getSoilLayerCondition(index);
      }
      // An index at or past the combined count lands beyond the end of the appended list; the
      // outcome then depends on SmartList.get.
      return additionalSoilLayerConditions.get(index - baseSituation.getSoilLayerConditionCount());
   }


   @Override
   public int getSoilLayerConditionCount() {
      // Adds the base count to the project's current number of additional layers. It equals the
      // true combined length only while that number still matches the appended list built in the
      // constructor. Example: 3 + 2 = 5.
      return baseSituation.getSoilLayerConditionCount()
            + stage.getProject().getAdditionalSoilLayers().size();
   }


   @Override
   public Sequence<? extends ReadOnlySoilLayerCondition> getSoilLayerConditions() {
      // A new list is built on every call and presized to the combined count, so changes a caller
      // makes to it do not reach the base or the appended list.
      final List2<ReadOnlySoilLayerCondition> soilLayerConditions =
         new SmartList<>(baseSituation.getSoilLayerConditionCount() + stage.getProject()
            .getAdditionalSoilLayers().size());
      // Base conditions go first, then the appended ones, matching the order that
      // getSoilLayerCondition and indexOf assume.
      soilLayerConditions.addAll(baseSituation.getSoilLayerConditions());
      soilLayerConditions.addAll(additionalSoilLayerConditions);
      return soilLayerConditions;
   }


   @Override
   public int indexOf(final ReadOnlySoilLayerCondition soilLayerCondition) {
      // Searches the base list first, so a condition found there keeps its base index.
      final Sequence<? extends ReadOnlySoilLayerCondition> soilLayerConditions =
         baseSituation.getSoilLayerConditions();
      if (soilLayerConditions.contains2(soilLayerCondition)) {
         return soilLayerConditions.indexOf2(soilLayerCondition);
      }
      // Otherwise the position found in the appended list is shifted by the base size. Example:
      // base size 3 and a condition second in the appended list (position 1) give 1 + 3 = 4.
      return additionalSoilLayerConditions.indexOf2(soilLayerCondition) + soilLayerConditions.size();
   }


   @Override
   public SoilLayerConditionRelation getSoilLayerConditionRelation() {
      // The relation is the base's own and is forwarded as is, even though the list now includes
      // the appended conditions.
      return baseSituation.getSoilLayerConditionRelation();
   }


   @Override
   public XFSearchType getXFSearchType() {
      return baseSituation.getXFSearchType();
   }


   @Override
   public StabilityResultManager getStabilityResultManager() {
      // Both result managers are the same objects the base returns, so results read through the
      // wrapper are the base's results.
      return baseSituation.getStabilityResultManager();
   }


   @Override
   public VariabilityResultManager getVariabilityResultManager() {
      return baseSituation.getVariabilityResultManager();
   }


   @Override
   public VariableParameter getVariableParameter(final int index) {
      // Variable parameters and the study queries below are answered wholly by the base, under
      // each overload's own key.
      return baseSituation.getVariableParameter(index);
   }


   @Override
   public VariableParameter getVariableParameter(final AvailableParameter availableParameter) {
      return baseSituation.getVariableParameter(availableParameter);
   }


   @Override
   public VariableParameter getVariableParameter(
      final VariabilityProviderPrototype variabilityProvider,
      final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
      return baseSituation.getVariableParameter(variabilityProvider, descriptor);
   }


   @Override
   public Sequence<VariableParameter> getVariableParameters() {
      return baseSituation.getVariableParameters();
   }


   @Override
   public int getVariableParameterCount() {
      return baseSituation.getVariableParameterCount();
   }


   @Override
   public boolean alreadyContains(final AvailableParameter availableParameter) {
      return baseSituation.alreadyContains(availableParameter);
   }


   @Override
   public boolean alreadyContains(final VariabilityProviderPrototype variabilityProvider,
                                  final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
      return baseSituation.alreadyContains(variabilityProvider, descriptor);
   }


   @Override
   public boolean isParameterCurrentlyStudied(
      final VariabilityProviderPrototype variabilityProvider,
      final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
      return baseSituation.isParameterCurrentlyStudied(variabilityProvider, descriptor);
   }


   @Override
   public double getStudiedParameterCurrentValue(
      final VariabilityProviderPrototype variabilityProvider,
      final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
      return baseSituation.getStudiedParameterCurrentValue(variabilityProvider, descriptor);
   }


   @Override
   public StudyType getStudyType() {
      // Study type and sensibility study type come from the base.
      return baseSituation.getStudyType();
   }


   @Override
   public SensibilityStudyType getSensibilityStudyType() {
      return baseSituation.getSensibilityStudyType();
   }


   @Override
   public boolean resultFilesExist() {
      // Result-file state is the base's.
      return baseSituation.resultFilesExist();
   }


   @Override
   public boolean areResultFilesLoaded() {
      return baseSituation.areResultFilesLoaded();
   }


   @Override
   public boolean isLoadEnabledForXQ(final LoadSignature load) {
      // Load and nail head queries pass their argument unchanged to the base.
      return baseSituation.isLoadEnabledForXQ(load);
   }


   @Override
   public XQConsiderationType getXQConsiderationType() {
      return baseSituation.getXQConsiderationType();
   }


   @Override
   public NailHeadStressProcessType getHeadStressProcessTypeForNail(
      final ReinforcementSignature reinforcement) {
      return baseSituation.getHeadStressProcessTypeForNail(reinforcement);
   }


   @Override
   public double getAxialHeadStressForNail(final ReinforcementSignature reinforcement) {
      return baseSituation.getAxialHeadStressForNail(reinforcement);
   }


   @Override
   public ReadOnlySituation getReferenceSituation() {
      // Returns the base's reference situation directly, not wrapped in a flattened situation.
      return baseSituation.getReferenceSituation();
   }


   @Override
   public ParametricalAnalysis getParametricalAnalysis() {
      return baseSituation.getParametricalAnalysis();
   }


   @Override
   public EarthPressureType getEarthPressureType() {
      // Earth pressure type and range points are not affected by the flattened stage.
      return baseSituation.getEarthPressureType();
   }


   @Override
   public ReadOnlyEarthPressureRangePoint getEarthPressureRangePoint(final int index) {
      return baseSituation.getEarthPressureRangePoint(index);
   }


   @Override
   public int getEarthPressureRangePointCount() {
      return baseSituation.getEarthPressureRangePointCount();
   }


   @Override
   public Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePoints() {
      return baseSituation.getEarthPressureRangePoints();
   }


   @Override
   public int indexOf(final ReadOnlyEarthPressureRangePoint earthPressureRangePoint) {
      return baseSituation.indexOf(earthPressureRangePoint);
   }


   @Override
   public ReadOnlyEarthPressureSoilLayerDefinition
      getEarthPressureSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer,
                                                       final Vertex startPoint,
                                                       final Vertex endPoint) {
      // Membership is tested against the project's current additional layers with
      // Sequence.contains2, at each call.
      final Sequence<ReadOnlySoilLayer> additionalSoilLayers =
         stage.getProject().getAdditionalSoilLayers();
      if (additionalSoilLayers.contains2(soilLayer)) {
         // For an additional layer, a new definition object is made on every call, so two calls
         // for the same layer return distinct objects; startPoint and endPoint are not consulted
         // in this branch.
         return new ReadOnlyEarthPressureSoilLayerDefinition() {

            @Override
            public ReadOnlySituation getSituation() {
               // Like the synthetic conditions, these definitions belong to no situation and
               // report null.
               return null;
            }


            @Override
            public ReadOnlySoilLayer getSoilLayer() {
               return soilLayer;
            }


            @Override
            public double getActiveInclinationFactor() {
               // Both inclination factors are zero for every additional layer.
               return 0;
            }


            @Override
            public double getPassiveInclinationFactor() {
               return 0;
            }


            @Override
            public double getMaximalStep() {
               // The largest finite double, so no finite step exceeds it.
               return Double.MAX_VALUE;
            }


            @Override
            public ControlSet getControls(final ControlSet controlSet) {
               // Adds no controls, returning the given set as received.
               return controlSet;
            }


            @Override
            public ReadOnlyProject getProject() {
               // Project reached through the base situation's stage.
               return baseSituation.getStage().getProject();
            }


            @Override
            public String getName() {
               return "";
            }


            @Override
            public String getClassName() {
               return "";
            }
         };
      }
      // Layers that are not additional go to the base with all three arguments passed along
      // unchanged.
      return baseSituation.getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer, startPoint,
                                                                          endPoint);
   }


   @Override
   public double getActiveEarthPressureGeometricalRatio() {
      // Active and passive geometrical ratios, scan modes, steps and angles below are forwarded in
      // pairs.
      return baseSituation.getActiveEarthPressureGeometricalRatio();
   }


   @Override
   public double getPassiveEarthPressureGeometricalRatio() {
      return baseSituation.getPassiveEarthPressureGeometricalRatio();
   }


   @Override
   public ScanMode getActiveEarthPressureScanMode() {
      return baseSituation.getActiveEarthPressureScanMode();
   }


   @Override
   public ScanMode getPassiveEarthPressureScanMode() {
      return baseSituation.getPassiveEarthPressureScanMode();
   }


   @Override
   public double getActiveEarthPressureOutputIntervalCalculationStep() {
      return baseSituation.getActiveEarthPressureOutputIntervalCalculationStep();
   }


   @Override
   public double getPassiveEarthPressureOutputIntervalCalculationStep() {
      return baseSituation.getPassiveEarthPressureOutputIntervalCalculationStep();
   }


   @Override
   public double getActiveEarthPressureOutputIntervalAngleStep() {
      return baseSituation.getActiveEarthPressureOutputIntervalAngleStep();
   }


   @Override
   public double getPassiveEarthPressureOutputIntervalAngleStep() {
      return baseSituation.getPassiveEarthPressureOutputIntervalAngleStep();
   }


   @Override
   public ScanType getActiveEarthPressureScanType() {
      return baseSituation.getActiveEarthPressureScanType();
   }


   @Override
   public double getActiveEarthPressureMaximalCenterAngle() {
      return baseSituation.getActiveEarthPressureMaximalCenterAngle();
   }


   @Override
   public double getActiveEarthPressureCenterAngle() {
      return baseSituation.getActiveEarthPressureCenterAngle();
   }


   @Override
   public ScanType getPassiveEarthPressureScanType() {
      return baseSituation.getPassiveEarthPressureScanType();
   }


   @Override
   public double getPassiveEarthPressureMaximalCenterAngle() {
      return baseSituation.getPassiveEarthPressureMaximalCenterAngle();
   }


   @Override
   public double getPassiveEarthPressureCenterAngle() {
      return baseSituation.getPassiveEarthPressureCenterAngle();
   }


   @Override
   public DiagramShape getDiagramShape() {
      // Diagram shape, initial step and smoothing flag are the base's.
      return baseSituation.getDiagramShape();
   }


   @Override
   public double getTrapezoidalInitialStep() {
      return baseSituation.getTrapezoidalInitialStep();
   }


   @Override
   public boolean isDiagramSmoothed() {
      return baseSituation.isDiagramSmoothed();
   }


   @Override
   public boolean isSkinSurfaceAvoidanceEnabled() {
      // The skin surface enable flags and thresholds are forwarded one by one, so each threshold
      // is reported whether or not its flag is set.
      return baseSituation.isSkinSurfaceAvoidanceEnabled();
   }


   @Override
   public boolean isSkinSurfaceDetectionByDepthEnabled() {
      return baseSituation.isSkinSurfaceDetectionByDepthEnabled();
   }


   @Override
   public double getSkinSurfaceDetectionByDepthThreshold() {
      return baseSituation.getSkinSurfaceDetectionByDepthThreshold();
   }


   @Override
   public boolean isSkinSurfaceDetectionByDistanceEnabled() {
      return baseSituation.isSkinSurfaceDetectionByDistanceEnabled();
   }


   @Override
   public double getSkinSurfaceDetectionByDistanceThreshold() {
      return baseSituation.getSkinSurfaceDetectionByDistanceThreshold();
   }


   @Override
   public boolean isSkinSurfaceDetectionByVolumeEnabled() {
      return baseSituation.isSkinSurfaceDetectionByVolumeEnabled();
   }


   @Override
   public double getSkinSurfaceDetectionByVolumeThreshold() {
      return baseSituation.getSkinSurfaceDetectionByVolumeThreshold();
   }


   @Override
   public double getXFLowerBound() {
      // Both bounds come from the base with no check that the lower one stays below the upper one.
      return baseSituation.getXFLowerBound();
   }


   @Override
   public double getXFUpperBound() {
      return baseSituation.getXFUpperBound();
   }


   @Override
   public ReadOnlyWall getSelectedWall() {
      // The selected wall and the wall info lookup are answered by the base.
      return baseSituation.getSelectedWall();
   }


   @Override
   public SituationNature getSituationNature() {
      return baseSituation.getSituationNature();
   }


   @Override
   public ReadOnlyWallInfo getWallInfoForWall(final ReadOnlyWall wall) {
      return baseSituation.getWallInfoForWall(wall);
   }


   @Override
   public EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType() {
      // Active earth pressure settings for the wall, including the diagram lookup per action, come
      // from the base.
      return baseSituation.getWallActiveEarthPressureDeterminationType();
   }


   @Override
   public ReadOnlyWallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(
      final ReadOnlyWallAction action) {
      return baseSituation.getWallActiveEarthPressureDiagramForAction(action);
   }


   @Override
   public boolean isWallActiveEarthPressureCohesionNeutralized() {
      return baseSituation.isWallActiveEarthPressureCohesionNeutralized();
   }


   @Override
   public FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType() {
      return baseSituation.getWallActiveEarthPressureFictitiousPlaneType();
   }


   @Override
   public double getWallActiveEarthPressurePlaneAngle() {
      return baseSituation.getWallActiveEarthPressurePlaneAngle();
   }


   @Override
   public double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor() {
      return baseSituation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();
   }


   @Override
   public double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor() {
      return baseSituation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor();
   }


   @Override
   public double getWallActiveEarthPressureMaximalStep() {
      return baseSituation.getWallActiveEarthPressureMaximalStep();
   }


   @Override
   public boolean isWallPassiveEarthPressureEnabled() {
      // Passive earth pressure settings mirror the active ones and are forwarded the same way.
      return baseSituation.isWallPassiveEarthPressureEnabled();
   }


   @Override
   public EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType() {
      return baseSituation.getWallPassiveEarthPressureDeterminationType();
   }


   @Override
   public ReadOnlyWallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(
      final ReadOnlyWallAction action) {
      return baseSituation.getWallPassiveEarthPressureDiagramForAction(action);
   }


   @Override
   public boolean isWallPassiveEarthPressureCohesionNeutralized() {
      return baseSituation.isWallPassiveEarthPressureCohesionNeutralized();
   }


   @Override
   public double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor() {
      return baseSituation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();
   }


   @Override
   public double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor() {
      return baseSituation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();
   }


   @Override
   public double getWallPassiveEarthPressureMaximalStep() {
      return baseSituation.getWallPassiveEarthPressureMaximalStep();
   }


   @Override
   public SubsoilDimensioningMethod getWallSubsoilDimensioningMethod() {
      // Subsoil dimensioning settings, including the shear layer, are the base's.
      return baseSituation.getWallSubsoilDimensioningMethod();
   }


   @Override
   public ReadOnlySoilLayer getWallSelectedShearSoilLayer() {
      return baseSituation.getWallSelectedShearSoilLayer();
   }


   @Override
   public SubsoilCategory getWallSubsoilCategory() {
      return baseSituation.getWallSubsoilCategory();
   }


   @Override
   public SubsoilBehaviorType getWallSubsoilBehaviorType() {
      return baseSituation.getWallSubsoilBehaviorType();
   }


   @Override
   public SubsoilInterfaceType getWallSubsoilInterfaceType() {
      return baseSituation.getWallSubsoilInterfaceType();
   }


   @Override
   public double getWallSubsoilInterfaceAngle() {
      return baseSituation.getWallSubsoilInterfaceAngle();
   }


   @Override
   public double getWallSubsoilInterfaceCohesion() {
      return baseSituation.getWallSubsoilInterfaceCohesion();
   }


   @Override
   public double getWallDownstreamSlope() {
      // The downstream and wall base values below are forwarded without change.
      return baseSituation.getWallDownstreamSlope();
   }


   @Override
   public double getWallDownstreamDistance() {
      return baseSituation.getWallDownstreamDistance();
   }


   @Override
   public double getWallBaseSoilWeight() {
      return baseSituation.getWallBaseSoilWeight();
   }


   @Override
   public double getWallBaseEffectiveConstraint() {
      return baseSituation.getWallBaseEffectiveConstraint();
   }


   @Override
   public ReadOnlyWallBaseSoilLayerDefinition getWallBaseSoilLayerDefinitionForSoilLayer(
      final ReadOnlySoilLayer soilLayer) {
      // Unlike the earth-pressure lookup, this one has no synthetic case: the base answers for
      // every layer, additional layers included.
      return baseSituation.getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer);
   }


   @Override
   public ReadOnlyWallWaterSoilLayerDefinition
      getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer) {
      // Water soil layer definitions, active and passive, are likewise answered by the base for
      // every layer.
      return baseSituation.getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
   }


   @Override
   public ReadOnlyWallWaterSoilLayerDefinition
      getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer) {
      return baseSituation.getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
   }


   @Override
   public double getWallGammaWmInf() {
      // Each of the following lower and upper values is forwarded as a separate call, with no
      // check that they form an ordered range.
      return baseSituation.getWallGammaWmInf();
   }


   @Override
   public double getWallGammaWmSup() {
      return baseSituation.getWallGammaWmSup();
   }


   @Override
   public double getWallGammaWsInf() {
      return baseSituation.getWallGammaWsInf();
   }


   @Override
   public double getWallGammaWsSup() {
      return baseSituation.getWallGammaWsSup();
   }


   @Override
   public double getWallGammaWsaInf() {
      return baseSituation.getWallGammaWsaInf();
   }


   @Override
   public double getWallGammaWsaSup() {
      return baseSituation.getWallGammaWsaSup();
   }


   @Override
   public double getWallGammaPwInf() {
      return baseSituation.getWallGammaPwInf();
   }


   @Override
   public double getWallGammaPwSup() {
      return baseSituation.getWallGammaPwSup();
   }


   @Override
   public double getWallGammaPwaInf() {
      return baseSituation.getWallGammaPwaInf();
   }


   @Override
   public double getWallGammaPwaSup() {
      return baseSituation.getWallGammaPwaSup();
   }


   @Override
   public double getWallGammaPaInf() {
      return baseSituation.getWallGammaPaInf();
   }


   @Override
   public double getWallGammaPaSup() {
      return baseSituation.getWallGammaPaSup();
   }


   @Override
   public double getWallGammaPbInf() {
      return baseSituation.getWallGammaPbInf();
   }


   @Override
   public double getWallGammaPbSup() {
      return baseSituation.getWallGammaPbSup();
   }


   @Override
   public double getWallGammaPwbaseInf() {
      return baseSituation.getWallGammaPwbaseInf();
   }


   @Override
   public double getWallGammaPwbaseSup() {
      return baseSituation.getWallGammaPwbaseSup();
   }


   @Override
   public ReadOnlyWallAction getWallActionForLoad(final LoadSignature load) {
      // Wall actions and their count come from the base.
      return baseSituation.getWallActionForLoad(load);
   }


   @Override
   public Sequence<? extends ReadOnlyWallAction> getWallActions() {
      return baseSituation.getWallActions();
   }


   @Override
   public int getWallActionCount() {
      return baseSituation.getWallActionCount();
   }


   @Override
   public CombinationSource getWallCombinationSource() {
      // Combination source, the generated and user combinations and their counts are all the
      // base's.
      return baseSituation.getWallCombinationSource();
   }


   @Override
   public boolean isWallCombination102Requested() {
      return baseSituation.isWallCombination102Requested();
   }


   @Override
   public Sequence<? extends ReadOnlyWallCombination> getWallCombinations() {
      return baseSituation.getWallCombinations();
   }


   @Override
   public ReadOnlyWallCombination getWallCombination(final int index) {
      return baseSituation.getWallCombination(index);
   }


   @Override
   public int getWallCombinationCount() {
      return baseSituation.getWallCombinationCount();
   }


   @Override
   public Sequence<? extends ReadOnlyWallCombination> getWallUserCombinations() {
      return baseSituation.getWallUserCombinations();
   }


   @Override
   public ReadOnlyWallCombination getWallUserCombination(final int index) {
      return baseSituation.getWallUserCombination(index);
   }


   @Override
   public int getWallUserCombinationCount() {
      return baseSituation.getWallUserCombinationCount();
   }


   @Override
   public CoefficientSource getWallCoefficientSource() {
      // The coefficient source and the wall gamma values that follow are read from the base.
      return baseSituation.getWallCoefficientSource();
   }


   @Override
   public boolean isSensibleWall() {
      return baseSituation.isSensibleWall();
   }


   @Override
   public double getWallGammaRdv() {
      return baseSituation.getWallGammaRdv();
   }


   @Override
   public double getWallGammaRvEluFond() {
      return baseSituation.getWallGammaRvEluFond();
   }


   @Override
   public double getWallGammaRvEluAcc() {
      return baseSituation.getWallGammaRvEluAcc();
   }


   @Override
   public double getWallGammaRvEluSism() {
      return baseSituation.getWallGammaRvEluSism();
   }


   @Override
   public double getWallGammaRvElsQp() {
      return baseSituation.getWallGammaRvElsQp();
   }


   @Override
   public double getWallGammaRvElsCarac() {
      return baseSituation.getWallGammaRvElsCarac();
   }


   @Override
   public double getWallGammaRvElsFreq() {
      return baseSituation.getWallGammaRvElsFreq();
   }


   @Override
   public double getWallGammaRh() {
      return baseSituation.getWallGammaRh();
   }


   @Override
   public double getWallGammaRdh() {
      return baseSituation.getWallGammaRdh();
   }


   @Override
   public double getWallGammaRp() {
      return baseSituation.getWallGammaRp();
   }


   @Override
   public double getWallGammaRhs() {
      return baseSituation.getWallGammaRhs();
   }


   @Override
   public double getWallGammaRds() {
      return baseSituation.getWallGammaRds();
   }


   @Override
   public double getWallGammaSdr() {
      return baseSituation.getWallGammaSdr();
   }


   @Override
   public double getWallGammaRdr() {
      return baseSituation.getWallGammaRdr();
   }


   @Override
   public boolean isValidForCalculation(final boolean tolerateTemporaryError) {
      // Validity is decided by the base alone; the appended conditions and definitions are not
      // checked.
      return baseSituation.isValidForCalculation(tolerateTemporaryError);
   }


   @Override
   public boolean isCompatibleWithIsovalue() {
      return baseSituation.isCompatibleWithIsovalue();
   }


   @Override
   public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
      // Drawing and selection bounds are the base's, so the wrapper is painted where the base is.
      return baseSituation.getGraphicalBounds(paintInfo);
   }


   @Override
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
      return baseSituation.getSelectionBounds(paintInfo);
   }


   @Override
   public String getPaintName() {
      // The paint name is the base's.
      return baseSituation.getPaintName();
   }


   @Override
   public ReadOnlyComment getComment(final int index) {
      // Comments, their count and their anchor are those of the base.
      return baseSituation.getComment(index);
   }


   @Override
   public Sequence<? extends ReadOnlyComment> getComments() {
      return baseSituation.getComments();
   }


   @Override
   public int getCommentCount() {
      return baseSituation.getCommentCount();
   }


   @Override
   public Point2D getAnchorForComments() {
      return baseSituation.getAnchorForComments();
   }


   @Override
   public String getName() {
      // Name and class name are the base's, unlike the synthetic objects, which report empty ones.
      return baseSituation.getName();
   }


   @Override
   public String getClassName() {
      return baseSituation.getClassName();
   }


   @Override
   public ControlSet getControls(final ControlSet controlSet) {
      // Only the base adds controls here; the appended conditions contribute none.
      return baseSituation.getControls(controlSet);
   }


   @Override
   public ReadOnlyProject getProject() {
      // Reached through the base situation's stage rather than the flattened stage that supplies
      // the additional layers.
      return baseSituation.getStage().getProject();
   }


   @Override
   public Sequence<? extends ReadOnlyPolygonalSurfacePoint>
      getPolygonalSurfacePointsAsOriginalList() {
      // The original-list and original-point accessors below return whatever the base returns,
      // unmodified.
      return baseSituation.getPolygonalSurfacePointsAsOriginalList();
   }


   @Override
   public Point2D getLeftInputIntervalPointAsOriginalPoint() {
      return baseSituation.getLeftInputIntervalPointAsOriginalPoint();
   }


   @Override
   public Point2D getRightInputIntervalPointAsOriginalPoint() {
      return baseSituation.getRightInputIntervalPointAsOriginalPoint();
   }


   @Override
   public Point2D getLeftOutputIntervalPointAsOriginalPoint() {
      return baseSituation.getLeftOutputIntervalPointAsOriginalPoint();
   }


   @Override
   public Point2D getRightOutputIntervalPointAsOriginalPoint() {
      return baseSituation.getRightOutputIntervalPointAsOriginalPoint();
   }


   @Override
   public Sequence<? extends ReadOnlyEarthPressureRangePoint>
      getEarthPressureRangePointsAsOriginalList() {
      return baseSituation.getEarthPressureRangePointsAsOriginalList();
   }


   @Override
   public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
      // Comments in their original list, as the base returns them.
      return baseSituation.getCommentsAsOriginalList();
   }


}
