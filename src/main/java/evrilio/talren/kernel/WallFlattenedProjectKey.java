package evrilio.talren.kernel;

import evrilio.talren.business.EnvelopeCacheKey;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Key to retrieve a cached flattened project for a wall calculation.
 */
public class WallFlattenedProjectKey implements EnvelopeCacheKey {

/** base project for flattening */
private final ReadOnlyProject baseProject;

/** base stage for flattening */
private final ReadOnlyStage baseStage;

/** base situation for flattening */
private final ReadOnlySituation baseSituation;

/** should the wall substratum be taken into account */
private final boolean substratum;

/** specified stage for which the envelopes have to be synchronized */
private final ReadOnlyStage specifiedStage;


/**
 * Create a new key.
 * @param baseProject initial project to flatten.
 * @param baseStage initial stage to flatten.
 * @param baseSituation initial situation to flatten.
 * @param substratum should the wall substratum be taken into account.
 * @param specifiedStage specified stage for which the envelopes have to be synchronized.
 */
public WallFlattenedProjectKey(final ReadOnlyProject baseProject, final ReadOnlyStage baseStage, final ReadOnlySituation baseSituation, final boolean substratum, final ReadOnlyStage specifiedStage) {
	this.baseProject = baseProject;
	this.baseStage = baseStage;
	this.baseSituation = baseSituation;
	this.substratum = substratum;
	this.specifiedStage = specifiedStage;
	}


/**
 * Is this key given by parameter identical to this one.
 * @param key key to compare to this one.
 * @return true for equivalent keys.
 */
	@Override
	public boolean isEquivalent(final EnvelopeCacheKey key) {

		// Keys of another class, including subclasses, never match; a null key throws here.
		if ( ! key.getClass().equals(this.getClass())) {
		return false;
		}

		WallFlattenedProjectKey other = (WallFlattenedProjectKey) key;
		// Projects, stages and situations are compared by identity, not equality, so an equivalent
		// but separate copy misses the cache.
		return other.baseProject == this.baseProject
			&& other.baseStage == this.baseStage
			&& other.baseSituation == this.baseSituation
			&& other.substratum == this.substratum
			&& other.specifiedStage == this.specifiedStage;
		}
}
