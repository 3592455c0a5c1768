package evrilio.talren.business.variability;

import evrilio.common.Sequence;

/**
 * Détermine si cet objet peut devenir une "feuille de calcul" dans la table
 * présentant les paramètres. Ceci sert à identifier un objet comme Matériau ou
 * État ante, mais pas un objet mobile comme une nappe ou une séquence de nappes.
 */
public interface VariabilityProviderRootPrototype extends VariabilityProviderPrototype {

	/**
	 * Parameters of this root together with those of the objects it holds.
	 */
	Sequence<AvailableParameter> getAllAvailableParameters();
	
}
