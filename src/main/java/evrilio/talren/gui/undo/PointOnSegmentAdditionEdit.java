package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Edit for addition of points on existing segments.
 *
 */
public class PointOnSegmentAdditionEdit extends IndependantTalrenEdit {

	// Main parameters
	private final Segment replacedSegment;
	private final String replacedSegmentName;
	/**
	 * Index of the replaced segment, read before redo removes it, so undo puts it back at the same
	 * position.
	 */
	private final int replacedSegmentIndex;

	// New objects
	private final Point point;
	private final String pointName;
	private final Segment segment1;
	private final String segment1Name;
	private final Segment segment2;
	private final String segment2Name;

	// Edit memories
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * Constructor with the replaced segment, the added point and the two new
	 * segments.
	 * 
	 * @param replacedSegment the segment that is split.
	 * @param point the added point.
	 * @param newSegment1 the new segment before the added point.
	 * @param newSegment2 the new segment after the added point.
	 */
	public PointOnSegmentAdditionEdit(Segment replacedSegment, Point point,
			Segment newSegment1, Segment newSegment2) {
		this.replacedSegment = replacedSegment;
		this.replacedSegmentName = this.replacedSegment.getName();
		this.replacedSegmentIndex = ProjectUtils.getProject().getSegments()
				.indexOf2(replacedSegment);

		this.point = point;
		this.pointName = point.getName();

		this.segment1 = newSegment1;
		this.segment1Name = newSegment1.getName();
		this.segment2 = newSegment2;
		this.segment2Name = newSegment2.getName();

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
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point
				|| MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1
				|| MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2)
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// The new segments go first, then the point they share, and only then is the original
		// segment put back at its recorded index.
		ProjectUtils.getProject().removeSegment(segment1);
		ProjectUtils.getProject().removeSegment(segment2);
		ProjectUtils.getProject().removePoint(point);
		ProjectUtils.getProject().addSegment(replacedSegment, replacedSegmentIndex);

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

		// Stores the state of the edit
		this.polygonMemory.store();

		// Only the replaced segment can be selected at this point; the new objects are not yet in
		// the project.
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacedSegment)
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		ProjectUtils.getProject().removeSegment(replacedSegment);
		ProjectUtils.getProject().addPoint(this.point);
		// The new segments are added after the point they share, and at the end of the list rather
		// than at the index of the replaced segment.
		ProjectUtils.getProject().addSegment(segment1);
		ProjectUtils.getProject().addSegment(segment2);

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
