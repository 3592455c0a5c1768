package evrilio.talren.gui.wizard;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Source de phase pour créer une phase dent les propriétés seront identiques à
 * la phase sélectionnée.
 */
public class StageSource {

	/**
	 * Phase à copier.
	 */
	private final Stage stage;

	/**
	 * Crée une source de phase.
	 * 
	 * @param stage
	 *            phase à copier
	 */
	public StageSource(Stage stage) {
		this.stage = stage;
	}

	/**
	 * Accède à la phase.
	 * 
	 * @return phase
	 */
	public Stage getStage() {
		return stage;
	}

	@Override
	public String toString() {
		// Null is allowed here and selects the blank-phase label instead of a copy.
		if (stage == null)
			return Resource.getLabel("nouvelle_phase_vierge");
		// A null stage means a new blank phase; otherwise the label names the phase whose
		// properties are copied.
		return Resource.getLabel("copie_phase") + " \"" + stage.getName() + "\"";
	}

}
