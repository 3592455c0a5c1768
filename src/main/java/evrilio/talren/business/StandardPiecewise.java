/*
 * Represents one segment of a nail/soil interaction as a pair of values, kf and p, tied to the
 * interaction that owns it. Changing either value reports a modification through the owner, and
 * the project is reached through the owner's profile and stage. Cloning copies both values onto a
 * new owner. The importer takes its owner from the reference container under
 * "nailSoilInteraction", so that entry must be registered before any segment is read.
 */
package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

public class StandardPiecewise implements Piecewise, XMLExportable<StandardPiecewise, StandardPiecewise.StandardPiecewiseImporter> {
	/**
	 * The owner is fixed at construction; moving a segment to another interaction means cloning it
	 * with clonePiecewise.
	 */
	private final NailSoilInteraction nailSoilInteraction;
	private double kf;
	private double p;
	
	public StandardPiecewise(NailSoilInteraction nailSoilInteraction, double kf, double p) {
		this.nailSoilInteraction = nailSoilInteraction;
		this.kf = kf;
		this.p = p;
	}
	
	@Override
	public NailSoilInteraction getNailSoilInteraction() {
		return nailSoilInteraction;
	}
	
	@Override
	public double getKf() {
		return kf;
	}
	
	@Override
	public void setKf(double kf) {
		// The owner is notified before the value is stored, and only on an exact double
		// difference. Unlike the soil layer definition setters, no shear synchronisation follows
		// here.
		if(this.kf != kf)
			nailSoilInteraction.setAsModified(this, null);
		this.kf = kf;
	}
	
	@Override
	public double getP() {
		return p;
	}
	
	@Override
	public void setP(double p) {
		if(this.p != p)
			nailSoilInteraction.setAsModified(this, null);
		this.p = p;
	}
	
	@Override
	public Piecewise clonePiecewise(NailSoilInteraction newNailSoilInteraction) {
		return new StandardPiecewise(newNailSoilInteraction, kf, p);
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}
	
	@Override
	public ReadOnlyProject getProject() {
		return nailSoilInteraction.getNailShearProfile().getStage().getProject();
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public String getClassName() {
		return null;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("kf", kf);
		element.setAttribute2("p", p);
		return element;
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Result files are removed for every situation in the owner's stage, while shear values
		// are cleared only for the exact profile that owns the interaction.
		return situation.getStage() == nailSoilInteraction.getNailShearProfile().getStage();
	}
	
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		return nailSoilInteraction.getNailShearProfile() == nailShearProfile;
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
	
	public static class StandardPiecewiseImporter implements XMLImporter<StandardPiecewise> {
		@Override
		public StandardPiecewise importFromXML(SmartElement element,
				ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The owner is cast from the container entry that the interaction importer registers
			// just before reading its piecewise children.
			return new StandardPiecewise((NailSoilInteraction) referenceContainer.getReference("nailSoilInteraction"),
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "kf"),
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "p"));
		}
	}
}
