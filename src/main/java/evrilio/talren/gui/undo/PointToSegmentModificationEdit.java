package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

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
 * Undoable edit corresponding to the move of a point splitting a segment into two new segments.
 */
public class PointToSegmentModificationEdit extends IndependantTalrenEdit {
	/** The segment replaced by the new segments */
	private final Segment replacedSegment;
	/** The name of the segment replaced by the new segments */
	private final String replacedSegmentName;
	/** The index of the segment replaced by the new segments */
	private final int replacedSegmentIndex;
	/** The point to be moved to the new alignment */
	private final Point point;
	/** The name of the point */
	private final String pointName;
	/** The coordinates of the point before the substitution */
	private final Point2D oldCoordinates;
	/** The coordinates of the point after the substitution */
	private final Point2D newCoordinates;
	/** The first segment of the new alignment */
	private final Segment segment1;
	/** The name of the first segment of the new alignment */
	private final String segment1Name;
	/** The second segment of the new alignment */
	private final Segment segment2;
	/** The name of the second segment of the new alignment */
	private final String segment2Name;
	/** The memory associated to the undo and redo */
	private final MemoryEdit.PolygonMemory polygonMemory;
	
	/**
	 * Creates a new segment substitution.
	 * @param replacedSegment the segment replaced by the new segments
	 * @param point the point moved to the new alignment
	 * @param newCoordinates the new coordinates of the point
	 * @param segment1 the first segment of the new alignment
	 * @param segment2 the second segment of the new alignment
	 */
	public PointToSegmentModificationEdit(Segment replacedSegment, Point point, Point2D newCoordinates, Segment segment1, Segment segment2) {
		this.replacedSegment = replacedSegment;
		this.replacedSegmentName = replacedSegment.getName();
		// The index is taken while the replaced segment is still in the project, so the edit must
		// be built before the substitution is applied; undo reinserts the segment at this slot.
		this.replacedSegmentIndex = ProjectUtils.getProject().getSegments().indexOf2(replacedSegment);
		this.point = point;
		this.pointName = point.getName();
		// Copied into a new object so later moves of the point cannot alter the value undo
		// restores.
		this.oldCoordinates = new Point2D.Double(point.getX(), point.getY());
		this.newCoordinates = newCoordinates;
		this.segment1 = segment1;
		this.segment1Name = segment1.getName();
		this.segment2 = segment2;
		this.segment2Name = segment2.getName();
		// The polygon memory is created empty; redo stores into it and undo restores from it, so
		// undo relies on redo having run first.
		this.polygonMemory = new MemoryEdit.PolygonMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		// Cleared before the model changes so a failure part way through still leaves the edit
		// marked as not done.
		done = false;
		
		//Emptying selection
		if ((MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1) || (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2)) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		//Operation
        ProjectUtils.getProject().removeSegment(segment1);
        ProjectUtils.getProject().removeSegment(segment2);
        // The point goes back before the old segment is re-added, so the segment returns with its
        // original end position.
        point.setLocation(oldCoordinates);
        ProjectUtils.getProject().addSegment(replacedSegment, replacedSegmentIndex);
		// Polygons are rebuilt from the restored geometry first; the stored polygon state is then
		// applied over the rebuilt ones.
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
        // Restore runs last so the remembered polygon state is not overwritten by the rebuild
        // above.
        polygonMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The polygon state is stored before any change, so undo can return to exactly this state.
		polygonMemory.store();
		
		//Emptying selection
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacedSegment) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		//Operation
        ProjectUtils.getProject().removeSegment(replacedSegment);
        // The point moves after the old segment is removed and before the two new segments are
        // added, so they are added against the new location.
        point.setLocation(newCoordinates);
        ProjectUtils.getProject().addSegment(segment1);
        ProjectUtils.getProject().addSegment(segment2);
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
		// Set last, so the edit counts as done only when every step has run.
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("deplacer_point", new String[] {"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_deplace");
	}
}
