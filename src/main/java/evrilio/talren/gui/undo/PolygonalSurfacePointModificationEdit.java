package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Undoable edit corresponding to the modification of the coordinates of a polygonal surface point.
 */
public class PolygonalSurfacePointModificationEdit extends IndependantTalrenEdit {
	/** The moved polygonal surface point */
	private final PolygonalSurfacePoint polygonalSurfacePoint;
	/** The coordinates of the point before the move */
	private final Point2D oldCoordinates;
	/** The coordinates of the point after the move */
	private final Point2D newCoordinates;
	
	/**
	 * Creates a new modification of a polygonal surface point's coordinates.
	 * @param polygonalSurfacePoint the polygonal surface point whose coordinates are modified
	 * @param newCoordinates the new coordinates of the point
	 */
	public PolygonalSurfacePointModificationEdit(PolygonalSurfacePoint polygonalSurfacePoint, Point2D newCoordinates) {
		this.polygonalSurfacePoint = polygonalSurfacePoint;
		// Copied into a new object, so later moves of the point cannot change the value undo
		// restores.
		this.oldCoordinates = new Point2D.Double(polygonalSurfacePoint.getX(), polygonalSurfacePoint.getY());
		// The argument is kept without copying, so the caller must not change it afterwards.
		this.newCoordinates = newCoordinates;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		polygonalSurfacePoint.setLocation(oldCoordinates);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
        polygonalSurfacePoint.setLocation(newCoordinates);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("deplacer_point_surface_quelconque");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_surface_quelconque_deplace");
	}
}
