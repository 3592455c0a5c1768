package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import evrilio.common.XTable;

/**
 * <p>Cell focus action that keeps moving the selection until the first column
 * of a row is reached.</p>
 */
public class NonEditableCellFocusAction extends EditableCellFocusAction
{
    /**
     * Constructor of a new cell focus action
     * 
     * @param table the XTable to use
     * @param keyStroke the keyStroke to manage
     */
    public NonEditableCellFocusAction(XTable table, KeyStroke keyStroke)
    {
        // Tab-style navigation that skips ahead until column 0 of a row is reached, so each
        // keystroke moves one whole row.
        super(table, keyStroke);
    }

    /**
     * Constructor of a new cell focus action
     * 
     * @param table the XTable to use
     * @param keyStroke the keyStroke to manage
     * @param c the component to focus when used on first/last line
     */
    public NonEditableCellFocusAction(XTable table, KeyStroke keyStroke, Component c)
    {
        super(table, keyStroke, c);
    }

    /**
     * The main method to manage the KeyStroke action
     */
    public void actionPerformed(ActionEvent e)
    {
        int originalRow = table.getSelectedRow();
        int originalColumn = table.getSelectedColumn();

        // Focus is not leaving the table forwards
        if (keyStroke.toString().matches("shift.*") || originalRow != table.getRowCount() - 1)
        {
            // Going backwards from the top row leaves the table
            if (keyStroke.toString().matches("shift.*") && originalRow == 0)
            {
                KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

                // Take back action of select next table cell
                table.changeSelection(originalRow, originalColumn, false, false);

                // Move focus out of the table
                if (c == null)
                {
                    manager.focusPreviousComponent();
                }
                else
                {
                    c.requestFocusInWindow();
                }
            }
            else
            {
                // Actual focus change to the cell
                invokeOriginalAction(e);

                // Keep track of selection
                int row = table.getSelectedRow();
                int column = table.getSelectedColumn();

                // Move on until the first column is reached
                while (table.getSelectedColumn() != 0)
                {
                    // Perform action again to move on to next cell
                    invokeOriginalAction(e);

                    // If the selection has actually moved
                    if (row != table.getSelectedRow() || column != table.getSelectedColumn())
                    {
                        row = table.getSelectedRow();
                        column = table.getSelectedColumn();

                        // If we are back on the original cell, stop seeking
                        if (row == originalRow && column == originalColumn)
                        {
                            break;
                        }
                    }
                    else
                    {
                        // If the selection has NOT actually moved,
                        // reset selection and stop seeking
                        table.changeSelection(originalRow, originalColumn, false, false);
                        break;
                    }
                }
            }
        }
        else
        {
            //Focus is going to leave the table
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            // Take back action of select next table cell
            table.changeSelection(originalRow, originalColumn, false, false);

            // Move focus out of the table
            if (c == null)
            {
                manager.focusNextComponent();
            }
            else
            {
                c.requestFocusInWindow();
            }

        }
    }
}
