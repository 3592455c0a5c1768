/*
 * A point movement that keeps its movable point fixed. It reports the point's current coordinates
 * as its single location, adds no controls, and exports to XML as an element that carries only its
 * class name. The importer rebuilds the movement from the "movablePoint" reference, so that
 * reference must be registered in the container before import.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

/**
 * A point that does not move.
 */
public class StationaryMovement extends AbstractPointMovement<StationaryMovement>
implements XMLExportable<StationaryMovement, StationaryMovement.StationaryMovementImporter> {
	public StationaryMovement(MovablePoint movablePoint) {
		super(movablePoint);
	}
	
	@Override
	public StationaryMovement clonePointMovement(MovablePoint newMovablePoint) {
		return new StationaryMovement(newMovablePoint);
	}
	
	@Override
	public Sequence<Point2D> getAllLocations() {
		// Builds a fresh one-entry list on each call, holding a new Point2D.Double made from the
		// point's current x and y, so the result matches the count of 1 returned by
		// getLocationCount.
		return new SmartList<Point2D>().add2(new Point2D.Double(movablePoint.getX(), movablePoint.getY()));
	}

	@Override
	public int getLocationCount() {
		return 1;
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// nothing
		return controlSet;
	}
	
	/** @inheritDoc */
	@Override
	public ReadOnlyProject getProject() {
        return movablePoint.getSituation().getStage().getProject();
	}

	@Override
    public String getName() {
	    return "";
    }
	
	@Override
    public String getClassName() {
	    return "";
    }

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// Only the simple class name "StationaryMovement" is written, since a fixed movement has
		// no parameters of its own.
		element.setAttribute2("movementType", getClass().getSimpleName());
		return element;
	}
	
	public static class StationaryMovementImporter implements XMLImporter<StationaryMovement> {
		@Override
		public StationaryMovement importFromXML(SmartElement element, ReferenceContainer referenceContainer)
		throws ReferenceNotFoundException, Exception {
			// The element holds no point data, so the point is taken from the container's
			// "movablePoint" reference; if it is absent, the import fails with
			// ReferenceNotFoundException.
			return new StationaryMovement(
					referenceContainer.<MovablePoint>getReference("movablePoint"));
		}
	}
}
