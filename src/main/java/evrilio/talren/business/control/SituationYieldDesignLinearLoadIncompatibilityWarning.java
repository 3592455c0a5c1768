/*
 * Warns when a linear load with spreading is active in a situation analysed without a plain slice
 * method. isPassedImpl first applies the same skips as the other yield design controls here: LT
 * with yield design, a wall calculation, and a slice method without an ultra-manual circular
 * surface. It then scans every compiled linear load of the project and returns false on the first
 * one that is both enabled in the situation's stage and spread. The result is reported at WARNING
 * level.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignLinearLoadIncompatibilityWarning extends AbstractCachedControl<ReadOnlySituation> {

  public SituationYieldDesignLinearLoadIncompatibilityWarning(ReadOnlySituation situation)
  {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl()
  {
    if (Launcher.getLastGoodVersionType() == VersionType.LT && controllable.getCalculationMethod().isYieldDesign())
    {
      return true;
    }
    
    boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();    
    if (wallCalculation)
    {
      return true;
    }
    
    // A slice method reaches the load scan only with an ultra-manual circular surface.
    if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
    {
      return true;
    }
    
    for (CompiledLinearLoad compiledLinearLoad : controllable.getStage().getProject().getCompiledLoads(CompiledLinearLoad.class))
    {
      // A grouped load is looked up as enabled through its group's signature, and an ungrouped one
      // through its own signature.
      if (controllable.getStage().isLoadEnabled(compiledLinearLoad.getGroup() == null ? compiledLinearLoad.getSignature() : compiledLinearLoad.getGroup().getSignature()))
      {
        // Either spread parameter is enough to fail. An angle of 0 with a base width of 0.5 fails,
        // while both at 0 pass. Disabled loads are ignored.
        if (compiledLinearLoad.getSpreadAngle() > 0 || compiledLinearLoad.getSpreadBaseWidth() > 0)
        {
          return false;
        }
      }
    }
    // Reached when no enabled load is spread, including a project with no linear loads at all.
    return true;
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.WARNING;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_surcharge_lineaire_avec_diffusion_est_incompatible");
  }
}
