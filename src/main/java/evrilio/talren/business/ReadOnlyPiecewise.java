/*
 * One piecewise entry belonging to a nail-soil interaction, carrying two scalar values.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyPiecewise extends Controllable {

    ReadOnlyNailSoilInteraction getNailSoilInteraction();

    double getKf();
    double getP();
}
