/*
 * Flags as an error a seismic situation whose AHG coefficient is negative. Situations with no
 * seismic characteristics, with no automatic search of the most critical seismic combination, or
 * run as a wall calculation pass without the coefficient being read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationAhgCoefficientNegativeError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationAhgCoefficientNegativeError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    if (!controllable.isSeismicCharacteristicsDefined()) {
      return true;
    }
    if (!controllable.isAutomaticSearchOfMostCriticalSeismicCombination()) {
      return true;
    }
    // The wall calculation type is read only when the project is set to wall calculation, because
    // && stops at a false left side.
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;

    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    if (wallCalculation) {
      return true;
    }
    return controllable.getAhgCoefficient() >= 0;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("coefficient_ahg_incorrect");
  }
}
