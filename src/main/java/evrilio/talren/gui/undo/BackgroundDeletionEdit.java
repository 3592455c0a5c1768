/*
 * Undoable removal of the project's background image: redo detaches it from the project and undo
 * puts the same Background object back. The constructor changes nothing itself; it only keeps the
 * object and its image file name, so the label can still name the file after removal.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

public class BackgroundDeletionEdit
extends IndependantTalrenEdit
{
   private final Background background;
   private final String fileName;

   public BackgroundDeletionEdit(Background background)
   {
      this.background = background;
      // The name is read here, so getImageFile must return a non-null file when the edit is built.
      fileName = background.getImageFile().getName();
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;
      // This sets this background back even if another one was set in the meantime, replacing it.
      ProjectUtils.getProject().setBackground(background);
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      // The selection is cleared first so the graphical panel is not left holding a background the
      // project no longer has.
      if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == background)
         MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      ProjectUtils.getProject().setBackground(null);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      return Resource.getLabel("supprimer_fond_plan2", new String[] {"%f", fileName});
   }

   @Override
   public String getDoneMessage()
   {
      return Resource.getLabel("fond_plan_supprime");
   }
}
