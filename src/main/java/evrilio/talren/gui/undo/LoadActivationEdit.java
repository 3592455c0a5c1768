/*
 * Records toggling whether a single load or a load group is enabled in one stage. Each constructor
 * reads the current enabled state from the stage by signature and sets the new state to its
 * opposite. Undo and redo write the old or new state back through the same signature.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.Stage;

public class LoadActivationEdit extends IndependantTalrenEdit
{
   private final CompiledLoad load;
   /**
    * Exactly one of load and loadGroup is non-null, depending on the constructor used. Undo and
    * redo take the signature from whichever one is present.
    */
   private final LoadGroup loadGroup;
   private final String loadName;
   private final Stage stage;
   private final boolean oldState;
   private final boolean newState;
      
   public LoadActivationEdit(final CompiledLoad load, final Stage stage)
   {
      this.load = load;
      this.loadGroup = null;
      this.loadName = load.getName();
      this.stage = stage;
      this.oldState = stage.isLoadEnabled(load.getSignature());
      // E.g. a load that is enabled at construction gives oldState true and newState false. Redo
      // then disables it, and both labels use the deactivation keys.
      this.newState = !oldState;
   }
   
   public LoadActivationEdit(final LoadGroup loadGroup, final Stage stage)
   {
      this.load = null;
      this.loadGroup = loadGroup;
      this.loadName = loadGroup.getName();
      this.stage = stage;
      this.oldState = stage.isLoadEnabled(loadGroup.getSignature());
      this.newState = !oldState;      
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      this.done = false;
      this.stage.setLoadEnabled(load != null? load.getSignature() : loadGroup.getSignature(), this.oldState);      
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      this.stage.setLoadEnabled(load != null? load.getSignature() : loadGroup.getSignature(), this.newState);
      this.done = true; 
   }
   
   public String getPresentationName()
   {
      return Resource.getLabel(this.newState ? "activer_charge" : "desactiver_charge", new String[] { "%c", this.loadName });
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel(this.newState ? "charge_activee" : "charge_desactivee");
   }
}
