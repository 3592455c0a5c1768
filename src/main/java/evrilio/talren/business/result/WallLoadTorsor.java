package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallAction;

/**
 * Represents a load torsor of a wall action
 *
 */
public interface WallLoadTorsor{

    /**
     * Components of a load torsor for one wall action, with the point given by x and y.
     */
    ReadOnlyWallAction getAction();

    double getVk();

    double getHk();

    double getMk();

    double getX();

    double getY();
}
