/*
 * Pairs a situation with its compiled earth pressure profile and the project modification counter
 * read when it was built, so the cache can tell when the result is stale.
 */
package evrilio.talren.business;

import java.util.Objects;

/**
 * Class dedicated to caching the resulting profile of
 * EarthPressureUtils#compileEarthPressureProfileImpl(ReadOnlySituation)
 */
public class EarthPressureCompilationResultCacheElement {

	private final ReadOnlySituation situation;
	private final EarthPressureCompilationResult compilationResult;
	private final long modificationCounter;

	/**
	 * Compilation runs here, once per element. The counter is read after compiling, so it reflects
	 * the project state at the end of the build.
	 */
	public EarthPressureCompilationResultCacheElement(ReadOnlySituation situation) {
		this.situation = situation;
		this.compilationResult = EarthPressureUtils.compileEarthPressureProfileImpl(situation);
		this.modificationCounter = situation.getStage().getProject().getModificationCounter();
	}

	public ReadOnlySituation getSituation() {
		return situation;
	}

	public EarthPressureCompilationResult getCompilationResult() {
		return compilationResult;
	}

	/**
	 * Valid only while the project counter still equals the stored value; any change to the
	 * counter expires the element, whether or not it touched this situation.
	 */
	public boolean isValid() {
		return situation.getStage().getProject().getModificationCounter() == modificationCounter;
	}

	public boolean isExpired() {
		return !isValid();
	}

	/**
	 * Equality depends on the situation alone, so two elements built at different counters compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EarthPressureCompilationResultCacheElement other = (EarthPressureCompilationResultCacheElement) obj;
		if (!Objects.equals(this.situation, other.situation)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + situation;
	}
}
