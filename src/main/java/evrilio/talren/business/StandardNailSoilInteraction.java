/*
 * Holds one soil layer's interaction with a nail over a span from a start position to a stop
 * position. The interaction is stored as a list of piecewise segments, and each segment points
 * back to the interaction that owns it. The second constructor copies the source's profile and
 * layer but takes new positions, while cloneNailSoilInteraction keeps the positions and takes a
 * new profile; both re-clone every segment against the new owner. Export writes the soil layer as
 * its index in the project's layer list, and the nested importer turns that index back into a
 * layer before reading the segments.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;

public class StandardNailSoilInteraction implements NailSoilInteraction,
		XMLExportable<StandardNailSoilInteraction, StandardNailSoilInteraction.StandardNailSoilInteractionImporter> {
	private final NailShearProfile nailShearProfile;
	private final SoilLayer soilLayer;
	private final double startPosition;
	private final double stopPosition;
	/**
	 * Owned list of segments; getPiecewises hands out the result of cloneSequence rather than this
	 * list, so outside code changes the contents only through clearPiecewises and setPiecewises.
	 */
	private final List2<Piecewise> piecewises;
	
	public StandardNailSoilInteraction(NailShearProfile nailShearProfile, SoilLayer soilLayer, double startPosition,
			double stopPosition) {
		this.nailShearProfile = nailShearProfile;
		this.soilLayer = soilLayer;
		this.startPosition = startPosition;
		this.stopPosition = stopPosition;
		piecewises = new SmartList<>();
	}
	
	public StandardNailSoilInteraction(NailSoilInteraction nailSoilInteraction, double newStartPosition,
			double newStopPosition) {
		this.nailShearProfile = nailSoilInteraction.getNailShearProfile();
		this.soilLayer = nailSoilInteraction.getSoilLayer();
		this.startPosition = newStartPosition;
		this.stopPosition = newStopPosition;
		piecewises = new SmartList<>();
		// Each segment is cloned with this object as its owner, so the copy does not share
		// segments with the source. For StandardPiecewise, the owner is where setKf and setP
		// report modifications and where getProject starts.
		for(Piecewise piecewise : nailSoilInteraction.getPiecewises())
			piecewises.add(piecewise.clonePiecewise(this));
	}
	
	@Override
	public NailShearProfile getNailShearProfile() {
		return nailShearProfile;
	}
	
	@Override
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}
	
	@Override
	public double getStartPosition() {
		return startPosition;
	}
	
	@Override
	public double getStopPosition() {
		return stopPosition;
	}
	
	@Override
	public Sequence<Piecewise> getPiecewises() {
		return piecewises.cloneSequence();
	}
	
	@Override
	public Piecewise getPiecewise(int index) {
		return piecewises.get(index);
	}
	
	@Override
	public int getPiecewiseCount() {
		return piecewises.size();
	}
	
	@Override
	public void clearPiecewises() {
		piecewises.clear();
	}
	
	@Override
	public void setPiecewises(Sequence<Piecewise> piecewises) {
		// The given segments are added as they are, not re-cloned, so they keep whatever owner
		// they already reference.
		clearPiecewises();
		this.piecewises.addAll(piecewises);
	}
	
	@Override
	public NailSoilInteraction cloneNailSoilInteraction(NailShearProfile newNailShearProfile) {
		StandardNailSoilInteraction nailSoilInteraction = new StandardNailSoilInteraction(newNailShearProfile,
				soilLayer, startPosition, stopPosition);
		// Same re-cloning as the copy constructor, but here the positions and layer are kept and
		// only the profile changes.
		for(Piecewise piecewise : piecewises)
			nailSoilInteraction.piecewises.add(piecewise.clonePiecewise(nailSoilInteraction));
		return nailSoilInteraction;
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}
	
	@Override
	public ReadOnlyProject getProject() {
		return nailShearProfile.getStage().getProject();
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
		// The layer is stored as an index into the project's soil layer list; on import, an index
		// of -1 is logged and leaves the layer null.
		element.setAttribute2("soilLayer", nailShearProfile.getStage().getProject().getSoilLayers().indexOf2(soilLayer));
		element.setAttribute2("startPosition", startPosition);
		element.setAttribute2("stopPosition", stopPosition);
		for(Piecewise piecewise : piecewises)
			element.addContent2(piecewise, "piecewise");
		return element;
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Result files are dropped for every situation in the owning profile's stage, while shear
		// values are cleared only for this exact profile, compared by identity.
		return situation.getStage() == nailShearProfile.getStage();
	}
	
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		return this.nailShearProfile == nailShearProfile;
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
		// Modifications are forwarded to the owning profile rather than recorded here.
		nailShearProfile.setAsModified(source, modification);
	}
	
	public static class StandardNailSoilInteractionImporter implements XMLImporter<StandardNailSoilInteraction> {
		@Override
		public StandardNailSoilInteraction importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// The caller must register the enclosing profile under "nailShearProfile" before this
			// importer runs, because the cast and the stage lookup below depend on it.
			NailShearProfile nailShearProfile = (NailShearProfile) referenceContainer.getReference("nailShearProfile");
			int index = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
			SoilLayer soilLayer = null;
			// An index of -1 does not stop the import: it is logged and the interaction is built
			// with a null soil layer.
			if(index == -1)
				Common.getLogger().warn("Wrong soil layer index found in nail/soil interaction");
			else
				soilLayer = nailShearProfile.getStage().getProject().getSoilLayer(index);
			StandardNailSoilInteraction nailSoilInteraction = new StandardNailSoilInteraction(nailShearProfile,
					soilLayer,
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "startPosition"),
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "stopPosition"));
			// Registered before the children are read because each piecewise importer fetches its
			// owner under this key.
			referenceContainer.addReference("nailSoilInteraction", nailSoilInteraction);
			for(SmartElement piecewiseElement : element.getChildren2("piecewise")) {
				String type = piecewiseElement.getAttributeValue2("type");
				Piecewise piecewise = AutomaticXMLImporter.instance(Piecewise.class).importFromXML(type,
						piecewiseElement, referenceContainer);
				// A type the automatic importer cannot resolve comes back null; such segments are
				// logged and skipped, so the loaded list can be shorter than the saved one.
				if(piecewise != null)
					nailSoilInteraction.piecewises.add(piecewise);
				else
					Common.getLogger().warn("Unknown type of piecewise found (" + type + ")");
			}
			return nailSoilInteraction;
		}
	}
}
