/*
 * Raises an error when the groundwater points of a stage are not in nondecreasing x order, for
 * groundwater or calculated interstitial pressure mesh conditions only. The static helper that
 * walks consecutive pairs of points is also offered as an instance method on the controlled stage.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

public class StageGroundwaterPointNotIncreasingError extends AbstractCachedControl<ReadOnlyStage> {
   public StageGroundwaterPointNotIncreasingError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER &&
          controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
         return true;
      }
      return  areGroundwaterPointAbscissaeIncreasing();
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("nappe_points_abscisses_pas_croissantes_erreur");
   }
   
   public boolean areGroundwaterPointAbscissaeIncreasing() {
      return areGroundwaterPointAbscissaeIncreasing(controllable);
   }

   public static boolean areGroundwaterPointAbscissaeIncreasing(ReadOnlyStage stage) {
      // Each point is compared with the previous one, so x = 1, 3, 3 passes while x = 1, 3, 2
      // fails at i = 2. With zero or one point the loop never runs and the result is true.
      for (int i = 1; i < stage.getGroundwaterPointCount(); i++) {
         if (stage.getGroundwaterPoint(i - 1).getX() > stage.getGroundwaterPoint(i).getX()) {
            return false;
         }
      }
      return true;
   }
}
