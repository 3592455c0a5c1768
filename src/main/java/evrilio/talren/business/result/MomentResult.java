/*
 * Read-only pairing of a wall action with its Mi value.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallAction;

public interface MomentResult {
    public ReadOnlyWallAction getAction();
    public double getMi();
}
