/*
 * A set of partial safety factors tied to a project, plus the set's type. Each factor is a double
 * paired with an Entered flag, and the two are read through separate methods.
 */
package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlySafetyFactorSet extends Serialed, Controllable {

    /**
     * Redeclared to return ReadOnlyProject.
     */
    @Override
    public ReadOnlyProject getProject();
    /**
     * For every factor below, the value and its Entered flag come from separate calls. Reading
     * only the value cannot tell an entered number from one that was not entered.
     */
    public double getGammaMin();
    public boolean isGammaMinEntered();
    public double getGammaS1();
    public boolean isGammaS1Entered();
    public double getGammaPrimeS1();
    public boolean isGammaPrimeS1Entered();
    public double getGammaPhi();
    public boolean isGammaPhiEntered();
    public double getGammaCPrime();
    public boolean isGammaCPrimeEntered();
    public double getGammaCu();
    public boolean isGammaCuEntered();
    public double getGammaQ();
    public boolean isGammaQEntered();
    public double getGammaQsclAb();
    public boolean isGammaQsclAbEntered();
    public double getGammaQsclEs();
    public boolean isGammaQsclEsEntered();
    public double getGammaQstiAb();
    public boolean isGammaQstiAbEntered();
    public double getGammaQstiEs();
    public boolean isGammaQstiEsEntered();
    public double getGammaQsba();
    public boolean isGammaQsbaEntered();
    public double getGammaPl();
    public boolean isGammaPlEntered();
    public double getGammaAclo();
    public boolean isGammaAcloEntered();
    public double getGammaAtir();
    public boolean isGammaAtirEntered();
    public double getGammaAban();
    public boolean isGammaAbanEntered();
    public double getGammaBu();
    public boolean isGammaBuEntered();

    /**
     * The set type is exposed apart from the factor values.
     */
    public SafetyFactorSetType getSafetyFactorSetType();
}
