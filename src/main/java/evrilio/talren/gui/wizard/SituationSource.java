/*
 * Labels one entry of the wizard's source combo box: a null situation is the blank choice,
 * otherwise a copy of the named situation. The wizard reference is read when the label is built,
 * to tell situations of the parent stage from those of other stages, which also show their stage's
 * name.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationSource {
	private final SituationAdditionWizard situationAdditionWizard;
	private final Situation situation;
	
	public SituationSource(final SituationAdditionWizard situationAdditionWizard, final Situation situation) {
		this.situationAdditionWizard = situationAdditionWizard;
		this.situation = situation;
	}

	public Situation getSituation() {
		return situation;
	}

	public String toString() {
		if (situation == null) {
			return Resource.getLabel("nouvelle_situation_vierge");
		}
		if (situationAdditionWizard.getParentStage().getSituations().contains2(situation)) {
			return Resource.getLabel("copie_situation") + " \"" + situation.getName() + "\"";
		}
		return Resource.getLabel("copie_situation") + " \"" + situation.getName() + "\" (" +
			Resource.getLabel("phase") + " \"" + situation.getStage().getName() + "\")";
	}
}
