package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 *Defines a SafetyFactorSet
 */

public interface SafetyFactorSet extends ReadOnlySafetyFactorSet, XMLExportablePrototype, NailWizardable,
		AnchorWizardable, ModificationSource
{
	/**
	 * Retrieves the project the set is associated with
	 * @return The project the set is associated with
	 */
	@Override
	Project getProject();

	/**
	 * Modifies the name of this set
	 * @param name The new name
	 */
	void setName(String name);

	/**
	 * Each factor has a paired Entered flag recording whether its value was typed in by the user
	 * rather than left at its default.
	 */
	void setGammaMin(double gammaMin);
	void setGammaMinEntered(boolean gammaMinEntered);
	void setGammaS1(double gammaS1);
	void setGammaS1Entered(boolean gammaS1Entered);
	void setGammaPrimeS1(double gammaPrimeS1);
	void setGammaPrimeS1Entered(boolean gammaPrimeS1Entered);
	void setGammaPhi(double gammaPhi);
	void setGammaPhiEntered(boolean gammaPhiEntered);
	void setGammaCPrime(double gammaCPrime);
	void setGammaCPrimeEntered(boolean gammaCPrimeEntered);
	void setGammaCu(double gammaCu);
	void setGammaCuEntered(boolean gammaCuEntered);
	void setGammaQ(double gammaQ);
	void setGammaQEntered(boolean gammaQEntered);
	void setGammaQsclAb(double gammaQsclAb);
	void setGammaQsclAbEntered(boolean gammaQsclAbEntered);
	void setGammaQsclEs(double gammaQsclEs);
	void setGammaQsclEsEntered(boolean gammaQsclEsEntered);
	void setGammaQstiAb(double gammaQstiAb);
	void setGammaQstiAbEntered(boolean gammaQstiAbEntered);
	void setGammaQstiEs(double gammaQstiEs);
	void setGammaQstiEsEntered(boolean gammaQstiEsEntered);
	void setGammaQsba(double gammaQsba);
	void setGammaQsbaEntered(boolean gammaQsbaEntered);
	void setGammaPl(double gammaPl);
	void setGammaPlEntered(boolean gammaPlEntered);
	void setGammaAclo(double gammaAclo);
	void setGammaAcloEntered(boolean gammaAcloEntered);
	void setGammaAtir(double gammaAtir);
	void setGammaAtirEntered(boolean gammaAtirEntered);
	void setGammaAban(double gammaAban);
	void setGammaAbanEntered(boolean gammaAbanEntered);
	void setGammaBu(double gammaBu);
	void setGammaBuEntered(boolean gammaBuEntered);

	/**
	 *Returns a safetyfactorSet which has the same properties as this one, but which belong to no project.
	 *@return The created safetyFactorSet
	 */
	SafetyFactorSet cloneSafetyFactorSet();

	/**
	 *Returns a safetyfactorSet which has the same properties as this one and which belongs to the given <code>project</code>.
	 *@param project The project that will own the new set
	 *@return The created safetyFactorSet
	 */
	SafetyFactorSet cloneSafetyFactorSet(Project project);
}
