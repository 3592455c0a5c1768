/*
 * Memoizes computed wall base soil layer data per situation and per location in a static two-level
 * map. getComputedData is synchronized on the class, so reads and writes of the shared HashMaps
 * happen one call at a time. Each element stores the project modification counter from when it was
 * computed. Once that counter moves on, the element counts as expired and is rebuilt on the next
 * request.
 */
package evrilio.talren.business;

import java.util.HashMap;
import java.util.Map;

public class WallBaseSoilLayerDataCache {
	private static final boolean CACHE_ENABLED = true;
	
	/**
	 * Outer key is the situation; inner key is the location, so each situation holds at most one
	 * element per location.
	 */
	private static final Map<ReadOnlySituation, Map<WallBaseSoilLayerLocation, WallBaseSoilLayerDataCacheElement>> CACHE = new HashMap<>(); 

	private WallBaseSoilLayerDataCache() {}
		
	/**
	 * Returns cached data, computing it when the situation or location is new or the element is
	 * expired.
	 */
	public synchronized static WallBaseSoilLayerData getComputedData(ReadOnlySituation situation, WallBaseSoilLayerLocation location) {
		Map<WallBaseSoilLayerLocation, WallBaseSoilLayerDataCacheElement> subcache = CACHE.get(situation);
		if (subcache == null) {
			WallBaseSoilLayerDataCacheElement element = new WallBaseSoilLayerDataCacheElement(situation, location);
			
			// Sized by the number of locations, since the inner map never holds more keys than
			// that.
			subcache = new HashMap<>(WallBaseSoilLayerLocation.values().length);
			subcache.put(location, element);
			CACHE.put(situation, subcache);
			
			return element.getComputedData();
		} else {
			WallBaseSoilLayerDataCacheElement element = subcache.get(location);

			if (element == null) {
				element = new WallBaseSoilLayerDataCacheElement(situation, location);
				subcache.put(location, element);
				return element.getComputedData();
			} else if(element.isExpired()) {
				//Remove existing element from cache
				subcache.remove(element.getLocation());
				element = null;
				//Compute new soil parameters in this location and put in cache
				element = new WallBaseSoilLayerDataCacheElement(situation, location);
				subcache.put(location, element);
				return element.getComputedData();
			} else {
				return element.getComputedData();
			}
		}
	}	
}
