package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;

/**
 * Edit for modification of points.
 *
 */
public class PointToPointModificationEdit extends IndependantTalrenEdit {

	// Main parameters
	private final Point point;
	private final String pointName;
	private final Point2D oldCoordinates;
	private final Point2D newCoordinates;

	// Edit memories
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * Constructor with the given point and its new coordinates.
	 * 
	 * @param point the modified point.
	 * @param newCoordinates the new coordinates of the point.
	 */
	public PointToPointModificationEdit(Point point, Point2D newCoordinates) {
		this.point = point;
		this.pointName = point.getName();
		// Copies the current coordinates, because the point itself is moved on redo.
		this.oldCoordinates = new Point2D.Double(point.getX(), point.getY());
		this.newCoordinates = newCoordinates;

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

		// Modify point location
		point.setLocation(oldCoordinates);

		// Polygonizes
		new ProjectPolygonizer(ProjectUtils.getProject(),
				PolygonizationMode.NORMAL).run();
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

		// Stores the initial state of the edit
		this.polygonMemory.store();

		// Modify point location
		point.setLocation(newCoordinates);

		// Polygonizes
		new ProjectPolygonizer(ProjectUtils.getProject(),
				PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();

		done = true;
	}

	@Override
	public String getPresentationName() {
		// Move point %p
		return Resource.getLabel("deplacer_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_deplace");
	}
}
