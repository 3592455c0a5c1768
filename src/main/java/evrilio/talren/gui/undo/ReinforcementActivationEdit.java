package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.Stage;

/**
 * Un <i>edit</i> permettant d'activer/désactiver dans une phase un renforcement, ou un groupe de
 * renforcements.
 */

public class ReinforcementActivationEdit extends IndependantTalrenEdit
{
 // Attributs d'instance

 private final CompiledReinforcement reinforcement;
 /**
  * Exactly one of reinforcement and reinforcementGroup is non-null; undo and redo pick the
  * signature from whichever is set.
  */
 private final ReinforcementGroup reinforcementGroup;
 private final String reinforcementName;
 private final Stage stage;
 /**
  * The state is read from the stage when the edit is built and newState is always its negation, so
  * this edit toggles; building it after the toggle would invert it.
  */
 private final boolean oldState;
 private final boolean newState;

 // Constructeurs

 /**
  * Construit un <i>edit</i> permettant d'activer/désactiver dans une phase un renforcement. Ce
  * constructeur s'applique au cas où l'on active/désactive un renforcement.
  * @param reinforcement Le renforcement.
  * @param stage La phase dans laquelle le renforcement est activé/désactivé.
  */

 public ReinforcementActivationEdit(CompiledReinforcement reinforcement, Stage stage)
 {
  this.reinforcement = reinforcement;
  this.reinforcementGroup = null;
  this.reinforcementName = reinforcement.getName();
  this.stage = stage;
  this.oldState = stage.isReinforcementEnabled(reinforcement.getSignature());
  this.newState = !oldState;
 }

 /**
  * Construit un <i>edit</i> permettant d'activer/désactiver dans une phase un groupe de
  * renforcements. Ce constructeur s'applique au cas où l'on active/désactive un groupe de
  * renforcements.
  * @param reinforcementGroup Le groupe de renforcements.
  * @param stage La phase dans laquelle le groupe de renforcements est activé/désactivé.
  */

 public ReinforcementActivationEdit(ReinforcementGroup reinforcementGroup, Stage stage)
 {
  this.reinforcement = null;
  this.reinforcementGroup = reinforcementGroup;
  this.reinforcementName = reinforcementGroup.getName();
  this.stage = stage;
  this.oldState = stage.isReinforcementEnabled(reinforcementGroup.getSignature());
  this.newState = !oldState;
 }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (this.canUndo() == false) throw new CannotUndoException();
  done = false;
  // The old state is written back explicitly rather than toggled again, so undo is correct even if
  // redo was never run.
  this.stage.setReinforcementEnabled
  (
   this.reinforcement != null ? this.reinforcement.getSignature()
   : this.reinforcementGroup.getSignature(), this.oldState
  );
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (this.canRedo() == false) throw new CannotRedoException();
  this.stage.setReinforcementEnabled
  (
   this.reinforcement != null ? this.reinforcement.getSignature()
   : this.reinforcementGroup.getSignature(), this.newState
  );
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  // The label depends on the direction: an edit that enables gives "activer_renforcement", one
  // that disables gives "desactiver_renforcement".
  return Resource.getLabel
  (this.newState ? "activer_renforcement" : "desactiver_renforcement",
   new String[] {"%r", this.reinforcementName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel(this.newState ? "renforcement_active" : "renforcement_desactive");
 }
}
