/*
 * Contract for a sized, indexed group of members that can be controlled and can report
 * modifications.
 */
package evrilio.talren.business.family;

import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.modification.Modifiable;

public interface Family<M extends Member>
extends Controllable, Modifiable
{

	public int getSize();

	public M getMemberAt( int index );

}
