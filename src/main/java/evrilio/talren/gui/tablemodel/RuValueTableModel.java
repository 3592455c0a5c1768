package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.RuValueForLayersTableModel2;

/**
 * Printed table of the ru coefficients of the soil layers of a stage: the same rows and columns as the property panel's
 * {@link RuValueForLayersTableModel2}, none of them editable.
 */
public class RuValueTableModel extends RuValueForLayersTableModel2 {

    public RuValueTableModel(final Stage stage) {
        super(stage);
    }

    /**
     * No cell can be edited here, whatever the parent model allows for the same row and column.
     */
    @Override
    public boolean isCellEditable(final int row, final int col) {
        return false;
    }
}
