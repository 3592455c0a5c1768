package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.Situation;

/**
 * Operation defaire refaire d'activation/désactivation d'une charge pour le
 * calcul XQ
 */
public class XQLoadActivationEdit extends IndependantTalrenEdit
{
   /**
    * Exactly one of load and loadGroup is set, depending on the constructor; undo and redo pick
    * the signature of whichever is not null.
    */
   private final CompiledLoad load;
   private final LoadGroup loadGroup;
   private final String loadName;
   private final Situation situation;
   private final boolean oldState;
   private final boolean newState;

   /**
    * Contruit l'operation. Le nouvel état est l'inverse de l'état actuel.
    * 
    * @param load
    *            la charge à activer ou désactiver
    * @param situation
    *            la situation modifiée
    */
   public XQLoadActivationEdit(CompiledLoad load, Situation situation)
   {
      this.load = load;
      this.loadGroup = null;
      this.loadName = load.getName();
      this.situation = situation;
      // The state is read from the situation at construction, so the edit always toggles from the
      // state current when it was built.
      this.oldState = situation.isLoadEnabledForXQ(load.getSignature());
      this.newState = ! oldState;
   }

   /**
    * Contruit l'operation. Le nouvel état est l'inverse de l'état actuel.
    * 
    * @param loadGroup
    *            le groupe de charges à activer ou désactiver
    * @param situation
    *            la situation modifiée
    */
   public XQLoadActivationEdit(LoadGroup loadGroup, Situation situation)
   {
      this.load = null;
      this.loadGroup = loadGroup;
      this.loadName = loadGroup.getName();
      this.situation = situation;
      this.oldState = situation.isLoadEnabledForXQ(loadGroup.getSignature());
      this.newState = ! oldState;
   }

   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }

      done = false;
      // Sets the recorded old state rather than toggling, so repeated undo or redo cannot drift
      // from the saved values.
      situation.setLoadEnabledForXQ(load != null ? load.getSignature()
            : loadGroup.getSignature(), oldState);
   }

   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }

      situation.setLoadEnabledForXQ(load != null ? load.getSignature()
            : loadGroup.getSignature(), newState);
      done = true;
   }

   public String getPresentationName()
   {
      // The label depends on the direction of the toggle: enabling when the load was disabled at
      // construction, disabling otherwise.
      return Resource.getLabel(newState ? "activer_charge_xq"
            : "desactiver_charge_xq", "%c", loadName);
   }

   public String getDoneMessage()
   {
      return Resource.getLabel(newState ? "charge_activee_xq"
            : "charge_desactivee_xq");
   }

}
