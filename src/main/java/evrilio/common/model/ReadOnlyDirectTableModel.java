package evrilio.common.model;

/**
 * ReadOnlyDirectTableModel is a {@link PassiveDirectTableModel} that only shows its data: no
 * cell is editable, a cell cannot be set and no sorter is offered.<br>
 */
@SuppressWarnings("serial")
public abstract class ReadOnlyDirectTableModel extends PassiveDirectTableModel {

	/**
	 * Constructs the read-only model.<br>
	 */
	public ReadOnlyDirectTableModel() {
		super();
	}

	/**
	 * No cell of a read-only model is editable.<br>
	 *
	 * @param rowIndex
	 *            the row of the cell
	 * @param columnIndex
	 *            the column of the cell
	 * @return {@code false}
	 */
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// With no editable cell a JTable starts no editor, so setValueAt below is reached only by
		// a direct call.
		return false;
	}

	/**
	 * Refused: a read-only model cannot be changed.<br>
	 *
	 * @param aValue
	 *            the value that would be set
	 * @param rowIndex
	 *            the row of the cell
	 * @param columnIndex
	 *            the column of the cell
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		throw new UnsupportedOperationException(getClass().getName() + " is read-only: its cells cannot be set");
	}

	/**
	 * A read-only model offers no sorter.<br>
	 *
	 * @return an empty array
	 */
	@Override
	public Sorter<?>[] getAvailableSorters() {
		// A new empty array rather than null, so callers can loop over the sorters without a null
		// check.
		return new Sorter<?>[0];
	}
}
