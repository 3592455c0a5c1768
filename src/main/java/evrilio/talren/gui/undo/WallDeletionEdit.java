/*
 * Makes the deletion of a wall from the current project undoable. The constructor must run while
 * the wall is still in the project, because it records the wall's name and index in the wall list
 * there. Redo first stores a WallMemory, clears the graphical selection if it is this wall, then
 * removes the wall and resynchronizes the walls. Undo reinserts the wall at the recorded index,
 * resynchronizes, and then restores the memory.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;

/**
 * Une operation "annuler" pour une suppression de mur.
 */
public class WallDeletionEdit extends IndependantTalrenEdit
{
   private final Wall wall;
   private final String wallName;
   /**
    * Taken before any removal, so undo puts the wall back at its former position.
    */
   private final int wallIndex;
   private final MemoryEdit.WallMemory wallMemory;

   /**
    * Contruit l'operation.
    * 
    * @param wall
    *            le mur supprime
    */
   public WallDeletionEdit(Wall wall)
   {
      this.wall = wall;
      wallName = wall.getName();
      wallIndex = ProjectUtils.getProject().getWalls().indexOf2(wall);
      wallMemory = new MemoryEdit.WallMemory();
   }

   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }

      done = false;
      ProjectUtils.getProject().addWall(wall, wallIndex);
      ProjectUtils.getProject().synchronizeWalls();
      // Runs only after the wall is back in the project and synchronized, in the reverse order
      // from redo.
      wallMemory.restore();
   }

   @SuppressWarnings("synthetic-access")
   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }

      // Stored before the selection or the wall list changes, so it captures the state that
      // existed before deletion.
      wallMemory.store();
      // The check compares identity, so only this exact wall clears the selection and the panel no
      // longer points at a removed wall.
      if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == wall)
      {
         MainFrame.getMainFrame().getGraphicalPanel()
               .setSelectedPaintable(null);
      }
      ProjectUtils.getProject().removeWall(wall);
      ProjectUtils.getProject().synchronizeWalls();
      done = true;
   }

   public String getPresentationName()
   {
      // Uses the name captured at construction, put in place of "%m".
      return Resource.getLabel("supprimer_mur", "%m", wallName);
   }

   public String getDoneMessage()
   {
      return Resource.getLabel("mur_supprime");
   }

}
