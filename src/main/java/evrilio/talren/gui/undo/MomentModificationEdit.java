/*
 * Records moving a single RealMoment's point. The constructor copies the current point and notes
 * which coordinates were not yet marked as entered. Redo applies the new point and sets those
 * marks. Undo restores the old point and clears only those marks.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealMoment;

public class MomentModificationEdit extends IndependantTalrenEdit
{
   private final RealMoment moment;
   private final String momentName;
   private final Point2D oldPoint;
   private final Point2D newPoint;
   private final boolean enablingEditForX;
   /**
    * Marks set before the edit are never touched. E.g. with X already entered and Y not, undo
    * after redo leaves X entered and returns Y to unentered.
    */
   private final boolean enablingEditForY;
   /**
    * Constructor.
    * @param moment
    * @param newPoint
    */   
   public MomentModificationEdit(final RealMoment moment, final Point2D newPoint)
   {
      this.moment = moment;
      this.momentName = moment.getName();      
      // A fresh copy of the current coordinates; newPoint is kept as passed in.
      this.oldPoint = new Point2D.Double(moment.getPointX(), moment.getPointY());
      this.newPoint = newPoint;
      this.enablingEditForX = !moment.isPointXEntered();
      this.enablingEditForY = !moment.isPointYEntered();
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      this.moment.setPoint(this.oldPoint);
      if(this.enablingEditForX)
      {
         this.moment.setPointXEntered(false);
      }         
      if(this.enablingEditForY)
      {
         this.moment.setPointYEntered(false);
      }         
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      this.moment.setPoint(this.newPoint);
      if(this.enablingEditForX)
      {
         this.moment.setPointXEntered(true);
      }        
      if(this.enablingEditForY)
      {
         this.moment.setPointYEntered(true);
      }
      this.done = true;
   }
   
   public String getPresentationName()
   {
      // Uses the name captured at construction, so a later rename does not change this label.
      return Resource.getLabel("deplacer_moment", new String[] { "%c", this.momentName });
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel("moment_deplace");
   }   
}
