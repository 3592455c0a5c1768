/*
 * Undoable change of a background's scale. The constructor records the current X and Y scales;
 * redo sets both to one new value and undo restores each axis on its own.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;

public class BackgroundScaleEdit
extends IndependantTalrenEdit
{
   private final Background background;
   private final String fileName;
   /**
    * The X and Y scales are kept apart because they may differ, while redo always writes one
    * uniform scale.
    */
   private final double oldXScale, oldYScale, newScale;

   public BackgroundScaleEdit(Background background, double newScale)
   {
      this.background = background;
      fileName = background.getImageFile().getName();
      oldXScale = background.getXScale();
      oldYScale = background.getYScale();
      this.newScale = newScale;
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;
      background.setXScale(oldXScale);
      background.setYScale(oldYScale);
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      // Example: with old scales 2.0 and 3.0 and newScale 1.5, redo makes both 1.5 and undo gives
      // back 2.0 and 3.0.
      background.setXScale(newScale);
      background.setYScale(newScale);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      return Resource.getLabel("changer_echelle_fond_plan", new String[] {"%f", fileName});
   }

   @Override
   public String getDoneMessage()
   {
      return Resource.getLabel("echelle_fond_plan_modifiee");
   }
}
