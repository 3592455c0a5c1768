/*
 * Reports an error for a non-slice calculation method under the LT version type. Wall calculations
 * always pass. Otherwise isPassedImpl fails only when the last good version type is LT and the
 * calculation method is not a slice method.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignNotAvailableInLtModeError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationYieldDesignNotAvailableInLtModeError(ReadOnlySituation situation)
  {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl()
  {
    boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();    
    if (wallCalculation)
    {
      return true;
    }
    // Any non-LT version passes. Under LT, a slice method passes and every other method returns
    // false.
    return Launcher.getLastGoodVersionType() != VersionType.LT || controllable.getCalculationMethod().isSliceMethod();
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("calcul_rupture_lt_mode_erreur");
  }
}
