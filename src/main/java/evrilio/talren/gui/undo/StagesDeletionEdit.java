/*
 * Makes the deletion of all stages at once undoable. Redo deletes the result files of every
 * situation in the given stages, removes all stages from the project and clears the current stage;
 * undo adds each stage back.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/** Une classe qui gère le fait de supprimer toutes les phases d'un coup et de les retrouver
 * 
 */
public class StagesDeletionEdit extends IndependantTalrenEdit {

	private final Sequence<Stage> stages;
	
	
	public StagesDeletionEdit(Sequence<Stage> stages) {
		this.stages=stages;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();

		done=false;
		// Each stage is appended at the current end, so stages come back in the order of the given
		// sequence; the current stage cleared by redo is not set again.
		for (Stage stage : stages)
			ProjectUtils.getProject().addStage(stage, ProjectUtils.getProject().getStageCount());
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

		for (Stage stage : stages)
			for (Situation situation : stage.getSituations())
					situation.removeResultFiles();
					
		ProjectUtils.getProject().removeStages();
		ProjectUtils.getProject().setCurrentStage(null);
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_phases");
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("phases_supprimees");
	}

}
