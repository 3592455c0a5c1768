/*
 * Base member that stores the fixed index it was created with.
 */
package evrilio.talren.business.family;

public abstract class AbstractMember
implements Member
{

	protected AbstractMember( int index ) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		return index;
	}

	protected final int index;

}
