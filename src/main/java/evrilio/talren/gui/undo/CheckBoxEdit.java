/*
 * Undoable toggle of a check box's backing boolean source, with the old and new values supplied by
 * the caller rather than read from the source. Redo writes the new value and undo writes the old
 * one.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

public class CheckBoxEdit
extends IndependantTalrenEdit
{
   private final boolean oldValue, newValue;
   private final UndoableCheckBox.BooleanSource booleanSource;
   private final String presentationName;

   public CheckBoxEdit(boolean oldValue, boolean newValue,
                       UndoableCheckBox.BooleanSource booleanSource,
                       String presentationName)
   {
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.booleanSource = booleanSource;
      this.presentationName = presentationName;
   }

   @Override
   public void undo() throws CannotUndoException
   {
      if(!canUndo()) throw new CannotUndoException();
      done = false;
      booleanSource.setValue(oldValue);
   }

   @Override
   public void redo() throws CannotRedoException
   {
      if(!canRedo()) throw new CannotRedoException();
      booleanSource.setValue(newValue);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      // The suffix is the localized "oui" or "non" label matching the new value. For example, a
      // checked box gives the name, then " (", the "oui" label and ")".
      return presentationName + " (" + 
             (newValue ? Resource.getLabel("oui") : Resource.getLabel("non")) + ")";
   }

   @Override
   public String getDoneMessage()
   {
      return getPresentationName();
   }
}
