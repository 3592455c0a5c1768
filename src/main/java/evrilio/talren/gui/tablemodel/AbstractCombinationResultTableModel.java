package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;

/**
 * Table of the detailed results of one wall combination: a list of lines ({@link ResultLine},
 * {@link VerificationLine}, {@link TextLine}), each giving its four cells: symbol (or the icon of
 * a check), value, unit and description. Every cell is text; the values are formatted by their
 * line.
 */
public abstract class AbstractCombinationResultTableModel extends ReadOnlyDirectTableModel {

	/**
	 * One line of the table.
	 */
	public interface Line {
		/**
		 * Returns the text of the cell in the given column, from 0 to 3.
		 */
		String getValueAt(int columnIndex);
	}

	/**
	 * These are read once, when the class loads, and shared by every table of this kind.
	 */
	private static final String[] HEADERS = { Resource.getLabel("nom"), Resource.getLabel("valeur"),
			Resource.getLabel("unite"), Resource.getLabel("description") };

	protected final Situation situation;
	/**
	 * Filled by the subclasses, in the order the lines are shown.
	 */
	protected final List2<Line> lines = new SmartList<>();

	protected AbstractCombinationResultTableModel(final Situation situation) {
		this.situation = situation;
	}

	@Override
	public int getRowCount() {
		return lines.size();
	}

	@Override
	public int getColumnCount() {
		return HEADERS.length;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return HEADERS[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		// Each line formats its own values, so every column is plain text.
		return String.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// A line is only asked for columns 0 to 3, because there are four headers.
		return lines.get(rowIndex).getValueAt(columnIndex);
	}

	@Override
	public String[] getTooltips() {
		// One null tip per column, so no column has a tooltip.
		return new String[HEADERS.length];
	}

	/**
	 * The values are formatted by their lines: no column has a formatter.
	 */
	@Override
	public Formatter getFormatterFor(final String columnName) {
		return null;
	}

	@Override
	public String getStringForRow(final int rowIndex) {
		return "";
	}
}
