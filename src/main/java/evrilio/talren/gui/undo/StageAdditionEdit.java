package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/** Une classe qui gère le fait d'ajouter une phase (et de l'annuler)
 * 
 */
public class StageAdditionEdit extends AbstractStageAdditionEdit {

	public StageAdditionEdit(Stage stage, int index) {
		super(stage, index);
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("ajouter_phase", new String[] {"%p", stageName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("phase_creee");
	}
}
