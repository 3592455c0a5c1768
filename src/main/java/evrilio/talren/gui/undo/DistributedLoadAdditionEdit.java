/*
 * Undoable addition of a distributed load, either a real load or a compound load, to the project.
 * Redo stores the load memory, adds the load and resynchronizes the project's loads. Undo clears
 * any selection on the load, removes it, resynchronizes and then restores the memory. The
 * constructor only records the load, its name and a fresh LoadMemory.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.gui.MainFrame;

public class DistributedLoadAdditionEdit
   extends IndependantTalrenEdit
{
   private final DistributedLoad distributedLoad;
   private final String distributedLoadName;
   private final MemoryEdit.LoadMemory loadMemory;

   public DistributedLoadAdditionEdit(DistributedLoad distributedLoad)
   {
      this.distributedLoad = distributedLoad;
      // The name is kept so the labels still name the load after it is removed.
      distributedLoadName = distributedLoad.getName();
      loadMemory = new MemoryEdit.LoadMemory();
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;

      // A real load can itself be selected, while for a compound load each member is checked
      // instead. The loop stops at the first selected member because the panel holds a single
      // selection.
      if(distributedLoad instanceof RealDistributedLoad)
      {
         if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()
               == distributedLoad)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
      else if(distributedLoad instanceof CompoundLoad)
         for(CompiledDistributedLoad load : (CompoundLoad<CompiledDistributedLoad>)distributedLoad)
            if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()
                  == load)
            {
               MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
               break;
            }

      // Removal comes after the selection is cleared, so the panel never points at a load that is
      // gone.
      ProjectUtils.getProject().removeLoad(distributedLoad);
      ProjectUtils.getProject().synchronizeLoads();

      // Restore runs only after removal and resynchronization, mirroring redo, where store runs
      // before the load is added; the two orders must stay paired.
      loadMemory.restore();
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      // The memory is stored before the addition, so it is taken from the state without this load.
      loadMemory.store();
      ProjectUtils.getProject().addLoad(distributedLoad);
      ProjectUtils.getProject().synchronizeLoads();
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      // Any load other than a RealDistributedLoad, such as a compound one, gets the family label
      // with its name paired to the %c token.
      if(distributedLoad instanceof RealDistributedLoad)
         return Resource.getLabel("ajouter_charge_repartie", new String[] {"%c", distributedLoadName});
      else
         return Resource.getLabel("ajouter_famille_charges_reparties2", new String[] {"%c", distributedLoadName});
   }

   @Override
   public String getDoneMessage()
   {
      if(distributedLoad instanceof RealDistributedLoad)
         return Resource.getLabel("charge_repartie_creee");
      else
         return Resource.getLabel("famille_charges_reparties_creee");
   }
}
