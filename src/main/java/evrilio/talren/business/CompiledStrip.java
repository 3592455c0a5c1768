/*
 * Read-only strip adding length, width, backfill volumic weight, weighting type, calculation mode
 * and the coefficients Mu0 and Mu1.
 */
package evrilio.talren.business;

/**
 * Vision readonly d'une bande.
 */
public interface CompiledStrip extends CompiledReinforcement {

	double getLength();
	double getWidth();
	double getBackfillVolumicWeight();
	WeightingType getWeightingType();
	CalculationMode getCalculationMode();
	double getMu0();
	double getMu1();

}
