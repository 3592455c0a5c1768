/*
 * Undoable move of a background's origin, switching between the origin read at construction and
 * the one passed in. The constructor only records both points; redo applies the new origin and
 * undo restores the old one.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;

public class BackgroundMoveEdit
extends IndependantTalrenEdit
{
   private final Background background;
   private final String fileName;
   private final Point2D oldOrigin, newOrigin;

   public BackgroundMoveEdit(Background background, Point2D newOrigin)
   {
      this.background = background;
      fileName = background.getImageFile().getName();
      // This is read before any change, so it is the position that redo moves away from.
      oldOrigin = background.getOrigin();
      this.newOrigin = newOrigin;
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;
      background.setOrigin(oldOrigin);
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      background.setOrigin(newOrigin);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      // The label pairs fileName with the %f token.
      return Resource.getLabel("recentrer_fond_plan", new String[] {"%f", fileName});
   }

   @Override
   public String getDoneMessage()
   {
      return Resource.getLabel("fond_plan_recentre");
   }
}
