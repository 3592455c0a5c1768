/*
 * Records moving the start point of the manual search area in a Situation. The constructor copies
 * the current start point and notes which of its X and Y coordinates were not yet marked as
 * entered. Redo applies the new coordinates and marks those coordinates as entered. Undo restores
 * the old point and clears only those marks.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class ManualSearchAreaLocationModificationEdit extends IndependantTalrenEdit
{
   private final Situation situation;
   private final Point2D oldCoordinates;
   private final Point2D newCoordinates;
   private final boolean enablingEditForX;
   /**
    * Set when the coordinate was unentered at construction; a coordinate already marked entered
    * keeps its mark through undo and redo. E.g. with X unentered and Y entered, redo sets X
    * entered, undo clears X, and Y's mark never changes.
    */
   private final boolean enablingEditForY;

   /**
    * Creates a new ManualSearchAreaLocationModificationEdit for the given {@link Situation}.
    */
   public ManualSearchAreaLocationModificationEdit(final Situation situation, final Point2D newCoordinates)
   {
      this.situation = situation;
      this.oldCoordinates = new Point2D.Double(situation.getStartPointX(),situation.getStartPointY());
      // Kept as the caller's object; the old coordinates above are a fresh copy.
      this.newCoordinates = newCoordinates;
      this.enablingEditForX = !situation.isStartPointXEntered();
      this.enablingEditForY = !situation.isStartPointYEntered();
   }
   
   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      this.situation.setStartPoint(oldCoordinates);
      if(this.enablingEditForX)
      {
         this.situation.setStartPointXEntered(false);
      }         
      if(this.enablingEditForY)
      {
         this.situation.setStartPointYEntered(false);
      }         
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      this.situation.setStartPoint(newCoordinates);
      if(this.enablingEditForX)
      {
         this.situation.setStartPointXEntered(true);
      }        
      if(this.enablingEditForY)
      {
         this.situation.setStartPointYEntered(true);
      }
      this.done = true;
   }
   
   public String getPresentationName()
   {
      return Resource.getLabel("deplacer_zone_recherche_manuelle");
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel("zone_recherche_manuelle_deplacee");
   }
}
