package evrilio.talren.gui.tablemodel;

import java.util.function.BooleanSupplier;

/**
 * Line of a combination result table giving the outcome of a check: the icon of a check that
 * holds ("activation_icon.png") or fails ("delete_cross_icon.png") in the first column, and the
 * inequality checked in the description column. The check is made each time the line is shown.
 */
public class VerificationLine implements AbstractCombinationResultTableModel.Line {

	private final BooleanSupplier check;
	private final String label;

	public VerificationLine(final BooleanSupplier check, final String label) {
		this.check = check;
		this.label = label;
	}

	@Override
	public String getValueAt(final int columnIndex) {
		switch (columnIndex) {
			case 0:
				// Column 0 returns an image file name, not display text. Columns 1 and 2 stay
				// empty.
				return check.getAsBoolean() ? "activation_icon.png" : "delete_cross_icon.png";
			case 3:
				return label;
			default:
				return "";
		}
	}
}
