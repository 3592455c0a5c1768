/*
 * Emits an information message for a soil layer condition that names a soil layer, unless the
 * condition's situation is a wall calculation. isPassedImpl returns false only in that case.
 * getMessage then names the layer and the condition type.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
import evrilio.talren.business.StabilityCalculationType;

public class SoilLayerConditionDefinedInformation extends AbstractCachedControl<ReadOnlySoilLayerCondition> {

  public SoilLayerConditionDefinedInformation(ReadOnlySoilLayerCondition soilLayerCondition)
  {
    super(soilLayerCondition);
  }

  @Override
  protected boolean isPassedImpl()
  {
    // The wall settings are read from the situation the condition belongs to, through its stage
    // and project.
    boolean wallPossible = controllable.getSituation().getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    boolean wallCalculation = wallPossible && controllable.getSituation().getWallStabilityCalculationType().isWallCalculation();    
    if (wallCalculation)
    {
      return true;
    }
    // A null layer passes here, and SoilLayerConditionNullSoilLayerError reports that case as an
    // error instead.
    if (controllable.getSoilLayer() == null)
    {
      return true;
    }
    // A condition set on an existing soil layer is reported as information
    return false;
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.INFORMATION;
  }

  @Override
  public String getMessage()
  {
    // When the layer is null, the substratum label is used in place of a layer name.
    String name = controllable.getSoilLayer() == null ? Resource.getLabel("substratum") : controllable.getSoilLayer().getName();
    // The %c placeholder is replaced by the layer name and %t by the condition type's toString.
    return Resource.getLabel2("condition_passage_sur_couche").
                    withString("%c").replacedBy(name).
                    withString("%t").replacedBy(controllable.getSoilLayerConditionType().toString()).
                    compiled();
  }
}
