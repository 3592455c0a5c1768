package evrilio.talren.business.variability;

/**
 * Détermine si cet objet peut devenir une "feuille de calcul" dans la table
 * présentant les paramètres. Ceci sert à identifier un objet comme Matériau ou
 * État ante, mais pas un objet mobile comme une nappe ou une séquence de nappes.
 */
public interface VariabilityProviderRoot<P extends VariabilityProviderRoot<P, R>, R extends VariabilityProviderRestorator<P>>
		extends VariabilityProvider<P, R>, VariabilityProviderRootPrototype {

}
