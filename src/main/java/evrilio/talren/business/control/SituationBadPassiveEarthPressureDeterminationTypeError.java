/*
 * Reports an error when a wall calculation with a selected wall has passive earth pressure enabled
 * and set to be recovered from a calculated situation. It follows the active pressure check but
 * adds an exit for disabled passive pressure, so the determination type is read only when it
 * applies.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationBadPassiveEarthPressureDeterminationTypeError
    extends AbstractCachedControl<ReadOnlySituation> {

  public SituationBadPassiveEarthPressureDeterminationTypeError(ReadOnlySituation situation) {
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
    if (controllable.getSelectedWall() == null) {
      return true;
    }
    // With passive pressure disabled, its determination type does not matter, so any stored
    // setting is ignored.
    if (!controllable.isWallPassiveEarthPressureEnabled()) {
      return true;
    }
    return controllable.getWallPassiveEarthPressureDeterminationType() !=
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
