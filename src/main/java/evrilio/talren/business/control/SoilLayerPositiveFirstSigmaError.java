/*
 * Raises an error when the first point of a nonlinear intrinsic curve has a sigma that is not
 * negative; other curve types pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerPositiveFirstSigmaError extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerPositiveFirstSigmaError(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.NONLINEAR) {
         return true;
      }
      // Only index 0 is read, so the check relies on the curve holding at least one point. A first
      // sigma of 0 fails, since the test is strictly less than zero.
      return controllable.getIntrinsicCurveValue(0).getSigma() < 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("sigma_superieur_zero_erreur");
   }
}
