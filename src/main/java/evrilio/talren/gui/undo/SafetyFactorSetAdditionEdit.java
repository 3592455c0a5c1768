package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Un <i>edit</i> permettant d'ajouter à un projet un jeu coefficients globaux de sécurité.
 */

public class SafetyFactorSetAdditionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance

 private final SafetyFactorSet safetyFactorSet;
 private final String safetyFactorSetName;
 /**
  * The memory snapshot lets undo restore whatever project state redo overwrote, including the
  * previous default set.
  */
 private final MemoryEdit.SafetyFactorSetMemory safetyFactorSetMemory;

 // Constructeur

 /**
  * Construit un <i>edit</i> permettant d'ajouter à un projet un jeu coefficients globaux de sécurité.
  * @param safetyFactorSet Le jeu de coefficients globaux de sécurité.
  */

 public SafetyFactorSetAdditionEdit(SafetyFactorSet safetyFactorSet)
  {
   this.safetyFactorSet = safetyFactorSet;
   this.safetyFactorSetName = safetyFactorSet.getName();
   this.safetyFactorSetMemory = new MemoryEdit.SafetyFactorSetMemory();
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // Removal alone would leave the default pointing at the removed set; restore reinstates the
  // earlier state afterwards.
  ProjectUtils.getProject().removeSafetyFactorSet(this.safetyFactorSet);
  this.safetyFactorSetMemory.restore();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // The state is stored before the set is added and made default, so restore brings back the
  // former default.
  this.safetyFactorSetMemory.store();
  ProjectUtils.getProject().addSafetyFactorSet(this.safetyFactorSet);
  ProjectUtils.getProject().setDefaultSafetyFactorSet(this.safetyFactorSet);
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel
  ("ajouter_jeu_ponderations", new String[] {"%s", this.safetyFactorSetName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("jeu_ponderations_cree");
 }
}
