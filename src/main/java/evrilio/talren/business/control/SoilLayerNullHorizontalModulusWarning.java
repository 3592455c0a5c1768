/*
 * Warns about a zero horizontal modulus only when that modulus is needed. With forced nail
 * parameters the modulus is checked directly; otherwise the inherited nail analysis lists the
 * nails crossing the layer, and the warning applies only if one of them has a calculation rule
 * that computes shear. The gravity is inherited from the parent warning class.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullHorizontalModulusWarning extends AbstractSoilLayerNailParameterWarning {
   public SoilLayerNullHorizontalModulusWarning(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.isNailParametersForced()) {         
         return controllable.getHorizontalModulus() != 0;
      }
      NailsPassingThroughResult result = analyzeNailsPassingThrough();
      if (result.hasNailsPassingThrough()) {
         // The first shear-calculating nail decides the result; nails without shear never make the
         // check fail.
         for (CompiledNail nail : result.getNailsPassingThrough()) {
            if (nail.getCalculationRule().isShearCalculated()) {
               return controllable.getHorizontalModulus() != 0;
            }
         }
         // Nails cross the layer but none computes shear, so the modulus is not used.
         return true;
      } else {
         return true;
      }
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("module_horizontal_zero_avertissement");
   }
}
