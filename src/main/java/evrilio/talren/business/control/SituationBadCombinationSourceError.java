/*
 * Reports an error for a wall calculation whose selected wall takes its combinations from a source
 * other than a safety factor set or a standard. Non-wall situations and situations with no wall
 * selected pass before the source is read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationBadCombinationSourceError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationBadCombinationSourceError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    // The guard is inverted compared with the circular checks: here non-wall situations are the
    // ones exempt.
    if (!wallCalculation) {
      return true;
    }
    if (controllable.getSelectedWall() == null) {
      return true;
    }
    // Works as an allow-list, so any CombinationSource value other than these two fails the check.
    return controllable.getWallCombinationSource() == CombinationSource.BASED_ON_SAFETY_FACTOR_SET ||
        controllable.getWallCombinationSource() == CombinationSource.FROM_STANDARD;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("source_combinaisons_non_geree");
  }
}
