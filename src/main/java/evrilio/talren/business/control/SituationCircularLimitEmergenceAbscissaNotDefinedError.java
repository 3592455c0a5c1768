/*
 * Reports an error when a circular failure surface search has no limit emergence abscissa entered.
 * It uses the same early exits as the increment on radius check, so wall calculations, yield
 * design, polygonal surfaces and ultra manual circular surfaces pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationCircularLimitEmergenceAbscissaNotDefinedError
    extends AbstractCachedControl<ReadOnlySituation> {

  public SituationCircularLimitEmergenceAbscissaNotDefinedError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    if (wallCalculation) {
      return true;
    }
    // Yield-design methods are exempt before the surface type is read.
    if (controllable.getCalculationMethod().isYieldDesign()) {
      return true;
    }
    if (controllable.getFailureSurfaceType().isPolygonal() ||
        (controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)) {
      return true;
    }
    // Only presence is checked, so any entered abscissa passes whatever its relation to the
    // project's X range.
    return controllable.isLimitEmergenceAbscissaEntered();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur");
  }
}
