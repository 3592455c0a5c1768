/*
 * Exposes a window of sizeInRows rows of another table model, starting at rowOffset, as a
 * read-only model. Columns, formatters and tooltips pass straight through to the wrapped model.
 * Example: offset 20 and size 10 map rows 0 to 9 onto rows 20 to 29.
 */
package evrilio.talren.gui.print.block;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;

public class TableModelSplitter extends ReadOnlyDirectTableModel {

    private final DirectTableModel tableModel;
    private final int rowOffset;
    private final int sizeInRows;

    public TableModelSplitter(DirectTableModel tableModel, int rowOffset, int sizeInRows) {
        this.tableModel = tableModel;
        this.rowOffset = rowOffset;
        this.sizeInRows = sizeInRows;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return tableModel.getFormatterFor(columnName);
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return tableModel.getStringForRow(rowIndex + rowOffset);
    }

    @Override
    public String[] getTooltips() {
        return tableModel.getTooltips();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return tableModel.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableModel.getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        // Reports only the window size; getValueAt and getStringForRow add rowOffset without
        // checking the index against this count.
        return sizeInRows;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return tableModel.getValueAt(rowIndex + rowOffset, columnIndex);
    }

}
