/*
 * Raises an error when a stage's manually defined external groundwater points are not in
 * left-to-right x order. Stages without a manual definition pass. The static helper scans
 * consecutive pairs of points and is also exposed as an instance method on the controlled stage.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyStage;

public class StageExternalGroundwaterPointNotIncreasingError extends AbstractCachedControl<ReadOnlyStage> {
   public StageExternalGroundwaterPointNotIncreasingError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (!controllable.isExternalGroundwaterManuallyDefined()) {
         return true;
      }
      return areExternalGroundwaterPointAbscissaeIncreasing();
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("nappe_exterieure_points_abscisses_pas_croissantes_erreur");
   }
   
   public boolean areExternalGroundwaterPointAbscissaeIncreasing() {
      return areExternalGroundwaterPointAbscissaeIncreasing(controllable);
   }

   public static boolean areExternalGroundwaterPointAbscissaeIncreasing(ReadOnlyStage stage) {
      // Each point is compared with its predecessor, and equal x values are allowed. For x = 0, 5,
      // 3 the pair at i = 2 gives 5 > 3 and returns false. With zero or one point the loop never
      // runs and the result is true.
      for (int i = 1; i < stage.getExternalGroundwaterPointCount(); i++) {
         if (stage.getExternalGroundwaterPoint(i - 1).getX() > stage.getExternalGroundwaterPoint(i).getX()) {
            return false;
         }
      }
      return true;
   }
}
