/*
 * Read-only view of one calculation situation. It groups the inputs for failure surface search,
 * seismic coefficients, earth pressure and wall checks, and gives access to its stability and
 * variability result managers. Nearly every member is an abstract accessor, so values, ranges and
 * null handling are set by implementing classes. Only two methods hold logic.
 * getEffectiveWallStabilityCalculationType walks from the situation to its stage and then to that
 * stage's project. One earth pressure lookup forwards to its three-argument form. It also inherits
 * the Paintable, ReadOnlyCommentable, Controllable and Printable contracts, the last typed by
 * SituationPrintType.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.SensibilityStudyType;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariabilityProviderPrototype;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.print.Printable;

public interface ReadOnlySituation extends Paintable, ReadOnlyCommentable, Controllable, Printable<SituationPrintType> {
    /**
     * The default method below accepts a null result here and falls back to the stored type, so a
     * situation that is not linked to a stage still gives an answer.
     */
    ReadOnlyStage getStage();

    int getSerial();

    /**
     * Stored choice only. Callers that need the value actually used should call
     * getEffectiveWallStabilityCalculationType, which can replace it.
     */
    WallStabilityCalculationType getWallStabilityCalculationType();

    /**
     * Resolves the type in force: the stored value, unless the project is set to
     * SLOPE_CALCULATION, which forces GLOBAL_EXTERNAL_CALCULATION. Example: with stored type T, a
     * stage and a project whose type is SLOPE_CALCULATION, the result is
     * GLOBAL_EXTERNAL_CALCULATION. The same situation with any other project type, or with no
     * stage or no project, returns T.
     */
    default WallStabilityCalculationType getEffectiveWallStabilityCalculationType()  {
        // The stage check and then the project check must come before the project type test,
        // otherwise a situation without a stage or project would throw NullPointerException.
        if (getStage() == null) {
            return getWallStabilityCalculationType();
        }
        if (getStage().getProject() == null) {
            return getWallStabilityCalculationType();
        }
        // getStage() and getProject() are called again at each step rather than cached, so
        // implementations must keep returning the same objects between the checks for the chain to
        // be consistent.
        if (getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
            return WallStabilityCalculationType.GLOBAL_EXTERNAL_CALCULATION;
        }
        return getWallStabilityCalculationType();
    }

    CalculationMethod getCalculationMethod();

    SoilConsiderationType getSoilConsiderationType();

    ReadOnlySafetyFactorSet getSafetyFactorSet();

    boolean isSeismicCharacteristicsDefined();

    double getAhgCoefficient();

    double getAvgCoefficient();

    boolean isAutomaticSearchOfMostCriticalSeismicCombination();
    
    boolean isAutomaticSearchOfDestabilizingAcceleration();

    FailureSurfaceType getFailureSurfaceType();

    int getIntervalCount();

    double getIncrementOnRadius();

    /**
     * Values and their ...Entered flags are separate accessors that the interface does not tie
     * together, so what a value returns when its flag is false is decided by implementations.
     */
    boolean isIncrementOnRadiusEntered();

    double getLimitEmergenceAbscissa();

    boolean isLimitEmergenceAbscissaEntered();

    CircularSearchType getCircularSearchType();

    /**
     * Point form of the passage point, declared alongside separate X and Y accessors, each with
     * its own entered flag.
     */
    Point2D getImposedPassagePoint();

    double getImposedPassagePointX();

    double getImposedPassagePointY();

    boolean isImposedPassagePointXEntered();

    boolean isImposedPassagePointYEntered();

    ReadOnlySoilLayer getAssignedSoilLayer();

    boolean isSubstratumAssigned();

    Point2D getStartPoint();

    double getStartPointX();

    double getStartPointY();

    boolean isStartPointXEntered();

    boolean isStartPointYEntered();

    double getXIncrement();

    boolean isXIncrementEntered();

    double getYIncrement();

    boolean isYIncrementEntered();

    double getAngleAlongX();

    double getAngleAlongY();

    int getXCenterCount();

    boolean isXCenterCountEntered();

    int getYCenterCount();

    boolean isYCenterCountEntered();

    int getIncrementOnRadiusCount();

    boolean isIncrementOnRadiusCountEntered();

    /**
     * Polygonal points are offered by index, by count and as a Sequence; use
     * getPolygonalSurfacePointCount to bound index loops.
     */
    ReadOnlyPolygonalSurfacePoint getPolygonalSurfacePoint(int index);

    int getPolygonalSurfacePointCount();

    Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePoints();

    /**
     * Declared beside getPolygonalSurfacePoints with the same element type; how the two differ is
     * set by implementations, as for the other AsOriginalList and AsOriginalPoint accessors.
     */
    Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePointsAsOriginalList();

    /**
     * One of three indexOf overloads in this interface; Java picks among them at compile time from
     * the static type of the argument.
     */
    int indexOf(ReadOnlyPolygonalSurfacePoint point);

    IntervalType getInputIntervalType();

    Point2D getLeftInputIntervalPoint();

    Point2D getLeftInputIntervalPointAsOriginalPoint();

    double getLeftInputIntervalPointX();

    double getLeftInputIntervalPointY();

    boolean isLeftInputIntervalPointXEntered();

    boolean isLeftInputIntervalPointYEntered();

    Point2D getRightInputIntervalPoint();

    Point2D getRightInputIntervalPointAsOriginalPoint();

    double getRightInputIntervalPointX();

    double getRightInputIntervalPointY();

    boolean isRightInputIntervalPointXEntered();

    boolean isRightInputIntervalPointYEntered();

    /**
     * The output interval mirrors the input interval above: a type, left and right points with
     * coordinate accessors and entered flags, and a division count.
     */
    IntervalType getOutputIntervalType();

    Point2D getLeftOutputIntervalPoint();

    Point2D getLeftOutputIntervalPointAsOriginalPoint();

    double getLeftOutputIntervalPointX();

    double getLeftOutputIntervalPointY();

    boolean isLeftOutputIntervalPointXEntered();

    boolean isLeftOutputIntervalPointYEntered();

    Point2D getRightOutputIntervalPoint();

    Point2D getRightOutputIntervalPointAsOriginalPoint();

    double getRightOutputIntervalPointX();

    double getRightOutputIntervalPointY();

    boolean isRightOutputIntervalPointXEntered();

    boolean isRightOutputIntervalPointYEntered();

    int getInputIntervalDivisionCount();

    boolean isInputIntervalDivisionCountEntered();

    int getOutputIntervalDivisionCount();

    boolean isOutputIntervalDivisionCountEntered();

    ConcavityDirection getConcavityDirection();

    double getAccuracyOnRadius();

    boolean isAccuracyOnRadiusAdjustmentEnabled();

    double getAccuracyOnRadiusAdjustmentFactor();

    ScanType getScanType();

    double getMaximalCenterAngle();

    double getCenterAngle();

    boolean isCenterAngleEntered();

    double getXF();

    double getGammaRd();

    GammaRdDeterminationType getGammaRdDeterminationType();

    int getSliceCount();

    TgAlphaExponent getTgAlphaExponent();

    /**
     * Soil layer conditions use the same index, count, Sequence and indexOf pattern as the
     * polygonal points; getSoilLayerConditionRelation is the separate setting that relates them.
     */
    ReadOnlySoilLayerCondition getSoilLayerCondition(int index);

    int getSoilLayerConditionCount();

    Sequence<? extends ReadOnlySoilLayerCondition> getSoilLayerConditions();

    int indexOf(ReadOnlySoilLayerCondition condition);

    SoilLayerConditionRelation getSoilLayerConditionRelation();

    XFSearchType getXFSearchType();

    StabilityResultManager getStabilityResultManager();

    VariabilityResultManager getVariabilityResultManager();

    /**
     * Variable parameters can be found three ways: by position, by AvailableParameter, or by a
     * provider plus descriptor pair. alreadyContains offers a membership test for each of the last
     * two keys.
     */
    VariableParameter getVariableParameter(int index);

    VariableParameter getVariableParameter(AvailableParameter parameter);

    VariableParameter getVariableParameter(VariabilityProviderPrototype variabilityProvider, ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor);

    Sequence<VariableParameter> getVariableParameters();

    int getVariableParameterCount();

    boolean alreadyContains(AvailableParameter availableParameter);

    boolean alreadyContains(VariabilityProviderPrototype variabilityProvider, ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor);

    /**
     * Takes the same element and descriptor pair as the lookups above, and so does
     * getStudiedParameterCurrentValue.
     */
    boolean isParameterCurrentlyStudied(VariabilityProviderPrototype element, ParameterDescriptor<? extends VariabilityProviderPrototype> parameter);

    double getStudiedParameterCurrentValue(VariabilityProviderPrototype element, ParameterDescriptor<? extends VariabilityProviderPrototype> parameter);

    StudyType getStudyType();

    SensibilityStudyType getSensibilityStudyType();

    /**
     * File existence and loaded state are asked separately, so a caller can tell result files that
     * exist on disk apart from ones already loaded.
     */
    boolean resultFilesExist();

    boolean areResultFilesLoaded();

    boolean isLoadEnabledForXQ(LoadSignature load);

    XQConsiderationType getXQConsiderationType();

    NailHeadStressProcessType getHeadStressProcessTypeForNail(ReinforcementSignature nail);

    double getAxialHeadStressForNail(ReinforcementSignature nail);

    /**
     * Returns the same interface type, so a reference situation offers every accessor declared
     * here.
     */
    ReadOnlySituation getReferenceSituation();

    ParametricalAnalysis getParametricalAnalysis();

    EarthPressureType getEarthPressureType();

    ReadOnlyEarthPressureRangePoint getEarthPressureRangePoint(int index);

    int getEarthPressureRangePointCount();

    Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePoints();

    Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePointsAsOriginalList();

    int indexOf(ReadOnlyEarthPressureRangePoint point);

    /**
     * Convenience overload that passes null for both interval limit vertices, so every
     * implementation of the three-argument form must accept two null vertices.
     */
    default ReadOnlyEarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer) {
        return getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer, null, null);
    }

    ReadOnlyEarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer, Vertex firstIntervalLimitVertex, Vertex secondIntervalLimitVertex);

    /**
     * Active and passive earth pressure settings come as matching pairs: geometrical ratio, scan
     * mode, calculation step, angle step, scan type, and maximal and plain center angles.
     */
    double getActiveEarthPressureGeometricalRatio();

    double getPassiveEarthPressureGeometricalRatio();

    ScanMode getActiveEarthPressureScanMode();

    ScanMode getPassiveEarthPressureScanMode();

    double getActiveEarthPressureOutputIntervalCalculationStep();

    double getPassiveEarthPressureOutputIntervalCalculationStep();

    double getActiveEarthPressureOutputIntervalAngleStep();

    double getPassiveEarthPressureOutputIntervalAngleStep();

    ScanType getActiveEarthPressureScanType();

    double getActiveEarthPressureMaximalCenterAngle();

    double getActiveEarthPressureCenterAngle();

    ScanType getPassiveEarthPressureScanType();

    double getPassiveEarthPressureMaximalCenterAngle();

    double getPassiveEarthPressureCenterAngle();

    DiagramShape getDiagramShape();

    double getTrapezoidalInitialStep();

    boolean isDiagramSmoothed();

    boolean isSkinSurfaceAvoidanceEnabled();

    boolean isSkinSurfaceDetectionByDepthEnabled();

    double getSkinSurfaceDetectionByDepthThreshold();

    boolean isSkinSurfaceDetectionByDistanceEnabled();

    double getSkinSurfaceDetectionByDistanceThreshold();

    boolean isSkinSurfaceDetectionByVolumeEnabled();

    double getSkinSurfaceDetectionByVolumeThreshold();

    double getXFLowerBound();

    double getXFUpperBound();

    ReadOnlyWall getSelectedWall();

    SituationNature getSituationNature();

    ReadOnlyWallInfo getWallInfoForWall(ReadOnlyWall wall);

    EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType();

    /**
     * Diagram lookup is keyed by a wall action, which callers can get from getWallActionForLoad or
     * getWallActions.
     */
    ReadOnlyWallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(ReadOnlyWallAction wallAction);

    boolean isWallActiveEarthPressureCohesionNeutralized();

    FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType();

    double getWallActiveEarthPressurePlaneAngle();

    double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();

    double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor();

    double getWallActiveEarthPressureMaximalStep();

    /**
     * Passive earth pressure has an enable flag that has no active counterpart in this interface.
     */
    boolean isWallPassiveEarthPressureEnabled();

    EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType();

    ReadOnlyWallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(ReadOnlyWallAction wallAction);

    boolean isWallPassiveEarthPressureCohesionNeutralized();

    double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();

    double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();

    double getWallPassiveEarthPressureMaximalStep();

    SubsoilDimensioningMethod getWallSubsoilDimensioningMethod();

    ReadOnlySoilLayer getWallSelectedShearSoilLayer();

    SubsoilCategory getWallSubsoilCategory();

    SubsoilBehaviorType getWallSubsoilBehaviorType();

    SubsoilInterfaceType getWallSubsoilInterfaceType();

    double getWallSubsoilInterfaceAngle();

    double getWallSubsoilInterfaceCohesion();

    double getWallDownstreamSlope();

    double getWallDownstreamDistance();

    double getWallBaseSoilWeight();

    double getWallBaseEffectiveConstraint();

    ReadOnlyWallBaseSoilLayerDefinition getWallBaseSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    ReadOnlyWallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    ReadOnlyWallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    /**
     * Each wall partial factor comes as an Inf and Sup pair, like getGammaInf and getGammaSup on
     * ReadOnlyWallAction.
     */
    double getWallGammaWmInf();

    double getWallGammaWmSup();

    double getWallGammaWsInf();

    double getWallGammaWsSup();

    double getWallGammaWsaInf();

    double getWallGammaWsaSup();

    double getWallGammaPwInf();

    double getWallGammaPwSup();

    double getWallGammaPwaInf();

    double getWallGammaPwaSup();

    double getWallGammaPaInf();

    double getWallGammaPaSup();

    double getWallGammaPbInf();

    double getWallGammaPbSup();

    double getWallGammaPwbaseInf();

    double getWallGammaPwbaseSup();

    /**
     * Keyed by LoadSignature, the same key type used by isLoadEnabledForXQ here and by
     * ReadOnlyStage.isLoadEnabled.
     */
    ReadOnlyWallAction getWallActionForLoad(LoadSignature load);

    Sequence<? extends ReadOnlyWallAction> getWallActions();

    int getWallActionCount();

    CombinationSource getWallCombinationSource();

    boolean isWallCombination102Requested();

    /**
     * Two combination lists, general and user, each with its own index and count accessors; index
     * each list only against its own count.
     */
    Sequence<? extends ReadOnlyWallCombination> getWallCombinations();

    ReadOnlyWallCombination getWallCombination(int index);

    int getWallCombinationCount();

    Sequence<? extends ReadOnlyWallCombination> getWallUserCombinations();

    ReadOnlyWallCombination getWallUserCombination(int index);

    int getWallUserCombinationCount();

    CoefficientSource getWallCoefficientSource();

    boolean isSensibleWall();

    double getWallGammaRdv();

    double getWallGammaRvEluFond();

    double getWallGammaRvEluAcc();

    double getWallGammaRvEluSism();

    double getWallGammaRvElsQp();

    double getWallGammaRvElsCarac();

    double getWallGammaRvElsFreq();

    double getWallGammaRh();

    double getWallGammaRdh();

    double getWallGammaRp();

    double getWallGammaRhs();

    double getWallGammaRds();

    double getWallGammaSdr();

    double getWallGammaRdr();

    /**
     * The result can differ for the two values of checkInterstitialPressure, so callers must pass
     * the mode their calculation uses.
     */
    boolean isValidForCalculation(boolean checkInterstitialPressure);

    @Override
    boolean isCompatibleWithIsovalue();
}
