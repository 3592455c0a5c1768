package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Edit for the deletion of points.
 *
 */
public class PointDeletionEdit extends IndependantTalrenEdit {

	// Main parameters
	private final Point point;
	private final String pointName;
	/**
	 * Segments adjacent to the point; they are removed with it and restored with it.
	 */
	private final Sequence<Segment> segments;
	private final String[] segmentNames;

	// Operation memories
	private final int pointIndex;
	/**
	 * Index of each segment in the project, taken in the same order as the segments sequence.
	 */
	private final int[] segmentIndices;

	// Edit memories
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * Constructor with the given point and its adjacent segments.
	 * 
	 * @param point the deleted point.
	 * @param segments the segments adjacent to the deleted point.
	 */
	public PointDeletionEdit(Point point, Sequence<Segment> segments) {
		this.point = point;
		this.pointName = point.getName();

		this.segments = segments;
		this.segmentNames = new String[segments.size()];
		for (int i = 0; i < segmentNames.length; i++) {
			segmentNames[i] = segments.get(i).getName();
		}

		// Memorize the index of the point in the point set, and, of the segments in
		// the segment sets
		this.pointIndex = ProjectUtils.getProject().getPoints().indexOf2(point);
		this.segmentIndices = new int[segments.size()];
		for (int i = 0; i < segmentIndices.length; i++) {
			segmentIndices[i] = ProjectUtils.getProject().getSegments()
					.indexOf2(segments.get(i));
		}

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

		// Retrieves the deleted point
		ProjectUtils.getProject().addPoint(this.point, pointIndex);

		// Segments are reinserted after the point, in the order of the sequence. Their ends refer
		// to the point, so the point must be present first.
		for (int i = 0; i < segments.size(); i++) {
			ProjectUtils.getProject().addSegment(segments.get(i), segmentIndices[i]);
		}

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

		// Removes the point and its adjacent segments
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point
				|| segments.contains2(MainFrame.getMainFrame().getGraphicalPanel()
						.getSelectedPaintable()))
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Segments are removed before the point, so no segment is left pointing at a point that is
		// gone.
		for (Segment segment : segments) {
			ProjectUtils.getProject().removeSegment(segment);
		}
		ProjectUtils.getProject().removePoint(point);

		// Polygonizes
		new ProjectPolygonizer(ProjectUtils.getProject(),
				PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();

		done = true;

	}

	@Override
	public String getPresentationName() {
		// Delete point %p
		return Resource.getLabel("supprimer_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_supprime");
	}
}
