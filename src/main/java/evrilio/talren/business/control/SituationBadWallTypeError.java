/*
 * Reports an error when the selected wall's type is not handled by the wall stability calculation
 * in use. Situations whose effective calculation is not a wall calculation, and situations with no
 * wall selected, pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.WallType;

public class SituationBadWallTypeError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationBadWallTypeError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // This uses the effective calculation type rather than the project-gated test of the sibling
    // controls, while the branch below reads the configured type.
    if (!controllable.getEffectiveWallStabilityCalculationType().isWallCalculation()) {
      return true;
    }
    if (controllable.getSelectedWall() == null) {
      return true;
    }
    // Local external calculation accepts four wall types, and every other wall calculation accepts
    // only a concrete cellular wall; an L wall therefore passes here but fails in the other case.
    if (controllable.getWallStabilityCalculationType() ==
        WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
      return controllable.getSelectedWall().getWallType() == WallType.GRAVITY_WALL ||
          controllable.getSelectedWall().getWallType() == WallType.L_WALL ||
          controllable.getSelectedWall().getWallType() == WallType.T_WALL ||
          controllable.getSelectedWall().getWallType() == WallType.CONCRETE_CELLULAR_WALL;
    }
    return controllable.getSelectedWall().getWallType() == WallType.CONCRETE_CELLULAR_WALL;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("type_mur_non_encore_gere");
  }
}
