package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Variable shear value
 * 
 */
public interface VariableShearValue extends ReadOnlyVariableShearValue, XMLExportablePrototype, ModificationSource
{
	/**
	 * @see ReadOnlyVariableShearValue#getNail()
	 */
	@Override
	Nail getNail();

	/**
	 * Sets this value absolute point
	 * 
	 * @param point
	 *            the new point
	 */
	void setPoint(final double point);

	/**
	 * Sets this value shear
	 * 
	 * @param shear
	 *            the new shear
	 */
	void setShear(final double shear);

	/**
	 * @param nail
	 *            the nail the copy belongs to
	 * @return a copy of this value for the given nail
	 */
	public VariableShearValue cloneVariableShearValue(final Nail nail);
}
