/*
 * Reports an error when a linear, non-anisotropic soil layer has both a friction angle and a
 * cohesion of exactly zero; nonlinear or anisotropic layers are skipped.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullFrictionAngleAndCohesionError extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerNullFrictionAngleAndCohesionError(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.LINEAR || controllable.isAnisotropy()) {
         return true;
      }
      // One nonzero parameter is enough to pass, e.g. an angle of 0 with a cohesion of 5 passes.
      return controllable.getFrictionAngle() != 0 || controllable.getCohesion() != 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("angle_frottement_et_cohesion_zero_erreur");
   }
}
