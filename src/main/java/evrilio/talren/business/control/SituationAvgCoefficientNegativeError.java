/*
 * Flags as an error a seismic situation whose AVG coefficient is negative. It mirrors the AHG
 * check, passing when seismic characteristics are undefined, when the most critical seismic
 * combination is not searched automatically, or when the situation runs a wall calculation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationAvgCoefficientNegativeError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationAvgCoefficientNegativeError(ReadOnlySituation situation) {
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
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;

    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    if (wallCalculation) {
      return true;
    }
    // Zero is accepted, and only values below 0 fail.
    return controllable.getAvgCoefficient() >= 0;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("coefficient_avg_incorrect");
  }
}
