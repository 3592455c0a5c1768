package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.xml.SmartElement;

/**
 *The signature of a reinforcement
 */

public interface ReinforcementSignature extends Nameable
{
	/**
	 *Returns <code>true</code> if this <code>ReinforcementSignature</code> still represents something in the given <code>project</code>
	 *i.e. if this <code>ReinforcementSignature</code> is not an orphan
	 *@param project The project to be checked
	 *@return <code>true</code> If this <code>ReinforcementSignature</code> is valid in the given
	 *<code>project</code>
	 */
	boolean isSignatureValid(ReadOnlyProject project);

	/**
	 *Identifies the object this <code>ReinforcementSignature</code> represents and store information
	 *to give to this <code>ReinforcementSignature</code> its identity
	 *@param identity The <code>SmartElement</code> that holds this <code>ReinforcementSignature</code> identification
	 *destination
	 */
	void identify(SmartElement identity);
}
