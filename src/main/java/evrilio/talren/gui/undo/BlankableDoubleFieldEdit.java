/*
 * Undoable change of a blankable decimal field's value, which also undoes the field being filled
 * in if it was blank before. Quick successive changes to the same source merge through addEdit,
 * keeping the first old value and the latest new value.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Formatter;
import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableDoubleField;

public class BlankableDoubleFieldEdit
extends AbstractTalrenEdit
{
   /**
    * Creation time in milliseconds; addEdit compares it with the next edit's time and moves it
    * forward when merging.
    */
   private long time;
   private final double oldValue;
   private double newValue;
   private final BlankableDoubleField.BlankableDoubleSource doubleSource;
   private final String presentationName;
   private final Formatter formatter;
   private final boolean enablingEdit;

   public BlankableDoubleFieldEdit(double oldValue, double newValue,
                                   BlankableDoubleField.BlankableDoubleSource doubleSource,
                                   String presentationName, Formatter formatter)
   {
      time = System.currentTimeMillis();
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.doubleSource = doubleSource;
      this.presentationName = presentationName;
      this.formatter = formatter;
      // True when the field was blank at construction, meaning this edit filled it in. Undo then
      // blanks it again and redo marks it entered.
      enablingEdit = !doubleSource.isEntered();
   }

   @Override
   public void undo() throws CannotUndoException
   {
      if(!canUndo()) throw new CannotUndoException();
      done = false;
      doubleSource.setValue(oldValue);
      if(enablingEdit)
         doubleSource.setEntered(false);
   }

   @Override
   public void redo() throws CannotRedoException
   {
      if(!canRedo()) throw new CannotRedoException();
      doubleSource.setValue(newValue);
      if(enablingEdit)
         doubleSource.setEntered(true);
      done = true;
   }

   @Override
   public boolean addEdit(UndoableEdit anEdit)
   {
      // Under the UndoableEdit contract, true means anEdit is absorbed rather than kept as a
      // separate step. Other edit types and other sources are refused.
      if(!(anEdit instanceof BlankableDoubleFieldEdit))
         return false;
      BlankableDoubleFieldEdit doubleFieldEdit = (BlankableDoubleFieldEdit)anEdit;
      if(doubleFieldEdit.doubleSource != doubleSource)
         return false;
      // Merge edits on the same source made less than 2 seconds apart
      if(doubleFieldEdit.time - time < 2000L)
      {
         // Taking the absorbed edit's time lets a chain merge: edits at 0, 1500 and 3000 ms all
         // fold into one, since each gap is under 2000 ms. oldValue and enablingEdit stay those of
         // the first edit.
         time = doubleFieldEdit.time;
         newValue = doubleFieldEdit.newValue;
         return true;
      }
      else
         return false;
   }

   @Override
   public String getPresentationName()
   {
      return presentationName + " (" + Tools.formatValue(newValue, formatter) + ")";
   }


   @Override
   public String getDoneMessage()
   {
      if(presentationName != null)
      {
         // The status message formats the value with the formatter directly, while the label goes
         // through Tools.formatValue.
         String formattedValue =
         formatter.format(newValue);
         return Tools.convertToPretty(presentationName) + " (" +
                formattedValue + ")";
      }
      return null;
   }
}
