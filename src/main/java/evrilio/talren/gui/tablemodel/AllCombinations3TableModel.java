package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult2;

/**
 * Table of the mobilisation rates of every combination for one block of a wall's internal
 * stability calculation, one row per combination result of the block the supplier gives: the
 * combination's identifier (with the icon telling whether all its checks hold), its limit state
 * and type, then the rates of the sliding, overturning and compression checks. For the summary
 * block (identifier 0) the rates are maxima over the blocks and say so.
 */
public class AllCombinations3TableModel extends AbstractAllCombinationsTableModel {

    private static final String[] HEADERS = {Resource.getLabel("combinaison"), Resource.getLabel("etat_limite"),
            Resource.getLabel("type"), Resource.getLabel("verification_glissement"),
            Resource.getLabel("verification_renversement"), Resource.getLabel("verification_compression")};

    private final Supplier<BlockResult> blockResultSupplier;

    /**
     * @param situation the situation of the results
     * @param blockResultSupplier gives the block whose combinations are shown, read on every call
     */
    public AllCombinations3TableModel(final Situation situation, final Supplier<BlockResult> blockResultSupplier) {
        super(HEADERS);
        this.blockResultSupplier = blockResultSupplier;
    }

    /**
     * No block result gives an empty table.
     */
    @Override
    public int getRowCount() {
        final BlockResult blockResult = blockResultSupplier.get();
        return blockResult == null ? 0 : blockResult.getCombinationResultCount();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Rows exist only when getRowCount found a block, so the block read here is used without a
        // null check. The supplier is read again here, so it must give the same block as in
        // getRowCount.
        final BlockResult blockResult = blockResultSupplier.get();
        final CombinationResult2 result = blockResult.getCombinationResult(rowIndex);
        // Identifier 0 marks the summary block. The flag goes to every rate cell, so maxima over
        // the blocks show as such.
        final boolean summary = blockResult.getIdentifier() == 0;
        switch (columnIndex) {
            case 3:
                return new IconedPercentage(result.getUfSliding(), GUIFactory.DECIMAL_FORMATTER_00, null, summary);
            case 4:
                return new IconedPercentage(result.getUfReversal(), GUIFactory.DECIMAL_FORMATTER_00, null, summary);
            case 5:
                return new IconedPercentage(result.getUfCompression(), GUIFactory.DECIMAL_FORMATTER_00, null, summary);
            default:
                // The combination's icon holds only when all three checks hold: block sliding, the
                // eccentricity limit against overturning, and compression.
                return getCombinationValueAt(result.getCombination(), result.isBlockSlidingCheck()
                        && result.isEccentricityLimitationNonReversalCheck() && result.isCompressionCheck(), columnIndex);
        }
    }
}
