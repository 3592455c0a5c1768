/*
 * Makes the deletion of a single stage undoable. The constructor finds the stage's position in the
 * project and creates a situation snapshot. Redo stores that snapshot, deletes the result files of
 * the stage's situations and removes the stage by position. Undo inserts the stage back at that
 * position and restores the snapshot.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/** Une classe qui gère le fait de supprimer une phase (et de l'annuler)
 * 
 */
public class StageDeletionEdit extends IndependantTalrenEdit {

	private final Stage stage;
	private final String stageName;
	private final int index;
	
	private final MemoryEdit.SituationMemory situationMemory;
	
	public StageDeletionEdit(Stage stage) {
		this.stage=stage;
		stageName=stage.getName();
		// The search compares by identity and has no break, so the last matching position wins; -1
		// remains if the stage is not in the project.
		int foundIndex=-1;
		for (int i=0; i<ProjectUtils.getProject().getStageCount(); i++)
			if (stage==ProjectUtils.getProject().getStage(i))
				foundIndex=i;
		
		this.index=foundIndex;	
		
		situationMemory=new MemoryEdit.SituationMemory();
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
			
		done=false;
		ProjectUtils.getProject().addStage(stage, index);
		
		situationMemory.restore();
		
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
			
		situationMemory.store();
		
		for (Situation situation : stage.getSituations())
			situation.removeResultFiles();
		
		ProjectUtils.getProject().removeStage(index);
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_phase_2", new String[] {"%p", stageName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("phase_supprimee");
	}

}
