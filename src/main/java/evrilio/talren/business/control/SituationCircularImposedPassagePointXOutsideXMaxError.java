/*
 * Reports an error when an entered imposed passage point X lies beyond the project's maximum X. It
 * uses the same early exits as the other imposed passage point checks, passing for wall
 * calculations, yield design, polygonal or ultra manual circular surfaces, searches without an
 * imposed point, and an X that was not entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationCircularImposedPassagePointXOutsideXMaxError
    extends AbstractCachedControl<ReadOnlySituation> {

  public SituationCircularImposedPassagePointXOutsideXMaxError(ReadOnlySituation situation) {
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
    // The not-defined control covers a missing X, so this check judges only a value that was
    // entered.
    if (!controllable.isImposedPassagePointXEntered()) {
      return true;
    }
    // The bound is inclusive: with xMax 50.0, an X of 50.0 passes and 50.5 fails.
    return controllable.getImposedPassagePointX() <= controllable.getStage().getProject().getXMax();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("x_passage_impose_recherche_man_cir_superieur_xmax_erreur");
  }
}
