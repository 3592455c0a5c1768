package evrilio.common.model;

/**
 * PassiveDirectTableModel is a {@link DirectTableModel} that shows data it does not own: its
 * rows are read from (and its cells written to) objects held elsewhere, so the rows are added and
 * removed there, not through the table. {@link #addRow(Object[])}, {@link #removeRow(int)} and so
 * {@link #addDefaultRow()} and {@link #removeAllRows()} on a non-empty model are refused.<br>
 */
@SuppressWarnings("serial")
public abstract class PassiveDirectTableModel extends DirectTableModel {

	/**
	 * Constructs the passive model, which has no default row.<br>
	 */
	public PassiveDirectTableModel() {
		// The cast passes a null array to the varargs constructor rather than an array holding one
		// null; this is how the model gets no default row.
		super((Object[]) null);
	}

	/**
	 * Refused: the rows of a passive model are added to the objects it shows.<br>
	 *
	 * @param row
	 *            the row that would be added
	 * @return never
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public Object[] addRow(final Object[] row) {
		// The rows come from the objects shown, so adding one here could not be kept in them.
		throw new UnsupportedOperationException(getClass().getName() + " is passive: its rows cannot be added");
	}

	/**
	 * Refused: the rows of a passive model are removed from the objects it shows.<br>
	 *
	 * @param rowIndex
	 *            the index of the row that would be removed
	 * @return never
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public Object[] removeRow(final int rowIndex) {
		// As for addRow, the row must be removed from the objects shown, then the table told of
		// the change.
		throw new UnsupportedOperationException(getClass().getName() + " is passive: its rows cannot be removed");
	}
}
