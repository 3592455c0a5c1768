/*
 * Labels the undoable duplication of a stage; undo and redo come from AbstractStageAdditionEdit.
 */
package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/** Une classe qui gère le fait de dupliquer une phase (et de l'annuler)
 * 
 */
public class StageDuplicationEdit extends AbstractStageAdditionEdit {

	private final Stage duplicatedStage;
	private final String duplicatedStageName;
	
	public StageDuplicationEdit(Stage stage, int index, Stage duplicatedStage) {
		super(stage, index);
		this.duplicatedStage=duplicatedStage;
		duplicatedStageName=duplicatedStage.getName();
	}
	
	@Override
	public String getPresentationName() {
		// %p1 gets the name of duplicatedStage and %p2 the stageName kept by the superclass; both
		// were read when the edit was built.
		return Resource.getLabel("dupliquer_phase_en", new String[] {"%p1", duplicatedStageName, "%p2", stageName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("phase_dupliquee");
	}

}
