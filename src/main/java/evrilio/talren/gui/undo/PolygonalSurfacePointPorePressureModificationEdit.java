package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Undoable edit corresponding to the modification of the pore pressure of a polygonal surface point.
 */
public class PolygonalSurfacePointPorePressureModificationEdit extends IndependantTalrenEdit {
	/** The point the pore pressure of which is modified */
	private final PolygonalSurfacePoint polygonalSurfacePoint;
	/** The old pore pressure at the point */
	private final double oldValue;
	/** The new pore pressure at the point */
	private final double newValue;
	
	/**
	 * Creates a new polygonal surface point's pore pressure modification undoable edit.
	 * @param polygonalSurfacePoint the point the pore pressure of which is modified
	 * @param newValue the new pore pressure at the point
	 */
	public PolygonalSurfacePointPorePressureModificationEdit(PolygonalSurfacePoint polygonalSurfacePoint, double newValue) {
		this.polygonalSurfacePoint = polygonalSurfacePoint;
		// Captured when the edit is built, so it must be created before the new pressure is set.
		this.oldValue = polygonalSurfacePoint.getPorePressure();
		this.newValue = newValue;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		polygonalSurfacePoint.setPorePressure(oldValue);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// Redo and undo set absolute values instead of applying a difference, so repeating either
		// one gives the same result.
		polygonalSurfacePoint.setPorePressure(newValue);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("modifier_pression_interstitielle_point_surface_quelconque");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("pression_interstitielle_point_surface_quelconque_modifiee");
	}
}
