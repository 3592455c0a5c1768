/*
 * Records adding a moment, either a single RealMoment or a compound family, to the project's
 * loads. Redo stores the load memory, adds the moment and resynchronizes loads. Undo first drops
 * the graphical selection if it points at the moment or one of its members. It then removes the
 * moment, resynchronizes and restores the load memory. The memory is stored just before the moment
 * is added and restored just after it is removed.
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

public class MomentAdditionEdit extends IndependantTalrenEdit
{
   private final Moment moment;
   private final String momentName;
   private final MemoryEdit.LoadMemory loadMemory;

   public MomentAdditionEdit(Moment moment)
   {
      this.moment = moment;
      this.momentName = moment.getName();
      this.loadMemory = new MemoryEdit.LoadMemory();
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
       
      this.done = false;

      if (this.moment instanceof RealMoment)
      {
         // The selection is cleared before removal so the panel does not keep selected a load that
         // the lines below take out of the project.
         if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == moment)
         {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
         }
      }
      else if (this.moment instanceof CompoundLoad)
      {
         // A compound moment is not compared with the selection as a whole; each member is checked
         // instead. The loop stops at the first match because clearing the selection once is
         // enough. Moments of any other type skip this step.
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
      
      ProjectUtils.getProject().removeLoad(moment);
      ProjectUtils.getProject().synchronizeLoads();
      this.loadMemory.restore();
   }

   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      this.loadMemory.store();
      ProjectUtils.getProject().addLoad(moment);
      ProjectUtils.getProject().synchronizeLoads();
      this.done = true;
   }

   public String getPresentationName()
   {
      // Any moment that is not a RealMoment, such as a CompoundLoad, gets the family label.
      if (this.moment instanceof RealMoment)
      {
         return Resource.getLabel("ajouter_moment", new String[] { "%c", momentName });
      }
      else
      {
         return Resource.getLabel("ajouter_famille_moments2", new String[] { "%c", momentName });
      }
   }
   
   public String getDoneMessage()
   {
      if (this.moment instanceof RealMoment)
      {
         return Resource.getLabel("moment_cree");
      }
      else
      {
         return Resource.getLabel("famille_moments_creee");
      }
   }
}
