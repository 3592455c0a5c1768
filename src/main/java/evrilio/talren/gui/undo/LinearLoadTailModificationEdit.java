/*
 * Records a change to a linear load's Q value and angle as one undoable step. The constructor
 * reads the current Q and angle as the old pair. Undo writes the old pair back and redo writes the
 * new pair. Both values are always set together, so an edit that changes only one of them still
 * stores and rewrites the other unchanged.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

public class LinearLoadTailModificationEdit extends IndependantTalrenEdit
{
   private final RealLinearLoad linearLoad;
   private final String linearLoadName;
   private final double oldQ;
   private final double newQ;  
   private final double oldAngle;
   private final double newAngle;   
   
   /**
    * Constructor.
    * @param linearLoad
    * @param newQ
    * @param newAngle
    */   
   public LinearLoadTailModificationEdit(final RealLinearLoad linearLoad, final double newQ, final double newAngle)
   {
      this.linearLoad = linearLoad;
      // The name is captured now, so the label keeps the name the load had when the edit was made.
      this.linearLoadName = linearLoad.getName();      
      this.oldQ = linearLoad.getQ();
      this.newQ = newQ;
      this.oldAngle = linearLoad.getAngle();
      this.newAngle = newAngle;
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      
      this.done = false;
      this.linearLoad.setQ(this.oldQ);
      this.linearLoad.setAngle(this.oldAngle);
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      
      this.linearLoad.setQ(this.newQ);
      this.linearLoad.setAngle(this.newAngle);
      this.done = true;
   }
   
   public String getPresentationName()
   {
      return Resource.getLabel("modifier_charge_lineaire", new String[] { "%c", this.linearLoadName });
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel("charge_lineaire_modifiee");
   }   
}
