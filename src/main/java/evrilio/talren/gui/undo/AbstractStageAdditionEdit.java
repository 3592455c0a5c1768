/*
 * Base for undoable edits that insert a stage into the current project at a fixed index. Both
 * directions act on ProjectUtils.getProject() rather than on a stored project reference. The stage
 * name is captured at construction.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public abstract class AbstractStageAdditionEdit extends IndependantTalrenEdit {
	
	protected final Stage stage;
	protected final String stageName;
	protected final int index;
	
	protected AbstractStageAdditionEdit(Stage stage, int index) {
		super();
		this.stage = stage;
		this.stageName = stage.getName();
		this.index = index;
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		// The result files of every situation of the stage are deleted before the stage is removed
		// at the stored index.
		for (Situation st : this.stage.getSituations()) {
			st.removeResultFiles();
		}
		ProjectUtils.getProject().removeStage(this.index);
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		ProjectUtils.getProject().addStage(this.stage, this.index);
		this.done = true;
	}
	
}
