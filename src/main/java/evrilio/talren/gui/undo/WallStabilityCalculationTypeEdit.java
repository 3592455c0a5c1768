/*
 * Changes a situation's wall stability calculation type through an enum source. When the new type
 * is a wall calculation and the XF search is automatic, redo also switches the XF search to an
 * imposed value. The replaced search type is kept in previousXFSearchType, which redo sets and
 * undo consumes, so undo restores it only after a redo that actually switched it.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Situation;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.XFSearchType;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class WallStabilityCalculationTypeEdit
                                            extends
                                               EnumComboBoxEdit<WallStabilityCalculationType>
{
   private final Situation situation;
   /**
    * Not final, because null means the last redo left the XF search type unchanged.
    */
   private XFSearchType previousXFSearchType;

   /**
    * Constructeur explicite.
    */
   public WallStabilityCalculationTypeEdit(Situation situation,
         WallStabilityCalculationType oldValue,
         WallStabilityCalculationType newValue,
         UndoableEnumComponent.EnumSource<WallStabilityCalculationType> enumSource,
         String presentationName)
   {
      super(oldValue, newValue, enumSource, presentationName);
      this.situation = situation;
      this.previousXFSearchType = null;
   }

   @Override
   public void undo() throws CannotUndoException
   {
      if (! canUndo())
      {
         throw new CannotUndoException();
      }
      done = false;
      if (previousXFSearchType != null)
      {
         situation.setXFSearchType(previousXFSearchType);
         // Cleared so that a later redo which does not switch the search cannot cause a stale
         // restore.
         previousXFSearchType = null;
      }
      // The enum is restored after the search type, the reverse of redo's order.
      this.enumSource.setValue(oldValue);
   }

   @Override
   public void redo() throws CannotRedoException
   {
      if (! canRedo())
      {
         throw new CannotRedoException();
      }
      this.enumSource.setValue(newValue);
      // Example: a wall calculation with AUTOMATIC_SEARCH records AUTOMATIC_SEARCH and imposes
      // CALCULATION_WITH_IMPOSED_VALUE. With any other search type, nothing is recorded.
      if (newValue.isWallCalculation()
            && situation.getXFSearchType() == XFSearchType.AUTOMATIC_SEARCH)
      {
         // Because of the test above, the value saved here is AUTOMATIC_SEARCH.
         previousXFSearchType = situation.getXFSearchType();
         situation.setXFSearchType(XFSearchType.CALCULATION_WITH_IMPOSED_VALUE);
      }
      done = true;
   }

}
