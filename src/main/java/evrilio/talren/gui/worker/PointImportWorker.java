/*
 * Runs a point import against the current project. It reports whether the project already has
 * points, deletes them, creates new StandardPoints, adds each one and refreshes the main frame
 * once at the end. Deletion and addition are wrapped in undo edits that are executed with doo()
 * and then registered with the undo manager, so each step can be undone. The points are filled
 * from exactly two field workers, x and y.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointsDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * An import worker for points.
 * It adds the following fields to the points: x and y.
 */
public class PointImportWorker implements ImportWorker<Point> {

	/**
	 * Create a new import worker for points.
	 */
	public          PointImportWorker() {
		//NOP
	}

	@Override public boolean objectsExist       (                                       ) {
		return ProjectUtils.getProject().getPointCount() > 0;
	}

	@Override public void    removeObjects       (ImportReport importReport              ) {
		// Points and segments go into one deletion edit, so a single undo restores both together.
		MainFrame.getMainFrame().getUndoManager().
		          addEdit(new PointsDeletionEdit(ProjectUtils.getProject().getPoints  (),
		                                         ProjectUtils.getProject().getSegments()).doo());
	}

	@Override public Point   createObject       (ImportReport importReport              ) {
		// The point's number comes from getNextValidNumber(0), evaluated when the point is
		// created.
		return new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0));
	}

	@Override public void    addObject          (Point object, ImportReport importReport) {
		MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(object).doo());
	}

	@Override public void    finalizeImport     (ImportReport importReport              ) {
		MainFrame.getMainFrame().         updateAll();
	}

	@Override public Sequence<FieldWorker<? super Point>> getFieldWorkers() {
		// The capacity of 2 matches the two field workers added.
		return new SmartList<FieldWorker<? super Point>>(2).add2(new PointXFieldWorker()).
		                                                    add2(new PointYFieldWorker());
	}
}
