/*
 * Makes a change of any string property undoable, reading and writing the value through the getter
 * and setter passed in, with a label supplied by the caller.
 */
package evrilio.talren.gui.undo;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StringEdit<T> extends IndependantTalrenEdit {
	
	private final T object;
	private final String oldValue;
	private final String newValue;
	private final BiConsumer<T, String> setter;
	private final String presentationName;
	
	
	public StringEdit(T object, String newValue, Function<T, String> getter, BiConsumer<T, String> setter, String presentationName) {
		this.object=object;
		// The getter runs only once, here, so the edit must be built before the new value is
		// written; undo then hands this value to the setter.
		this.oldValue=getter.apply(object);
		this.newValue=newValue;
		this.setter=setter;
		this.presentationName=presentationName;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
			
		done=false;
		setter.accept(object, oldValue);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

		setter.accept(object, newValue);
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return presentationName;
	}
	
	@Override
	public String getDoneMessage() {
		// The done message is the same text as the label.
		return getPresentationName();
	}

}
