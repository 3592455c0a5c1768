package evrilio.talren.business;

import java.util.HashSet;
import java.util.Set;

/**
 * Cache permettant de mémorisant les enveloppes plastiques
 */
public class EnvelopeCache {
	private static final boolean CACHE_ENABLED = true;	// activation du cache
	/**
	 * One cache shared by every project. Entries are removed only when they are replaced after
	 * expiring, and every access is synchronized on this set.
	 */
	private static final Set<EnvelopeCacheElement> CACHE = new HashSet<>();

	/** Constructeur privé */
	private EnvelopeCache() {
	}
	/**
	 * Retourne une enveloppe mise en cache à partir des propriétés du projet et l'etat du chantier
	 * @param realProject le projet pour qui l'enveloppe est calculée
	 * @param substratum paramètre transmis à la clef du cache et à la génération de l'enveloppe
	 * @param stage etat de chantier
	 * @return l'enveloppe
	 */
	public static Envelope<Point,Segment> getGeneratedEnvelope(
			ReadOnlyProject realProject,
			boolean substratum,
			ReadOnlyStage stage){

		// La clef du projet courant
		EnvelopeCacheKey key = realProject.getEnvelopeCacheKey(substratum, stage);

		// Entries are found by a linear scan using isEquivalent rather than by hashing. The
		// envelope is generated inside the lock, so concurrent callers wait for it.
		synchronized(CACHE) {
			// Récupération de l'enveloppe dans le cache (si elle existe)
			EnvelopeCacheElement cacheElement =
					CACHE
					.stream()
					.filter(anElement -> anElement.getKey().isEquivalent(key))
					.findFirst()
					.orElse(null);

			// Pas d'enveloppe en cache (on en crée une nouvelle)
			if (cacheElement==null){
				cacheElement = new EnvelopeCacheElement(
						key,
						new EnvelopeGenerator(realProject).getEnvelope(substratum,stage),
						()->realProject.getModificationCounter()
				);
				CACHE.add(cacheElement);
				return cacheElement.getGeneratedEnvelope();
			}	// Enveloppe expirée (on la supprime et on la remplace par une nouvelle)
			else if (cacheElement.isExpired()){
				cacheElement.getGeneratedEnvelope();
				CACHE.remove(cacheElement);
				cacheElement = null;
				cacheElement = new EnvelopeCacheElement(
						key,
						new EnvelopeGenerator(realProject).getEnvelope(substratum,stage),
						()->realProject.getModificationCounter()
				);
				CACHE.add(cacheElement);
				return cacheElement.getGeneratedEnvelope();
			} // L'enveloppe du cache peut être utilisée
			else {
				return cacheElement.getGeneratedEnvelope();
			}
		}
	}
	/**
	 * Retourne une enveloppe mise en cache à partir des propriétés du projet réel+spécifié et l'etat du chantier.
	 * <p>
	 * <i>Le {@code specifiedProject} peut contenir des propriétés modifiées par rapport au projet réel.</i>
	 * La clef du cache est calculée sur le {@code specifiedProject}, l'expiration suit le compteur de modification du projet réel.
	 *
	 * @param specifiedProject le projet pour qui l'enveloppe est calculée
	 * @param substratum paramètre transmis à la clef du cache et à la génération de l'enveloppe
	 * @param stage etat de chantier
	 * @param realProject le projet réel avec ses éléments non modifiés
	 * @return l'enveloppe
	 */
	public static Envelope<Point,Segment> getGeneratedEnvelope(
			PolygonizableProject specifiedProject,
			boolean substratum,
			ReadOnlyStage stage,
			ReadOnlyProject realProject){

		// La clef du projet courant
		EnvelopeCacheKey key = specifiedProject.getEnvelopeCacheKey(substratum, stage);

		synchronized(CACHE) {
			// Récupération de l'enveloppe dans le cache (si elle existe)
			EnvelopeCacheElement cacheElement =
					CACHE
					.stream()
					.filter(aCacheElement -> aCacheElement.getKey().isEquivalent(key))
					.findFirst()
					.orElse(null);

			// Pas d'enveloppe en cache (on en crée une nouvelle)
			if (cacheElement==null){
				// The key comes from the specified project, but expiry follows the modification
				// counter of the real project.
				cacheElement = new EnvelopeCacheElement(
						key,
						new EnvelopeGenerator(realProject, specifiedProject).getEnvelope(substratum,stage),
						()->realProject.getModificationCounter()
				);
				CACHE.add(cacheElement);
				return cacheElement.getGeneratedEnvelope();
			}	// Enveloppe expirée (on la supprime et on la remplace par une nouvelle)
			else if (cacheElement.isExpired()){
				cacheElement.getGeneratedEnvelope();
				CACHE.remove(cacheElement);
				cacheElement = null;
				cacheElement = new EnvelopeCacheElement(
						key,
						new EnvelopeGenerator(realProject, specifiedProject).getEnvelope(substratum,stage),
						()->realProject.getModificationCounter()
				);
				CACHE.add(cacheElement);
				return cacheElement.getGeneratedEnvelope();
			} // L'enveloppe du cache peut être utilisée
			else {
				return cacheElement.getGeneratedEnvelope();
			}
		}
	}
}
