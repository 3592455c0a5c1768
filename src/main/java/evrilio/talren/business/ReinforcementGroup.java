package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 *Defines a group of reinforcements, which is essentially a group of reinforcement signatures
 */

public interface ReinforcementGroup
		extends ReadOnlyReinforcementGroup, XMLExportablePrototype, ModificationSource
{
	/**
	 * Retrieves the project the reinforcement group is associated with
	 * @return The project the reinforcement group is associated with
	 */
	@Override
	Project getProject();

	/**
	 * Modifies the name of this group
	 * @param name The new name
	 */
	void setName(String name);
}
