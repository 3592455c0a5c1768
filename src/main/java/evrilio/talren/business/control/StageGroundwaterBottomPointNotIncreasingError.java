/*
 * Raises an error when the groundwater bottom points of a stage are not in nondecreasing x order.
 * The check runs only for groundwater or calculated interstitial pressure mesh conditions, and
 * only when a bottom is defined. The static helper that walks consecutive pairs of points is also
 * offered as an instance method on the controlled stage.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

public class StageGroundwaterBottomPointNotIncreasingError extends AbstractCachedControl<ReadOnlyStage> {
   public StageGroundwaterBottomPointNotIncreasingError(ReadOnlyStage stage) {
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
      return areGroundwaterBottomPointAbscissaeIncreasing();
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("fond_nappe_points_abscisses_pas_croissantes_erreur");
   }
   
   public boolean areGroundwaterBottomPointAbscissaeIncreasing() {
      return areGroundwaterBottomPointAbscissaeIncreasing(controllable);
   }

   public static boolean areGroundwaterBottomPointAbscissaeIncreasing(ReadOnlyStage stage) {
      // Each point is compared with the previous one, so x = 2, 2, 4 passes while x = 2, 4, 1
      // fails at i = 2. With zero or one point the loop never runs and the result is true.
      for (int i = 1; i < stage.getGroundwaterBottomPointCount(); i++) {
         if (stage.getGroundwaterBottomPoint(i - 1).getX() > stage.getGroundwaterBottomPoint(i).getX()) {
            return false;
         }
      }
      return true;
   }
}
