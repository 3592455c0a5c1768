/*
 * Raises an error when a layer uses specific weights and its gamma tan phi value is exactly zero;
 * layers without specific weights always pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullGammaTanPhiError extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerNullGammaTanPhiError(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (!controllable.isSpecificWeights()) {
         return true;
      }
      // The comparison is exact, so a tiny nonzero value such as 1e-9 passes.
      return controllable.getGammaTanPhi() != 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("gamma_tanphi_zero_erreur");
   }
}
