/*
 * Reports an error when the stage gives hydraulic data along the failure surface but the situation
 * cannot use it. Wall calculations pass, and so does a slice method with a polygonal failure
 * surface; any other pairing of method and surface fails once the stage uses that hydraulic
 * condition type.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationBadFailureSurfaceTypeChoosenError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationBadFailureSurfaceTypeChoosenError(ReadOnlySituation situation) {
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
    // Both parts must hold, so a slice method with a circular surface still goes on to the
    // hydraulic test.
    if (controllable.getCalculationMethod().isSliceMethod() &&
        controllable.getFailureSurfaceType().isPolygonal()) {
      return true;
    }
    return controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return Resource.getLabel("phase_pression_le_long_mais_situation_mauvais_info");
  }
}
