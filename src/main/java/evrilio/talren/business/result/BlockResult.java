/*
 * Read-only view of one block's results: its identifier and balance type, an earth pressure
 * diagram for each wall action, and component values with X and Y coordinates for several force
 * groups. Load torsors and combination results can each be read by index, counted, or taken as a
 * whole sequence; combination results can also be looked up by their combination.
 */
package evrilio.talren.business.result;

import evrilio.common.Sequence;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;

/**
 * The block results.
 *
 */
public interface BlockResult {

    int getIdentifier();

    BalanceType getBalanceType();

    ReadOnlyWallEarthPressureDiagram getBlockEarthPressureDiagram(ReadOnlyWallAction action);

    double getTcumVk();

    double getTcumHk();

    double getTcumMk();

    double getTcumX();

    double getTcumY();

    double getWblockVk();

    double getWblockHk();

    double getWblockX();

    double getWblockY();

    double getWsblockVk();

    double getWsblockHk();

    double getWsblockX();

    double getWsblockY();

    double getPablockVk();

    double getPablockHk();

    double getPablockX();

    double getPablockY();

    WallLoadTorsor getBlockTorsor(int locationIndex);

    int getBlockTorsorCount();

    Sequence<WallLoadTorsor> getBlockTorsors();

    /**
     * Boolean flag that goes with the Rsoil getters below.
     */
    boolean isRsoilPresent();

    double getRsoilVk();

    double getRsoilHk();

    double getRsoilMk();

    double getRsoilX();

    double getRsoilY();

    CombinationResult2 getCombinationResult(int combinationIndex);

    CombinationResult2 getCombinationResult(ReadOnlyWallCombination combination);

    int getCombinationResultCount();

    Sequence<CombinationResult2> getCombinationResults();
}
