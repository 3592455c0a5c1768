/*
 * Undoable selection change in a combo box's backing object source, generic over the item type.
 * Redo writes the new value and undo the old one, and addEdit folds quick repeated selections on
 * the same source into one step. The fields are protected and so open to subclasses.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.UndoableComboBox;

public class ComboBoxEdit<T>
extends AbstractTalrenEdit
{
   protected long time;
   protected final T oldValue;
   protected T newValue;
   protected final UndoableComboBox.ObjectSource<T> objectSource;
   protected final String presentationName;

   public ComboBoxEdit(T oldValue, T newValue,
                       UndoableComboBox.ObjectSource<T> objectSource,
                       String presentationName)
   {
      time = System.currentTimeMillis();
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.objectSource = objectSource;
      this.presentationName = presentationName;
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;
      objectSource.setValue(oldValue);
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      objectSource.setValue(newValue);
      done = true;
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean addEdit(UndoableEdit anEdit)
   {
      if(!(anEdit instanceof ComboBoxEdit))
         return false;

      ComboBoxEdit<?> comboBoxEdit = (ComboBoxEdit<?>)anEdit;
      // Sources are compared by identity, so only edits on the very same source object merge.
      if(comboBoxEdit.objectSource != objectSource)
         return false;
      // Merge edits on the same source made less than 2 seconds apart
      if(comboBoxEdit.time - time < 2000L)
      {
         time = comboBoxEdit.time;
         // The unchecked cast comes after the identity check, so the value comes from the same
         // source as this edit's own values. Because time moves to the absorbed edit, a run of
         // changes each less than 2000 ms apart keeps merging.
         newValue = (T)comboBoxEdit.newValue;
         return true;
      }
      else
         return false;
   }

   @Override
   public String getPresentationName()
   {
      // The concatenation uses the item's toString, or "null" when nothing is selected.
      return presentationName + " (" + newValue + ")";
   }

   @Override
   public String getDoneMessage()
   {
      return getPresentationName();
   }
}
