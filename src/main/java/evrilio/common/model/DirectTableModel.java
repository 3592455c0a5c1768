package evrilio.common.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import evrilio.common.Formatter;
import evrilio.common.Tools;

/**
 * DirectTableModel is an abstract {@link TableModel} that defines two kind of
 * table model: direct table model, control model (or conditional model)<br>
 * <br>
 * A direct table model is directly associated with a {@link JTable} so that the
 * data of this model are directly used for the display or for the edition of
 * the associated table.<br>
 * Thus, each of the methods to modify the state of the direct table model must
 * trigger a {@link TableModelEvent}, so that the modification can be directly
 * taken into account.<br>
 * <br>
 * A control model is used by other models to manage their conditions. So it has
 * a sense in certain cases to disable these events to allow the various
 * treatments, so as not to carry out too many displays which have little
 * meaning if you're not interested in displaying the associated table between
 * two updates.<br>
 * For this purpose, the method {@link #setEventNeutralized(boolean)}
 * neutralizes the events by the value {@code true} and reactivates them by the
 * value {@code false}, by default, these events are not neutralized.<br>
 * However, a listener whose class is annotated by {@link NotNeutralizable} is
 * informed even if the events are neutralized.<br>
 *
 */
@SuppressWarnings("serial")
public abstract class DirectTableModel extends DirectModel implements
		TableModel {
	/**
	 * The objects provider to produce a new row to add to the table.
	 */
	protected final NewRowProvider newRowProvider;
	/**
	 * The boolean checking if the modifications of these {@link DirectModel}
	 * are neutralized.
	 */
	private boolean eventNeutralized;

	/**
	 * Constructs the direct table model with the given default row used for
	 * new rows.<br>
	 * The events of these {@link DirectModel} are not neutralized by default.
	 *
	 * @param defaultRow
	 *            the objects for the new row of the table model to return
	 */
	public DirectTableModel(final Object[] defaultRow) {
		// The provider hands back this same array for every default row, so a model that stores
		// the array as given shares it between all such rows.
		newRowProvider = new DefaultNewRowProvider(defaultRow);
		eventNeutralized = false;
	}

	/**
	 * Constructs the direct table model with the new row defined by the
	 * corresponding provider.<br>
	 * The events of these {@link DirectModel} are not neutralized by default.
	 *
	 * @param newRowProvider
	 *            the object provider for the new row of the table model to
	 *            return
	 */
	public DirectTableModel(final NewRowProvider newRowProvider) {
		// Stored as given; a null provider only fails later, when addDefaultRow is called.
		this.newRowProvider = newRowProvider;
		eventNeutralized = false;
	}

	/**
	 * Checks if the modifications of these {@link DirectModel} are
	 * neutralized.<br>
	 *
	 * @return {@code true} if the modifications of these {@link DirectModel}
	 *         are not transmitted, {@code false} otherwise
	 */
	public boolean isEventNeutralized() {
		return eventNeutralized;
	}

	/**
	 * Indicates if the modifications of these {@link DirectModel} are
	 * neutralized.<br>
	 *
	 * @param eventNeutralized
	 *            {@code true} if these {@link DirectModel} modifications must
	 *            not be transmitted, {@code false} otherwise
	 */
	public void setEventNeutralized(final boolean eventNeutralized) {
		this.eventNeutralized = eventNeutralized;
	}

	// Table methods

	/**
	 * Indicates whether the row index is valid.<br>
	 *
	 * @param rowIndex
	 *            the row index to check
	 * @return {@code true} if the row index is a valid one, {@code false}
	 *         otherwise
	 */
	public boolean isValidRowIndex(final int rowIndex) {
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	/**
	 * Indicates whether the column index is valid.<br>
	 *
	 * @param columnIndex
	 *            the column index to check
	 * @return {@code true} if the column index is a valid one, {@code false}
	 *         otherwise
	 */
	public boolean isValidColumnIndex(final int columnIndex) {
		return columnIndex >= 0 && columnIndex < getColumnCount();
	}

	/**
	 * Retrieves the column name in pretty format (see
	 * {@link Tools#convertToPretty(String)}) corresponding to the given column
	 * index.<br>
	 *
	 * @param columnIndex
	 *            the column index to extract the pretty format of its name
	 * @return the pretty column name corresponding to the given column index
	 */
	public String getPrettyColumnName(final int columnIndex) {
		return Tools.convertToPretty(getColumnName(columnIndex));
	}

	/**
	 * Adds a {@link TableModelListener} as a modification listener of this
	 * direct table model.<br>
	 *
	 * @param l
	 *            the listener to add
	 */
	@Override
	public void addTableModelListener(final TableModelListener l) {
		eventListenerList.add(TableModelListener.class, l);
	}

	/**
	 * Removes a {@link TableModelListener} as a modification listener of this
	 * direct table model.<br>
	 *
	 * @param l
	 *            the listener to remove
	 */
	@Override
	public void removeTableModelListener(final TableModelListener l) {
		eventListenerList.remove(TableModelListener.class, l);
	}

	/**
	 * Adds a row to the table's direct model at the end of it and
	 * returns this added row.<br>
	 *
	 * @param row
	 *            the row to add to the table's direct model
	 *
	 * @return the row to add to the table's direct model
	 */
	public abstract Object[] addRow(Object[] row);

	/**
	 * Removes the row identified by the given row index from the table's direct
	 * model and returns this removed row.<br>
	 *
	 * @param rowIndex
	 *            the index of the row to remove
	 *
	 * @return the row to remove from the table's direct model
	 */
	public abstract Object[] removeRow(final int rowIndex);

	/**
	 * Removes completely the table's direct model.<br>
	 */
	public void removeAllRows() {
		// Always removes index 0 and re-reads getRowCount, so it relies on removeRow shrinking the
		// count; if removeRow ignores index 0 the loop never ends. Each removal fires its own
		// events unless they are neutralized.
		while (getRowCount() > 0) {
			removeRow(0);
		}
	}

	/**
	 * Retrieves the row identified by the given row index from the table's
	 * direct model.<br>
	 *
	 * @param rowIndex
	 *            the index of the row to retrieve
	 *
	 * @return the row identified by the given row index from the table's direct
	 *         model
	 */
	public Object[] getRow(final int rowIndex) {
		// Out-of-range indexes give null instead of an exception, and so does an empty model for
		// any index.
		if (isValidRowIndex(rowIndex)) {
			// The result is a fresh array filled from getValueAt, so changing it does not change
			// the model; use setRow to write back.
			final Object[] row = new Object[getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = getValueAt(rowIndex, i);
			}
			return row;
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the first row of the table's direct model.<br>
	 *
	 * @return the first row of the table's direct model
	 */
	public Object[] getFirstRow() {
		// The guard keeps an empty model from asking for row -1.
		if (getRowCount() > 0) {
			return getRow(0);
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the last row of the table's direct model.<br>
	 *
	 * @return the last row of the table's direct model
	 */
	public Object[] getLastRow() {
		if (getRowCount() > 0) {
			return getRow(getRowCount() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Sets the given row to the row with the given index in the table's direct
	 * model.<br>
	 *
	 * @param rowIndex
	 *            the index of the row to set in the table's direct model
	 * @param row
	 *            the new row to set in the table's direct model
	 */
	public void setRow(final int rowIndex, final Object[] row) {
		// An invalid index is ignored silently. The row must hold at least getColumnCount()
		// entries, or indexing fails partway through after some cells are already set.
		if (isValidRowIndex(rowIndex)) {
			for (int i = 0; i < getColumnCount(); i++) {
				// Goes through setValueAt one cell at a time, so a listener may receive one event
				// per column instead of a single row event.
				setValueAt(row[i], rowIndex, i);
			}
		}
	}

	/**
	 * Retrieves the tool tips provided for the columns of the table's direct
	 * model.<br>
	 *
	 * @return the tool tips provided for the columns of the table's direct
	 *         model
	 */
	public abstract String[] getTooltips();

	/**
	 * Adds a new row to the table's direct model at the end of it and returns
	 * this added row.<br>
	 *
	 * @return the row added to the table's direct model
	 */
	public Object[] addDefaultRow() {
		// addRow receives the provider's array as is, so with DefaultNewRowProvider every default
		// row starts from the same instance.
		return addRow(newRowProvider.getNewRow());
	}

	/**
	 * Fires the specified action modifications on the table's direct model to
	 * inform all its listeners.<br>
	 *
	 * @param arguments
	 *            the array (possibly empty) containing the parameters related
	 *            to the modification
	 */
	protected void fireTableModelChanged(final int... arguments) {
		// The argument count selects the TableModelEvent constructor: none means all data changed,
		// 1 a row, 2 a row range, 3 a range and column, 4 adds the event type. Five or more
		// arguments build no event, and nothing is fired.
		TableModelEvent event = null;
		if (arguments.length == 0) {
			event = new VerboseTableModelEvent(this);
		} else if (arguments.length == 1) {
			event = new VerboseTableModelEvent(this, arguments[0]);
		} else if (arguments.length == 2) {
			event = new VerboseTableModelEvent(this, arguments[0], arguments[1]);
		} else if (arguments.length == 3) {
			event = new VerboseTableModelEvent(this, arguments[0], arguments[1],
					arguments[2]);
		} else if (arguments.length == 4) {
			event = new VerboseTableModelEvent(this, arguments[0], arguments[1],
					arguments[2], arguments[3]);
		}
		if (event != null) {
			for (final TableModelListener tableModelListener : getTableModelListeners()) {
				// While events are neutralized, only listeners whose class carries
				// NotNeutralizable (directly or, being @Inherited, through a superclass) still
				// receive the event; nothing is queued for the others.
				if (!eventNeutralized || tableModelListener.getClass()
						.isAnnotationPresent(NotNeutralizable.class)) {
					// sends the table model changed event to this
					// listener
					tableModelListener.tableChanged(event);
				}
			}
		}
	}

	/**
	 * Retrieves all the {@link TableModelListener}s registered to this table
	 * model.<br>
	 *
	 * @return all the {@link TableModelListener}s registered to this table
	 *         model
	 */
	public TableModelListener[] getTableModelListeners() {
		return eventListenerList.getListeners(TableModelListener.class);
	}

	/**
	 * Builds and retrieves a string representing this row.<br>
	 *
	 * @return a string representing this row
	 */
	public abstract String getStringForRow(final int rowIndex);

	/**
	 * Builds and retrieves a pretty string representing this row (see
	 * {@link Tools#convertToPretty(String)}).<br>
	 *
	 * @return a pretty string representing this row
	 */
	public String getPrettyStringForRow(final int rowIndex) {
		// The row text is wrapped in html tags before the pretty conversion, so HTML inside it is
		// rendered, not shown literally.
		return Tools.convertToPretty("<html>" + getStringForRow(rowIndex)
				+ "</html>");
	}

	/**
	 * Retrieves and builds a definite name associated with the specified column
	 * index.<br>
	 *
	 * @param columnIndex
	 *            the column's index
	 * @return the definite name associated with the specified column index
	 */
	protected String getReducedColumnName(final int columnIndex) {
		final String columnName = getColumnName(columnIndex);

		// no HTML tag in column name
		String reducedColumnName = columnName;
		// The check ignores case, but the cut lengths are fixed: 6 characters for "<html>" and 7
		// for "</html>". For example "<HTML>Depth</HTML>" becomes "Depth".
		if (reducedColumnName.toLowerCase(Locale.ROOT).startsWith("<html>")) {
			// reduction
			reducedColumnName = reducedColumnName.substring(6);
			if (reducedColumnName.toLowerCase(Locale.ROOT)
					.endsWith("</html>")) {
				reducedColumnName = reducedColumnName.substring(0,
						reducedColumnName.length() - 7);
			}
		}

		// no HTML tag within column name either
		final String string1 = "<center>";
		final String string2 = "<br/>";
		final String string3 = "[";
		final String string4 = "]";
		final String string5 = "</center>";

		final int index1 = reducedColumnName.indexOf(string1);
		final int index2 = reducedColumnName.indexOf(string2);
		final int index3 = reducedColumnName.indexOf(string3);
		final int index4 = reducedColumnName.indexOf(string4);
		final int index5 = reducedColumnName.indexOf(string5);
		// Only the first occurrence of each tag is found. With all five markers the text from "["
		// through "]" is dropped, so "<center>Depth<br/>[m]</center>" gives "Depth". The markers
		// must appear in the order center, br, bracket, closing bracket, /center, or substring
		// throws.
		if (index1 > -1 && index2 > -1 && index3 > -1 && index4 > -1
				&& index5 > -1) {
			reducedColumnName = reducedColumnName.substring(0, index1)
					+ reducedColumnName.substring(index1 + string1.length(),
							index2)
					+ reducedColumnName.substring(index2 + string2.length(),
							index3)
					+ reducedColumnName.substring(index4 + string4.length(),
							index5)
					+ reducedColumnName.substring(index5 + string5.length());
		} else if (index1 > -1 && index2 > -1 && index5 > -1) {
			reducedColumnName = reducedColumnName.substring(0, index1)
					+ reducedColumnName.substring(index1 + string1.length(),
							index2)
					+ " "
					+ reducedColumnName.substring(index2 + string2.length(),
							index5)
					+ reducedColumnName.substring(index5 + string5.length());
		}

		return reducedColumnName;
	}

	/**
	 * Builds and retrieves the string associated with the given row and column
	 * indexes.<br>
	 *
	 * @param rowIndex
	 *            the row's index
	 * @param columnIndex
	 *            the column's index
	 * @return the string associated with the given row and column indexes
	 */
	protected String getStringForCell(final int rowIndex,
			final int columnIndex) {
		final String columnName = getColumnName(columnIndex);
		final String reducedColumnName = getReducedColumnName(columnIndex);

		// string representation
		final Object cell = getValueAt(rowIndex, columnIndex);
		// Only Double values go through the column formatter, which is looked up by the full
		// column name and not the reduced one. Other values, including null, use String.valueOf.
		if (cell instanceof Double) {
			try {
				return reducedColumnName + "="
						+ getFormatterFor(columnName).valueToString(cell);
			} catch (final ParseException exception) {
				// A value the formatter rejects is shown as "#" rather than failing the whole row
				// text.
				return reducedColumnName + "=#";
			}
		} else {
			return reducedColumnName + "=" + String.valueOf(cell);
		}
	}

	/**
	 * Retrieves the sequence formatter corresponding to the column whose name
	 * is passed as a parameter.<br>
	 *
	 * @param columnName
	 *            the name of the column whose the sequence formatter is sought
	 * @return the sequence formatter corresponding to the column whose name is
	 *         passed as a parameter
	 */
	public abstract Formatter getFormatterFor(final String columnName);

	/**
	 * Provides all the sorters for the table model.<br>
	 *
	 * @return all the sorters for the table model
	 */
	public abstract Sorter<?>[] getAvailableSorters();

	// /////////////////////////////////////////////////////////////////////
	// Classes
	// /////////////////////////////////////////////////////////////////////

	/**
	 * The class {@code DefaultNewRowProvider} is provided to get the objects
	 * for {@link #DirectTableModel(Object[])} in the form of
	 * {@link DirectTableModel} attribute.<br>
	 *
	 */
	public static class DefaultNewRowProvider implements NewRowProvider {
		/**
		 * The objects for new rows of this provider.<br>
		 */
		private final Object[] newRow;

		/**
		 * Not accessible.<br>
		 *
		 * @param newRow
		 *            the objects for new rows of this provider
		 */
		private DefaultNewRowProvider(final Object[] newRow) {
			// Keeps the caller's array without copying, so later changes to it show up in new
			// rows.
			this.newRow = newRow;
		}

		/**
		 * Retrieves the object used for a new row of the table model.<br>
		 *
		 * @return the object used for a new row of the table model
		 */
		@Override
		public Object[] getNewRow() {
			return newRow;
		}
	}

	/**
	 * The interface {@code NewRowProvider} defines the method necessary for
	 * providing new objects of each line of a {@link DirectTableModel}).<br>
	 *
	 */
	@FunctionalInterface
	public interface NewRowProvider {
		/**
		 * Retrieves the object used for a new row of the table model.<br>
		 *
		 * @return the object used for a new row of the table model
		 */
		Object[] getNewRow();
	}

	/**
	 * The interface {@code Sorter} defines findings for the domain of table
	 * model sorting.<br>
	 *
	 */
	public interface Sorter<T> {
		/**
		 * Retrieves the sorter's name.<br>
		 *
		 * @return the sorter's name
		 */
		String getName();

		/**
		 * Retrieves the index of the column to sort.<br>
		 *
		 * @return the index of the column to sort
		 */
		int getColumnToSort();

		/**
		 * Retrieves the comparator to use for sorting the table model's rows.
		 *
		 * @return the comparator to use for sorting the table model's rows
		 */
		Comparator<T> getComparator();
	}

	/**
	 * The class {@code ReversedSorter} defines the reversed sorters of the
	 * table model.<br>
	 * It contains a {@link Sorter} as a member and returns information about
	 * this latest that has been reversed.<br>
	 *
	 */
	public static abstract class ReversedSorter<T> implements Sorter<T> {
		/**
		 * The straight sorter.
		 */
		private final Sorter<T> sorter;

		/**
		 * Sets up this {@code ReversedSorter} instance with the
		 * {@link Sorter} that is to be reversed.<br>
		 *
		 * @param sorter
		 *            {@link Sorter} to wrap in the reverse order
		 */
		public ReversedSorter(final Sorter<T> sorter) {
			this.sorter = sorter;
		}

		/**
		 * Retrieves the index of the column to sort.<br>
		 *
		 * @return the index of the column to sort
		 */
		@Override
		public int getColumnToSort() {
			return sorter.getColumnToSort();
		}

		/**
		 * Retrieves the comparator to use for sorting.<br>
		 *
		 * @return the comparator to use for sorting
		 */
		@Override
		public Comparator<T> getComparator() {
			// Only the comparator is reversed; subclasses still provide the name, and the sorted
			// column is the one of the wrapped sorter.
			return Collections.reverseOrder(sorter.getComparator());
		}
	}

	/**
	 * The class {@code VerboseTableModelEvent} extends {@link TableModelEvent}
	 * and displays information about the issuer {@link TableModel} as well as
	 * the type of event that is launched.<br>
	 *
	 */
	private static class VerboseTableModelEvent extends TableModelEvent {
		/**
		 * Builds a new {@code VerboseTableModelEvent} of update type.
		 *
		 * @param source
		 *            the {@link TableModel} that informs of these changes
		 */
		public VerboseTableModelEvent(final TableModel source) {
			super(source);
		}

		/**
		 * Builds a new {@code VerboseTableModelEvent} of update type.
		 *
		 * @param source
		 *            the {@link TableModel} that informs of these changes
		 * @param row
		 *            the index of the row of the impacted table
		 */
		public VerboseTableModelEvent(final TableModel source, final int row) {
			super(source, row);
		}

		/**
		 * Builds a new {@code VerboseTableModelEvent} of update type.
		 *
		 * @param source
		 *            the {@link TableModel} that informs of these changes
		 * @param firstRow
		 *            the index of the first row of the impacted table
		 * @param lastRow
		 *            the index of the last row of the impacted table
		 */
		public VerboseTableModelEvent(final TableModel source,
				final int firstRow, final int lastRow) {
			super(source, firstRow, lastRow);
		}

		/**
		 * Builds a new {@code VerboseTableModelEvent} of update type.
		 *
		 * @param source
		 *            the {@link TableModel} that informs of these changes
		 * @param firstRow
		 *            the index of the first row of the impacted table
		 * @param lastRow
		 *            the index of the last row of the impacted table
		 * @param column
		 *            the index of the impacted table's column
		 */
		public VerboseTableModelEvent(final TableModel source,
				final int firstRow, final int lastRow, final int column) {
			super(source, firstRow, lastRow, column);
		}

		/**
		 * Builds a new {@code VerboseTableModelEvent}.
		 *
		 * @param source
		 *            the {@link TableModel} that informs of these changes
		 * @param firstRow
		 *            the index of the first row of the impacted table
		 * @param lastRow
		 *            the index of the last row of the impacted table
		 * @param column
		 *            the index of the impacted table's column
		 * @param type
		 *            the type of event to record
		 */
		public VerboseTableModelEvent(final TableModel source,
				final int firstRow, final int lastRow, final int column,
				final int type) {
			super(source, firstRow, lastRow, column, type);
		}

		/**
		 * Retrieves the string representing this event.<br>
		 *
		 * @return the string representing this event
		 */
		@Override
		public String toString() {
			// type
			String s = "TableModelEvent source="
					+ source.getClass().getSimpleName() + " type=";
			if (type == TableModelEvent.INSERT) {
				s += "insert";
			} else if (type == TableModelEvent.UPDATE) {
				s += "update";
			} else if (type == TableModelEvent.DELETE) {
				s += "delete";
			} else {
				s += "unknown";
			}
			// rows
			s += " firstRow=" + firstRow + " lastRow=" + lastRow + " column="
					+ column;

			// added/deleted line or updated/deleted value
			try {
				// Any failure while reading the values (for example a deleted row that no longer
				// exists, or an invalid column) is swallowed, so toString still returns the type
				// and row part.
				final TableModel model = (TableModel) source;
				String s2 = "";
				// Only firstRow is printed, even when the event covers a range of rows.
				if (type == TableModelEvent.INSERT) {
					s2 += " newLine={";
					for (int i = 0; i < model.getColumnCount(); i++) {
						// Nota Bene: call String.valueOf to avoid null values
						s2 += String.valueOf(model.getValueAt(firstRow, i));
						if (i < model.getColumnCount() - 1) {
							s2 += ",";
						}
					}
					s2 += "}";
				} else if (type == TableModelEvent.UPDATE) {
					// Nota Bene: call String.valueOf to avoid null values
					s2 += " value="
							+ String.valueOf(model.getValueAt(firstRow, column));
				} else if (type == TableModelEvent.DELETE) {
					s2 += " oldLine={";
					for (int i = 0; i < model.getColumnCount(); i++) {
						// Nota Bene: call String.valueOf to avoid null values
						s2 += String.valueOf(model.getValueAt(firstRow, i));
						if (i < model.getColumnCount() - 1) {
							s2 += ",";
						}
					}
					s2 += "}";
				}
				s += s2;
			} catch (final Exception e) {
				// no problem
			}

			// string
			return s;
		}
	}

	/**
	 * Special annotation for table model listeners. A listener whose class
	 * carries it is informed of the changes even if the events are neutralized
	 * by {@link DirectTableModel#setEventNeutralized(boolean)}.<br>
	 */
	@Documented
	@Inherited
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface NotNeutralizable {
	}
}
