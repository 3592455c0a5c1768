package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.QMultiplicatorForLoadsTableModel2;

/**
 * Printed table of the load multipliers (q) of a stage: the same rows and columns as the property panel's
 * {@link QMultiplicatorForLoadsTableModel2}, none of them editable.
 */
public class QMultiplicatorTableModel extends QMultiplicatorForLoadsTableModel2 {

    public QMultiplicatorTableModel(final Stage stage) {
        super(stage);
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        // No cell is editable, so a table showing this printed model never calls the inherited
        // setValueAt.
        return false;
    }
}
