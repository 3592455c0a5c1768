package evrilio.talren.business;

/**
 * Key used to identify an envelope by its stage and substratum flag
 */
public class StandardProjectKey implements EnvelopeCacheKey {
	private final boolean substratum;
	private final ReadOnlyStage stage;
	
	public StandardProjectKey(boolean substratum, ReadOnlyStage stage) {
		this.substratum = substratum;
		this.stage = stage;
	}

	@Override
	public boolean isEquivalent(EnvelopeCacheKey key) {
		// Keys match only when they have the same concrete class, the same flag and the same stage
		// instance, compared by identity.
		if (!key.getClass().equals(getClass())) return false;
		StandardProjectKey other = (StandardProjectKey) key;
		return other.substratum == substratum && other.stage == stage;
	}
}
