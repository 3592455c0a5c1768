/*
 * Gives a value per member index of a family. getValue returns an exception stored for that index
 * if there is one, otherwise the subclass's computed getRawValue. Adding or removing an exception
 * notifies the family before the map changes.
 */
package evrilio.talren.business.family;

import java.util.Map;
import java.util.TreeMap;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

public abstract class AbstractOperator<T, O extends Operator<T, O>>
implements Operator<T, O>
{

	protected AbstractOperator( Family family, String roleName ) {
		this.family = family;
		this.roleName = roleName;
		// A TreeMap keeps exceptions sorted by index, so getExceptions and XML export list them in
		// ascending order.
		exceptions = new TreeMap<Integer, T>();
	}

	public Family getFamily() {
		return family;
	}

	public String getRoleName() {
		return roleName;
	}

	public T getValue( int index ) {
		if ( exceptions.containsKey( index ) ) {
			return exceptions.get( index );
		}
		else {
			return getRawValue( index );
		}
	}

	public Sequence<Map.Entry<Integer, T>> getExceptions() {
		return new SmartList<Map.Entry<Integer, T>>( exceptions.entrySet() );
	}

	public void addException( int index, T value ) {
		family.setAsModified( family, null );
		exceptions.put( index, value );
	}

	public T removeException( int index ) {
		family.setAsModified( family, null );
		return exceptions.remove( index );
	}

	protected final Family family;

	protected final String roleName;

	protected final TreeMap<Integer, T> exceptions;

}
