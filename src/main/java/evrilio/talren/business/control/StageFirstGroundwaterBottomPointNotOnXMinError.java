/*
 * Raises an error when the first groundwater bottom point of a stage does not sit at the project's
 * minimum x. It applies only to groundwater or calculated interstitial pressure mesh conditions
 * that have a defined groundwater bottom of at least two points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

public class StageFirstGroundwaterBottomPointNotOnXMinError extends AbstractCachedControl<ReadOnlyStage> {
   public StageFirstGroundwaterBottomPointNotOnXMinError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER &&
          controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
         return true;
      }
      if (!controllable.isGroundwaterBottomDefined()) {
         return true;
      }
      // A bottom line with fewer than two points passes here without its x being inspected.
      if (controllable.getGroundwaterBottomPointCount() < 2) {
         return true;
      }
      // The x of point 0 is compared with the project's xMin using a tolerance of 0.001 rather
      // than exact equality.
      return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(0).getX(),
            controllable.getProject().getXMin(), 0.001);
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("fond_nappe_xmin_erreur");
   }
}
