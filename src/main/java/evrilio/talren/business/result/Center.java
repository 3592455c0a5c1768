package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

/**
 * Cette classe décrit un centre de rotation potentiel
 * et le FMin associé a ce centre de rotation
 *
 */
public class Center {

    private final ImmutablePoint point;

    private final double fMin;

    public Center(final ImmutablePoint point, final double fMin) {
        this.point = point;
        this.fMin = fMin;
    }

    public ImmutablePoint getPoint() {
        return point;
    }

    public double getFMin() {
        return fMin;
    }

    /**
     * Equality uses the point only, not fMin, so Centers.indexOf finds an existing center whatever
     * its FMin. hashCode is not overridden, so these objects should not be used as keys in hashed
     * collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Center)) {
            return false;
        }
        return ((Center) obj).point.equals(point);
    }
}
