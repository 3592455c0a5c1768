/*
 * Records a move of a linear load's anchor point so it can be undone and redone. The constructor
 * copies the current point and the two "entered" flags and does not move the load itself. Undo
 * puts the old point back and clears only the flags this edit turned on. Redo applies the new
 * point and sets those same flags.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

public class LinearLoadModificationEdit extends IndependantTalrenEdit
{
   private final RealLinearLoad linearLoad;
   private final String linearLoadName;
   private final Point2D oldPoint;
   private final Point2D newPoint;
   /**
    * True when the coordinate was not yet marked as entered at construction. Only then does redo
    * mark it and undo clear it; a flag that was already set is left alone both ways. E.g. with X
    * unentered and Y entered, redo sets only X and undo clears only X.
    */
   private final boolean enablingEditForX;
   private final boolean enablingEditForY;
   /**
    * Constructor.
    * @param linearLoad
    * @param newPoint
    */   
   public LinearLoadModificationEdit(final RealLinearLoad linearLoad, final Point2D newPoint)
   {
      this.linearLoad = linearLoad;
      this.linearLoadName = linearLoad.getName();      
      // Copied into a new Point2D, whereas newPoint below keeps the caller's object as passed in.
      this.oldPoint = new Point2D.Double(linearLoad.getPointX(), linearLoad.getPointY());
      this.newPoint = newPoint;
      this.enablingEditForX = !linearLoad.isPointXEntered();
      this.enablingEditForY = !linearLoad.isPointYEntered();
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      this.linearLoad.setPoint(this.oldPoint);
      if(this.enablingEditForX)
      {
         this.linearLoad.setPointXEntered(false);
      }
      if(this.enablingEditForY)
      {
         this.linearLoad.setPointYEntered(false);
      }
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      this.linearLoad.setPoint(this.newPoint);
      if(this.enablingEditForX)
      {
         this.linearLoad.setPointXEntered(true);
      }
      if(this.enablingEditForY)
      {
         this.linearLoad.setPointYEntered(true);
      }
      this.done = true;
   }
   
   public String getPresentationName()
   {
      return Resource.getLabel("deplacer_charge_lineaire", new String[] { "%c", this.linearLoadName });
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel("charge_lineaire_deplacee");
   }   
}
