/*
 * Reports an error when a soil layer with a LINEAR intrinsic curve has a friction angle of 90 or
 * more. Other curve types skip the check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerInvalidFrictionAngleError extends AbstractCachedControl<ReadOnlySoilLayer> {

  public SoilLayerInvalidFrictionAngleError(ReadOnlySoilLayer soilLayer)
  {
    super(soilLayer);
  }

  @Override
  protected boolean isPassedImpl()
  {
    if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.LINEAR)
    {
      return true;
    }
    // The bound is strict: 89.9 passes and 90.0 fails. NaN also fails, because any comparison with
    // NaN is false.
    return controllable.getFrictionAngle() < 90.0;
  }

  @Override
  public ControlGravity getGravity()
  {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage()
  {
    return Resource.getLabel("angle_frottement_invalide_erreur");
  }
}
