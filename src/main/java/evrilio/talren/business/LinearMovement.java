/*
 * Moves a movable point along a straight line, producing evenly spaced candidate locations on both
 * sides of its current position. increment is the spacing, incrementCount the number of steps on
 * each side and angle a direction in degrees. exportToXML writes these three values, and the
 * nested importer reads them back onto a movement bound to the "movablePoint" reference.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

public class LinearMovement extends AbstractPointMovement<LinearMovement> implements XMLExportable<LinearMovement, LinearMovement.LinearMovementImporter> {
	
	private double increment;
	private int incrementCount;
	private double angle;
	
	public LinearMovement(MovablePoint movablePoint) {
		// Defaults give spacing 1.0, one step each side and angle 0, so three locations along x.
		this(movablePoint, 1.0, 1, 0.0);
	}
	
	public LinearMovement(MovablePoint movablePoint, double increment, int incrementCount, double angle) {
		super(movablePoint);
		
		this.increment = increment;
		this.incrementCount = incrementCount;
		this.angle = angle;
	}
	
	@Override
	public LinearMovement clonePointMovement(MovablePoint newMovablePoint) {
		return new LinearMovement(newMovablePoint, increment, incrementCount, angle);
	}

	@Override
	public Sequence<Point2D> getAllLocations() {
		List2<Point2D> locations = new SmartList<Point2D>();
		
		locations.add(new Point2D.Double(movablePoint.getX(), movablePoint.getY()));
		
		double incrementX = increment * Math.cos(angle * Math.PI / 180.0);
		double incrementY = increment * Math.sin(angle * Math.PI / 180.0);
		
		// Each step appends the forward point and inserts the backward point at index 0, so the
		// list runs from furthest back to furthest forward with the start in the middle; e.g. from
		// (0,0) with increment 2, count 2 and angle 0 it yields x = -4, -2, 0, 2, 4.
		for (int i = 1; i <= incrementCount; i++) {
			locations.add(new Point2D.Double(movablePoint.getX() + (incrementX * i), movablePoint.getY() + (incrementY * i)));
			locations.add(0, new Point2D.Double(movablePoint.getX() - (incrementX * i), movablePoint.getY() - (incrementY * i)));
		}
		
		return locations;
	}

	@Override
	public int getLocationCount() {
		// Matches the list built above: one start point plus two per step, e.g. count 2 gives 5.
		return (incrementCount * 2) + 1;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}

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
	public SmartElement exportToXML(String name) {
		SmartElement pointMovementElement = new DefaultSmartElement(name);
		pointMovementElement.setAttribute2("movementType", getClass().getSimpleName());
		pointMovementElement.setAttribute2("increment", increment);
		pointMovementElement.setAttribute2("incrementCount", incrementCount);
		pointMovementElement.setAttribute2("angle", angle);
		return pointMovementElement;
	}
	
	public static class LinearMovementImporter implements XMLImporter<LinearMovement> {
		@Override
		public LinearMovement importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {

			// The container must hold a "movablePoint" reference; the default-built movement then
			// has its three fields overwritten from the element's attributes.
			MovablePoint movablePoint = (MovablePoint) referenceContainer.getReference("movablePoint");
			LinearMovement result = new LinearMovement(movablePoint);
			
			result.increment = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "increment");
			result.incrementCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "incrementCount");
			result.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			
			return result;
		}
	}

}
