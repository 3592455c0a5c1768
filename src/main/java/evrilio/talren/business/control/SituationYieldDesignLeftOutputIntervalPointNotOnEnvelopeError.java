/*
 * Raises an error when a situation's left output interval point lies outside the slope envelope of
 * its stage. After the shared yield design guards, isPassedImpl builds an EnvelopeGenerator from
 * the stage's project on each evaluation. It then asks that envelope whether the point is inside.
 * There is no interval-type guard here, so punctual output intervals are checked as well.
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

public class SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError(ReadOnlySituation situation) {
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
		if (!controllable.isLeftOutputIntervalPointXEntered() || !controllable.isLeftOutputIntervalPointYEntered()) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// The envelope is built from the stage rather than the situation, using a new generator
		// for each call.
		Envelope<Point, Segment> envelope = new EnvelopeGenerator(controllable.getStage().getProject()).getSlopeEnvelope(controllable.getStage());
		// With no envelope the point cannot be tested, so the control passes instead of failing.
		if (envelope == null) return true;
		return envelope.isPointInEnvelope(controllable.getLeftOutputIntervalPoint());
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("point_gauche_intervalle_sortie_dehors_enveloppe_erreur");
	}

}
