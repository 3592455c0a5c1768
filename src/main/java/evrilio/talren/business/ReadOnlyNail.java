package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Unmodifiable nail reinforcing the studied system.
 */
public interface ReadOnlyNail extends ReadOnlyReinforcement, NailWizardable {
	
	/**
	 * Return whether Tr is precalculated.
	 *
	 * @return true if Tr is precalculated and false otherwise.
	 */
	boolean isTrPrecalculated();
	
	/**
	 * Return the origin of the Qs used to compute the axial resistance of the nail.
	 *
	 * @return the origin of the Qs values, that is from Qs curves or from tests.
	 */
	QsOrigin getQsOrigin();
	
	/**
	 * Return whether Rsc is calculated from Qs (true) or directly (false).
	 *
	 * @return whether Rsc is calculated from Qs (true) or directly (false).
	 */
	boolean isRscCalculatedWithQs();
	
	/**
	 * Return the calculation rule of the nail.
	 *
	 * @return the calculation rule of the nail.
	 */
	NailCalculationRule getCalculationRule();
	
	/**
	 * Return whether the shear is variable, or not.
	 *
	 * @return whether the shear is variable, or not.
	 */
	boolean isVariableShear();
	
	/**
	 * Return the variable shear values of the nail.
	 *
	 * @return the sequence of variable shear values.
	 */
	Sequence<? extends ReadOnlyVariableShearValue> getVariableShearValues();
	
	/**
	 * Return the variable shear value at the given index.
	 *
	 * @param index index, counted from 0, of the variable shear value.
	 * @return the variable shear value at the given index.
	 */
	ReadOnlyVariableShearValue getVariableShearValue(int index);
	
	/**
	 * Return the number of variable shear values.
	 *
	 * @return the number of variable shear values.
	 */
	int getVariableShearValueCount();
	
}
