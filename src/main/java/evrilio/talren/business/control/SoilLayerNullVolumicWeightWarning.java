/*
 * Warns whenever a soil layer's volumic weight is exactly zero, with no dependence on curve type,
 * specific weights or nails; a negative weight passes this check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySoilLayer;

public class SoilLayerNullVolumicWeightWarning extends AbstractCachedControl<ReadOnlySoilLayer> {
   public SoilLayerNullVolumicWeightWarning(ReadOnlySoilLayer soilLayer) {
      super(soilLayer);
   }
   
   @Override
   protected boolean isPassedImpl() {
      return controllable.getVolumicWeight() != 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("poids_volumique_zero_avertissement");
   }
}
