/*
 * Warns when an automatic circular failure surface search is split into more intervals than a
 * fixed maximum. The check passes early for wall calculations, for yield-design methods and for
 * every other failure surface type, so the interval count is compared only for an automatic
 * circular search.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationAutomaticCircularIntervalCountTooHighWarning
    extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * The bound is inclusive: a count of 20 passes and 21 triggers the warning.
   */
  private static final int INTERVAL_COUNT_MAX = 20;

  public SituationAutomaticCircularIntervalCountTooHighWarning(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // The project type is tested first, so the wall type is read only for wall projects.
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
    return controllable.getIntervalCount() <= INTERVAL_COUNT_MAX;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.WARNING;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement");
  }
}
