package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ReadOnlyWallCombination;

/**
 * Table of the mobilisation rates of every combination of a wall calculation, one row per
 * combination result: the combination's identifier (with the icon telling whether its checks
 * hold), its limit state and type, then the three rates the subclass gives.
 */
public abstract class AbstractAllCombinationsTableModel extends ReadOnlyDirectTableModel {

    private final String[] headers;

    /**
     * @param headers the six column headers: combination, limit state, type and the three rates
     */
    protected AbstractAllCombinationsTableModel(final String[] headers) {
        // The array is kept as given. Its length sets the column count, and getColumnClass and
        // getCombinationValueAt expect six entries.
        this.headers = headers;
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return headers[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        if (columnIndex == 0) {
            return IconedInteger.class;
        }
        // Columns 1 and 2 are text. Every column from 3 on is a rate, so extra headers would also
        // be typed as rates.
        return columnIndex <= 2 ? String.class : IconedPercentage.class;
    }

    /**
     * The cell of one of the first three columns for a combination; null for the other columns.
     *
     * @param check whether all the checks of the combination hold
     */
    protected static Object getCombinationValueAt(final ReadOnlyWallCombination combination, final boolean check, final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return new IconedInteger(combination.getIdentifier(), check ? "activation_icon.png" : "delete_cross_icon.png");
            case 1:
                return combination.getLimitState().toString();
            case 2:
                return combination.getCombinationType().toString();
            default:
                return null;
        }
    }

    @Override
    public String[] getTooltips() {
        // One null tip per header, in a new array on each call, so no column has a tooltip.
        return new String[headers.length];
    }

    /**
     * The rates are formatted by their cells.
     */
    @Override
    public Formatter getFormatterFor(final String columnName) {
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        return "";
    }
}
