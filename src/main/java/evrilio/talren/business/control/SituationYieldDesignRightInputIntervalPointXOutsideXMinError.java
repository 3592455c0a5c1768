/*
 * Reports an error when the X of the right input interval point is below the project's XMin.
 * isPassedImpl passes early for LT with yield design, a wall calculation, a slice method without
 * an ultra-manual circular surface, an unentered right X, a punctual input interval, and an earth
 * pressure analysis. It then compares X with XMin. It pairs with the XMax control, which repeats
 * the same skips and checks the upper side.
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

public class SituationYieldDesignRightInputIntervalPointXOutsideXMinError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationYieldDesignRightInputIntervalPointXOutsideXMinError(ReadOnlySituation situation)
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
    // Only the X entry matters here, so a point with X entered but no Y is still tested.
    if (!controllable.isRightInputIntervalPointXEntered())
    {
      return true;
    }
    if (controllable.getInputIntervalType() == IntervalType.PUNCTUAL)
    {
      return true;
    }
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
    {
      return true;
    }
    // The bound is inclusive: with XMin = -10, X = -10 passes and X = -10.5 returns false, which
    // raises the error.
    return controllable.getRightInputIntervalPointX() >= controllable.getStage().getProject().getXMin();
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("x_droite_intervalle_entree_inferieur_xmin_erreur");
  }

}
