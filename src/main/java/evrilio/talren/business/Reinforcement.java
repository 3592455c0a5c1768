/*
 * Declares the editable reinforcement contract: setters for whether the X and Y coordinates were
 * entered, and groups returned as full ReinforcementGroup sequences.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;

/**
 *Defines a reinforcement
 */

public interface Reinforcement extends ReadOnlyReinforcement, XMLExportablePrototype, Commentable
{
	void setPointXEntered(boolean pointXEntered);
	void setPointYEntered(boolean pointYEntered);

	@Override
	Sequence<ReinforcementGroup> getGroups();
}
