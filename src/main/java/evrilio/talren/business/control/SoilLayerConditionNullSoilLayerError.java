/*
 * Reports an error when a soil layer condition has no soil layer. The message identifies the
 * condition by its position in its situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayerCondition;

public class SoilLayerConditionNullSoilLayerError extends AbstractCachedControl<ReadOnlySoilLayerCondition> {

  public SoilLayerConditionNullSoilLayerError(ReadOnlySoilLayerCondition soilLayerCondition)
  {
    super(soilLayerCondition);
  }

  @Override
  protected boolean isPassedImpl()
  {
    return controllable.getSoilLayer() != null;
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    int index = controllable.getSituation().indexOf(controllable);
    // The position is shown one-based: index 0 gives "1", and -1, when the situation does not list
    // the condition, gives "?". The array pairs the %s placeholder with that text.
    return Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur", new String[]{"%s", (index == -1 ? "?" : "" + (index + 1))});
  }

}
