/*
 * Presents a DirectTableModel through the ReadOnlyDirectTableModel type by forwarding each shown
 * read method to the wrapped source. Only the reference is kept, so rows, columns, values,
 * formatters and tooltips always reflect the source's current state.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;

/**
 * <b>
 *  NonReadOnlyDirectTableModelBridge
 * </b>
 *
 * <p>
 *  This class exposes a direct table model as a read-only table model.
 *
 *
 */
public class NonReadOnlyDirectTableModelBridge extends ReadOnlyDirectTableModel {
    private final DirectTableModel source;

    /**
     * NonReadOnlyDirectTableModelBridge constructor.
     *
     * @param source the source model
     */
    public NonReadOnlyDirectTableModelBridge(DirectTableModel source) {
        // Every forwarding method dereferences this reference, so a null source fails on the first
        // call.
        this.source = source;
    }

    @Override public String[] getTooltips() {
        return source.getTooltips();
    }

    @Override public Formatter getFormatterFor(String columnName) {
        return source.getFormatterFor(columnName);
    }

    @Override public String getStringForRow(int row) {
        return source.getStringForRow(row);
    }

    @Override public int getRowCount() {
        return source.getRowCount();
    }

    @Override public int getColumnCount() {
        return source.getColumnCount();
    }

    @Override public String getColumnName(int columnIndex) {
        return source.getColumnName(columnIndex);
    }

    @Override public Class<?> getColumnClass(int columnIndex) {
        return source.getColumnClass(columnIndex);
    }

    @Override public Object getValueAt(int rowIndex, int columnIndex) {
        return source.getValueAt(rowIndex, columnIndex);
    }
}
