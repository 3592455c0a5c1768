package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

/**
 * Edit for addition of points.
 *
 */
public class PointAdditionEdit extends IndependantTalrenEdit {

	// Main parameters
	private final Point point;
	/**
	 * Kept so the presentation name is built from the name the point had when the edit was made.
	 */
	private final String pointName;

	// Edit memories
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * Constructor with the given point.
	 * 
	 * @param point the added point.
	 */
	public PointAdditionEdit(Point point) {
		this.point = point;
		this.pointName = point.getName();

		// The necessary memories are divided in memory classes
		this.polygonMemory = new MemoryEdit.PolygonMemory();
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
	public void undo() throws CannotUndoException {

		if (!canUndo())
			throw new CannotUndoException();

		done = false;

		// Restores the initial state
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// The selection is cleared before removal so the panel does not keep showing a point that
		// is no longer in the project.
		ProjectUtils.getProject().removePoint(this.point);

		// Polygonizes
		new ProjectPolygonizer(ProjectUtils.getProject(),
				PolygonizationMode.NORMAL).run();
		// Polygonization runs after every point change, and the geometry is refreshed after it.
		// The polygon memory is restored last so the saved polygon state wins over the recomputed
		// one.
		ProjectUtils.getProject().refreshGeometry();

		// Restores the memory of the edit
		this.polygonMemory.restore();
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {

		if (!canRedo())
			throw new CannotRedoException();

		// Stores the state of the edit
		this.polygonMemory.store();

		// Adds the point
		ProjectUtils.getProject().addPoint(this.point);

		// Polygonizes
		new ProjectPolygonizer(ProjectUtils.getProject(),
				PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();

		done = true;
	}

	@Override
	public String getPresentationName() {
		// Add point %p
		return Resource.getLabel("ajouter_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_cree");
	}
}
