/*
 * Warns when a soil layer with a linear intrinsic curve has a friction angle of exactly zero;
 * anisotropy is not considered here and cohesion plays no part.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullFrictionAngleWarning extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerNullFrictionAngleWarning(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.LINEAR) {
         return true;
      }
      // A nonzero cohesion does not silence this warning, unlike the combined error check.
      return controllable.getFrictionAngle() != 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("angle_frottement_zero_avertissement");
   }
}
