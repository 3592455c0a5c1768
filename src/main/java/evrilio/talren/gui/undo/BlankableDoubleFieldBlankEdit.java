/*
 * Undoable blanking of a decimal field: redo marks its source as not entered and undo marks it
 * entered again. The stored value is never touched, so undo brings back whatever value the source
 * still holds.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableDoubleField;

public class BlankableDoubleFieldBlankEdit extends IndependantTalrenEdit
{
   private final BlankableDoubleField.BlankableDoubleSource doubleSource;
   private final String presentationName;

   public BlankableDoubleFieldBlankEdit(BlankableDoubleField.BlankableDoubleSource doubleSource,
                                        String presentationName)
   {
      this.doubleSource = doubleSource;
      this.presentationName = presentationName;
   }

   @Override
   public void undo() throws CannotUndoException
   {
      if(!canUndo()) throw new CannotUndoException();
      done = false;
      doubleSource.setEntered(true);
   }

   @Override
   public void redo() throws CannotRedoException
   {
      if(!canRedo()) throw new CannotRedoException();
      doubleSource.setEntered(false);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      // The " (-)" suffix shows the field was emptied rather than given a value.
      return presentationName + " (-)";
   }

   @Override
   public String getDoneMessage()
   {
      // Without a name there is no status message, so null is returned.
      if(presentationName != null)
         return Tools.convertToPretty(presentationName) + " (-)";
      return null;
   }
}
