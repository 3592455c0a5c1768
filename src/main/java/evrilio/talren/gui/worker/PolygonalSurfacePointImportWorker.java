package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * An import worker for polygonal surface points.
 * It adds the following fields to the polygonal surface points: x and y.
 */
public class PolygonalSurfacePointImportWorker implements ImportWorker<PolygonalSurfacePoint> {

	/** The situation into which the imported points are supposed to go. */
	private final Situation situation;

	/**
	 * Create a new import worker for polygonal surface points.
	 * @param situation The situation into which the imported points are supposed to go.
	 */
	public          PolygonalSurfacePointImportWorker(Situation situation) {
		this.situation  =  situation;
	}

	@Override public boolean objectsExist          (                                          ) {
		// Only the points of this situation count, not those of other situations.
		return situation.getPolygonalSurfacePointCount() > 0;
	}

	@Override public void    removeObjects          (ImportReport importReport                 ) {
		// Unlike point import, this removal does not go through the undo manager.
		situation.removePolygonalSurfacePoints();
	}

	@Override public PolygonalSurfacePoint   createObject          (ImportReport importReport                 ) {
		// The point belongs to the situation given to the constructor, but it is not added to it
		// until addObject runs.
		return new StandardPolygonalSurfacePoint(situation);
	}

	@Override public void    addObject          (PolygonalSurfacePoint object, ImportReport importReport) {
		situation.addPolygonalSurfacePoint(object);
	}

	@Override public void    finalizeImport         (ImportReport importReport                 ) {
		// The display is refreshed only once, at the end of the import.
		MainFrame.getMainFrame().         updateAll();
	}

	@Override public Sequence<FieldWorker<? super PolygonalSurfacePoint>> getFieldWorkers() {
		// The x column comes before the y column.
		return new SmartList<FieldWorker<? super PolygonalSurfacePoint>>(2).add2(new PolygonalSurfacePointXFieldWorker()).
		                                                                    add2(new PolygonalSurfacePointYFieldWorker());
	}
}
