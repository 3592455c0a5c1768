/*
 * Replaces a real reinforcement in the project's reinforcement list with a family of virtual
 * reinforcements, and puts the real one back on undo. The list index and the name are read in the
 * constructor, before any change, and both directions reuse them. Redo stores the reinforcement
 * memory first, then clears the selection if it is the real reinforcement, swaps the entries and
 * resynchronizes; undo clears the selection if it is any family member, swaps back, resynchronizes
 * and restores the memory. The done flag follows the same order as the other edits: cleared first
 * in undo, set last in redo.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.gui.MainFrame;

/**
 * Un <i>edit</i> permettant de transformer un renforcement réel en une famille de renforcements
 * virtuels.
 */

public class RealReinforcementToFamilyConversionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final RealReinforcement realReinforcement;
 private final int realReinforcementIndex;
 private final String realReinforcementName;
 private final ReinforcementFamily<?, ?> family;
 private final MemoryEdit.ReinforcementMemory reinforcementMemory;

 // Constructeur

 /**
  * Construit un <i>edit</i> permettant de transformer un renforcement réel en une famille de
  * renforcements virtuels.
  * @param realReinforcement Le renforcement réel.
  * @param family La famille de renforcements virtuels.
  */

 public RealReinforcementToFamilyConversionEdit
  (RealReinforcement realReinforcement, ReinforcementFamily<?, ?> family)
  {
   this.realReinforcement = realReinforcement;
   // Taken while the real reinforcement is still in the list, so it gives the slot that redo hands
   // to the family and undo gives back.
   this.realReinforcementIndex =
    ProjectUtils.getProject().getReinforcements().indexOf2(realReinforcement);
   // Kept so the label still shows this name if the reinforcement is renamed later.
   this.realReinforcementName = realReinforcement.getName();
   this.family = family;
   this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // Only one paintable can be selected, so the search ends at the first family member identical to
  // it.
  for (Iterator i = this.family.iterator(); i.hasNext();)
  {
   CompiledReinforcement compiledReinforcement = (CompiledReinforcement)i.next();
   if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledReinforcement)
   {
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    break;
   }
  }
  // The family is removed before the real reinforcement is added back at the recorded index.
  ProjectUtils.getProject().removeReinforcement(this.family);
  ProjectUtils.getProject().addReinforcement(this.realReinforcement, this.realReinforcementIndex);
  ProjectUtils.getProject().synchronizeReinforcements();
  // Comes after synchronization, so the memory stored by redo is the last thing applied.
  this.reinforcementMemory.restore();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // Must run before any change, so it holds the state from just before the conversion.
  this.reinforcementMemory.store();
  if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.realReinforcement)
   MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
  ProjectUtils.getProject().removeReinforcement(this.realReinforcement);
  // The family takes the index recorded at construction, the slot the real reinforcement occupied.
  ProjectUtils.getProject().addReinforcement(this.family, this.realReinforcementIndex);
  ProjectUtils.getProject().synchronizeReinforcements();
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("renforcement_transforme",
   new String[] {"%r", this.realReinforcementName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("renforcement_converti");
 }
}
