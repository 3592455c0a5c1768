/*
 * Deletes a safety factor set from the project, and on undo reinserts it at the position it held.
 * Before the removal, redo stores the memory and detaches the set wherever it is referenced by
 * identity: as the project default and as the set of any situation in any stage. Undo only
 * reinserts the set at the recorded index and then restores the memory; it does not itself
 * reassign the default or the situations.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Un <i>edit</i> permettant de supprimer d'un projet un jeu coefficients globaux de sécurité.
 */

public class SafetyFactorSetDeletionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance

 private final SafetyFactorSet safetyFactorSet;
 private final String safetyFactorSetName;
 private final int safetyFactorSetIndex;
 private final MemoryEdit.SafetyFactorSetMemory safetyFactorSetMemory;

 // Constructeur

 /**
  * Construit un <i>edit</i> permettant de supprimer un jeu coefficients globaux de sécurité.
  * @param safetyFactorSet Le jeu de coefficients globaux de sécurité.
  */

 public SafetyFactorSetDeletionEdit(SafetyFactorSet safetyFactorSet)
  {
   this.safetyFactorSet = safetyFactorSet;
   this.safetyFactorSetName = safetyFactorSet.getName();
   // Read before any deletion, so undo can put the set back at its original position.
   this.safetyFactorSetIndex = ProjectUtils.getProject().getSafetyFactorSets().indexOf2(safetyFactorSet);
   this.safetyFactorSetMemory = new MemoryEdit.SafetyFactorSetMemory();
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  ProjectUtils.getProject().addSafetyFactorSet(this.safetyFactorSet, this.safetyFactorSetIndex);
  this.safetyFactorSetMemory.restore();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // Stored before the default and the situations are changed, so the memory reflects the project
  // just before the deletion.
  this.safetyFactorSetMemory.store();
  // Compared by identity, so only this exact object is cleared as the default.
  if (ProjectUtils.getProject().getDefaultSafetyFactorSet() == this.safetyFactorSet)
   ProjectUtils.getProject().setDefaultSafetyFactorSet(null);
  // Each situation of each stage whose set is this one gets null; for example, with two stages and
  // three situations where only one uses this set, only that one changes.
  for (Stage stage : ProjectUtils.getProject().getStages())
   for (Situation situation : stage.getSituations())
    if (situation.getSafetyFactorSet() == this.safetyFactorSet) situation.setSafetyFactorSet(null);
  // Removal comes after every reference to the set has been cleared.
  ProjectUtils.getProject().removeSafetyFactorSet(this.safetyFactorSet);
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel
  ("supprimer_jeu_ponderations", new String[] {"%s", this.safetyFactorSetName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("jeu_ponderations_supprime");
 }
}
