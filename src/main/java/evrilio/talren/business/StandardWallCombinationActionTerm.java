/*
 * Holds the per-action factors of one wall combination: a gamma starting at 0.0, a psi starting at
 * 1.0, and an optional psi type starting as null. The owner and the action are fixed at creation.
 * Setters report a change to the owning combination only when the value differs, and the
 * combination passes it on to its situation. Export writes the action's identifier rather than the
 * action itself, and the nested importer resolves it back against the owner's situation, which it
 * reaches through the "wallCombination" reference.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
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

/**
 * The standard implementation for wall combination action terms.
 */
public class StandardWallCombinationActionTerm implements WallCombinationActionTerm, XMLExportable<StandardWallCombinationActionTerm, StandardWallCombinationActionTerm.StandardWallCombinationActionTermImporter> {

	/** The wall combination this term belongs to. */
	private final WallCombination wallCombination;
	
	/** The wall action that influences the combination. */
	private final WallAction wallAction;
	
	/** The gamma coefficient. */
	private double gamma;
	
	/** The psi coefficient. */
	private double psi;
	
	/** The psi type. */
	private PsiType psiType;
	
	/**
	 * Creates a new standard wall combination action term.
	 * @param wallCombination The wall combination this term belongs to. Must not be null.
	 * @param wallAction The action influencing the wall combination. Must not be null.
	 */
	public StandardWallCombinationActionTerm(WallCombination wallCombination, WallAction wallAction) {
		this.wallCombination = wallCombination;
		this.wallAction = wallAction;
		this.gamma = 0.0;
		// Psi starts at 1.0 while gamma starts at 0.0. A null psi type means no type is set, and
		// export then omits the attribute.
		this.psi = 1.0;
		this.psiType = null;
	}
	
	@Override
	public WallCombination getWallCombination() {
		return this.wallCombination;
	}
	
	@Override
	public WallAction getWallAction() {
		return this.wallAction;
	}
	
	@Override
	public double getGamma() {
		return this.gamma;
	}
	
	@Override
	public void setGamma(double gamma) {
		// The owner is notified only on a real change, with this term as the source.
		if (this.gamma != gamma) {
			this.wallCombination.setAsModified(this, null);
		}
		this.gamma = gamma;
	}
	
	@Override
	public double getPsi() {
		return this.psi;
	}
	
	@Override
	public void setPsi(double psi) {
		if (this.psi != psi) {
			this.wallCombination.setAsModified(this, null);
		}
		this.psi = psi;
	}

	@Override
	public PsiType getPsiType() {
		return this.psiType;
	}
	
	@Override
	public void setPsiType(PsiType psiType) {
		if (this.psiType != psiType) {
			this.wallCombination.setAsModified(this, null);
		}
		this.psiType = psiType;
	}
	
	@Override
	public WallCombinationActionTerm cloneWallCombinationActionTerm(WallCombination newWallCombination) {
		// The copy keeps the same wall action object; only the owner changes. Fields are assigned
		// directly, so no modification is reported.
		StandardWallCombinationActionTerm wallCombinationActionTerm = new StandardWallCombinationActionTerm(newWallCombination, this.wallAction);
		wallCombinationActionTerm.gamma = this.gamma;
		wallCombinationActionTerm.psi = this.psi;
		wallCombinationActionTerm.psiType = this.psiType;
		return wallCombinationActionTerm;
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// This term type adds no controls and returns the caller's set unchanged.
		return controlSet;
	}
	
	@Override
	public ReadOnlyProject getProject() {
		return this.wallCombination.getSituation().getStage().getProject();
	}
	
	@Override
	public String getName() {
		return Resource.getLabel("terme_action_combinaison");
	}
	
	@Override
	public String getClassName() {
		return Resource.getLabel("terme_action_combinaison");
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// True only when the given situation is the owner's situation, compared by reference.
		return situation == this.wallCombination.getSituation();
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
	
	public void setAsModified(ModificationSource source, Modification modification) {
		this.wallCombination.setAsModified(source, modification);
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute("type", this.getClass().getSimpleName());
		// Only the action's identifier is stored, so a later import needs an action with the same
		// identifier in the target situation.
		element.setAttribute("wallAction", this.wallAction.getIdentifier());
		element.setAttribute("gamma", this.gamma);
		element.setAttribute("psi", this.psi);
		// The attribute is written only when set; the importer treats its absence as null.
		if (this.psiType != null) {
			element.setAttribute("psiType", this.psiType);
		}
		return element;
	}
	
	/**
	 * The XML importer for the StandardWallCombinationActionTerm class.
	 */
	public static class StandardWallCombinationActionTermImporter implements XMLImporter<StandardWallCombinationActionTerm> {
		
		@Override
		public StandardWallCombinationActionTerm importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Requires the "wallCombination" reference that the combination importer registers
			// before reading its children. An action identifier not found in that combination's
			// situation throws and aborts the import.
			WallCombination wallCombination = (WallCombination) referenceContainer.getReference("wallCombination");
			StandardWallCombinationActionTerm wallCombinationActionTerm = new StandardWallCombinationActionTerm(wallCombination, wallCombination.getSituation().getWallActions().stream().
				filter(action -> action.getIdentifier() == element.<Integer>getAttributeValue(XMLExportablePrototype.INTEGER, "wallAction")).
				findAny().
				orElseThrow(() -> new Exception("Can't find associated action (" + element.getAttributeValue(XMLExportablePrototype.INTEGER, "wallAction") + ")")));
			wallCombinationActionTerm.gamma = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gamma");
			wallCombinationActionTerm.psi = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "psi");
			// A missing attribute restores null, mirroring how export skips a null psi type.
			if (element.attributeExists("psiType")) {
				wallCombinationActionTerm.psiType = element.<PsiType>getAttributeValue(PsiType.class, "psiType");
			} else {
				wallCombinationActionTerm.psiType = null;
			}
			return wallCombinationActionTerm;
		}
	}

}
