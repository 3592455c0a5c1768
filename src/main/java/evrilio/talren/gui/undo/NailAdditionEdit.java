/*
 * Records adding a nail, either a single RealNail or a compound reinforcement family, to the
 * project's reinforcements. Redo stores the reinforcement memory, adds the nail and resynchronizes
 * reinforcements. Undo clears the graphical selection if it is the nail or one of the compound's
 * nails, then removes the nail, resynchronizes and restores the memory.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.Nail;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;

public class NailAdditionEdit extends IndependantTalrenEdit
{
   private final Nail nail;
   private final String nailName;
   /**
    * Its store runs just before the nail is added, and its restore runs just after the nail is
    * removed and reinforcements are resynchronized.
    */
   private final MemoryEdit.ReinforcementMemory reinforcementMemory;

   public NailAdditionEdit(Nail nail)
   {
      this.nail = nail;
      this.nailName = nail.getName();
      this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
       
      this.done = false;

      if (this.nail instanceof RealNail)
      {
         // Clearing the selection first keeps the panel from holding a nail that the next lines
         // remove from the project.
         if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail)
         {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
         }
      }
      else if (this.nail instanceof CompoundReinforcement)
      {
         // Each member of the compound is checked, and the loop stops at the first match because
         // clearing the selection once is enough. A nail that is neither a RealNail nor a
         // CompoundReinforcement skips this step.
         for (Iterator i = ((CompoundReinforcement)this.nail).iterator(); i.hasNext();)
         {
            CompiledNail cn = (CompiledNail)i.next();
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == cn)
            {
               MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
               break;
            }
         }
      }
      
      ProjectUtils.getProject().removeReinforcement(nail);
      ProjectUtils.getProject().synchronizeReinforcements();
      this.reinforcementMemory.restore();
   }

   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }

      
      this.reinforcementMemory.store();
      ProjectUtils.getProject().addReinforcement(nail);
      ProjectUtils.getProject().synchronizeReinforcements();
      this.done = true;
   }

   public String getPresentationName()
   {
      if (this.nail instanceof RealNail)
      {
         return Resource.getLabel("ajouter_clou", new String[] { "%c", nailName });
      }
      else
      {
         return Resource.getLabel("ajouter_famille_clous2", new String[] { "%c", nailName });
      }
   }
   
   public String getDoneMessage()
   {
      if (this.nail instanceof RealNail)
      {
         return Resource.getLabel("clou_cree");
      }
      else
      {
         return Resource.getLabel("famille_clous_creee");
      }
   }
}
