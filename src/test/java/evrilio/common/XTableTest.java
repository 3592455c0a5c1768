package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.jupiter.api.Test;

import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;

/**
 * The rules of the tables that show the direct table models: editing needs both the table and
 * the model, numbers are written with the model's formatter of their column, and a dynamic table
 * follows the columns of its model.
 */
class XTableTest {

	/**
	 * French symbols make the decimal separator a comma, which the expected texts rely on.
	 */
	private static final Formatter FORMATTER_00 =
		new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.FRENCH)));

	/** A formatter that rejects every value. */
	private static final Formatter REJECTING_FORMATTER = new Formatter() {
		@Override public String valueToString(double value) throws ParseException { throw new ParseException("", 0); }
		@Override public String valueToString(Object value) throws ParseException { throw new ParseException("", 0); }
		@Override public Object stringToValue(String text) throws ParseException { throw new ParseException(text, 0); }
		@Override public Format getFormat() { return null; }
	};

	/** Column 0 is a read-only number, the others editable; column 1 is formatted, column 2 rejected. */
	private static class Model extends PassiveDirectTableModel {
		int columnCount = 3;

		@Override public int getRowCount() { return 2; }
		@Override public int getColumnCount() { return columnCount; }
		@Override public String getColumnName(int columnIndex) { return "c" + columnIndex; }
		@Override public Class<?> getColumnClass(int columnIndex) { return Double.class; }
		/**
		 * 1/3 shows the formatting: two decimals give 0,33, while the plain value shows every
		 * digit.
		 */
		@Override public Object getValueAt(int rowIndex, int columnIndex) { return 1.0 / 3.0; }
		@Override public boolean isCellEditable(int rowIndex, int columnIndex) { return columnIndex > 0; }
		@Override public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }
		/**
		 * One tooltip more than the three columns, so the model grown to 4 columns still has one
		 * for each.
		 */
		@Override public String[] getTooltips() { return new String[] { "t0", "t1", "t2", "t3" }; }
		@Override public Formatter getFormatterFor(String columnName) {
			// Formatters are looked up by column name, not by index.
			return columnName.equals("c1") ? FORMATTER_00 : columnName.equals("c2") ? REJECTING_FORMATTER : null;
		}
		@Override public String getStringForRow(int rowIndex) { return ""; }
		@Override public DirectTableModel.Sorter<?>[] getAvailableSorters() { return new DirectTableModel.Sorter<?>[0]; }
	}

	@Test
	void cellIsEditableOnlyWhenBothTheTableAndTheModelAllowIt() {
		XTable table = new XTable(new Model());

		assertFalse(table.isCellEditable(0, 0));
		assertTrue(table.isCellEditable(0, 1));
		// The table's switch overrides the model: column 1 is still editable in the model but no
		// longer in the table.
		table.setEditable(false);
		assertFalse(table.isCellEditable(0, 1));
	}

	@Test
	void numbersAreWrittenWithTheFormatterOfTheirColumn() {
		Model model = new Model();
		XTable table = new XTable(model);
		XTable.ColumnedFormattedRenderer renderer = new XTable.ColumnedFormattedRenderer(model);

		assertEquals("0,33", text(renderer, table, 1));
		// A rejected value shows "#", a column without formatter the plain value.
		assertEquals("#", text(renderer, table, 2));
		// Column 0 has no formatter, so the value is written with String.valueOf.
		assertEquals(String.valueOf(1.0 / 3.0), text(renderer, table, 0));
		// The table writes its numbers this way by default.
		assertEquals("0,33", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText());
	}

	@Test
	void dynamicTableFollowsTheColumnsOfItsModelAndKeepsTheirRenderers() {
		Model model = new Model();
		DynamicXTable table = new DynamicXTable(model);
		DefaultTableCellRenderer firstColumnRenderer = new DefaultTableCellRenderer();
		// A renderer set on a column must survive the model gaining or losing columns.
		table.getColumnModel().getColumn(0).setCellRenderer(firstColumnRenderer);

		model.columnCount = 4;
		// The new column count is picked up on layout, with no event from the model.
		table.doLayout();
		assertEquals(4, table.getColumnCount());
		assertSame(firstColumnRenderer, table.getColumnModel().getColumn(0).getCellRenderer());

		model.columnCount = 2;
		table.getDirectTableModel().setValueAt(0.0, 0, 1);
		// An update of row 0, column 1, not a structure change, is enough for the table to drop to
		// 2 columns.
		table.tableChanged(new javax.swing.event.TableModelEvent(model, 0, 0, 1));
		assertEquals(2, table.getColumnCount());
	}

	private static String text(XTable.ColumnedFormattedRenderer renderer, XTable table, int column) {
		return ((JLabel) renderer.getTableCellRendererComponent(table, table.getValueAt(0, column), false, false, 0, column)).getText();
	}
}
