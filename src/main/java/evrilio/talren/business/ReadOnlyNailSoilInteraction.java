/*
 * One stretch of a nail shear profile, lying in a soil layer between a start and a stop position
 * along the nail, with its own list of piecewise entries.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlyNailSoilInteraction extends Controllable {

    ReadOnlyNailShearProfile getNailShearProfile();

    ReadOnlySoilLayer getSoilLayer();

    double getStartPosition();
    double getStopPosition();
    /**
     * Computed as stop minus start, so it is negative if the positions are given in reverse order.
     */
    default double getLength() {
        return this.getStopPosition() - this.getStartPosition();
    }

    Sequence<? extends ReadOnlyPiecewise> getPiecewises();
    ReadOnlyPiecewise getPiecewise(int index);
    int getPiecewiseCount();
}
