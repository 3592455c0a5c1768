/*
 * Represents a point on the surface outline of a situation. It carries a pore pressure and a
 * movement, which starts as stationary and belongs to this point. Changes to the pressure or the
 * movement notify the situation, and so do modifications forwarded through setAsModified. The name
 * is derived from the point's position in the situation, and the point asks for result files to be
 * removed only for its own situation. The nested importer rebuilds it from XML, registering it in
 * the reference container before its movement is read.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Class that represents a point defining the surface of a situation
 * given by multiple points
 */
public class StandardPolygonalSurfacePoint extends AbstractPoint implements PolygonalSurfacePoint,
		XMLExportable<StandardPolygonalSurfacePoint, StandardPolygonalSurfacePoint.StandardPolygonalSurfacePointImporter> {
	////////////// fields
	
	// links
	private final Situation situation;
	
	// global
	/** Pore pressure at this point */
	private double porePressure;
	/** Kind of movement */
	private PointMovement<?> movement;
	

	////////////// constructor

	/** Constructor with 1 parameter */
	public StandardPolygonalSurfacePoint(Situation situation) {
		this.situation = situation;
		this.porePressure = 0.0;
		// The default movement is bound to this point, so it exists before any importer or clone
		// replaces it.
		this.movement = new StationaryMovement(this);
	}

	/** Constructor with 4 parameters */
	public StandardPolygonalSurfacePoint(Situation situation,
			double x, double y, double porePressure) {
		// Coordinates are stored as given, while the importer truncates them to three decimals.
		super(x, y);
		this.situation = situation;
		this.porePressure = porePressure;
		this.movement = new StationaryMovement(this);
	}
	
	
	////////////// general methods for interface PolygonalSurfacePoint
	
	@Override
	public Situation getSituation() {
		return situation;
	}

	@Override
	public void setLocation(Vertex vertex) {
		setLocation(vertex.getX(), vertex.getY());
	}

	@Override
	protected Modifiable getModifiableToNotify() {
		return situation;
	}

	@Override
	public double getPorePressure() {
		return porePressure;
	}

	@Override
	public void setPorePressure(double porePressure) {
		// Only a value that differs marks the situation as modified.
		if (this.porePressure != porePressure) {
			situation.setAsModified(this, null);
		}
		this.porePressure = porePressure;
	}

	@Override
	public PointMovement<?> getMovement() {
		return movement;
	}

	@Override
	public void setMovement(PointMovement<?> movement) {
		if (movement == null) throw new IllegalArgumentException("Movement must be not null");
		// Movements are compared by identity, so an equal but distinct movement still notifies.
		if (this.movement != movement) {
			situation.setAsModified(this, null);
		}
		this.movement = movement;
	}

	@Override
	public PolygonalSurfacePoint clonePolygonalSurfacePoint(Situation newSituation) {
		// Coordinates and pressure are copied, but not name or identity. The movement is cloned
		// with the new point as its owner, replacing the stationary one that the constructor
		// created. The copy is built without notifying anyone.
		StandardPolygonalSurfacePoint polygonalSurfacePoint =
				new StandardPolygonalSurfacePoint(newSituation, x, y, porePressure);
		polygonalSurfacePoint.movement = movement.clonePointMovement(polygonalSurfacePoint);
		return polygonalSurfacePoint;
	}


	////////////// methods for interface PolygonalSurfacePoint

	@Override
	public String getName() {
		// The number is the 1-based index in the situation: the point at index 2 is named as point
		// 3 of its situation.
		return Resource.getLabel("point_polygonal")
				+ " "
				+ (situation.indexOf(this) + 1)
				+ " "
				+ Resource.getLabel("de")
				+ " "
				+ situation.getName();
	}
	
	@Override
	public String getClassName() {
		return Resource.getLabel("point_polygonal");
	}
	

	////////////// methods for interface PaintableElement
	
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// Surface points do not contribute to the graphical bounds
		return new DefaultGraphicalBounds(true);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The radius is the project's snap step divided by the zoom factor, reached through the
		// situation's stage.
		return new RoundSelectionBounds(
				new Point2D.Double(x,y), situation.getStage().getProject().
				getSnapToGeometryStep()/paintInfo.getZoomFactor());
	}
	
	@Override
	public String getPaintName() {
		// Unlike standard points, the coordinates are formatted with two decimals.
		return "(x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_00)
				+ " y="
				+ Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
	}
	

	////////////// stuff for controllables

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// We do not add any control except those from the movement
		movement.getControls(controlSet);
		// The movement adds its own controls into the same set, which is then returned.
		return controlSet;
	}

	@Override
	public ReadOnlyProject getProject() {
		return situation.getStage().getProject();
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Compares by identity, so only the owning situation loses its result files.
		return situation == this.situation;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		// Moving a surface point never clears shear values, pressure meshes, combinations or earth
		// pressure diagrams.
		return false;
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return false;
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}

	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}

	@Override
	public void setAsModified(ModificationSource source, Modification modification) {
		this.situation.setAsModified(source, modification);
	}

	@Override
	public Point2D getPoint2D() {
		// There are no temporary coordinates here, so the point itself is returned.
		return this;
	}
	

	////////////// stuff for import-export
	
	@Override
	public SmartElement exportToXML(String elementName) {
		// No name or serial is written, because the name is derived from the point's position.
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		element.setAttribute2("porePressure", porePressure);
		element.addContent2(movement, "movement");
		return element;
	}
	
	public static class StandardPolygonalSurfacePointImporter implements XMLImporter<StandardPolygonalSurfacePoint>{

		@Override
		public StandardPolygonalSurfacePoint importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
						throws ReferenceNotFoundException, Exception {
			// The one-parameter constructor leaves a stationary movement, which is kept when the
			// element has no movement child.
			StandardPolygonalSurfacePoint polygonalSurfacePoint = new StandardPolygonalSurfacePoint(
					(Situation) referenceContainer.getReference("situation")
			);
			// Coordinates are truncated to three decimals, while the pore pressure is read without
			// truncation.
			polygonalSurfacePoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"x"), GUIFactory.DECIMAL_FORMATTER_000);
			polygonalSurfacePoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"y"), GUIFactory.DECIMAL_FORMATTER_000);
			polygonalSurfacePoint.porePressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"porePressure");
			// The point is registered under two keys before the movement is imported, so the
			// movement importer can resolve it.
			referenceContainer.addReference("polygonalSurfacePoint", polygonalSurfacePoint);
			referenceContainer.addReference("movablePoint", polygonalSurfacePoint);
			SmartElement movementElement = element.getChild2("movement");
			if (movementElement != null) {
				String type = movementElement.getAttributeValue2("movementType");
				// Historical associations map the older short type names onto the current classes.
				PointMovement<?> movement = AutomaticXMLImporter.instance(PointMovement.class)
						.addHistoricalAssociation("StationaryMovement", StationaryMovement.class)
						.addHistoricalAssociation("LinearMovement", LinearMovement.class)
						.importFromXML(type, movementElement, referenceContainer);
				if (movement != null) {
					// An unknown movement type is logged, and the stationary default is kept.
					polygonalSurfacePoint.movement = movement;
				} else {
					Common.getLogger().warn("Unknown type of movement found ("+type+")");
				}
			}
			return polygonalSurfacePoint;
		}

	}
}
