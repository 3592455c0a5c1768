/*
 * Warns about a zero limit pressure only when that pressure is needed. With forced nail parameters
 * the pressure is checked directly; otherwise the inherited nail analysis lists the nails crossing
 * the layer, and the warning applies only if one of them computes shear. The gravity is inherited
 * from the parent warning class.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullLimitPressureWarning extends AbstractSoilLayerNailParameterWarning {
   public SoilLayerNullLimitPressureWarning(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.isNailParametersForced()) {
         return controllable.getLimitPressure() != 0;
      }
      NailsPassingThroughResult result = analyzeNailsPassingThrough();
      if (result.hasNailsPassingThrough()) {
         // The first shear-calculating nail decides the result; nails without shear never make the
         // check fail.
         for (CompiledNail nail : result.getNailsPassingThrough()) {
            if (nail.getCalculationRule().isShearCalculated()) {
               return controllable.getLimitPressure() != 0;
            }
         }
         // Nails cross the layer but none computes shear, so the limit pressure is not used.
         return true;
      } else {
         return true;
      }
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("pression_limite_zero_avertissement");
   }
}
