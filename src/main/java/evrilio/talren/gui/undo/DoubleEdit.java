package evrilio.talren.gui.undo;

import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Edit object for a double field.
 *
 * @param <T> The type of object to edit.
 */
public class DoubleEdit<T> extends IndependantTalrenEdit {
	
	/**
	 * Edited object.
	 */
	private final T object;
	
	/**
	 * Old value of the edited number.
	 */
	private final double oldValue;
	
	/**
	 * New value of the edited number.
	 */
	private final double newValue;
	
	/**
	 * Function which sets the value of the field in the object.
	 */
	private final ObjDoubleConsumer<T> setter;

	/**
	 * Name of this edition, which describes the number modified in a user-friendly way.
	 */
	private final String presentationName;

	/**
	 * Indicates that {@code object}'s value has been changed from {@code oldValue} to
	 * {@code newValue}.
	 * 
	 * @param object The object concerned by the change.
	 * @param newValue The new number after the edit.
	 * @param getter Allows to get the previous value of the number in {@code object}.
	 * @param setter Allows to modify the value of the number in {@code object}.
	 * @param presentationName Name of this edition, which describes the number modified
	 * in a user-friendly way.
	 */
	public DoubleEdit(T object, double newValue, ToDoubleFunction<T> getter,
			ObjDoubleConsumer<T> setter, String presentationName) {
		this.object = object;
		// The old value is read through the getter at construction, so the edit must be created
		// before the setter has applied the new value.
		oldValue = getter.applyAsDouble(object);
		this.newValue = newValue;
		this.setter = setter;
		this.presentationName = presentationName;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Undo and redo go through the same setter; only the value passed to it differs.
		setter.accept(object, oldValue);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		setter.accept(object, newValue);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return presentationName;
	}

	@Override
	public String getDoneMessage() {
		// The done message is the presentation name itself, so it carries no formatted value.
		return getPresentationName();
	}

}
