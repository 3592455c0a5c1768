package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.Stage;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.WallActivationEdit;

/**
 * A tree node representing a wall whose activation can be toggled for a stage.
 */
public class WallNode extends AbstractLeafActivationNode<Wall> {
   /**
    * Constructor.
    *
    * @param wall      The wall associated to the leaf node.
    * @param parent    The parent node.
    * @param stage The associated stage.
    */
   public WallNode(Wall wall, AllWallsNode parent, Stage stage) {
      super(wall, parent, stage);
   }

   @Override
   protected TristateState getState() {
      // Only two states are produced for a single wall, never an indeterminate one.
      return getStage().isWallEnabled(getActivable()) ? TristateState.SELECTED : TristateState.DESELECTED;
   }

   @Override
   protected void iterateState() {
      // The edit is applied immediately through doo() and then registered, so toggling is undoable
      // from the main frame's undo manager.
      MainFrame.getMainFrame().getUndoManager().addEdit(new WallActivationEdit(getActivable(), getStage()).doo());
   }
}
