/*
 * Base for undoable edits that insert a situation into a stage at a fixed index. redo puts the
 * captured situation back at that index. undo deletes the result files of whatever situation sits
 * at the index, then removes it. The name is read once at construction.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public abstract class AbstractSituationAdditionEdit extends IndependantTalrenEdit {
	
	protected final Situation situation;
	protected final String situationName;
	protected final int index;
	protected final Stage parentStage;
	
	protected AbstractSituationAdditionEdit(Situation situation, int index, Stage parentStage) {
		this.situation = situation;
		this.situationName = situation.getName();
		this.index = index;
		this.parentStage = parentStage;
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		// undo assumes the added situation is still at this index. Result files are deleted before
		// the situation leaves the stage, while it can still be reached through getSituation.
		this.done = false;
		this.parentStage.getSituation(this.index).removeResultFiles();
		this.parentStage.removeSituation(this.index);
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		this.parentStage.addSituation(this.situation, this.index);
		this.done = true;
	}
	
}
