/*
 * Undoable setting of a boolean property on any object through a getter and setter pair, so one
 * class serves many properties. The old value is read through the getter at construction; redo
 * writes the new value through the setter and undo writes the old one.
 */
package evrilio.talren.gui.undo;

import java.util.function.Predicate;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;

public class BooleanEdit<T> extends IndependantTalrenEdit {
  private final T object;

  private final boolean oldValue, newValue;

  private final ObjBooleanConsumer<T> setter;

  private final String presentationName;

  public BooleanEdit(
      T object,
      String newValueAsString,
      Predicate<T> getter,
      ObjBooleanConsumer<T> setter,
      String presentationName) {
    this.object = object;
    oldValue = getter.test(object);
    // Only a string equal to the localized "oui" label means true; null or any other text gives
    // false.
    newValue = (newValueAsString != null) && newValueAsString.equals(Resource.getLabel("oui"));
    this.setter = setter;
    this.presentationName = presentationName;
  }

  public BooleanEdit(
      T object,
      boolean newValue,
      Predicate<T> getter,
      ObjBooleanConsumer<T> setter,
      String presentationName) {
    this.object = object;
    oldValue = getter.test(object);
    this.newValue = newValue;
    this.setter = setter;
    this.presentationName = presentationName;
  }

  @Override
  public void undo() throws CannotUndoException {
    if (!canUndo()) throw new CannotUndoException();
    done = false;
    setter.accept(object, oldValue);
  }

  @Override
  public void redo() throws CannotRedoException {
    if (!canRedo()) throw new CannotRedoException();
    setter.accept(object, newValue);
    done = true;
  }

  @Override
  public String getPresentationName() {
    // The name is returned unchanged, with no value appended, and it also serves as the done
    // message.
    return presentationName;
  }

  @Override
  public String getDoneMessage() {
    return getPresentationName();
  }
}
