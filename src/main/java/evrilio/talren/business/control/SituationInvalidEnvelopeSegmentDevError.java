/*
 * Reports, in development mode only, slope envelope edges whose entry vertex lies to the right of
 * their exit vertex. isPassedImpl exits early outside dev mode, for the earth pressure
 * parametrical analysis and for yield design. It then passes only when
 * getInvalidSegmentsInEnvelope finds nothing. getMessage calls the same helper again to name the
 * offending segments, so the envelope is generated a second time.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Segment;
import evrilio.talren.kernel.KernelManager;

public class SituationInvalidEnvelopeSegmentDevError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationInvalidEnvelopeSegmentDevError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		if (!KernelManager.DEV)
			return true;

		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
			return true;

		// A null calculation method is tolerated here and goes on to the envelope check.
		if (controllable.getCalculationMethod() != null && controllable.getCalculationMethod().isYieldDesign())
			return true;

		return getInvalidSegmentsInEnvelope().length == 0;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		Segment[] invalidSegments = getInvalidSegmentsInEnvelope();
		String string = "";
		// Joins the segment names with commas, so segments A, B and C give "A, B, C".
		for (int i = 0; i < invalidSegments.length; i++)
		{
			string += invalidSegments[i].getName();

			if (i < invalidSegments.length - 1)
				string += ", ";
		}

		// The joined names are passed to the label together with "%s" in the substitution array.
		return Resource.getLabel("talus_surplomb_erreur", new String[] { "%s", string });
	}

	private Segment[] getInvalidSegmentsInEnvelope()
	{
		Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(controllable.getStage().getProject()).getSlopeEnvelope(controllable.getStage());
		// With no envelope, the empty result makes the control pass and gives an empty name list.
		if (slopeEnvelope == null)
			return new Segment[0];

		List2<Segment> invalidSegments = new SmartList<Segment>();
		Sequence<Segment> envelopeSegments = slopeEnvelope.getEnvelopeEdges();
		for (int i = 0; i < envelopeSegments.size(); i++)
			try
			{
				// An edge is flagged when the input x exceeds the output x and
				// Tools.areApproximatelyEqual, with tolerance 0.001, does not treat the two values
				// as equal. Edges with equal x are never flagged.
				if (slopeEnvelope.getInputtingVertexForEdgeAt(i).getX() > slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX() && !Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(), slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(), 0.001d))
					invalidSegments.add(envelopeSegments.get(i));
			}
			catch (Exception e)
			{
				// An edge whose vertices cannot be read is reported as invalid too.
				invalidSegments.add(envelopeSegments.get(i));
			}

		return invalidSegments.toArray(new Segment[invalidSegments.size()]);
	}
}
