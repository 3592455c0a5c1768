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
 * Undoable edit corresponding to the deletion of points from the project.<br>
 * The given segments are also deleted by the undoable edit.
 */
public class PointsDeletionEdit extends IndependantTalrenEdit {
	/** The points that were deleted */
	private final Sequence<Point> points;
	/** The indices of the deleted points */
	private final int[] pointIndices;
	/** The segments that were deleted */
	private final Sequence<Segment> segments;
	/** The indices of the deleted segments */
	private final int[] segmentIndices;
	/** The memory associated to the undo and redo */
	private final MemoryEdit.PolygonMemory polygonMemory;
	
	/**
	 * Creates a new point deletion undoable edit corresponding to the removal of points from the project.<br>
	 * The given segments are also deleted by the undoable edit.
	 * @param points the points that were deleted
	 * @param segments the segments that were deleted
	 */
	public PointsDeletionEdit(Sequence<Point> points, Sequence<Segment> segments) {
		this.points = points;
		// Indices are read from the project when the edit is built, so the points and segments
		// must still be in it.
		this.pointIndices = new int[points.size()];
		for (int i = 0; i < pointIndices.length; i++) {
			this.pointIndices[i] = ProjectUtils.getProject().getPoints().indexOf2(points.get(i));
		}
		this.segments = segments;
		this.segmentIndices = new int[segments.size()];
		for (int i = 0; i < segmentIndices.length; i++) {
			this.segmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2(segments.get(i));
		}
		this.polygonMemory = new MemoryEdit.PolygonMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		
		//Operation
        for (int i = 0; i < points.size(); i++) {
         	ProjectUtils.getProject().addPoint(points.get(i), pointIndices[i]);
        }
        // Points are restored before segments, so each returning segment finds its points in the
        // project.
        for (int i = 0; i < segments.size(); i++) {
        	ProjectUtils.getProject().addSegment(segments.get(i), segmentIndices[i]);
        }
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
        polygonMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The polygon state is stored before removal, so undo can bring back the polygons present
		// before the deletion.
		polygonMemory.store();
		
		//Emptying selection
		if ((points.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
			|| (segments.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		//Operation
        for (Segment segment : segments) {
            ProjectUtils.getProject().removeSegment(segment);
        }
        for (Point point : points) {
            ProjectUtils.getProject().removePoint(point);
        }
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_points");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("points_supprimes");
	}
}
