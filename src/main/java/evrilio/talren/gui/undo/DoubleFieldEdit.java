package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Formatter;
import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Edit object for a {@link DoubleField}.
 */
public class DoubleFieldEdit extends AbstractTalrenEdit {

	/**
	 * Time at which this edit occurred or was more recently added to.
	 */
	private long time = System.currentTimeMillis();

	/**
	 * Old value before the modification that led to this edit.
	 */
	private final double oldValue;

	/**
	 * New value after the modification that led to this edit.
	 */
	private double newValue;

	/**
	 * Allows to modify the value of the text field where the edited number is.
	 */
	private final DoubleField.DoubleSource doubleSource;

	/**
	 * Name of this edition, which describes the number modified in a user-friendly way.
	 */
	private final String presentationName;

	/**
	 * Used to display the new value of the edited number in this edit's presentation
	 * name.
	 */
	private final Formatter formatter;

	/**
	 * Indicates that {@code doubleSource}'s value has been changed from {@code oldValue}
	 * to {@code newValue}.
	 * 
	 * @param oldValue Old value before the modification that led to this edit.
	 * @param newValue New value after the modification that led to this edit.
	 * @param doubleSource Allows to modify the value of the text field where the edited
	 * number is.
	 * @param presentationName Name of this edition, which describes the number modified
	 * in a user-friendly way.
	 * @param formatter Used to display the new value of the edited number in this edit's
	 * presentation name.
	 */
	public DoubleFieldEdit(double oldValue, double newValue, DoubleField.DoubleSource doubleSource,
		String presentationName, Formatter formatter) {
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.doubleSource = doubleSource;
		this.presentationName = presentationName;
		this.formatter = formatter;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		doubleSource.setValue(oldValue);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		doubleSource.setValue(newValue);
		done = true;
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		if (!(anEdit instanceof DoubleFieldEdit)) {
			return false;
		}
		DoubleFieldEdit doubleFieldEdit = (DoubleFieldEdit) anEdit;
		// Edits are merged only when they come from the same source, compared by identity.
		if (doubleFieldEdit.doubleSource != doubleSource) {
			return false;
		}
		// Edits on the same source that arrive less than 2000 ms after this one are merged into
		// it. The time is then moved forward, so a steady run of changes keeps merging: edits at
		// 0, 1500 and 3000 ms become a single edit. The merged edit keeps the first old value and
		// takes the latest new value.
		if (doubleFieldEdit.time - time < 2000) {
			time = doubleFieldEdit.time;
			newValue = doubleFieldEdit.newValue;
			return true;
		}
		return false;
	}

	@Override
	public String getPresentationName() {
		return presentationName + " (" + Tools.formatValue(newValue, formatter) + ")";
	}

	@Override
	public String getDoneMessage() {
		// With no presentation name the edit reports no done message.
		if (presentationName != null) {
			String formattedValue = formatter.format(newValue);
			return Tools.convertToPretty(presentationName) + " (" + formattedValue + ")";
		}
		return null;
	}

}
