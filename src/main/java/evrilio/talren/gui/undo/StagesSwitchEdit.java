/*
 * Makes swapping the order of two stages undoable; the stage names are read at construction for
 * the label.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/** Une classe qui sert à gérer l'échange de l'ordre de deux phases.
 * 
 */
public class StagesSwitchEdit extends IndependantTalrenEdit {

	/**
	 * stage1 and stage2 are passed to switchStages in the same order in both directions; only the
	 * label's %p1 and %p2 depend on which stage came first.
	 */
	private final Stage stage1;
	private final String stage1Name;
	private final Stage stage2;
	private final String stage2Name;
	
	public StagesSwitchEdit(Stage stage1, Stage stage2) {
		this.stage1=stage1;
		stage1Name=stage1.getName();
		this.stage2=stage2;
		stage2Name=stage2.getName();
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();

		done=false;
		// Undo makes the same call as redo, so reversing relies on switchStages being its own
		// inverse: swapping the same two stages again restores their former order.
		ProjectUtils.getProject().switchStages(stage1, stage2);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

		ProjectUtils.getProject().switchStages(stage1, stage2);
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("echanger_phases_et", new String[] {"%p1", stage1Name, "%p2", stage2Name});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("phases_echangees");
	}

}
