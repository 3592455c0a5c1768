package evrilio.talren.gui.undo;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit corresponding to the creation or imports of points to the project.
 * This undoable edit may also correspond to the importation or creation of segments to the project, or both points and segments
 */
public class PointsAndSegmentsAdditionEdit extends IndependantTalrenEdit {
	/** The segments replaced by the new segments, if any */
	private final Segment[] replacedSegments;
	/** The names of the segments replaced by the new segments, if any */
	private final String[] replacedSegmentNames;
	/** The indices of the segments replaced by the new segments, if any */
	private final int[] replacedSegmentIndices;
	/** The points added to the project */
	private final Point[] points;
	/** The names of the points that were created or imported */
	private final String[] pointNames;
	/** The segments added to the project, if any */
	private final Segment[] segments;
	/** The names of the segments newly created or imported, if any */
	private final String[] segmentNames;
	/** The type of the operation */
	private final PointsAndSegmentsAdditionEditType pointsAndSegmentsAdditionEditType;
	/** The memory associated to the undo and redo */
	private final MemoryEdit.PolygonMemory polygonMemory;
	
	/**
	 * Creates a new models' creation edit (points and/or segments).
	 * @param replacedSegments the temporary segments created by the user as a temporary alignment during creation,
	 * 			or segments replaced by the imports, both to be re-added to the project at undo; this array may be empty
	 * @param points the points to be added to the project on redo and removed from the project on undo, as models only
	 * @param segments the segments to be added to the project on redo, and removed from the project on undo
	 * @param pointsAndSegmentsAdditionEditType the type of the operation
	 */
	public PointsAndSegmentsAdditionEdit(Segment[] replacedSegments, Point[] points, Segment[] segments, PointsAndSegmentsAdditionEditType pointsAndSegmentsAdditionEditType) {
		this.replacedSegments = replacedSegments;
		// The array is sorted in place, so the caller's array is reordered too. Ascending project
		// index lets undo reinsert each segment into a list that already holds all earlier ones.
		Arrays.sort(replacedSegments, new Comparator<Segment>(){
			@Override
			public int compare(Segment o1, Segment o2) {
				// Every index is looked up in the current project, so all replaced segments must
				// still be in it when the edit is built.
				return Integer.compare(ProjectUtils.getProject().getSegments().indexOf2(o1), ProjectUtils.getProject().getSegments().indexOf2(o2));
			}
		});
		this.replacedSegmentNames = new String[replacedSegments.length];
		for (int i = 0; i < replacedSegmentNames.length; i++) {
			this.replacedSegmentNames[i] = replacedSegments[i].getName();
		}
		// Indices are computed after sorting, so entry i matches replacedSegments[i]. Example:
		// segments at 7 and 2 become [2, 7].
		this.replacedSegmentIndices = new int[replacedSegments.length];
		for (int i = 0; i < replacedSegmentIndices.length; i++) {
			this.replacedSegmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2(replacedSegments[i]);
		}
		this.points = points;
		this.pointNames = new String[points.length];
		for (int i = 0; i < pointNames.length; i++) {
			this.pointNames[i] = points[i].getName();
		}
		this.segments = segments;
		this.segmentNames = new String[segments.length];
		for (int i = 0; i < segmentNames.length; i++) {
			this.segmentNames[i] = segments[i].getName();
		}
		this.pointsAndSegmentsAdditionEditType = pointsAndSegmentsAdditionEditType;
		this.polygonMemory = new MemoryEdit.PolygonMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		
		//Emptying selection
		if ((Tools.contains(points, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
			|| (Tools.contains(segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		//Operation
        for (Segment segment : segments) {
            ProjectUtils.getProject().removeSegment(segment);
        }
        for (Point point : points) {
            ProjectUtils.getProject().removePoint(point);
        }
        // Reinsertion runs in ascending index order, so each saved index is valid once the earlier
        // ones are back in place.
        for (int i = 0; i < replacedSegments.length; i++) {
        	try {
                ProjectUtils.getProject().addSegment(replacedSegments[i], replacedSegmentIndices[i]);
        	} catch (IndexOutOfBoundsException e) {
        		Common.getLogger().warn("In class PointsAndSegmentsAdditionEdit, a segment was not restored at original index (required index=" + replacedSegmentIndices[i] + ", replacement index=" + ProjectUtils.getProject().getSegmentCount() + ")");
                ProjectUtils.getProject().addSegment(replacedSegments[i]);
        	}
        }
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
        // The stored polygon state is applied after the rebuild so it takes precedence.
        polygonMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// Stored before the replaced segments are removed.
		polygonMemory.store();
		
		//Emptying selection
		if (Tools.contains(replacedSegments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		//Operation
        for (Segment replacedSegment : replacedSegments) {
            ProjectUtils.getProject().removeSegment(replacedSegment);
        }
        // Points are added before segments, so each new segment finds its points already in the
        // project.
        for (Point point : points) {
            ProjectUtils.getProject().addPoint(point);
        }
        for (Segment segment : segments) {
            ProjectUtils.getProject().addSegment(segment);
        }
		new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	@Override
	public String getPresentationName() {
		// Segment creation and segment import are labelled with the segment count; point import is
		// labelled with the point count.
		if ((pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION) || (pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.SEGMENTS_IMPORTATION)) {
			return Resource.getLabel("ajouter_segments", new String[] {"%i", "" + segments.length});
		} else {
			return Resource.getLabel("ajouter_points", new String[] {"%i", "" + points.length});
		}
	}

	@Override
	public String getDoneMessage() {
		if (pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION) {
			return Resource.getLabel("segments_crees");
		} else if (pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_IMPORTATION) {
			return Resource.getLabel("points_importes");
		} else {
			return Resource.getLabel("segments_importes");
		}
	}
}
