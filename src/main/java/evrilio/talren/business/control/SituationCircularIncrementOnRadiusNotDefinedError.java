/*
 * Reports an error when a circular failure surface search has no increment on radius entered. Wall
 * calculations, yield-design methods, polygonal surfaces and ultra manual circular surfaces pass
 * before the flag is read. Unlike the passage point checks, the circular search type is not
 * consulted, so every remaining circular search needs the increment.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationCircularIncrementOnRadiusNotDefinedError
    extends AbstractCachedControl<ReadOnlySituation> {

  public SituationCircularIncrementOnRadiusNotDefinedError(ReadOnlySituation situation) {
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
    if (controllable.getCalculationMethod().isYieldDesign()) {
      return true;
    }
    if (controllable.getFailureSurfaceType().isPolygonal() ||
        (controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)) {
      return true;
    }
    // Only whether a value was entered is tested, not its sign or size.
    return controllable.isIncrementOnRadiusEntered();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur");
  }
}
