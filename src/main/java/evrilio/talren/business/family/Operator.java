/*
 * Contract for per-index values over a family. getRawValue is the computed value, getValue puts
 * per-index exceptions on top of it, and setFrom copies state from an operator of the same type.
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;

public interface Operator<T, O extends Operator<T, O>>
extends XMLExportablePrototype
{

	public Family getFamily();

	public String getRoleName();

	public T getValue( int index );

	public T getRawValue( int index );

	public Sequence<Map.Entry<Integer, T>> getExceptions();

	public void addException( int index, T value );

	public T removeException( int index );

	public void setFrom( O copy );

}
