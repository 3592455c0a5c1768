/*
 * Reports an error when a circular search with an imposed passage point is missing either
 * coordinate. Wall calculations, yield-design methods, polygonal surfaces, ultra manual circular
 * surfaces and every other circular search type pass first, so the entered flags are read only for
 * an imposed passage point search.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationCircularImposedPassagePointNotDefinedError
    extends AbstractCachedControl<ReadOnlySituation> {

  public SituationCircularImposedPassagePointNotDefinedError(ReadOnlySituation situation) {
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
    // Ultra manual circular surfaces are excluded along with polygonal ones, so only the other
    // circular surface types reach the search type test.
    if (controllable.getFailureSurfaceType().isPolygonal() ||
        (controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)) {
      return true;
    }
    if (controllable.getCircularSearchType() != CircularSearchType.IMPOSED_PASSAGE_POINT) {
      return true;
    }
    // Both X and Y must be entered, so entering only one of them still fails.
    return controllable.isImposedPassagePointXEntered() && controllable.isImposedPassagePointYEntered();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur");
  }
}
