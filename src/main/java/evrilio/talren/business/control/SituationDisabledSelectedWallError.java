/*
 * Reports an error in wall mode when the wall selected for the situation is disabled in its stage.
 * The guard is the reverse of the other controls: outside wall mode the check passes at once.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Erreur : le mur sélectionné de l'onglet DANA est désactivé dans l'onglet Phase.
 * 
 *
 */
public class SituationDisabledSelectedWallError
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationDisabledSelectedWallError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
				&& controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wall)
			return true;

		// With no wall selected there is nothing to look up in the stage, so the check passes.
		if (controllable.getSelectedWall() == null)
			return true;
		
		// The result comes straight from the stage's enabled state for that wall.
		return controllable.getStage().isWallEnabled(controllable.getSelectedWall());
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("mur_selectionne_desactive_phase");
	}

}
