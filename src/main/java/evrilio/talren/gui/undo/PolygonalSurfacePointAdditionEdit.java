package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit corresponding to the addition of a polygonal surface point.
 */
public class PolygonalSurfacePointAdditionEdit extends IndependantTalrenEdit {
	/** The point added */
	private final PolygonalSurfacePoint polygonalSurfacePoint;
	/** The situation the point was added to */
	private final Situation situation;
	/** The index to set the point in the situation */
	private final int index;
	
	/**
	 * Creates a new polygonal surface point addition undoable edit.
	 * @param polygonalSurfacePoint the point to be re-added to the situation on redo and removed from the situation on undo
	 * @param situation the situation the point was added to
	 * @param index the index to set the point in the situation
	 */
	public PolygonalSurfacePointAdditionEdit(PolygonalSurfacePoint polygonalSurfacePoint, Situation situation, int index) {
		this.polygonalSurfacePoint = polygonalSurfacePoint;
		this.situation = situation;
		// The index is given by the caller rather than looked up, so redo puts the point back
		// where it was first added.
		this.index = index;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		
		//Emptying selection
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == polygonalSurfacePoint) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
				
		//Operation
        situation.removePolygonalSurfacePoint(polygonalSurfacePoint);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
        situation.addPolygonalSurfacePoint(polygonalSurfacePoint, index);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("ajouter_point_surface_quelconque");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_surface_quelconque_cree");
	}
}
