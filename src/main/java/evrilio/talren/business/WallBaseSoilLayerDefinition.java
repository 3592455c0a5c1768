/*
 * Editable counterpart of a read-only wall base soil layer definition, also exportable as XML and
 * a source of modifications. Its overrides narrow the situation and soil layer getters to their
 * mutable types. Setters cover the soil parameters, and a clone method copies the definition into
 * a given situation.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface WallBaseSoilLayerDefinition extends ReadOnlyWallBaseSoilLayerDefinition, XMLExportablePrototype, ModificationSource {

	//==================== ReadOnlyWallBaseSoilLayerDefinition ====================
	@Override public Situation getSituation();
	/**
	 * Covariant override returning the mutable SoilLayer type.
	 */
	@Override public SoilLayer getSoilLayer();
	
	/**
	 * Each setter replaces one soil parameter on the definition.
	 */
	public void setEquivalentNetLimitPressure(double equivalentNetLimitPressure);
	public void setTipResistance(double tipResistance);
	public void setNetVolumicWeight(double netVolumicWeight);
	public void setCohesion(double cohesion);
	public void setFrictionAngle(double frictionAngle);
	public void setUndrainedCohesion(double undrainedCohesion);
	
	//==================== Cloneable ====================	
	public WallBaseSoilLayerDefinition cloneWallBaseSoilLayerDefinition(Situation situation);
}
