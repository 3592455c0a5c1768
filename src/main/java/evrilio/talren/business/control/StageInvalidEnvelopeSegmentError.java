/*
 * Raises an error when the stage's slope envelope contains edges that run backwards in x, and
 * names those edges in the message. The envelope is rebuilt with a new EnvelopeGenerator both when
 * the check runs and when the message is built. A missing envelope yields no invalid edges, so
 * that case passes here. When KernelManager.DEV is set, the check always passes.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;
import evrilio.talren.kernel.KernelManager;

public class StageInvalidEnvelopeSegmentError extends AbstractCachedControl<ReadOnlyStage> {
   public StageInvalidEnvelopeSegmentError(ReadOnlyStage stage) {
      super(stage);
   }
   
   @Override
   protected boolean isPassedImpl() {
      if (KernelManager.DEV) {
         return true;
      }
      return getInvalidSegmentsInEnvelope().length == 0;
   }
   
   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   } 
   
   @Override
   public String getMessage() {
      // The invalid edges are computed again here rather than reused from the check.
      Segment[] invalidSegments = getInvalidSegmentsInEnvelope();
      String string = "";
      // Names are joined with ", " and no trailing separator, e.g. edges named A and B give "A,
      // B", which fills the "%s" placeholder of the label.
      for (int i = 0; i < invalidSegments.length; i++) {
         string += invalidSegments[i].getName();
         if (i < invalidSegments.length - 1) {
            string += ", ";
         }
      }
      return Resource.getLabel("talus_surplomb_erreur", "%s", string);
   }
   
   private Segment[] getInvalidSegmentsInEnvelope() {
      Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(controllable.getProject()).getSlopeEnvelope(controllable);
      // With no envelope there is nothing to inspect; the automatic envelope control reports the
      // null case as its own error.
      if (slopeEnvelope == null) {
         return new Segment[0];
      }
      List2<Segment> invalidSegments = new SmartList<>();
      Sequence<Segment> envelopeSegments = slopeEnvelope.getEnvelopeEdges();
      for (int i = 0; i < envelopeSegments.size(); i++) {
         try {
            // An edge is invalid when its input vertex lies to the right of its output vertex and
            // the two x values are not approximately equal within 0.001, so a near-vertical edge
            // with a tiny reversal is not flagged.
            if (slopeEnvelope.getInputtingVertexForEdgeAt(i).getX() > slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX() &&
                !Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(), 0.001)) {
               invalidSegments.add(envelopeSegments.get(i));
            }
         } catch (Exception e) {
            // Any exception while reading an edge's vertices also marks that edge as invalid.
            invalidSegments.add(envelopeSegments.get(i));
         }
      }
      return invalidSegments.toArray(new Segment[invalidSegments.size()]);
   }
}
