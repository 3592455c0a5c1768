/*
 * Shows one nail's activation in a stage as a tree leaf and toggles it undoably.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;

public class NailNode extends AbstractLeafActivationNode<CompiledNail> {
   public NailNode(CompiledNail nail, AllNailsNode parent, Stage stage) {
      super(nail, parent, stage);
   }

   protected TristateState getState() {
      // Checks the nail's own signature, not its group's.
      return this.getStage().isReinforcementEnabled(this.getActivable().getSignature()) ? TristateState.SELECTED : TristateState.DESELECTED;
   }

   protected void iterateState() {
      // doo() applies the edit, and its result is recorded with the main frame's undo manager.
      MainFrame.getMainFrame().getUndoManager().addEdit((new ReinforcementActivationEdit(this.getActivable(), this.getStage())).doo());
   }
}
