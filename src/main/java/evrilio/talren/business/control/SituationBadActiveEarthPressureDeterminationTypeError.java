/*
 * Applies only to wall calculations with a selected wall. It reports an error when the wall's
 * active earth pressure is set to be recovered from a calculated situation, and every other
 * determination type passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationBadActiveEarthPressureDeterminationTypeError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationBadActiveEarthPressureDeterminationTypeError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    if (!wallCalculation) {
      return true;
    }
    // With no selected wall there is nothing to check, so the situation passes here rather than
    // failing.
    if (controllable.getSelectedWall() == null) {
      return true;
    }
    return controllable.getWallActiveEarthPressureDeterminationType() !=
        EarthPressureDeterminationType.RECOVERY_FROM_CALCULATED_SITUATION;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("type_determination_non_gere");
  }
}
