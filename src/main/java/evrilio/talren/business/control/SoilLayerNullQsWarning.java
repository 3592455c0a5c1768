/*
 * Warns when a soil layer's qs value is zero while it is in use: either nail parameters are
 * forced, or at least one nail crosses the layer. Unlike the modulus and pressure checks, the
 * nails' calculation rules play no part.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullQsWarning extends AbstractSoilLayerNailParameterWarning {
   public SoilLayerNullQsWarning(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.isNailParametersForced()) {
         return controllable.getQs() != 0;
      }
      NailsPassingThroughResult result = analyzeNailsPassingThrough();
      if (result.hasNailsPassingThrough()) {
         // Any crossing nail requires qs, whatever its calculation rule.
         return controllable.getQs() != 0;
      } else {
         return true;
      }
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("qs_zero_avertissement");
   }
}
