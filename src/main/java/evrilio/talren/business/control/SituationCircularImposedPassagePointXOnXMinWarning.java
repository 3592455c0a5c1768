/*
 * Warns when an imposed passage point X lies exactly on the project's minimum X. It shares the
 * early exits of the other imposed passage point checks and also passes when X has not been
 * entered, which leaves that case to the not-defined error.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationCircularImposedPassagePointXOnXMinWarning extends AbstractCachedControl<ReadOnlySituation> {

  public SituationCircularImposedPassagePointXOnXMinWarning(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    final boolean wallPossible =
        controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    final boolean wallCalculation =
        wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
    if (wallCalculation) {
      return true;
    }
    if (controllable.getCalculationMethod().isYieldDesign()) {
      return true;
    }

    if (controllable.getFailureSurfaceType().isPolygonal() ||
        (controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)) {
      return true;
    }
    if (controllable.getCircularSearchType() != CircularSearchType.IMPOSED_PASSAGE_POINT) {
      return true;
    }
    // With no entered X there is no value to compare, so the situation passes here.
    if (!controllable.isImposedPassagePointXEntered()) {
      return true;
    }
    // The comparison uses exact double equality: with xMin 0.0, an X of 0.0 warns but 0.0001 does
    // not. Values below xMin fail the separate outside-xMin error instead.
    return controllable.getImposedPassagePointX() != controllable.getStage().getProject().getXMin();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.WARNING;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("x_passage_impose_recherche_man_cir_sur_xmin_avertissement");
  }
}
