/*
 * Undoable setting of the current project's background image. redo installs the background. undo
 * first clears the graphical selection if it is this background, then sets the project background
 * to null. The image file's name is captured at construction for the presentation label.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

public class BackgroundAdditionEdit extends IndependantTalrenEdit {
	
	private final Background background;
	private final String fileName;
	
	public BackgroundAdditionEdit(Background background) {
		this.background = background;
		this.fileName = background.getImageFile().getName();
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.background) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		// undo sets the background to null; this edit keeps no earlier background to put back.
		ProjectUtils.getProject().setBackground(null);
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		ProjectUtils.getProject().setBackground(this.background);
		this.done = true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("ajouter_fond_plan2", new String[]{"%f", this.fileName});
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("fond_plan_cree");
	}
	
}
