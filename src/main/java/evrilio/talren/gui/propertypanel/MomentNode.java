/*
 * Tree leaf for one compiled moment under an AllMomentsNode. It shows whether the moment's load is
 * enabled in a given stage as a check state, and toggles that state through an undoable edit.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.LoadActivationEdit;

public class MomentNode extends AbstractLeafActivationNode<CompiledMoment> {

   public MomentNode(CompiledMoment moment,
                         AllMomentsNode parent,
                         Stage stage) {
      super(moment, parent, stage);
   }



   @Override
   protected TristateState getState() {
      // Only SELECTED or DESELECTED are returned, looked up in the stage by the moment's
      // signature.
      return getStage().isLoadEnabled(getActivable().getSignature()) ? TristateState.SELECTED : TristateState.DESELECTED;
   }

   @Override
   protected void iterateState() {
      // doo() applies the activation edit, and its result is added to the main frame's undo
      // manager so the toggle can be undone.
      MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit(getActivable(), getStage()).doo());
   }
}
