/*
 * Reports an error when the left point of the output interval lies left of the project's XMin.
 * isPassedImpl runs a chain of early exits, each returning true so that no error is raised. It
 * reaches the final comparison only when the situation is not LT with yield design and not a wall
 * calculation, uses either a non-slice method or an ultra-manual circular surface, has the left
 * output X entered, and is not an earth pressure parametric analysis. getGravity and getMessage
 * give the ERROR level and the label shown when the check returns false.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError(ReadOnlySituation situation)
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
    // The wall stability type is read only when the project allows wall calculation, and a wall
    // calculation skips this check.
    boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();    
    if (wallCalculation)
    {
      return true;
    }
    
    // A slice method reaches the later checks only with an ultra-manual circular surface.
    if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
    {
      return true;
    }
    if (!controllable.isLeftOutputIntervalPointXEntered())
    {
      return true;
    }
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
    {
      return true;
    }
    // The bound is inclusive: with XMin = 0, X = 0 passes and X = -2.5 returns false, which raises
    // the error.
    return controllable.getLeftOutputIntervalPointX() >= controllable.getStage().getProject().getXMin();
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("x_gauche_intervalle_sortie_inferieur_xmin_erreur");
  }

}
