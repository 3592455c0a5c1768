/*
 * Read-only nail that adds to the reinforcement view its length, bar and material data, Qs and Rsc
 * settings and a calculation rule. Shear is given either as one imposed value or as a variable
 * series read by index and count, and tension and shear each have their own calculation mode.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Vision readonly d'un clou.
 */
public interface CompiledNail extends CompiledReinforcement {

	double getLength();
	boolean isTrPrecalculated();
	double getBarDiameter();
	double getElasticalLimit();
	QsOrigin getQsOrigin();
	boolean isRscCalculatedWithQs();
	double getEquivalentRadius();
	double getRsc();
	NailCalculationRule getCalculationRule();
	boolean isVariableShear();
	double getImposedShear();
	Sequence<? extends ReadOnlyVariableShearValue> getVariableShearValues();
	ReadOnlyVariableShearValue getVariableShearValue(int k);
	int getVariableShearValueCount();
	CalculationMode getTensileCalculationMode();
	double getPlasticizationMoment();
	double getEi();
	CalculationMode getShearCalculationMode();
	double getCriticalAngle();
	NailMaterial getMaterial();

}
