/*
 * Holds one anisotropy entry of a soil layer: an angle, a cohesion and a serial string. The
 * setters notify the owning layer of real changes, and the should... hooks report what such a
 * change invalidates. exportToXML writes the fields, and the nested importer rebuilds a value,
 * taking the layer from the reference container.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.SerialGenerator;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.AnisotropyValueInvalidAngleError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class StandardAnisotropyValue
		implements
			AnisotropyValue,
			XMLExportable<StandardAnisotropyValue, StandardAnisotropyValue.StandardAnisotropyValueImporter> {

	/**
	 * Final, so a value stays with one layer; cloneAnisotropyValue is how a copy is made for
	 * another layer.
	 */
	private final SoilLayer soilLayer;
	/**
	 * The first two constructors and cloning generate a fresh serial; only the third constructor
	 * keeps a given one.
	 */
	private final String serial;
	private double angle;
	private double cohesion;

	public StandardAnisotropyValue(SoilLayer soilLayer) {
		this.soilLayer = soilLayer;
		this.serial = SerialGenerator.generateSerial();
		this.angle = 0.0;
		this.cohesion = 0.0;
	}

	public StandardAnisotropyValue(SoilLayer soilLayer, double angle,
			double cohesion) {
		this.soilLayer = soilLayer;
		this.serial = SerialGenerator.generateSerial();
		this.angle = angle;
		this.cohesion = cohesion;
	}

	/**
	 * Used by the importer to restore a serial read from XML.
	 */
	public StandardAnisotropyValue(SoilLayer soilLayer, String serial,
			double angle, double cohesion) {
		this.soilLayer = soilLayer;
		this.serial = serial;
		this.angle = angle;
		this.cohesion = cohesion;
	}
	
	@Override
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}
	
	@Override
	public String getSerial() {
		return serial;
	}
	
	@Override
	public double getAngle() {
		return angle;
	}

	@Override
	public void setAngle(double angle) {
		// The comparison comes before the assignment, so setting the current value again sends no
		// modification to the soil layer.
		if (this.angle != angle) {
			soilLayer.setAsModified(this, null);
		}
		this.angle = angle;
	}

	@Override
	public double getCohesion() {
		return cohesion;
	}

	@Override
	public void setCohesion(double cohesion) {
		if (this.cohesion != cohesion) {
			soilLayer.setAsModified(this, null);
		}
		this.cohesion = cohesion;
	}
	
	@Override
	public AnisotropyValue cloneAnisotropyValue(SoilLayer newSoilLayer) {
		return new StandardAnisotropyValue(newSoilLayer, angle, cohesion);
	}
	
	@Override
	public String getName() {
		// Formats the angle with the project's unit-dependent formatter and joins it with labels
		// and the layer name: an angle of 30 gives "<angle label> <formatted 30> <de label> <layer
		// name>".
		String value = PropertyPanelUtils.getSystemUnitDependantFormatter(soilLayer.getProject()).format(angle);
		return Resource.getLabel("angle")+" "+value+" "+Resource.getLabel
				("de")+
				" "+soilLayer.getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("angle_anisotropie");
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds a single invalid-angle check for this value to the passed set and returns that same
		// set.
		controlSet.addControl(new AnisotropyValueInvalidAngleError(this));
		return controlSet;
	}

	@Override
	public ReadOnlyProject getProject() {
		return soilLayer.getProject();
	}

	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation,
			Modification modification) {
		// A change to this value removes situation result files, while the hooks below report that
		// shear values, calculated pressure meshes, combinations and wall earth-pressure diagrams
		// are kept.
		return true;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(
			NailShearProfile nailShearProfile, Modification modification) {
		return false;
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
			Stage stage, Modification modification) {
		return false;
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation,
			Modification modification) {
		return false;
	}

	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(
			Situation situation, Modification modification) {
		return false;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The type attribute holds the runtime simple class name, so a subclass would export its
		// own name.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("angle", angle);
		element.setAttribute2("cohesion", cohesion);
		element.setAttribute2("serial", serial);
		return element;
	}

	public static class StandardAnisotropyValueImporter implements
			XMLImporter<StandardAnisotropyValue> {

		@Override
		public StandardAnisotropyValue importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// An element without a serial attribute still imports, with a freshly generated
			// serial.
			String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
			// The soil layer must already be registered under "soilLayer" in the reference
			// container; this method declares ReferenceNotFoundException for the lookup.
			return new StandardAnisotropyValue((SoilLayer) referenceContainer.getReference("soilLayer"), serial, 
												element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle"),
												element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesion"));
		}
		
	}
}
