package evrilio.common.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import evrilio.common.Formatter;

/**
 * The rules of the passive and read-only table models: rows are added and removed on the data
 * shown, never through the model; a read-only model refuses every edition and offers no sorter.
 */
class DirectTableModelRulesTest {

	/** A passive model over a list of points held elsewhere; x and y can be edited. */
	private static class PointModel extends PassiveDirectTableModel {
		/**
		 * The model keeps no copy of its own. Rows and values are always read from this list.
		 */
		final List<double[]> points;

		PointModel(List<double[]> points) {
			this.points = points;
		}

		@Override public int getRowCount() { return points.size(); }
		@Override public int getColumnCount() { return 2; }
		@Override public String getColumnName(int columnIndex) { return columnIndex == 0 ? "x" : "y"; }
		@Override public Class<?> getColumnClass(int columnIndex) { return Double.class; }
		@Override public Object getValueAt(int rowIndex, int columnIndex) { return points.get(rowIndex)[columnIndex]; }
		@Override public boolean isCellEditable(int rowIndex, int columnIndex) { return true; }
		@Override public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			points.get(rowIndex)[columnIndex] = (Double) aValue;
			// Each cell set fires its own event, for that single row and column.
			fireTableModelChanged(rowIndex, rowIndex, columnIndex);
		}
		@Override public String[] getTooltips() { return new String[] { "x", "y" }; }
		@Override public Formatter getFormatterFor(String columnName) { return null; }
		@Override public String getStringForRow(int rowIndex) { return ""; }
		@Override public Sorter<?>[] getAvailableSorters() { return new Sorter<?>[0]; }
	}

	/** A read-only model over the same kind of list. */
	private static class ResultModel extends ReadOnlyDirectTableModel {
		final List<double[]> points;

		ResultModel(List<double[]> points) {
			this.points = points;
		}

		@Override public int getRowCount() { return points.size(); }
		@Override public int getColumnCount() { return 2; }
		@Override public String getColumnName(int columnIndex) { return columnIndex == 0 ? "x" : "y"; }
		@Override public Class<?> getColumnClass(int columnIndex) { return Double.class; }
		@Override public Object getValueAt(int rowIndex, int columnIndex) { return points.get(rowIndex)[columnIndex]; }
		@Override public String[] getTooltips() { return new String[] { "x", "y" }; }
		@Override public Formatter getFormatterFor(String columnName) { return null; }
		@Override public String getStringForRow(int rowIndex) { return ""; }
	}

	private static List<double[]> twoPoints() {
		List<double[]> points = new ArrayList<>();
		points.add(new double[] { 1.0, 2.0 });
		points.add(new double[] { 3.0, 4.0 });
		return points;
	}

	@Test
	void passiveModelWritesEditsThroughToTheDataAndTellsItsListeners() {
		PointModel model = new PointModel(twoPoints());
		List<TableModelEvent> events = new ArrayList<>();
		// Every event the model fires is kept, in order.
		model.addTableModelListener(events::add);

		model.setRow(1, new Object[] { 5.0, 6.0 });

		assertArrayEquals(new double[] { 5.0, 6.0 }, model.points.get(1));
		// setRow sets the columns one after the other, so two columns give two events. The last
		// one is for column 1.
		assertEquals(2, events.size());
		assertEquals(1, events.get(1).getFirstRow());
		assertEquals(1, events.get(1).getColumn());
		// An index out of the model changes nothing.
		model.setRow(2, new Object[] { 7.0, 8.0 });
		assertEquals(2, events.size());
	}

	@Test
	void passiveModelRefusesToAddOrRemoveRows() {
		PointModel model = new PointModel(twoPoints());

		assertThrows(UnsupportedOperationException.class, () -> model.addRow(new Object[] { 0.0, 0.0 }));
		assertThrows(UnsupportedOperationException.class, model::addDefaultRow);
		assertThrows(UnsupportedOperationException.class, () -> model.removeRow(0));
		assertThrows(UnsupportedOperationException.class, model::removeAllRows);
		// The refused calls leave the data as it was.
		assertEquals(2, model.getRowCount());
		// Emptying a model already empty asks nothing.
		new PointModel(new ArrayList<>()).removeAllRows();
	}

	@Test
	void readOnlyModelRefusesEveryEditionAndOffersNoSorter() {
		ResultModel model = new ResultModel(twoPoints());

		assertFalse(model.isCellEditable(0, 0));
		assertThrows(UnsupportedOperationException.class, () -> model.setValueAt(9.0, 0, 0));
		assertThrows(UnsupportedOperationException.class, () -> model.setRow(0, new Object[] { 9.0, 9.0 }));
		// The refused edits leave the data untouched.
		assertArrayEquals(new double[] { 1.0, 2.0 }, model.points.get(0));
		// The read-only model gives an empty array, never null.
		assertNotNull(model.getAvailableSorters());
		assertEquals(0, model.getAvailableSorters().length);
		// Rows are still read, and a row out of the model is null.
		assertArrayEquals(new Object[] { 3.0, 4.0 }, model.getLastRow());
		assertNull(model.getRow(2));
	}

	@Test
	void readOnlyLabelModelIgnoresTheTextGivenToIt() {
		// Only getText decides the shown text, so whatever setText receives has no effect.
		ReadOnlyLabelModel model = new ReadOnlyLabelModel() {
			@Override
			public String getText() {
				return "computed";
			}
		};
		model.setText("typed");
		assertEquals("computed", model.getText());
	}
}
