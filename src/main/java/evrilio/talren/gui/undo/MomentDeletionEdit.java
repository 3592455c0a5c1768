/*
 * Records deleting a moment, single or compound, from the project's loads, and puts it back at its
 * old position on undo. The constructor notes the moment's index in the load list and, for a
 * RealMoment only, creates a handler for its variability data. Redo stores the load memory and any
 * variability data, clears a selection that points at the moment or one of its members, removes
 * the moment and resynchronizes. Undo re-adds it at the saved index, resynchronizes and restores
 * both snapshots.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.Moment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.gui.MainFrame;

public class MomentDeletionEdit extends IndependantTalrenEdit
{
   private final Moment moment;
   private final String momentName;
   /**
    * Taken at construction, while the moment is still in the list, so that undo reinserts it where
    * it was.
    */
   private final int momentIndex;
   private final MemoryEdit.LoadMemory loadMemory;
   /**
    * Null unless the moment is a RealMoment; undo and redo skip it when null.
    */
   private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
   /**
    * Creates a new MomentDeletionEdit for the given {@link Moment}.
    */
   public MomentDeletionEdit(Moment moment)
   {
      this.moment = moment;
      this.momentName = moment.getName();
      this.momentIndex = ProjectUtils.getProject().getLoads().indexOf2(moment);
      this.loadMemory = new MemoryEdit.LoadMemory();
      if (moment instanceof RealMoment)
      {
         this.variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler(
               (RealMoment)moment);
      }
      else
      {
         this.variabilityProviderMemoryHandler = null;
      }
   }
   
   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      // Steps run in the reverse order of redo: the moment returns first, and the snapshots taken
      // before its removal are restored last.
      ProjectUtils.getProject().addLoad(this.moment, this.momentIndex);
      ProjectUtils.getProject().synchronizeLoads();
      this.loadMemory.restore();
      if (this.variabilityProviderMemoryHandler != null)
      {
         this.variabilityProviderMemoryHandler.restore();
      }
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      // Snapshots are taken before the selection is cleared and the moment is removed, so they
      // hold the state from while the moment was still present.
      this.loadMemory.store();
      if (this.variabilityProviderMemoryHandler != null)
      {
         this.variabilityProviderMemoryHandler.store();
      }
      
      if (this.moment instanceof RealMoment)
      {
         if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.moment)
         {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
         }
      }
      else if (this.moment instanceof CompoundLoad)
      {
         for (Iterator i = ((CompoundLoad)this.moment).iterator(); i.hasNext();)
         {
            CompiledMoment cm = (CompiledMoment)i.next();
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == cm)
            {
               MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
               break;
            }
         }
      }
      
      ProjectUtils.getProject().removeLoad(this.moment);
      ProjectUtils.getProject().synchronizeLoads();
      this.done = true;
   }

   public String getPresentationName()
   {
      if (this.moment instanceof RealMoment)
      {
         return Resource.getLabel("supprimer_moment", new String[] { "%c", momentName });
      }
      else
      {
        return Resource.getLabel("supprimer_famille_moments", new String[] { "%c", momentName });
      }
   }  
   
   public String getDoneMessage()
   {
      if (this.moment instanceof RealMoment)
      {
         return Resource.getLabel("moment_supprime");
      }
      else
      {
         return Resource.getLabel("famille_moments_supprimee");
      }
   }
}
