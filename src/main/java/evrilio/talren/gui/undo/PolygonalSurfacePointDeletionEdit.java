package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit corresponding to the deletion of a surface point.
 */
public class PolygonalSurfacePointDeletionEdit extends IndependantTalrenEdit {
	/** The deleted surface point */
	private final PolygonalSurfacePoint polygonalSurfacePoint;
	/** The situation the polygonal surface point was removed from */
	private final Situation situation;
	/** The index of the removed point in the situation */
	private final int index;
	
	/**
	 * Creates a new polygonal surface point deletion undoable edit.
	 * @param polygonalSurfacePoint the deleted surface point
	 * @param situation the situation the polygonal surface point was removed from
	 */
	public PolygonalSurfacePointDeletionEdit(PolygonalSurfacePoint polygonalSurfacePoint, Situation situation) {
		this.polygonalSurfacePoint = polygonalSurfacePoint;
		this.situation = situation;
		// Read while the point is still in the situation, so the edit must be built before the
		// deletion; undo reinserts the point at this index.
		this.index = situation.getPolygonalSurfacePoints().indexOf2(polygonalSurfacePoint);
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
        situation.addPolygonalSurfacePoint(polygonalSurfacePoint, index);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		
		//Emptying selection
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == polygonalSurfacePoint) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
        situation.removePolygonalSurfacePoint(polygonalSurfacePoint);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_point_surface_quelconque");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_surface_quelconque_supprime");
	}
}
