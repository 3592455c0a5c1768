/*
 * Keeps one earth pressure compilation result per situation in a shared static map. A result is
 * recomputed once the project's modification counter has moved since it was stored.
 */
package evrilio.talren.business;

import java.util.HashMap;
import java.util.Map;

/**
 * Class dedicated to caching the resulting profile of
 * EarthPressureUtils#compileEarthPressureProfileImpl(ReadOnlySituation)
 */
public class EarthPressureCompilationResultCache {

	private static final boolean CACHE_ENABLED = true;

	/**
	 * Keyed by situation; an entry is only removed to be replaced, so one stays for each situation
	 * ever requested.
	 */
	private static final Map<ReadOnlySituation, EarthPressureCompilationResultCacheElement> CACHE = new HashMap<>();

	private EarthPressureCompilationResultCache() {
	}

	/**
	 * Retrieves the compilation result for the given situation.
	 */
	public static synchronized EarthPressureCompilationResult getCompilationResult(ReadOnlySituation situation) {
		// The method is synchronized on the class, so the lookup, rebuild and put act as one step.
		// An expired entry is replaced by a new element whose constructor recompiles.
		EarthPressureCompilationResultCacheElement element = CACHE.get(situation);
		if (CACHE_ENABLED) {
			if (element == null) {
				element = new EarthPressureCompilationResultCacheElement(situation);
				CACHE.put(situation, element);
				return element.getCompilationResult();
			} else if (element.isExpired()) {
				element.getCompilationResult();
				CACHE.remove(element.getSituation());
				element = null;
				element = new EarthPressureCompilationResultCacheElement(situation);
				CACHE.put(situation, element);
				return element.getCompilationResult();
			} else {
				return element.getCompilationResult();
			}
		} else {
			// With caching off, each call compiles a fresh result and stores nothing.
			element = new EarthPressureCompilationResultCacheElement(situation);
			return element.getCompilationResult();
		}
	}
}
