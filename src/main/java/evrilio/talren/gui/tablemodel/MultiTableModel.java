/*
 * Merges columns taken from several DirectTableModels into one table. Subclasses map each
 * displayed column to a pointer, holding a source model and a column within it, and list the
 * source models. Reads, writes, editability, class and name all pass through that pointer. The row
 * count comes from the first model, so the models need matching row counts. Formatter lookup by
 * name walks the models in list order.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;

public abstract class MultiTableModel extends PassiveDirectTableModel {

    /**
     * Must return a pointer for every index from 0 to getColumnCount()-1, since each delegating
     * method dereferences it.
     */
    protected abstract TableModelPointer getTableModelPointer(int columnIndex);

    protected abstract DirectTableModel[] getTableModels();

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
        return tableModelPointer.getTableModel().getColumnClass(tableModelPointer.getColumnIndex());
    }

    @Override
    public String getColumnName(int columnIndex) {
        TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
        return tableModelPointer.getTableModel().getColumnName(tableModelPointer.getColumnIndex());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
        return tableModelPointer.getTableModel().getValueAt(rowIndex, tableModelPointer.getColumnIndex());
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // The first model that returns a non-null formatter for the name wins. If none does, the
        // result is null.
        for (DirectTableModel tableModel : getTableModels()) {
            Formatter formatter = tableModel.getFormatterFor(columnName);
            if (formatter != null)
                return formatter;
        }
        return null;
    }

    @Override
    public String[] getTooltips() {
        String[] tooltips = new String[getColumnCount()];
        String[] lastUsedTooltips = null;
        DirectTableModel lastUsedTableModel = null;
        for (int i = 0; i < tooltips.length; i++) {
            TableModelPointer tableModelPointer = getTableModelPointer(i);
            // A model's tooltips are fetched again only when the pointed model differs, by
            // identity, from the previous column's model. For columns A0, A1, B0, A2, this means
            // three fetches: A, then B, then A again.
            if (lastUsedTableModel == null || tableModelPointer.getTableModel() != lastUsedTableModel) {
                lastUsedTableModel = tableModelPointer.getTableModel();
                lastUsedTooltips = lastUsedTableModel.getTooltips();
            }
            tooltips[i] = lastUsedTooltips[tableModelPointer.getColumnIndex()];
        }
        return tooltips;
    }

    @Override
    public int getRowCount() {
        // getTableModels must return at least one model, or indexing element 0 fails.
        return getTableModels()[0].getRowCount();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
        tableModelPointer.getTableModel().setValueAt(aValue, rowIndex, tableModelPointer.getColumnIndex());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
        return tableModelPointer.getTableModel().isCellEditable(rowIndex, tableModelPointer.getColumnIndex());
    }
    
}
