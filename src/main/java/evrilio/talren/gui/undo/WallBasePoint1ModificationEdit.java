/*
 * Records a change to the Y ordinate of the first base point of the selected wall's WallInfo so
 * that it can be undone and redone. The constructor captures the old value and whether the
 * ordinate was still unentered, but changes nothing itself. Redo writes the new value and undo
 * writes back the old one. The entered flag is touched only when it was false at construction.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallInfo;

public class WallBasePoint1ModificationEdit extends
      IndependantTalrenEdit
{
   private final WallInfo wallInfo;
   private final double oldOrdinate;
   private final double newOrdinate;
   private final boolean enablingEditForY;

   public WallBasePoint1ModificationEdit(Situation situation,
                                         double newOrdinate)
   {
      // The WallInfo is resolved once, so undo and redo act on this wall even if the selection
      // changes later.
      this.wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
      this.oldOrdinate = wallInfo.getBasePoint1Y();
      this.newOrdinate = newOrdinate;
      // True only when the Y had not been entered, so an edit on an entered value leaves its flag
      // set in both directions.
      this.enablingEditForY = ! wallInfo.isBasePoint1YEntered();
   }

   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }

      done = false;
      // The old value is written back whether or not the flag is reset below.
      wallInfo.setBasePoint1Y(oldOrdinate);
      if (enablingEditForY)
      {
         wallInfo.setBasePoint1YEntered(false);
      }
   }

   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }

      wallInfo.setBasePoint1Y(newOrdinate);
      if (enablingEditForY)
      {
         wallInfo.setBasePoint1YEntered(true);
      }      
      done = true;
   }

   public String getPresentationName()
   {
      return Resource.getLabel("deplacer_point_base_1_mur");
   }

   public String getDoneMessage()
   {
      return Resource.getLabel("point_base_1_mur_modifie");
   }
}
