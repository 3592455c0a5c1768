/*
 * Immutable record of one diagram sample for a shear value: a point value plus m, t and pSoil, all
 * set in the constructor and only read afterwards. The XML form keeps the four numbers as
 * attributes; the shear value is not written, and the importer takes it from the reference
 * container under "shearValue".
 */
package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;

public class StandardDiagramValue implements DiagramValue, XMLExportable<StandardDiagramValue, StandardDiagramValue.StandardDiagramValueImporter> {

  /**
   * Not exported; it links the sample back to its owner and is restored only through the reference
   * container.
   */
  private final ShearValue shearValue;
  
  private final double point;
  
  private final double m;
  
  private final double t;
  
  private final double pSoil;

  /**
   * No argument is checked, so a null shear value is stored as given.
   */
  public StandardDiagramValue(ShearValue shearValue, double point, double m, double t, double pSoil) {
    super();
    this.shearValue = shearValue;
    this.point = point;
    this.m = m;
    this.t = t;
    this.pSoil = pSoil;
  }

  @Override
  public ShearValue getShearValue() {
    return shearValue;
  }
  
  @Override
  public double getPoint() {
    return point;
  }

  @Override
  public double getM() {
    return m;
  }

  @Override
  public double getT() {
    return t;
  }

  @Override
  public double getPSoil() {
    return pSoil;
  }

  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);
    element.setAttribute2("type", getClass().getSimpleName());
    element.setAttribute2("point", point);
    element.setAttribute2("m", m);
    element.setAttribute2("t", t);
    element.setAttribute2("pSoil", pSoil);
    return element;
  }
  
  public static class StandardDiagramValueImporter implements XMLImporter<StandardDiagramValue> {

    @Override
    public StandardDiagramValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      // Attributes are read back by the same names exportToXML writes, so renaming one side breaks
      // import of exported elements.
      return new StandardDiagramValue(
        (ShearValue)referenceContainer.getReference("shearValue"),
        element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point"),
        element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "m"),
        element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "t"),
        element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pSoil")
      );
    }
    
  }
  
}
