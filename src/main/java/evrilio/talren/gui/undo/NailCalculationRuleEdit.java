/*
 * Extends the generic enum combo-box edit for the nail calculation rule. Changing the rule also
 * resynchronizes the project's reinforcements, and reinforcement memory is stored and restored
 * around the change. The old value, new value and enum source come from the parent class.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class NailCalculationRuleEdit extends EnumComboBoxEdit<NailCalculationRule> 
{
   private final MemoryEdit.ReinforcementMemory reinforcementMemory;   
   
   public NailCalculationRuleEdit(final NailCalculationRule oldValue, 
                                  final NailCalculationRule newValue, 
                                  final UndoableEnumComponent.EnumSource<NailCalculationRule> enumSource, 
                                  final String presentationName)
   {
      super(oldValue, newValue, enumSource, presentationName);
      this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
   }
   
   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      this.enumSource.setValue(this.oldValue);
      ProjectUtils.getProject().synchronizeReinforcements();
      // Restore runs last, after the old rule is set and reinforcements are resynchronized, which
      // reverses the order redo uses.
      this.reinforcementMemory.restore();
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      // Stored before the new rule is applied, so the snapshot holds the reinforcement state under
      // the old rule.
      this.reinforcementMemory.store();
      this.enumSource.setValue(this.newValue);
      ProjectUtils.getProject().synchronizeReinforcements();
      this.done = true;
   }
}
