/*
 * A Modifiable that also reports and resets its modified state.
 */
package evrilio.talren.business.modification;

public interface ModifiableRoot extends Modifiable {
    boolean isModified();
    void resetModified();
}
