/*
 * Records a change to the Y ordinate of the second base point of the selected wall's WallInfo so
 * that it can be undone and redone. The constructor reads the current ordinate and its entered
 * state without modifying anything. Redo applies the new ordinate and undo restores the captured
 * one. The entered flag is switched only when it was false when the edit was built.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallInfo;

public class WallBasePoint2ModificationEdit extends
      IndependantTalrenEdit
{
   private final WallInfo wallInfo;
   private final double oldOrdinate;
   private final double newOrdinate;
   private final boolean enablingEditForY;

   public WallBasePoint2ModificationEdit(Situation situation,
                                         double newOrdinate)
   {
      // The wall is chosen from the selection at construction time, not when undo or redo runs.
      this.wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
      this.oldOrdinate = wallInfo.getBasePoint2Y();
      this.newOrdinate = newOrdinate;
      // Example: an unentered Y makes this true, so redo marks it entered and undo marks it
      // unentered again.
      this.enablingEditForY = ! wallInfo.isBasePoint2YEntered();
   }

   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }

      done = false;
      wallInfo.setBasePoint2Y(oldOrdinate);
      if (enablingEditForY)
      {
         wallInfo.setBasePoint2YEntered(false);
      }
   }

   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }

      wallInfo.setBasePoint2Y(newOrdinate);
      if (enablingEditForY)
      {
         wallInfo.setBasePoint2YEntered(true);
      }      
      // The done flag is set only after the ordinate and flag have been written.
      done = true;
   }

   public String getPresentationName()
   {
      return Resource.getLabel("deplacer_point_base_2_mur");
   }

   public String getDoneMessage()
   {
      return Resource.getLabel("point_base_2_mur_modifie");
   }
}
