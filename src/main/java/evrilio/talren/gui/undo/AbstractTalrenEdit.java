/*
 * Base undo state shared by the Talren edits. The done and died flags decide what is allowed: undo
 * needs a live, done edit, and redo needs a live edit that is not done. die disables both for
 * good.
 */
package evrilio.talren.gui.undo;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.undo.UndoableEdit;

import evrilio.common.Tools;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;

public abstract class AbstractTalrenEdit implements TalrenEdit {
	
	protected boolean died = false;
	protected boolean done = false;
	private final java.util.Date creationDate = new java.util.Date();
	
	protected AbstractTalrenEdit() { }
	
	public String getRedoPresentationName() { return this.getPresentationName(); }
	public String getUndoPresentationName() { return this.getPresentationName(); }
	
	/**
	 * Performs the first application by calling redo, so a new edit must start with done false. It
	 * then adds the done message to the history panel, skipping it when the message is null.
	 */
	public TalrenEdit doo() {
		this.redo();
		String message = this.getDoneMessage();
		if (message != null) {
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(message);
		}
		return this;
	}
	
	public boolean canUndo() { return !this.died && this.done; }
	public boolean canRedo() { return !this.died && !this.done; }
	public void die() {this.died = true; }
	public boolean isSignificant() { return true; }
	/**
	 * Returning false means an edit never absorbs a following one.
	 */
	public boolean replaceEdit(UndoableEdit anEdit) { return false; }
	
	
	
	/**
	 * Formats the creation time as a medium time in the configured language's locale, then adds
	 * the prettified presentation name.
	 */
	public String toString() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale());
		return df.format(this.creationDate)+" - "+Tools.convertToPretty(this.getPresentationName());
	}
	
}
