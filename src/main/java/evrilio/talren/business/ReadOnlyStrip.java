/*
 * Reinforcement view that adds backfill weight, a WeightingType, and the Mu0 and Mu1 values.
 */
package evrilio.talren.business;

public interface ReadOnlyStrip extends ReadOnlyReinforcement {
    
    public double getBackfillVolumicWeight();
    public WeightingType getWeightingType();
    public double getMu0();
    public double getMu1();
}
