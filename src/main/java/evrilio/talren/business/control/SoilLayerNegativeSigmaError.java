/*
 * Flags as an error a soil layer whose nonlinear intrinsic curve has only negative sigma values;
 * layers with any other curve type pass without inspection. The static helper counts the negative
 * sigmas and compares that count to the layer's value count, and the instance method applies it to
 * the controlled layer.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlyIntrinsicCurveValue;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNegativeSigmaError extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerNegativeSigmaError(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      // Only nonlinear curves carry sigma points to check, so every other curve type passes.
      if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.NONLINEAR) {
         return true;
      }
      return !allSigmaNegative();
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("sigma_tous_negatives_erreur"); 
   }
   
   public boolean allSigmaNegative() {
      return allSigmaNegative(controllable);
   }
   
   public static boolean allSigmaNegative(ReadOnlySoilLayer soilLayer) {
      // returns whether all the sigma values of the intrinsic curve are negative
      int valueNegative = 0;
      for (ReadOnlyIntrinsicCurveValue curveValue : soilLayer.getIntrinsicCurveValues()) {
         if (curveValue.getSigma() < 0) {
            valueNegative++;
         }
      }
      return valueNegative == soilLayer.getIntrinsicCurveValueCount(); 
   }
}
