package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Undoable edit corresponding to the modification of the order of the polygonal surface points.
 */
public class PolygonalSurfacePointOrderModificationEdit extends IndependantTalrenEdit {
	/** The old polygonal surface points as set in the situation */
	private final Sequence<PolygonalSurfacePoint> oldPolygonalSurfacePoints;
	/** The new polygonal surface points in the expected order */
	private final PolygonalSurfacePoint[] newPolygonalSurfacePoints;
	/** The situation the polygonal surface points of which are modified */
	private final Situation situation;
	
	/**
	 * Creates a new polygonal surface point order modification undoable edit.
	 * @param newPolygonalSurfacePoints the new surface points in the expected order
	 * @param situation the situation the surface points of which are modified
	 */
	public PolygonalSurfacePointOrderModificationEdit(PolygonalSurfacePoint[] newPolygonalSurfacePoints, Situation situation) {
		// The sequence is kept as returned by the situation. Undo needs the old order to survive
		// removePolygonalSurfacePoints, so this relies on that getter returning its own copy.
		this.oldPolygonalSurfacePoints = situation.getPolygonalSurfacePoints();
		this.newPolygonalSurfacePoints = newPolygonalSurfacePoints;
		this.situation = situation;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// All points are removed, then appended in stored order, so the final list matches the
		// stored order exactly.
		situation.removePolygonalSurfacePoints();
		for (PolygonalSurfacePoint polygonalSurfacePoint : oldPolygonalSurfacePoints) {
			situation.addPolygonalSurfacePoint(polygonalSurfacePoint);
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		situation.removePolygonalSurfacePoints();
		// Points are appended in array order, so this array fully decides the new order.
		for (PolygonalSurfacePoint polygonalSurfacePoint : newPolygonalSurfacePoints) {
			situation.addPolygonalSurfacePoint(polygonalSurfacePoint);
		}
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("modifier_ordre_point_surface_quelconque");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("points_surface_quelconque_reordonnes");
	}
}
