/*
 * Undoably moves a wall's reference point. The old point is rebuilt from the current X and Y, and
 * each axis records separately whether it was still unentered. Redo sets the new point and marks
 * those axes as entered. Undo restores the old point and clears only the same flags, so an axis
 * that was already entered stays entered.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Wall;

public class WallReferencePointModificationEdit extends IndependantTalrenEdit
{
   private final Wall wall;
   private final Point2D oldCoordinates;
   private final Point2D newCoordinates;
   private final boolean enablingEditForX;
   private final boolean enablingEditForY;

   public WallReferencePointModificationEdit(Wall wall, Point2D newCoordinates)
   {
      this.wall = wall;
      // A new point built from the two getters, so it does not change when the wall moves
      // afterwards.
      this.oldCoordinates = new Point2D.Double(wall.getReferencePointX(), wall
            .getReferencePointY());
      // Kept as passed; every redo gives this same object to setReferencePoint.
      this.newCoordinates = newCoordinates;
      this.enablingEditForX = ! wall.isReferencePointXEntered();
      // Example: with X entered and Y not, redo sets only the Y flag, and undo clears only the Y
      // flag.
      this.enablingEditForY = ! wall.isReferencePointYEntered();
   }

   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }

      done = false;
      // The point is restored before the flags, mirroring redo, which sets the point and then the
      // flags.
      wall.setReferencePoint(oldCoordinates);
      if (enablingEditForX)
      {
         wall.setReferencePointXEntered(false);
      }
      if (enablingEditForY)
      {
         wall.setReferencePointYEntered(false);
      }
   }

   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }

      wall.setReferencePoint(newCoordinates);
      if (enablingEditForX)
      {
         wall.setReferencePointXEntered(true);
      }
      if (enablingEditForY)
      {
         wall.setReferencePointYEntered(true);
      }
      done = true;
   }

   public String getPresentationName()
   {
      return Resource.getLabel("deplacer_point_reference_mur");
   }

   public String getDoneMessage()
   {
      return Resource.getLabel("point_reference_mur_modifie");
   }
}
