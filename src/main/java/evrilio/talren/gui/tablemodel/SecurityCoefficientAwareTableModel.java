/*
 * Wraps another read-only table model and forwards every call to it, except that cells in an
 * inclusive band of column indexes are handed back as doubles whenever their text parses. Column
 * names, classes, tooltips and formatters stay those of the wrapped model.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.gui.GraphicalPanel;

public class SecurityCoefficientAwareTableModel extends ReadOnlyDirectTableModel {
	private final ReadOnlyDirectTableModel model;
	/**
	 * First and last column indexes, both inclusive, whose cells are parsed as numbers; if
	 * minFIndex exceeds maxFIndex no column qualifies.
	 */
	private final int minFIndex;
	private final int maxFIndex;

	public SecurityCoefficientAwareTableModel(ReadOnlyDirectTableModel model,
			int minFIndex,
			int maxFIndex) {
		this.model = model;
		this.minFIndex = minFIndex;
		this.maxFIndex = maxFIndex;
	}

	public String[] getTooltips() { return model.getTooltips(); }
	public Formatter getFormatterFor(String columnName) { return model.getFormatterFor(columnName); }
	public String getStringForRow(int rowIndex) { return model.getStringForRow(rowIndex); }

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return model.getColumnName(columnIndex);
	}

	public Class<?> getColumnClass(int columnIndex) {
		return model.getColumnClass(columnIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (
				columnIndex >= minFIndex &&
					columnIndex <= maxFIndex
		) {
			// The cell goes through String.valueOf first, so any object, including null, which
			// becomes "null", reaches smartParseDouble as text.
			final double value = GraphicalPanel.smartParseDouble(String.valueOf(model.getValueAt(
					rowIndex, columnIndex)));

			// A NaN result means the text gave no usable number, so the wrapped model's own value
			// is returned below instead.
			if (!Double.isNaN(value))
				return value;
		}
		return model.getValueAt(rowIndex, columnIndex);
	}
}
