/*
 * Shows an information message when a stage uses given hydraulic data along the failure surface
 * although none of its situations uses a polygonal failure surface. Stages with any other
 * hydraulic condition type pass without their situations being inspected.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyStage;

public class StageHydraulicConditionTypeNotAGoodChoiceInformation extends AbstractCachedControl<ReadOnlyStage> {
   public StageHydraulicConditionTypeNotAGoodChoiceInformation(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
         return true;
      }
      return isGivenHydraulicDataAGoodChoice();
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.INFORMATION;
   }
   
   @Override
   public String getMessage() {
      return Resource.getLabel("pression_interstitielle_inutile_information");
   }
   
   private boolean isGivenHydraulicDataAGoodChoice() {
      // Returns true at the first polygonal situation. A stage with no situations at all yields
      // false and so triggers the message.
      for (ReadOnlySituation situation : controllable.getSituations()) {
         if (situation.getFailureSurfaceType().isPolygonal()) {
            return true;
         }
      }
      return false;
   }
}
