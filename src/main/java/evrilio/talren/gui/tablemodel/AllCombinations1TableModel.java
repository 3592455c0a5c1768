package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;

/**
 * Table of the mobilisation rates of every combination of a wall's local external stability
 * calculation, one row per combination result in the order of the results: the combination's
 * identifier (with the icon of its overall check), its limit state and type, then the rates of
 * the bearing, overturning and sliding checks.
 */
public class AllCombinations1TableModel extends AbstractAllCombinationsTableModel {

    private static final String[] HEADERS = {Resource.getLabel("combinaison"), Resource.getLabel("etat_limite"),
            Resource.getLabel("type"), Resource.getLabel("verification_portance"),
            Resource.getLabel("verification_non_renversement"), Resource.getLabel("verification_glissement")};

    private final Situation situation;

    public AllCombinations1TableModel(final Situation situation) {
        super(HEADERS);
        this.situation = situation;
    }

    /**
     * Read on every call, so the table follows the situation's results.
     */
    private Sequence<CombinationResult1> getCombinationResults() {
        return situation.getStabilityResultManager().getCombinationResults();
    }

    @Override
    public int getRowCount() {
        return situation.getStabilityResultManager().getCombinationResultCount();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // The result is looked up again on every call. rowIndex must stay below getRowCount, which
        // reads the same manager.
        final CombinationResult1 result = getCombinationResults().get(rowIndex);
        // Columns 3 to 5 are the three rates, in header order. Columns 0 to 2 are the shared
        // combination columns, with the combination's overall check as their icon.
        switch (columnIndex) {
            case 3:
                return new IconedPercentage(result.getUfLifting(), GUIFactory.DECIMAL_FORMATTER_00, null);
            case 4:
                return new IconedPercentage(result.getUfReversal(), GUIFactory.DECIMAL_FORMATTER_00, null);
            case 5:
                return new IconedPercentage(result.getUfSliding(), GUIFactory.DECIMAL_FORMATTER_00, null);
            default:
                return getCombinationValueAt(result.getCombination(), result.isCheck(), columnIndex);
        }
    }
}
