/*
 * Holds the result of one computation for a situation and location, together with the project
 * modification counter read when it was built. isValid compares that stored counter with the
 * project's current one, so any later project change makes the element expired. equals compares
 * only situation and location, so two elements built at different counters are equal.
 */
package evrilio.talren.business;

import java.util.Objects;

public class WallBaseSoilLayerDataCacheElement {
	
	private final ReadOnlySituation situation;
	private final WallBaseSoilLayerLocation location;
	private final WallBaseSoilLayerData computedData;
	private final long modificationCounter;
	
	public WallBaseSoilLayerDataCacheElement(final ReadOnlySituation situation, final WallBaseSoilLayerLocation location) {
		this.situation = situation;
		this.location = location;

		// Calls computeImpl, not compute: compute goes through the cache, which builds an element,
		// which would call compute again without end.
		this.computedData = new WallBaseSoilLayerDataCalculator(situation).computeImpl(location);
		
		// Read after computing, so the stored counter reflects the project state current at
		// construction.
		this.modificationCounter = situation.getStage().getProject().getModificationCounter();
	}
	
	public ReadOnlySituation getSituation() {
		return this.situation;
	}
	public WallBaseSoilLayerLocation getLocation() {
		return this.location;
	}
	public WallBaseSoilLayerData getComputedData() {
		return this.computedData;
	}

	/**
	 * True only while the project counter still equals the one stored at construction.
	 */
	public boolean isValid() {
		return (this.situation.getStage().getProject().getModificationCounter() == this.modificationCounter);		
	}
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
		WallBaseSoilLayerDataCacheElement other = (WallBaseSoilLayerDataCacheElement) obj;
		if (!Objects.equals(this.situation, other.situation))
			return false;
		if (!Objects.equals(this.location, other.location))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " " + situation.getName() + " " + location.name();
	}
}
