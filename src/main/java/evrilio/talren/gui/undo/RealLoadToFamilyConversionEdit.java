/*
 * Swaps a real load in the project's load list for a family of virtual loads at the same position,
 * and swaps it back on undo. The constructor records the load's list index and name before any
 * change. Redo stores the load memory, clears the graphical selection if it holds the real load,
 * replaces the entry and resynchronizes the loads; undo does the reverse and restores the memory
 * last. The done flag is cleared at the start of undo and set only after redo has finished.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadFamily;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Un <i>edit</i> permettant de transformer une surcharge réelle en une famille de surcharges
 * virtuelles.
 */

public class RealLoadToFamilyConversionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final RealLoad realLoad;
 private final int realLoadIndex;
 private final String realLoadName;
 private final LoadFamily<?, ?> family;
 private final MemoryEdit.LoadMemory loadMemory;

 // Constructeur
 
 /**
  * Construit un <i>edit</i> permettant de transformer une surcharge réelle en une famille de
  * surcharges virtuelles.
  * @param realLoad La surcharge réelle.
  * @param family La famille de surcharges virtuelles.
  */

 public RealLoadToFamilyConversionEdit(RealLoad realLoad, LoadFamily<?, ?> family)
 {
  this.realLoad = realLoad;
  // Read once here, before redo removes the load, so redo inserts the family and undo reinserts
  // the real load at that same index; the value is never recomputed.
  this.realLoadIndex = ProjectUtils.getProject().getLoads().indexOf2(realLoad);
  // Copied now so the presentation name keeps the name the load had when the edit was built.
  this.realLoadName = realLoad.getName();
  this.family = family;
  this.loadMemory = new MemoryEdit.LoadMemory();
 }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // The panel holds a single selected object, so once a family member matches and the selection is
  // cleared the loop can stop.
  for (Iterator i = this.family.iterator(); i.hasNext();)
  {
   CompiledLoad compiledLoad = (CompiledLoad)i.next();
   if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledLoad)
   {
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    break;
   }
  }
  // The family leaves the list before the real load goes back into the slot recorded in the
  // constructor.
  ProjectUtils.getProject().removeLoad(this.family);
  ProjectUtils.getProject().addLoad(this.realLoad, this.realLoadIndex);
  ProjectUtils.getProject().synchronizeLoads();
  // Restored last, once the list is back and synchronized, mirroring redo where the memory is
  // stored before anything changes.
  this.loadMemory.restore();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // Stored before the selection or the list are touched, so it captures the state just before the
  // conversion.
  this.loadMemory.store();
  if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.realLoad)
   MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
  ProjectUtils.getProject().removeLoad(this.realLoad);
  ProjectUtils.getProject().addLoad(this.family, this.realLoadIndex);
  ProjectUtils.getProject().synchronizeLoads();
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("surcharge_transformee", new String[] {"%l", this.realLoadName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("surcharge_convertie");
 }
}
