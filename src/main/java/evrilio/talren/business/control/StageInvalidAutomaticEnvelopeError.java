/*
 * Raises an error when no automatic slope envelope can be built for the stage: a new
 * EnvelopeGenerator for the stage's project is asked for the envelope, and a null result fails the
 * check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.ReadOnlyStage;

public class StageInvalidAutomaticEnvelopeError extends AbstractCachedControl<ReadOnlyStage> {
   public StageInvalidAutomaticEnvelopeError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      return new EnvelopeGenerator(controllable.getProject()).getSlopeEnvelope(controllable) != null;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      return Resource.getLabel("enveloppe_inexistante_erreur");
   }
}
