/*
 * Moves one reinforcement, real or virtual, from its current group to another group. A real
 * reinforcement holds its group itself, while a virtual one has its group read and written through
 * its family, keyed by the virtual reinforcement. The constructor and both undo and redo branch on
 * whether the object is a RealReinforcement and otherwise cast it to VirtualReinforcement. The old
 * group is read once in the constructor, and undo and redo each write a group and then
 * resynchronize the project's reinforcements.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.VirtualReinforcement;

/**
 * Un <i>edit</i> permettant de changer de groupe de renforcements.
 */

public class ReinforcementGroupChangeEdit extends IndependantTalrenEdit
{
 // Attributs d'instance

 private final CompiledReinforcement compiledReinforcement;
 /**
  * Copied at construction so both labels keep the name the reinforcement had at that time.
  */
 private final String compiledReinforcementName;
 /**
  * Read before the change is applied; undo writes back this value, not whatever group the
  * reinforcement has when undo runs.
  */
 private final ReinforcementGroup oldGroup;
 private final ReinforcementGroup newGroup;

 // Constructeur

 /**
  * Construit un <i>edit</i> permettant de changer de groupe de renforcements.
  * @param compiledReinforcement Le renforcement réel ou virtuel dont on va changer le groupe.
  * @param newGroup Le nouveau groupe.
  */

 public ReinforcementGroupChangeEdit
  (CompiledReinforcement compiledReinforcement, ReinforcementGroup newGroup)
  {
   this.compiledReinforcement = compiledReinforcement;
   this.compiledReinforcementName = compiledReinforcement.getName();
   // The argument must be a RealReinforcement or a VirtualReinforcement; any other subtype reaches
   // the else branch and fails its cast with a ClassCastException.
   if (compiledReinforcement instanceof RealReinforcement)
    this.oldGroup = ((RealReinforcement)compiledReinforcement).getGroup();
   else
    this.oldGroup =
     ((VirtualReinforcement)compiledReinforcement).getFamily()
     .getGroup((VirtualReinforcement)compiledReinforcement);
   this.newGroup = newGroup;
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // Same branching as in the constructor: the group is set on the real reinforcement itself, or
  // through the family of the virtual one.
  if (this.compiledReinforcement instanceof RealReinforcement)
   ((RealReinforcement)this.compiledReinforcement).setGroup(this.oldGroup);
  else
   ((VirtualReinforcement)this.compiledReinforcement).getFamily()
   .setGroup((VirtualReinforcement)this.compiledReinforcement, this.oldGroup);
  // Resynchronization follows the group write here and in redo, so both directions leave the
  // reinforcements synchronized.
  ProjectUtils.getProject().synchronizeReinforcements();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  if (this.compiledReinforcement instanceof RealReinforcement)
   ((RealReinforcement)this.compiledReinforcement).setGroup(this.newGroup);
  else
   ((VirtualReinforcement)this.compiledReinforcement).getFamily()
   .setGroup((VirtualReinforcement)this.compiledReinforcement, this.newGroup);
  ProjectUtils.getProject().synchronizeReinforcements();
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  // Both labels use the name recorded in the constructor, passed with the %r key.
  return Resource.getLabel
  (
   "changer_groupe_dans_renforcement_r",
   new String[] {"%r", this.compiledReinforcementName}
  );
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel
  (
   "groupe_change_dans_renforcement_r",
   new String[] {"%r", this.compiledReinforcementName}
  );
 }
}
