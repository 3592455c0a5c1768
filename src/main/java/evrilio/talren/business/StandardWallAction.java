/*
 * Holds one load's action on a wall within a situation: the load signature it refers to, plus
 * combination factors psi0 to psi2, partial factors gammaInf and gammaSup, a nature, a character
 * and an enabled flag. Each setter reports a real change to the owning situation through
 * setAsModified before storing the value. Cloning and XML import fill the fields directly, so they
 * report nothing. The invalidation queries tell the project which derived data a change here makes
 * stale: results, combinations and earth pressure diagrams, and only for the owning situation.
 * exportToXML writes the fields as attributes, and the nested importer rebuilds the action,
 * resolving the load through the project of the situation found in the reference container.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.WallActionIncorrectLocationError;
import evrilio.talren.business.modification.Modification;

public class StandardWallAction implements WallAction, XMLExportable<StandardWallAction, StandardWallAction.StandardWallActionImporter> {

	/**
	 * Owning situation, fixed at construction; it receives every modification notice and is the
	 * route to the project in getProject.
	 */
	private final Situation situation;

	/**
	 * The load this action applies; clones share it by reference, and its name serves as the
	 * action's display name.
	 */
	private final LoadSignature load;

	private int identifier;
	private boolean enabled;
	private ActionNature actionNature;
	private ActionCharacter actionCharacter;
	private double psi0;
	private double psi1;
	private double psi2;
	private double gammaInf;
	private double gammaSup;

	/**
	 * New actions start enabled, permanent and favorable, with psi factors of 1 and partial
	 * factors 1.0 and 1.35, which are the permanent defaults that setActionNature recognises when
	 * switching.
	 */
	public StandardWallAction(final Situation situation, final LoadSignature load, final int identifier) {
		this.situation = situation;
		this.load = load;
		this.identifier = identifier;
		enabled = true;
		actionNature = ActionNature.PERMANENT;
		actionCharacter = ActionCharacter.FAVORABLE;
		psi0 = 1;
		psi1 = 1;
		psi2 = 1;
		gammaInf = 1.0;
		gammaSup = 1.35;
	}

	@Override
	public Situation getSituation() {
		return situation;
	}

	@Override
	public LoadSignature getLoad() {
		return load;
	}

	@Override
	public int getIdentifier() {
		return identifier;
	}

	@Override
	public void setIdentifier(final int identifier) {
		// Comparing first means that setting the same value again does not mark the situation
		// modified; the notice is sent before the field changes.
		if (this.identifier != identifier) {
			situation.setAsModified(this, null);
		}
		this.identifier = identifier;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		if (this.enabled != enabled) {
			situation.setAsModified(this, null);
		}
		this.enabled = enabled;
	}

	@Override
	public ActionNature getActionNature() {
		return actionNature;
	}

	@Override
	public void setActionNature(final ActionNature actionNature) {
		// Only the nature change itself is reported; the partial factor adjustments below happen
		// without a notice of their own.
		if (this.actionNature != actionNature) {
			situation.setAsModified(this, null);
		}
		this.actionNature = actionNature;
		// Partial factors still holding the other nature's defaults are switched to this nature's defaults
		if (actionNature == ActionNature.PERMANENT) {
			if (gammaInf == 0) {
				gammaInf = 1;
			}
			if (gammaSup == 1.5) {
				gammaSup = 1.35;
			}
		} else {
			// Example: switching an action with gammaInf 1 and gammaSup 1.35 to a non-permanent
			// nature gives 0 and 1.5, and switching back restores 1 and 1.35; a user value such as
			// 1.2 is left as it is.
			if (gammaInf == 1) {
				gammaInf = 0;
			}
			if (gammaSup == 1.35) {
				gammaSup = 1.5;
			}
		}
	}

	@Override
	public ActionCharacter getActionCharacter() {
		return actionCharacter;
	}

	@Override
	public void setActionCharacter(final ActionCharacter actionCharacter) {
		if (this.actionCharacter != actionCharacter) {
			situation.setAsModified(this, null);
		}
		this.actionCharacter = actionCharacter;
	}

	@Override
	public double getPsi0() {
		return psi0;
	}

	@Override
	public void setPsi0(final double psi0) {
		if (this.psi0 != psi0) {
			situation.setAsModified(this, null);
		}
		this.psi0 = psi0;
	}

	@Override
	public double getPsi1() {
		return psi1;
	}

	@Override
	public void setPsi1(final double psi1) {
		if (this.psi1 != psi1) {
			situation.setAsModified(this, null);
		}
		this.psi1 = psi1;
	}

	@Override
	public double getPsi2() {
		return psi2;
	}

	@Override
	public void setPsi2(final double psi2) {
		if (this.psi2 != psi2) {
			situation.setAsModified(this, null);
		}
		this.psi2 = psi2;
	}

	@Override
	public double getGammaInf() {
		return gammaInf;
	}

	@Override
	public void setGammaInf(final double gammaInf) {
		// Exact double comparison: any differing value counts as a change, even one that differs
		// only by rounding.
		if (this.gammaInf != gammaInf) {
			situation.setAsModified(this, null);
		}
		this.gammaInf = gammaInf;
	}

	@Override
	public double getGammaSup() {
		return gammaSup;
	}

	@Override
	public void setGammaSup(final double gammaSup) {
		if (this.gammaSup != gammaSup) {
			situation.setAsModified(this, null);
		}
		this.gammaSup = gammaSup;
	}

	@Override
	public WallAction cloneWallAction(final Situation newSituation) {
		// The constructor's defaults are overwritten field by field, bypassing the setters, so the
		// new situation receives no modification notice; the load signature is shared with the
		// original.
		final StandardWallAction wallAction = new StandardWallAction(newSituation, load, identifier);
		wallAction.enabled = enabled;
		wallAction.actionNature = actionNature;
		wallAction.actionCharacter = actionCharacter;
		wallAction.psi0 = psi0;
		wallAction.psi1 = psi1;
		wallAction.psi2 = psi2;
		wallAction.gammaInf = gammaInf;
		wallAction.gammaSup = gammaSup;
		return wallAction;
	}

	@Override
	public ControlSet getControls(final ControlSet controlSet) {
		// A single location check is registered, and the same set is returned so callers can chain
		// further controls into it.
		controlSet.addControl(new WallActionIncorrectLocationError(this));
		return controlSet;
	}

	@Override
	public ReadOnlyProject getProject() {
		return situation.getStage().getProject();
	}

	@Override
	public String getName() {
		return load.getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("action_sur_mur");
	}

	@Override
	public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
		// Reference identity: only the situation owning this action has its result files removed,
		// whatever the modification.
		return situation == this.situation;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
		// A wall action never affects nail shear values or the calculated interstitial pressure
		// mesh, so both queries answer false.
		return false;
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
		return false;
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
		return situation == this.situation;
	}
	
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification)
	{
		return situation == this.situation;
	}

	@Override
	public String toString() {
		return String.valueOf(getIdentifier());
	}

	@Override
	public SmartElement exportToXML(final String elementName) {
		final SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		// Writes the attributes identifying the load; the importer reads the load back from one of
		// three forms: load, family with member, or group.
		load.identify(element);
		element.setAttribute2("identifier", identifier);
		element.setAttribute2("enabled", enabled);
		element.setAttribute2("actionNature", actionNature);
		element.setAttribute2("actionCharacter", actionCharacter);
		element.setAttribute2("psi0", psi0);
		element.setAttribute2("psi1", psi1);
		element.setAttribute2("psi2", psi2);
		element.setAttribute2("gammaInf", gammaInf);
		element.setAttribute2("gammaSup", gammaSup);
		return element;
	}

	public static class StandardWallActionImporter implements XMLImporter<StandardWallAction> {

		@Override
		public StandardWallAction importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The situation must be registered under "situation" in the container before this
			// importer runs, because every load lookup goes through its project.
			final Situation situation = referenceContainer.getReference("situation");
			final LoadSignature load;
			if (element.attributeExists2("load")) {
				// A load index refers to a compiled load, whose signature is taken directly.
				load = ((CompiledLoad) situation.getStage().getProject().getLoad(element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER, "load"))).getSignature();
			} else if (element.attributeExists2("family")) {
				// A family index names a compound load, and member selects the load inside it
				// whose signature is used.
				load = ((CompoundLoad) situation.getStage().getProject().getLoad(element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER, "family"))).getLoadAt(element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER,
						"member")).getSignature();
			} else if (element.attributeExists2("group")) {
				try {
					// Every group of every load is scanned with duplicates removed, and any group
					// whose serial matches the attribute supplies the signature; no match throws,
					// which is caught below.
					load = situation.getStage().getProject().getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().filter(loadGroup -> loadGroup.getSerial().equals(element.<String> getAttributeValue2("group"))).findAny().orElseThrow(Exception::new).getSignature();
				} catch (final Exception e) {
					Common.getLogger().warn("A group cannot be found for a wall action (" + element.<String> getAttributeValue2("group") + ")");
					// Returning null instead of throwing lets the rest of the file load, and the
					// caller receives null for this action.
					return null;
				}
			} else {
				Common.getLogger().warn("A load was not restored from project file (wrong attributes)");
				return null;
			}
			// Fields are filled directly, so the import does not mark the situation modified.
			final StandardWallAction wallAction = new StandardWallAction(situation, load, element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER, "identifier"));
			wallAction.enabled = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled");
			wallAction.actionNature = element.<ActionNature> getAttributeValue2(ActionNature.class, "actionNature");
			wallAction.actionCharacter = element.<ActionCharacter> getAttributeValue2(ActionCharacter.class, "actionCharacter");
			wallAction.psi0 = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "psi0");
			wallAction.psi1 = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "psi1");
			wallAction.psi2 = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "psi2");
			// Only the partial factors have fallbacks, equal to the constructor defaults 1.0 and
			// 1.35, so elements lacking these attributes still import.
			wallAction.gammaInf = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaInf", 1.0);
			wallAction.gammaSup = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaSup", 1.35);
			return wallAction;
		}
	}
}
