package evrilio.talren.business;

import java.util.function.LongSupplier;

/**
 * Définition d'un élément du cache enveloppe
 */
public class EnvelopeCacheElement {

	/** clef de l'élément */
	private final EnvelopeCacheKey key;

	/** l'enveloppe enregistrée en cache */
	private final Envelope<Point,Segment> generatedEnvelope;

	/** La valeur du compteur de modification du projet */
	private final long modificationCounter;

	/** le proxy à la méthode retournant la valeur du compteur des modifications en cours du projet */
	private final LongSupplier modificationCounterSupplier;

	/**
	 * Constructeur
	 * @param key clef de l'élément
	 * @param generatedEnvelope l'enveloppe
	 * @param modificationCounterSupplier le proxy à la méthode retournant la valeur du compteur des modifications en cours du projet
	 */
	public EnvelopeCacheElement(
			EnvelopeCacheKey key,
			Envelope<Point,Segment> generatedEnvelope,
			LongSupplier modificationCounterSupplier){

		super();
		this.key = key;
		this.generatedEnvelope = generatedEnvelope;
		// Takes a snapshot of the counter when the element is built. The element stays valid only
		// while the supplier keeps returning this same value.
		this.modificationCounter = modificationCounterSupplier.getAsLong();
		this.modificationCounterSupplier = modificationCounterSupplier;
	}

	/** @return clef de l'élément */
	public EnvelopeCacheKey getKey() {
		return key;
	}

	/** @return l'enveloppe enregisrée en cache */
	public Envelope<Point,Segment> getGeneratedEnvelope() {
		return this.generatedEnvelope;
	}

	/** @return true si l'élément est valide */
	public boolean isValid() {
		return this.modificationCounterSupplier.getAsLong() == this.modificationCounter;
	}

	/** @return true si l'élément n'est pas valide */
	public boolean isExpired() {
		return !this.isValid();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two elements are equal when their keys are equivalent. The envelope and the counter are
		// not compared.
		return this.key.isEquivalent(( (EnvelopeCacheElement)obj).getKey());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + this.key;
	}

}
