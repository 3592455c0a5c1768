/*
 * Describes one column of a SummaryTableModel: its header, tooltip, class, formatter and editor,
 * plus how it reads, writes and decides editability for a given row object.
 */
package evrilio.talren.gui.tablemodel;

import javax.swing.table.TableCellEditor;

import evrilio.common.Formatter;
import evrilio.common.Nameable;

public interface SummaryWizardTableColumn<N extends Nameable> {

	String getHeader();

	String getTooltip();

	Class<?> getColumnClass();

	Formatter getFormatter();

	Object getValue(N object);

	void setValue(Object value, N object);

	boolean isCellEditable(N object);
	
	TableCellEditor getEditor();
}
