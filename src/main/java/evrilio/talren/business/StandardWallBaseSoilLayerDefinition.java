/*
 * Holds the properties of one soil layer beneath a wall within a situation: equivalent net limit
 * pressure, tip resistance, net volumic weight, cohesion, friction angle and undrained cohesion. A
 * new definition is seeded from its soil layer, while tip resistance and net volumic weight start
 * at zero. Setters notify the owning situation only on a real change, and cloning and import fill
 * the fields directly without notices. getControls registers checks on the values, and the
 * invalidation queries mark the owning situation's results, combinations and earth pressure
 * diagrams as stale. The XML pair stores the layer as its index in the project's soil layer list.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.WallBaseSoilLayerDefinitionNullEquivalentNetLimitPressureError;
import evrilio.talren.business.control.WallBaseSoilLayerDefinitionNullFrictionAngleAndCohesionError;
import evrilio.talren.business.control.WallBaseSoilLayerDefinitionNullNetVolumicWeightError;
import evrilio.talren.business.control.WallBaseSoilLayerDefinitionNullTipResistanceError;
import evrilio.talren.business.control.WallBaseSoilLayerDefinitionNullUndrainedCohesionError;
import evrilio.talren.business.modification.Modification;

public class StandardWallBaseSoilLayerDefinition implements WallBaseSoilLayerDefinition, XMLExportable<StandardWallBaseSoilLayerDefinition, StandardWallBaseSoilLayerDefinition.StandardWallBaseSoilLayerDefinitionImporter> {

	/**
	 * Owning situation; it receives modification notices and gives access to the project's soil
	 * layer list on export.
	 */
	private final Situation situation;
	/**
	 * The layer this definition describes; it is null when an import met index -1.
	 */
	private final SoilLayer soilLayer;
	private double equivalentNetLimitPressure;
	private double tipResistance;
	private double netVolumicWeight;
	private double cohesion;
	private double frictionAngle;
	private double undrainedCohesion;

	/**
	 * Example: a layer with limit pressure 1.5, friction angle 30 and UNDRAINED cohesion 20 gives
	 * equivalentNetLimitPressure 1.5, frictionAngle 30, cohesion 0 and undrainedCohesion 20; with
	 * EFFECTIVE cohesion, the 20 goes to cohesion instead.
	 */
	public StandardWallBaseSoilLayerDefinition(final Situation situation, final SoilLayer soilLayer) {
		this.situation = situation;
		this.soilLayer = soilLayer;
		tipResistance = 0;
		netVolumicWeight = 0;
		if (soilLayer != null) {
			equivalentNetLimitPressure = soilLayer.getLimitPressure();
			// The layer's single cohesion value is routed by its type, so at most one of cohesion
			// and undrainedCohesion receives a nonzero value from the layer.
			cohesion = soilLayer.getCohesionType() == CohesionType.EFFECTIVE ? soilLayer.getCohesion() : 0.0;
			frictionAngle = soilLayer.getFrictionAngle();
			undrainedCohesion = soilLayer.getCohesionType() == CohesionType.UNDRAINED ? soilLayer.getCohesion() : 0.0;
		}
	}

	@Override
	public Situation getSituation() {
		return situation;
	}

	@Override
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	@Override
	public double getEquivalentNetLimitPressure() {
		return equivalentNetLimitPressure;
	}

	@Override
	public void setEquivalentNetLimitPressure(final double equivalentNetLimitPressure) {
		// Exact double comparison: the notice is sent only when the value really changes, and it
		// is sent before the field is updated.
		if (this.equivalentNetLimitPressure != equivalentNetLimitPressure) {
			situation.setAsModified(this, null);
		}
		this.equivalentNetLimitPressure = equivalentNetLimitPressure;
	}

	@Override
	public double getTipResistance() {
		return tipResistance;
	}

	@Override
	public void setTipResistance(final double tipResistance) {
		if (this.tipResistance != tipResistance) {
			situation.setAsModified(this, null);
		}
		this.tipResistance = tipResistance;
	}

	@Override
	public double getNetVolumicWeight() {
		return netVolumicWeight;
	}

	@Override
	public void setNetVolumicWeight(final double netVolumicWeight) {
		if (this.netVolumicWeight != netVolumicWeight) {
			situation.setAsModified(this, null);
		}
		this.netVolumicWeight = netVolumicWeight;
	}

	@Override
	public double getCohesion() {
		return cohesion;
	}

	@Override
	public void setCohesion(final double cohesion) {
		if (this.cohesion != cohesion) {
			situation.setAsModified(this, null);
		}
		this.cohesion = cohesion;
	}

	@Override
	public double getFrictionAngle() {
		return frictionAngle;
	}

	@Override
	public void setFrictionAngle(final double frictionAngle) {
		if (this.frictionAngle != frictionAngle) {
			situation.setAsModified(this, null);
		}
		this.frictionAngle = frictionAngle;
	}

	@Override
	public double getUndrainedCohesion() {
		return undrainedCohesion;
	}

	@Override
	public void setUndrainedCohesion(final double undrainedCohesion) {
		if (this.undrainedCohesion != undrainedCohesion) {
			situation.setAsModified(this, null);
		}
		this.undrainedCohesion = undrainedCohesion;
	}

	@Override
	public WallBaseSoilLayerDefinition cloneWallBaseSoilLayerDefinition(final Situation newSituation) {
		// The constructor reseeds the values from the layer, then each one is overwritten with
		// this definition's current value, so user edits survive the clone; no notice reaches the
		// new situation.
		final StandardWallBaseSoilLayerDefinition newWallBaseSoilLayerDefinition = new StandardWallBaseSoilLayerDefinition(newSituation, soilLayer);
		newWallBaseSoilLayerDefinition.equivalentNetLimitPressure = equivalentNetLimitPressure;
		newWallBaseSoilLayerDefinition.tipResistance = tipResistance;
		newWallBaseSoilLayerDefinition.netVolumicWeight = netVolumicWeight;
		newWallBaseSoilLayerDefinition.cohesion = cohesion;
		newWallBaseSoilLayerDefinition.frictionAngle = frictionAngle;
		newWallBaseSoilLayerDefinition.undrainedCohesion = undrainedCohesion;
		return newWallBaseSoilLayerDefinition;
	}

	@Override
	public ControlSet getControls(final ControlSet controlSet) {
		// Five checks are registered, with friction angle and cohesion sharing one; the same set
		// is returned for chaining.
		controlSet.addControl(new WallBaseSoilLayerDefinitionNullEquivalentNetLimitPressureError(this));
		controlSet.addControl(new WallBaseSoilLayerDefinitionNullTipResistanceError(this));
		controlSet.addControl(new WallBaseSoilLayerDefinitionNullFrictionAngleAndCohesionError(this));
		controlSet.addControl(new WallBaseSoilLayerDefinitionNullUndrainedCohesionError(this));
		controlSet.addControl(new WallBaseSoilLayerDefinitionNullNetVolumicWeightError(this));
		return controlSet;
	}

	@Override
	public ReadOnlyProject getProject() {
		return situation.getStage().getProject();
	}

	@Override
	public String getName() {
		return soilLayer.getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("definition_couche_sol_sous_mur");
	}

	@Override
	public SmartElement exportToXML(final String elementName) {
		final SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		// The layer is stored as its position in the project's soil layer list, so import finds
		// the same layer only if the list order is unchanged.
		element.setAttribute2("soilLayer", situation.getStage().getProject().getSoilLayers().indexOf2(soilLayer));
		element.setAttribute2("equivalentNetLimitPressure", equivalentNetLimitPressure);
		element.setAttribute2("tipResistance", tipResistance);
		element.setAttribute2("netVolumicWeight", netVolumicWeight);
		element.setAttribute2("cohesion", cohesion);
		element.setAttribute2("frictionAngle", frictionAngle);
		element.setAttribute2("undrainedCohesion", undrainedCohesion);
		return element;
	}

	@Override
	public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
		// Reference identity: after a change here, only the owning situation's result files,
		// combinations and earth pressure diagrams are affected.
		return situation == this.situation;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
		// Base soil values never affect nail shear values or the interstitial pressure mesh, so
		// both queries answer false.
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

	public static class StandardWallBaseSoilLayerDefinitionImporter implements XMLImporter<StandardWallBaseSoilLayerDefinition> {

		@Override
		public StandardWallBaseSoilLayerDefinition importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The situation must be registered under "situation" before import, because the layer
			// is looked up through its project.
			final Situation situation = referenceContainer.getReference("situation");
			final int index = element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
			final SoilLayer soilLayer;
			// An index of -1 is logged, and the definition is built with a null layer. The
			// constructor then leaves the layer-based values at 0.
			if (index == -1) {
				Common.getLogger().warn("Wrong soil layer index found in soil layer definition");
				soilLayer = null;
			} else {
				// Any other index is looked up directly in the project's soil layers.
				soilLayer = situation.getStage().getProject().getSoilLayer(index);
			}
			// The values the constructor takes from the layer are overwritten by the saved ones
			// below, so the file, not the current layer, decides every stored value.
			final StandardWallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = new StandardWallBaseSoilLayerDefinition(situation, soilLayer);
			// Direct field writes keep the import from marking the situation modified.
			wallBaseSoilLayerDefinition.equivalentNetLimitPressure = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "equivalentNetLimitPressure");
			wallBaseSoilLayerDefinition.tipResistance = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "tipResistance");
			wallBaseSoilLayerDefinition.netVolumicWeight = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "netVolumicWeight");
			wallBaseSoilLayerDefinition.cohesion = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesion");
			wallBaseSoilLayerDefinition.frictionAngle = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "frictionAngle");
			wallBaseSoilLayerDefinition.undrainedCohesion = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "undrainedCohesion");
			return wallBaseSoilLayerDefinition;
		}
	}
}
