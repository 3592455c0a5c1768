/*
 * Reports an error when the right point of the input interval lies outside the slope envelope of
 * the situation's stage. isPassedImpl passes early for LT with yield design, a wall calculation, a
 * slice method without an ultra-manual circular surface, a point missing its X or its Y, a
 * punctual input interval, and an earth pressure analysis. Only after all of these does it build
 * the envelope from the project and test whether the point lies in it.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError extends AbstractCachedControl<ReadOnlySituation>
{

  public SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError(ReadOnlySituation situation)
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
    // Both coordinates are needed to form a point, so a point with only X or only Y entered is
    // skipped rather than tested.
    if (!controllable.isRightInputIntervalPointXEntered() || !controllable.isRightInputIntervalPointYEntered())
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
    // A new EnvelopeGenerator is built from the project each time the check runs, and asked for
    // the envelope of the situation's stage.
    Envelope<Point, Segment> envelope =
        (new EnvelopeGenerator(controllable.getStage().getProject())).getSlopeEnvelope(controllable.getStage());
    // With no envelope to test against, the point cannot be placed, so the check passes instead of
    // raising the error.
    if (envelope == null)
    {
      return true;
    }
    // Returns false, and so raises the error, only when an envelope exists and isPointInEnvelope
    // rejects the point.
    return envelope.isPointInEnvelope(controllable.getRightInputIntervalPoint());
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("point_droit_intervalle_entree_dehors_enveloppe_erreur");
  }

}
