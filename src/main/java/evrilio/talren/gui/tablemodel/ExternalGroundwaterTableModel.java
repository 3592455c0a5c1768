package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.ExternalGroundwaterTableModel2;

/**
 * Printed table of the external groundwater points of a stage: the same rows and columns as the property panel's
 * {@link ExternalGroundwaterTableModel2}, none of them editable.
 */
public class ExternalGroundwaterTableModel extends ExternalGroundwaterTableModel2 {

    public ExternalGroundwaterTableModel(final Stage stage) {
        super(stage);
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        // No cell is editable, so a table showing this printed model never calls the inherited
        // setValueAt.
        return false;
    }
}
