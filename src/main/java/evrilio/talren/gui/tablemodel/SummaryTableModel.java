/*
 * Turns a set of named objects into a table by passing every cell query to a configurable column.
 * Rows are fetched by index from objectProvider and counted by objectSizeProvider, so the caller
 * owns the data. Columns are appended with the chainable addColumn, and their insertion order
 * gives the column indexes.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.gui.ColorEditor;
import evrilio.talren.gui.propertypanel.SmartCellEditor;

public class SummaryTableModel<N extends Nameable> 
		extends PassiveDirectTableModel {

	private final IntFunction<N> objectProvider;
	private final IntSupplier objectSizeProvider;
	private final List2<SummaryWizardTableColumn<N>> columns;
	
	/**
	 * These editors are static, so every table built on this model class shares the same editor
	 * instances.
	 */
	public final static TableCellEditor SMART_CELL_EDITOR = 
			new SmartCellEditor();
	public final static TableCellEditor BOOLEAN_EDITOR =
			new DefaultCellEditor(GUIFactory.createComboBox(new String[] {
					Resource.getLabel("non"), Resource.getLabel("oui") }));
	public final static TableCellEditor COLOR_EDITOR = new ColorEditor();
	
	public SummaryTableModel(final IntFunction<N> objectProvider, 
			final IntSupplier objectSizeProvider) {
		this.objectProvider = objectProvider;
		this.objectSizeProvider = objectSizeProvider;
		columns = new SmartList<>();
	}
	
	public SummaryTableModel<N> addColumn(
			final SummaryWizardTableColumn<N> column) {
		columns.add(column);
		return this;
	}
	
	@Override
	public String[] getTooltips() {
		// The array is rebuilt on each call from the columns in insertion order, so it lines up
		// with the getColumnName indexes.
		return columns.stream().map(SummaryWizardTableColumn::getTooltip)
				.toArray(String[]::new);
	}

	@Override
	public Formatter getFormatterFor(final String columnName) {
		// The lookup goes by header text and takes the first match; when no header matches, null
		// is returned.
		final SummaryWizardTableColumn<N> column = columns.stream()
				.filter(aColumn -> aColumn.getHeader().equals(columnName))
				.findFirst().orElse(null);
		if (column != null) {
			return column.getFormatter();
		}
		return null;
	}

	@Override
	public String getStringForRow(final int rowIndex) {
		return "";
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		return new DirectTableModel.Sorter<?>[] { };
	}
	
	@Override
	public int getRowCount() {
		// The size is asked for on every call, so the row count follows the provider's current
		// size.
		return objectSizeProvider.getAsInt();
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return columns.get(columnIndex).getHeader();
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return columns.get(columnIndex).getColumnClass();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Each cell call fetches the row object anew through objectProvider and hands it to the
		// column, which decides editability, value and update.
		return columns.get(columnIndex).isCellEditable(
				objectProvider.apply(rowIndex));
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return columns.get(columnIndex).getValue(objectProvider.apply(rowIndex));
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, 
			final int columnIndex) {
		columns.get(columnIndex).setValue(aValue, objectProvider.apply(rowIndex));
	}
	
	/**
	 * Not an override: it returns the column's own editor for tables that install editors per
	 * column.
	 */
	public TableCellEditor getEditor(final int columnIndex) {
		return columns.get(columnIndex).getEditor();
	}

}
