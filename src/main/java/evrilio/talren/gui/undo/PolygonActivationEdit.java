package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;

/**
 * Undoable edit corresponding to the activation or deactivation of a given polygon of a project in a given stage.
 */
public class PolygonActivationEdit extends IndependantTalrenEdit {
	/** The activated polygon */
	private final Polygon polygon;
	/** The name of the activated polygon */
	private final String polygonName;
	/** The stage the activation happened in */
	private final Stage stage;
	/** The old activation state of the polygon in the stage */
	private final boolean oldState;
	/** The new activation state of the polygon in the stage */
	private final boolean newState;
	
	/**
	 * Creates a new polygon's activation state modification undoable edit.
	 * @param polygon the polygon whose activation state is modified by the undoable edit
	 * @param stage the stage in which the polygon's activation state is modified
	 */
	public PolygonActivationEdit(Polygon polygon, Stage stage) {
		this.polygon = polygon;
		this.polygonName = polygon.getName();
		this.stage = stage;
		// The state is captured now, so the edit must be built before the toggle; redo always sets
		// the opposite of this value.
		this.oldState = stage.isPolygonEnabled(polygon);
		this.newState = !oldState;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
        stage.setPolygonEnabled(polygon, oldState);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
        stage.setPolygonEnabled(polygon, newState);
		done = true;
	}

	@Override
	public String getPresentationName() {
		// The label follows the direction of redo: activation when the stored new state is true.
		return Resource.getLabel(newState ? "activer_polygone" : "desactiver_polygone", new String[] {"%p", polygonName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel(newState ? "polygone_active" : "polygone_desactive");
	}
}
