/*
 * Holds one load combination of a situation: its enabled flag, limit state, type, character,
 * identifier, eight partial coefficients, and one action term per wall action of the owning
 * situation, keyed by that action. Every setter compares the old and new value, reports the change
 * to the situation through setAsModified only when they differ, and then stores the value. The
 * term map is filled from the situation's wall actions at construction, and synchronizeWallActions
 * must be called to bring it back in line after actions are added to or removed from the
 * situation. Cloning, XML export and the nested importer carry the same fields. The importer
 * registers the new combination as the "wallCombination" reference before reading its terms,
 * because the term importer looks it up there.
 */
package evrilio.talren.business;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.Resource;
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

/**
 * The standard implementation for wall combinations.
 */
public class StandardWallCombination implements WallCombination, XMLExportable<StandardWallCombination, StandardWallCombination.StandardWallCombinationImporter> {

	/** The situation this combination belongs to. */
	private final Situation situation;
	
	/** True if the combination is enabled. */
	private boolean enabled;
	
	/** The combination limit state. */
	private LimitState limitState;
	
	/** The combination type. */
	private CombinationType combinationType;
	
	/** The combination character. */
	private CombinationCharacter combinationCharacter;
	
	/** The combination identifier. */
	private int identifier;
	
	/** The combination's gammaWm coefficient. */
	private double gammaWm;

	/** The combination's gammaWs coefficient. */
	private double gammaWs;

	/** The combination's gammaWsa coefficient. */
	private double gammaWsa;

	/** The combination's gammaP coefficient. */
	private double gammaP;

	/** The combination's gammaB coefficient. */
	private double gammaB;
	
	/** The combination's gammaPw coefficient. */
	private double gammaPw;

	/** The combination's gammaPwa coefficient. */
	private double gammaPwa;

	/** The combination's gammaPwbase coefficient. */
	private double gammaPwbase;
	
	/** The wall combination action terms. */
	private final Map<ReadOnlyWallAction, WallCombinationActionTerm> wallCombinationActionTerms;
	
	/**
	 * Creates a new standard wall combination.
	 * @param situation The situation the new wall combination will belong to. Must not be null.
	 * @param identifier The new wall combination identifier.
	 */
	public StandardWallCombination(Situation situation, int identifier) {
		this.situation = situation;
		
		// Defaults are enabled, ultimate limit state, fundamental, GMAX and all coefficients zero;
		// cloning and the importer overwrite them afterwards by direct field assignment.
		this.enabled = true;
		this.limitState = LimitState.ULTIMATE_LIMIT_STATE;
		this.combinationType = CombinationType.FUNDAMENTAL;
		this.combinationCharacter = CombinationCharacter.GMAX;
		this.identifier = identifier;
		this.gammaWm = 0.0;
		this.gammaWs = 0.0;
		this.gammaWsa = 0.0;
		this.gammaP = 0.0;
		this.gammaB = 0.0;
		this.gammaPw = 0.0;
		this.gammaPwa = 0.0;
		this.gammaPwbase = 0.0;

		// Each wall action the situation holds at this moment gets a fresh default term, so
		// lookups for those actions return non-null. Actions added to the situation later get no
		// term until synchronizeWallActions runs.
		this.wallCombinationActionTerms = new HashMap<>();
		for (WallAction wallAction: situation.getWallActions()) {
			this.wallCombinationActionTerms.put(wallAction, new StandardWallCombinationActionTerm(this, wallAction));
		}
	}
	
	@Override
	public Situation getSituation() {
		return this.situation;
	}
	
