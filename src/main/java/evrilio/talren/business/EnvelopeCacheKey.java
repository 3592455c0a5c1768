package evrilio.talren.business;

/**
 * Clef permettant d'identifier une enveloppe enregistrée en cache
 */
public interface EnvelopeCacheKey {
	/**
	 * Vérifier l'équivalence maths des {@link EnvelopeCacheKey}`s
	 * @param otherKey la clef opposée
	 * @return true , si this est mathématiquement équivalent à l'objet {@code otherKey}
	 */
	boolean isEquivalent(EnvelopeCacheKey otherKey);
}
