/*
 * Reports an error when the X of the right output interval point is below the project's XMin.
 * isPassedImpl passes early for LT with yield design, a wall calculation, a slice method without
 * an ultra-manual circular surface, an unentered right output X, a punctual output interval, and
 * an earth pressure analysis. It then compares X with XMin. It pairs with the XMax control, which
 * repeats the same skips and checks the upper side.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignRightOutputIntervalPointXOutsideXMinError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationYieldDesignRightOutputIntervalPointXOutsideXMinError(ReadOnlySituation situation)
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
    
    if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
    {
      return true;
    }
    if (!controllable.isRightOutputIntervalPointXEntered())
    {
      return true;
    }
    // The output interval type is consulted here, not the input one.
    if (controllable.getOutputIntervalType() == IntervalType.PUNCTUAL)
    {
      return true;
    }
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
    {
      return true;
    }
    // The bound is inclusive: with XMin = 0, X = 0 passes and X = -1 returns false, which raises
    // the error.
    return controllable.getRightOutputIntervalPointX() >= controllable.getStage().getProject().getXMin();
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("x_droite_intervalle_sortie_inferieur_xmin_erreur");
  }

}
