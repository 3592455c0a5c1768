/*
 * Wraps a table key action, such as the one for Tab or Shift+Tab, so that moving through the table
 * skips cells that are not editable. At the last cell going forward, or at the first editable cell
 * of row 0 going backward, focus leaves the table. It goes to the given component, or to the next
 * or previous component when none is given.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

import evrilio.common.XTable;

public class EditableCellFocusAction extends WrappedAction implements ActionListener {
	protected XTable table;
	protected KeyStroke keyStroke;
	protected final Component c;

	public EditableCellFocusAction(final XTable table, final KeyStroke keyStroke) {
		// Without a target component, leaving the table uses the focus manager's traversal order.
		this(table, keyStroke, null);
	}

	public EditableCellFocusAction(final XTable table, final KeyStroke keyStroke, final Component c) {
		super(table, keyStroke);
		this.table = table;
		this.keyStroke = keyStroke;
		this.c = c;
	}

	public void actionPerformed(ActionEvent e) {
		int originalRow = table.getSelectedRow();
		int originalColumn = table.getSelectedColumn();
		// A key stroke whose text starts with "shift" counts as moving backward. Any other key
		// counts as forward.
		if (!keyStroke.toString().matches("shift.*") && originalRow == table.getRowCount() - 1)
			if (originalColumn == table.getColumnCount() - 1) {// We have to switch focus of the window
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				// The selection is put back on the current cell before focus leaves, so the table
				// does not keep a moved selection.
				table.changeSelection(originalRow, originalColumn, false, false);
				if (c == null) {
					manager.focusNextComponent();
				} else {
					c.requestFocusInWindow();
				}

				return;
			}
		// Going backwards from the first editable cell leaves the table
		if (keyStroke.toString().matches("shift.*")
				&& (originalRow == 0 && originalColumn == 0
						|| !table.isCellEditable(0, 0) && originalRow == 0 && originalColumn == 1
						|| !table.isCellEditable(0, 0) && !table.isCellEditable(0, 1) && originalRow == 0 && originalColumn == 2)) {

			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			table.changeSelection(originalRow, originalColumn, false, false);
			if (c == null) {
				manager.focusPreviousComponent();
			} else {
				c.requestFocusInWindow();
			}
			return;
		}
		invokeOriginalAction(e);
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();

		// The wrapped action is repeated until an editable cell is selected.
		while (!table.isCellEditable(row, column)) {
			invokeOriginalAction(e);
			// If the action no longer moves the selection, the original cell is selected again and
			// the search stops.
			if (row == table.getSelectedRow() && column == table.getSelectedColumn()) {
				table.changeSelection(originalRow, originalColumn, false, false);
				return;
			}
			row = table.getSelectedRow();
			column = table.getSelectedColumn();
			// If the search comes back to the starting cell, it stops there with that cell
			// selected.
			if (row == originalRow && column == originalColumn) {
				return;
			}
		}
	}
}
