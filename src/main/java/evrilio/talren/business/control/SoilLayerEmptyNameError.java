/*
 * Reports an error when a soil layer's name is the empty string.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerEmptyNameError extends AbstractCachedControl<ReadOnlySoilLayer> {

  public SoilLayerEmptyNameError(ReadOnlySoilLayer soilLayer)
  {
    super(soilLayer);
  }

  @Override
  protected boolean isPassedImpl()
  {
    // isEmpty does not trim, so a name made only of spaces passes this check.
    return !controllable.getName().isEmpty();
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("nom_couche_sol_vide_erreur");
  }
}
