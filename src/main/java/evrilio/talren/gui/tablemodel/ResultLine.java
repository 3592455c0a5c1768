package evrilio.talren.gui.tablemodel;

import java.util.function.DoubleSupplier;

import evrilio.common.Formatter;

/**
 * Line of a combination result table giving one value: its symbol, the value formatted as the
 * line says, its unit and what it is. The value is read each time the line is shown.
 */
public class ResultLine implements AbstractCombinationResultTableModel.Line {

	private final String label;
	private final DoubleSupplier valueSupplier;
	private final Formatter formatter;
	private final String unit;
	private final String description;

	public ResultLine(final String label, final DoubleSupplier valueSupplier, final Formatter formatter,
			final String unit, final String description) {
		this.label = label;
		this.valueSupplier = valueSupplier;
		this.formatter = formatter;
		this.unit = unit;
		this.description = description;
	}

	/**
	 * A NaN value shows as "-".
	 */
	@Override
	public String getValueAt(final int columnIndex) {
		// Columns are 0 symbol, 1 value, 2 unit and 3 description. Any other index gives an empty
		// string.
		switch (columnIndex) {
			case 0:
				return label;
			case 1:
				// The supplier is called on every read of column 1, so the value shown follows
				// later changes without rebuilding the line.
				final double value = valueSupplier.getAsDouble();
				return Double.isNaN(value) ? "-" : formatter.format(value);
			case 2:
				return unit;
			case 3:
				return description;
			default:
				return "";
		}
	}
}
