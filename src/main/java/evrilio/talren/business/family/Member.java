/*
 * A member of a family, identified by its index and activable.
 */
package evrilio.talren.business.family;

import evrilio.talren.business.Activable;

public interface Member
extends Activable
{

	public int getIndex();

}
