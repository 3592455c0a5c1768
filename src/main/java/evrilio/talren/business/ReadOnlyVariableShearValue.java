package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * One point of a nail's variable shear profile, pairing an ordinate with its shear value.
 */
public interface ReadOnlyVariableShearValue extends Controllable {
    /*
     * Nail owning this value.
     */
    public ReadOnlyNail getNail();

    /*
     * Ordinate on the nail (eventually projected).
     */
    public double getPoint();

    /*
     * Shear value for this ordinate.
     */
    public double getShear();
}
