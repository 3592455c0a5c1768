/*
 * Wraps any DirectTableModel so it can be used where a PassiveDirectTableModel is required. Every
 * override forwards to the wrapped model unchanged. Values, edits, formatters, tooltips and
 * sorters all come from it, and the wrapper adds no state of its own.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;

public class BridgePassiveDirectTableModel extends PassiveDirectTableModel {

    /**
     * All data lives in the wrapped model, and the wrapper keeps no copy, so changes made there
     * are seen on the next call here.
     */
    private final DirectTableModel directTableModel;

    public BridgePassiveDirectTableModel(DirectTableModel directTableModel) {
        this.directTableModel = directTableModel;
    }

    @Override
    public String[] getTooltips() {
        return directTableModel.getTooltips();
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return directTableModel.getFormatterFor(columnName);
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return directTableModel.getStringForRow(rowIndex);
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return directTableModel.getAvailableSorters();
    }

    @Override
    public int getRowCount() {
        return directTableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return directTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return directTableModel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return directTableModel.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return directTableModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return directTableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        directTableModel.setValueAt(aValue, rowIndex, columnIndex);
    }
}
