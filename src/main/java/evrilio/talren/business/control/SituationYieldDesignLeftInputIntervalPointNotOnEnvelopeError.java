/*
 * Raises an error when a situation's left input interval point lies outside the slope envelope of
 * its stage. After the guards shared with the other yield design controls, isPassedImpl builds an
 * EnvelopeGenerator from the stage's project on each evaluation. It then asks the resulting
 * envelope whether the point is inside. This control has no interval-type guard, so it applies to
 * punctual intervals too.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError(ReadOnlySituation situation) {
		super(situation);
	}

	/**
	 * True means passed; each early return skips the geometric test.
	 */
	@Override
	protected boolean isPassedImpl() {
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			if (controllable.getCalculationMethod().isYieldDesign()) return true;
		}
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) return true;
		if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) return true;
		// The point is tested as a whole, so both coordinates must be entered first.
		if (!controllable.isLeftInputIntervalPointXEntered() || !controllable.isLeftInputIntervalPointYEntered()) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// The envelope is built from the stage, not the situation, using a new generator for each
		// call.
		Envelope<Point, Segment> envelope = new EnvelopeGenerator(controllable.getStage().getProject()).getSlopeEnvelope(controllable.getStage());
		// With no envelope the point cannot be tested, so the control passes rather than failing.
		if (envelope == null) return true;
		return envelope.isPointInEnvelope(controllable.getLeftInputIntervalPoint());
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur");
	}

}
