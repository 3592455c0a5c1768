/*
 * A point belonging to a Situation, stored through AbstractPoint's x and y, reporting to that
 * situation and exporting its coordinates to XML. While temporaryCoordinates is set, getX, getY,
 * getLocation and getPoint2D report it instead of the stored fields, so a caller can show a
 * provisional position without changing x and y. Methods that read x and y directly, such as
 * bounds, paint name, cloning and export, keep using the stored position. Result files are flagged
 * for removal only for its own situation.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.EarthPressureRangePointAboveEnvelopeError;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardEarthPressureRangePoint extends AbstractPoint implements EarthPressureRangePoint, XMLExportable<StandardEarthPressureRangePoint, StandardEarthPressureRangePoint.StandardEarthPressureRangePointImporter> {

  private final Situation situation;
  
  /**
   * Null means no override; it is stored as given, not copied, so later changes to the passed
   * object show through the getters.
   */
  private Point2D temporaryCoordinates = null;

  public StandardEarthPressureRangePoint(Situation situation) {
    super();
    this.situation = situation;
  }

  public StandardEarthPressureRangePoint(Situation situation, double x, double y) {
    super(x, y);
    this.situation = situation;
  }

  @Override
  public Situation getSituation() {
    return situation;
  }

  public void setTemporaryCoordinates(Point2D temporaryCoordinates) {
    this.temporaryCoordinates = temporaryCoordinates;
  }

  @Override
  public Point2D getLocation() {
    if (temporaryCoordinates != null) {
      // Wraps the override in a new VertexPoint rather than returning the stored object.
      return new VertexPoint(temporaryCoordinates);
    } else {
      return super.getLocation();
    }
  }
  
  @Override
  public double getX() {
    if (temporaryCoordinates != null) {
      return temporaryCoordinates.getX();
    } else {
      return super.getX();
    }
  }
  
  @Override
  public double getY() {
    if (temporaryCoordinates != null) {
      return temporaryCoordinates.getY();
    } else {
      return super.getY();
    }
  }
  
  @Override
  public void setLocation(Vertex vertex) {
    // Copies the vertex coordinates through the two-argument setter rather than keeping the
    // vertex.
    setLocation(vertex.getX(), vertex.getY());
  }

  @Override
  protected Modifiable getModifiableToNotify() {
    return situation;
  }

  @Override
  public EarthPressureRangePoint cloneEarthPressureRangePoint(Situation newSituation) {
    // Clones from the stored x and y, so a pending temporary position is not carried over.
    return new StandardEarthPressureRangePoint(newSituation, x, y);
  }
  
  @Override
  public String getName() {
    // The position is one-based: the situation's point at index 0 is named with 1.
    return Resource.getLabel("point_recherche") + " " + (situation.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + situation.getName();
  }

  @Override
  public String getClassName() {
    return Resource.getLabel("point_recherche");
  }
  
  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    return new DefaultGraphicalBounds(x, x, y, y);
  }

  @Override
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    // The radius is the project snap step divided by the zoom factor, so it shrinks as zoom grows;
    // a step of 0.5 at zoom 2 gives 0.25.
    return new RoundSelectionBounds(new Point2D.Double(x, y), situation.getStage().getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
  }

  @Override
  public String getPaintName() {
    // Coordinates are formatted with DECIMAL_FORMATTER_00, while import truncates with
    // DECIMAL_FORMATTER_000.
    return "(x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_00) + " y=" + Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
  }
  
  @Override
  public ControlSet getControls(ControlSet controlSet) {
    // Registers one check, EarthPressureRangePointAboveEnvelopeError, on the passed set and
    // returns that same set.
    controlSet.addControl(new EarthPressureRangePointAboveEnvelopeError(this));
    return controlSet;
  }
  
  @Override
  public ReadOnlyProject getProject() {
    return situation.getStage().getProject();
  }
  
  @Override
  public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
    // Identity comparison: an equal but distinct situation object returns false.
    return situation == this.situation;
  }
  
  @Override
  public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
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
  public Point2D getPoint2D() {
    // Returns the override object itself, or this point, so callers get a live Point2D rather than
    // a copy.
    if (temporaryCoordinates != null) {
      return temporaryCoordinates;
    } else {
      return this;
    }
  }
  
  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);
    element.setAttribute2("type", getClass().getSimpleName());
    element.setAttribute2("x", x);
    element.setAttribute2("y", y);
    return element;
  }
  
  public static class StandardEarthPressureRangePointImporter implements XMLImporter<StandardEarthPressureRangePoint> {
    
    @Override
    public StandardEarthPressureRangePoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      StandardEarthPressureRangePoint earthPressureRangePoint = new StandardEarthPressureRangePoint(
              (Situation)referenceContainer.getReference("situation")
      );
      // Each coordinate is truncated with DECIMAL_FORMATTER_000 and assigned straight to the field
      // instead of through setLocation.
      earthPressureRangePoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
      earthPressureRangePoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
      return earthPressureRangePoint;
    }
    
  }

}
