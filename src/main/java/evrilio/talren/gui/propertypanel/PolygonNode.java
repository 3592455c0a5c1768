package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.PolygonActivationEdit;

/**
 * Leaf node of a polygon.
 */
public class PolygonNode extends AbstractLeafActivationNode<Polygon> {

	/**
	 * Constructor.
	 * 
	 * @param polygon
	 *            the polygon represented by this node
	 * @param parent
	 *            the parent node
	 * @param stage
	 *            the stage in which the polygon must be (de)activated
	 */
	public PolygonNode(Polygon polygon, AllPolygonsNode parent, Stage stage) {
		super(polygon, parent, stage);
	}

	/**
	 * Reads the state from the stage each time, so the node never keeps its own copy that could go
	 * stale after undo or redo.
	 */
	@Override
	protected TristateState getState() {
		return (getStage().isPolygonEnabled(getActivable()) ? TristateState.SELECTED
				: TristateState.DESELECTED);
	}

	/**
	 * The edit toggles the polygon in this stage; doo() performs it before it is added so the undo
	 * manager holds an edit that has already been applied.
	 */
	@Override
	protected void iterateState() {
		// Creates and performs the undoable edit
		MainFrame.getMainFrame().getUndoManager().addEdit(
				(new PolygonActivationEdit(getActivable(), getStage())).doo());
	}

}
