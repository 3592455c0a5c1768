/*
 * Reports an error when an automatic circular failure surface search uses fewer intervals than a
 * fixed minimum. Wall calculations, yield-design methods and surfaces other than automatic
 * circular pass before the count is read, with the same early exits as the maximum check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationAutomaticCircularIntervalCountTooLowError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * The bound is inclusive: 2 intervals pass, while 1, 0 or any negative count fails.
   */
  private static final int INTERVAL_COUNT_MIN = 2;

  public SituationAutomaticCircularIntervalCountTooLowError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // The short-circuit && keeps the wall type unread outside wall projects.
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
    if (controllable.getFailureSurfaceType() != FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
      return true;
    }
    return controllable.getIntervalCount() >= INTERVAL_COUNT_MIN;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("nombre_decoupage_recherche_automatique_trop_petit_erreur");
  }
}
