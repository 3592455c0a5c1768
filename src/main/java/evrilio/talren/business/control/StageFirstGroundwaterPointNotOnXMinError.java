/*
 * Raises an error when the first groundwater point of a stage does not sit at the project's
 * minimum x. It applies only to groundwater or calculated interstitial pressure mesh conditions
 * with at least two groundwater points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

public class StageFirstGroundwaterPointNotOnXMinError extends AbstractCachedControl<ReadOnlyStage> {
   public StageFirstGroundwaterPointNotOnXMinError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER &&
          controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
         return true;
      }
      // A groundwater line with fewer than two points passes without its x being inspected.
      if (controllable.getGroundwaterPointCount() < 2) {
         return true;
      }
      // The x of point 0 is compared with the project's xMin using a tolerance of 0.001 rather
      // than exact equality.
      return Tools.areApproximatelyEqual(controllable.getGroundwaterPoint(0).getX(),
            controllable.getProject().getXMin(), 0.001);
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("nappe_xmin_erreur");
   }
}
