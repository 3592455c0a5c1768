/*
 * Adds setters for the layer and the condition type to the read-only condition, redeclares its
 * situation and layer getters with modifiable types, and copies itself into a given situation.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Defines a modifiable soil layer condition.
 */
public interface SoilLayerCondition extends ReadOnlySoilLayerCondition, XMLExportablePrototype,
		ModificationSource {
	@Override
	Situation getSituation();

	@Override
	SoilLayer getSoilLayer();

	void setSoilLayer(SoilLayer soilLayer);

	void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType);

	SoilLayerCondition cloneSoilLayerCondition(Situation situation);
}
