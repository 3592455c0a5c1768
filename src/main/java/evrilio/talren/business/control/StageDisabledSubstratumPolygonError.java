/*
 * Raises an error when the project's substratum polygon is disabled in the controlled stage.
 * Projects without any substratum polygon pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;

public class StageDisabledSubstratumPolygonError extends AbstractCachedControl<ReadOnlyStage> {
   public StageDisabledSubstratumPolygonError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      // findAny returns a single match; if several polygons are marked as substratum, only that
      // one is checked, and the stream contract does not fix which one it is.
      ReadOnlyPolygon substratumPolygon =
            controllable.getProject().getPolygons().stream().filter(polygon -> polygon.isSubstratumPolygon())
            .findAny().orElse(null);
      if (substratumPolygon == null) {
         return true;
      }
      return controllable.isPolygonEnabled(substratumPolygon);
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("massif_sol_flotte_erreur");
   }
}
