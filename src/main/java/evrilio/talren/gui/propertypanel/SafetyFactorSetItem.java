/*
 * Wraps a safety factor set, which may be null, as an item whose display text comes from toString:
 * a localized label for null, and the set's own text otherwise.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

public class SafetyFactorSetItem {

    private final SafetyFactorSet safetyFactorSet;

    public SafetyFactorSetItem(SafetyFactorSet safetyFactorSet) {
        this.safetyFactorSet = safetyFactorSet;
    }

    @Override
    public String toString() {
        if (safetyFactorSet == null) {
            return Resource.getLabel("ponderation_item_null");
        }
        else
            return safetyFactorSet.toString();
    }

    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    /**
     * Two items are equal only when they wrap the very same set instance, or both wrap null. Two
     * distinct sets that share a name are not equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SafetyFactorSetItem))
            return false;

        SafetyFactorSetItem anotherSafetyFactorSetItem = (SafetyFactorSetItem) o;
        return safetyFactorSet == anotherSafetyFactorSetItem.safetyFactorSet;
    }

}