	@Override
	public boolean isEnabled() {
		// Non-customized combinations always report enabled, whatever the stored flag says. For
		// example, identifier 1001 returns true even if "enabled" was imported as false.
		if (this.isCustomized()) {
			return this.enabled;
		} else {
			return true;
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only customized combinations may change the flag; for an identifier of 1100 or below the
		// call throws. The modification is reported before the new value is stored.
		if (this.isCustomized()) {
			if (this.enabled != enabled) {
				this.situation.setAsModified(this, null);
			}
			this.enabled = enabled;
		} else {
			throw new IllegalStateException("Can't enable/disable a non-customized combination");
		}
	}
	
	@Override
	public LimitState getLimitState() {
		return this.limitState;
	}
	
	@Override
	public void setLimitState(LimitState limitState) {
		// Same pattern as every setter here: the situation is notified only on a real change, so
		// setting the same value twice reports one modification at most.
		if (this.limitState != limitState) {
			this.situation.setAsModified(this, null);
		}
		this.limitState = limitState;
	}
	
	@Override
	public CombinationType getCombinationType() {
		return this.combinationType;
	}
	
	@Override
	public void setCombinationType(CombinationType combinationType) {
		if (this.combinationType != combinationType) {
			this.situation.setAsModified(this, null);
		}
		this.combinationType = combinationType;
	}
	
	@Override
	public CombinationCharacter getCombinationCharacter() {
		return this.combinationCharacter;
	}
	
	@Override
	public void setCombinationCharacter(CombinationCharacter combinationCharacter) {
		if (this.combinationCharacter != combinationCharacter) {
			this.situation.setAsModified(this, null);
		}
		this.combinationCharacter = combinationCharacter;
	}
	
	@Override
	public int getIdentifier() {
		return this.identifier;
	}
	
	@Override
	public void setIdentifier(int identifier) {
		// A new identifier can cross the 1100 threshold and flip isCustomized. That changes
		// whether isEnabled reads the stored flag and whether setEnabled throws.
		if (this.identifier != identifier) {
			this.situation.setAsModified(this, null);
		}
		this.identifier = identifier;
	}
	
	@Override
	public boolean isCustomized() {
		// Identifiers above 1100 denote customized combinations
		return this.identifier > 1100;
	}
	
	@Override
	public double getGammaWm() {
		return this.gammaWm;
	}
	
	@Override
	public void setGammaWm(double gammaWm) {
		// The comparison is plain double inequality, so 0.0 and -0.0 count as equal and report
		// nothing, while NaN is unequal to itself and reports every time.
		if (this.gammaWm != gammaWm) {
			this.situation.setAsModified(this, null);
		}
		this.gammaWm = gammaWm;
	}

	@Override
	public double getGammaWs() {
		return this.gammaWs;
	}

	@Override
	public void setGammaWs(double gammaWs) {
		if (this.gammaWs != gammaWs) {
			this.situation.setAsModified(this, null);
		}
		this.gammaWs = gammaWs;
	}

	@Override
	public double getGammaWsa() {
		return this.gammaWsa;
	}

	@Override
	public void setGammaWsa(double gammaWsa) {
		if (this.gammaWsa != gammaWsa) {
			this.situation.setAsModified(this, null);
		}
		this.gammaWsa = gammaWsa;
	}

	@Override
	public double getGammaP() {
		return this.gammaP;
	}

	@Override
	public void setGammaP(double gammaP) {
		if (this.gammaP != gammaP) {
			this.situation.setAsModified(this, null);
		}
		this.gammaP = gammaP;
	}

	@Override
	public double getGammaB() {
		return this.gammaB;
	}

	@Override
	public void setGammaB(double gammaB) {
		if (this.gammaB != gammaB) {
			this.situation.setAsModified(this, null);
		}
		this.gammaB = gammaB;
	}
	
	@Override
	public double getGammaPw() {
		return this.gammaPw;
	}
	
	@Override
	public void setGammaPw(double gammaPw) {
		if (this.gammaPw != gammaPw) {
			this.situation.setAsModified(this, null);
		}
		this.gammaPw = gammaPw;
	}

	@Override
	public double getGammaPwa() {
		return this.gammaPwa;
	}

	@Override
	public void setGammaPwa(double gammaPwa) {
		if (this.gammaPwa != gammaPwa) {
			this.situation.setAsModified(this, null);
		}
		this.gammaPwa = gammaPwa;
	}

	@Override
	public double getGammaPwbase() {
		return this.gammaPwbase;
	}

	@Override
	public void setGammaPwbase(double gammaPwbase) {
		if (this.gammaPwbase != gammaPwbase) {
			this.situation.setAsModified(this, null);
		}
		this.gammaPwbase = gammaPwbase;
	}
	
	@Override
	public WallCombinationActionTerm getWallCombinationActionTermForWallAction(ReadOnlyWallAction wallAction) {
		// Returns null for an action with no entry, such as one added to the situation since the
		// last synchronization.
		return this.wallCombinationActionTerms.get(wallAction);
	}
	
	@Override
	public synchronized void synchronizeWallActions() {
		Sequence<WallAction> wallActions = this.situation.getWallActions();
		// The keys are copied into an array first, so removing entries inside the loop does not
		// modify the key set while it is being iterated.
		for (ReadOnlyWallAction wallAction: this.wallCombinationActionTerms.keySet().toArray(new ReadOnlyWallAction[this.wallCombinationActionTerms.size()])) {
			// The first pass drops terms whose action is gone from the situation, and the second
			// adds default terms for new actions. Surviving terms keep their gamma and psi, and a
			// call that finds no difference reports no modification.
			if (!wallActions.contains(wallAction)) {
				this.wallCombinationActionTerms.remove(wallAction);
				this.situation.setAsModified(this, null);
			}
		}
		for (WallAction wallAction: wallActions) {
			if (!this.wallCombinationActionTerms.containsKey(wallAction)) {
				this.wallCombinationActionTerms.put(wallAction, new StandardWallCombinationActionTerm(this, wallAction));
				this.situation.setAsModified(this, null);
			}
		}
	}
	
	@Override
	public WallCombination cloneWallCombination(Situation newSituation) {
		// The constructor already fills the clone's map with default terms for the actions of
		// newSituation. The loop below then puts copies of this combination's terms under their
		// original action objects, replacing a default term only where the key matches.
		StandardWallCombination wallCombination = new StandardWallCombination(newSituation, this.identifier);
		// Fields are assigned directly rather than through the setters, so cloning reports no
		// modification to either situation.
		wallCombination.enabled = this.enabled;
		wallCombination.limitState = this.limitState;
		wallCombination.combinationType = this.combinationType;
		wallCombination.combinationCharacter = this.combinationCharacter;
		wallCombination.gammaWm = this.gammaWm;
		wallCombination.gammaWs = this.gammaWs;
		wallCombination.gammaWsa = this.gammaWsa;
		wallCombination.gammaP = this.gammaP;
		wallCombination.gammaB = this.gammaB;
		wallCombination.gammaPw = this.gammaPw;
		wallCombination.gammaPwa = this.gammaPwa;
		wallCombination.gammaPwbase = this.gammaPwbase;
		for (WallCombinationActionTerm wallCombinationActionTerm: this.wallCombinationActionTerms.values()) {
			wallCombination.wallCombinationActionTerms.put(wallCombinationActionTerm.getWallAction(), wallCombinationActionTerm.cloneWallCombinationActionTerm(wallCombination));
		}
		return wallCombination;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	@Override
	public String getName() {
		// Yields the localized label, a space, then the identifier, for example the label followed
		// by " 1101".
		return Resource.getLabel("combinaison") + " " + this.identifier;
	}
	
	@Override
	public String getClassName() {
		return Resource.getLabel("combinaison");
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Controls come only from the terms; they are gathered into the caller's set, and that
		// same set is returned.
		for (WallCombinationActionTerm wallCombinationActionTerm: this.wallCombinationActionTerms.values()) {
			wallCombinationActionTerm.getControls(controlSet);
		}
		return controlSet;
	}
	
	@Override
	public ReadOnlyProject getProject() {
		return this.situation.getStage().getProject();
	}
	
	@Override
	public void setAsModified(ModificationSource source, Modification modification) {
		// Terms call this to pass their changes up, so the situation receives the term itself as
		// the source.
		this.situation.setAsModified(source, modification);
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Result files are flagged for removal only for the owning situation, compared by
		// reference.
		return situation == this.situation;
	}
	
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		// This and the following checks always answer false, so changes to a combination never
		// clear shear values, meshes, combinations or earth pressure diagrams.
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
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute("type", this.getClass().getSimpleName());
		element.setAttribute("enabled", this.enabled);
		element.setAttribute("limitState", this.limitState);
		element.setAttribute("combinationType", this.combinationType);
		element.setAttribute("combinationCharacter", this.combinationCharacter);
		element.setAttribute("identifier", this.identifier);
		element.setAttribute("gammaWm", this.gammaWm);
		element.setAttribute("gammaWs", this.gammaWs);
		element.setAttribute("gammaWsa", this.gammaWsa);
		element.setAttribute("gammaP", this.gammaP);
		element.setAttribute("gammaB", this.gammaB);
		element.setAttribute("gammaPw", this.gammaPw);
		element.setAttribute("gammaPwa", this.gammaPwa);
		element.setAttribute("gammaPwbase", this.gammaPwbase);
		// Terms are written sorted by action identifier, so the output order does not depend on
		// HashMap iteration order.
		for (WallCombinationActionTerm wallCombinationActionTerm: new SmartList<>(this.wallCombinationActionTerms.values().stream().sorted(WallCombinationActionTermUtils.ACTION_IDENTIFIER_COMPARATOR).toArray(WallCombinationActionTerm[]::new))) {
			element.addContent(wallCombinationActionTerm, "wallCombinationActionTerm");
		}
		return element;
	}
	
	/**
	 * The XML importer for the StandardWallCombination class.
	 */
	public static class StandardWallCombinationImporter implements XMLImporter<StandardWallCombination> {
		
		@Override
		public StandardWallCombination importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The caller must have registered a "situation" reference. The constructor then
			// creates default terms for all of its actions, and imported terms replace them below.
			Situation situation = (Situation) referenceContainer.getReference("situation");
			StandardWallCombination wallCombination = new StandardWallCombination(situation, element.getAttributeValue(XMLExportablePrototype.INTEGER, "identifier"));
			// Direct assignment bypasses the setters, so loading reports no modifications; the
			// enabled flag is restored even for non-customized identifiers.
			wallCombination.enabled = element.getAttributeValue(XMLExportablePrototype.BOOLEAN, "enabled");
			wallCombination.limitState = element.getAttributeValue(LimitState.class, "limitState");
			wallCombination.combinationType = element.getAttributeValue(CombinationType.class, "combinationType");
			wallCombination.combinationCharacter = element.getAttributeValue(CombinationCharacter.class, "combinationCharacter");
			wallCombination.gammaWm = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaWm");
			wallCombination.gammaWs = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaWs");
			wallCombination.gammaWsa = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaWsa");
			wallCombination.gammaP = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaP");
			wallCombination.gammaB = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaB");
			wallCombination.gammaPw = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaPw");
			wallCombination.gammaPwa = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaPwa");
			wallCombination.gammaPwbase = element.getAttributeValue(XMLExportablePrototype.DOUBLE, "gammaPwbase");
			// This must happen before the children are read, because the term importer resolves
			// its owning combination through this reference.
			referenceContainer.addReference("wallCombination", wallCombination);
			for (SmartElement wallCombinationActionTermElement: element.getChildren("wallCombinationActionTerm")) {
				WallAction wallAction = null;
				// The action is matched by identifier; an unknown identifier throws and aborts the
				// whole import. Without the attribute, a warning is logged, the child is still
				// imported but discarded, and the constructor's default term for that action stays
				// in place.
				if (wallCombinationActionTermElement.attributeExists("wallAction")) {
					wallAction = situation.getWallActions().stream().
						filter(action -> action.getIdentifier() == wallCombinationActionTermElement.<Integer>getAttributeValue(XMLExportablePrototype.INTEGER, "wallAction")).
						findAny().
						orElseThrow(() -> new Exception("Can't find associated action (" + wallCombinationActionTermElement.getAttributeValue(XMLExportablePrototype.INTEGER, "wallAction") + ")"));
				} else {
					Common.getLogger().warn("A wall combination action term was not restored from project file (wrong attributes)");
				}
				String type = wallCombinationActionTermElement.getAttributeValue("type");
				// The importer is chosen by the child's "type" attribute. A null result is logged
				// as an unknown type and leaves the default term in place.
				WallCombinationActionTerm wallCombinationActionTerm = AutomaticXMLImporter.<WallCombinationActionTerm>instance(WallCombinationActionTerm.class).importFromXML(type, wallCombinationActionTermElement, referenceContainer);
				if (wallAction != null) {
					if (wallCombinationActionTerm != null) {
						wallCombination.wallCombinationActionTerms.put(wallAction, wallCombinationActionTerm);
					} else {
						Common.getLogger().warn("Unknown type of wall combination action term found (" + type + ")");
					}
				}
			}
			return wallCombination;
		}
	}

}
