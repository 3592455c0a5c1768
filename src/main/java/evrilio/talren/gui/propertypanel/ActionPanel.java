/*
 * Builds a titled, scrollable table for editing the actions of a situation that is fetched on
 * demand from a supplier. The constructor wires an ActionTableModel into an XTable, installs
 * per-type renderers and combo-box editors, and creates EditableCellFocusAction objects for the
 * Enter and Shift+Enter keystrokes. update() later swaps in a fresh model built from the same
 * supplier, so the table shows whatever situation is current at that moment. The Double renderer
 * looks up each row's action through the table's direct model to grey out the later columns of
 * permanent actions.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.gui.tablemodel.ActionTableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;

/**
 * Panel which manages the rows representing wall actions
 *
 *
 */
public class ActionPanel extends JPanel {

    /**
     * Kept so that update() can build a new model against the situation current at that time, not
     * the one seen at construction.
     */
    private final Supplier<Situation> situationProvider;
    private final JPanel mainPanel;
    private final XTable actionTable;
    /**
     * Held as a field because update() must revalidate and repaint it after the model is replaced.
     */
    private final JScrollPane actionTableScrollPane;

    /**
     * Constructor
     *
     * @param situationProvider supplies the situation whose actions are displayed
     */
    public ActionPanel(Supplier<Situation> situationProvider) {
        super(new BorderLayout());
        this.situationProvider = situationProvider;
        // A one-cell grid makes the scroll pane fill the whole area inside the empty border.
        mainPanel = new JPanel(new GridLayout(1, 1));
        mainPanel.setBorder(
                BorderFactory.createEmptyBorder(
                        10, 10, 10, 10)); // Set the proper marges (top, left, bottom, right)
        // The model reads its actions through the supplier; the Double renderer below casts the
        // table's direct model back to ActionTableModel, so any model put into this table must be
        // of that type, as update() keeps it.
        ActionTableModel actionTableModel = new ActionTableModel(situationProvider);
        actionTable = new XTable(actionTableModel);
        new EditableCellFocusAction(actionTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(actionTable, KeyStroke.getKeyStroke("shift ENTER"));
        actionTable.setDefaultRenderer(
                Double.class,
                new XTable.ColumnedFormattedRenderer(actionTableModel) {
                    // Anonymous renderer: text and number formatting come from
                    // ColumnedFormattedRenderer, and this override only decides the foreground
                    // colour afterwards.
                    @Override
                    public Component getTableCellRendererComponent(
                            JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column) {
                        super.getTableCellRendererComponent(
                                table, value, isSelected, hasFocus, row, column);
                        // We need to get back the corresponding action, thus the ActionNature to
                        // determine the color.
                        WallAction action = null;
                        try {
                            // The row index goes straight into the model's action list; an index
                            // past its end is swallowed here and leaves action null, which falls
                            // through to the black branch.
                            action =
                                    ((ActionTableModel) actionTable.getDirectTableModel())
                                            .getActions()
                                            .get(row);
                        } catch (IndexOutOfBoundsException e) { // Do nothing
                        }
                        // Only columns at index 6 and beyond of PERMANENT actions are greyed; for
                        // example a permanent action's value in column 7 is grey while its value
                        // in column 3 stays black.
                        if ((column >= 6)
                                && (action != null)
                                && (action.getActionNature() == ActionNature.PERMANENT)) {
                            setForeground(Color.GRAY);
                        } else {
                            // Black is set explicitly because the same renderer component is
                            // reused for every cell and would otherwise keep the grey left by a
                            // previously painted cell.
                            setForeground(Color.BLACK);
                        }
                        return this;
                    }
                });
        actionTable.setDefaultRenderer(
                String.class,
                new FoxtaRenderer(2)); // Set the specific renderer
        actionTable.setDefaultRenderer(
                Integer.class,
                new FoxtaRenderer(0)); // Set the specific renderer
        actionTable.setDefaultEditor(
                Double.class,
                new SmartCellEditor()); // Proper amount of decimals filter for Doubles
        // Both enum columns are edited through combo boxes filled with every constant of the enum,
        // so only defined values can be entered.
        actionTable.setDefaultEditor(
                ActionNature.class,
                new DefaultCellEditor(GUIFactory.createComboBox(ActionNature.values())));
        actionTable.setDefaultEditor(
                ActionCharacter.class,
                new DefaultCellEditor(GUIFactory.createComboBox(ActionCharacter.values())));
        actionTableScrollPane = new JScrollPane(actionTable);
        // Scroll bars are narrowed to 15 pixels to save room in the property area.
        actionTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        actionTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        actionTableScrollPane.setBorder(
                BorderFactory.createTitledBorder(Resource.getLabel("definition_actions")));
        // A small preferred viewport lets the surrounding layout shrink the table, and filling the
        // viewport height makes the table cover the whole viewport even when it has few rows.
        actionTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
        actionTable.setFillsViewportHeight(true);
        actionTable.getTableHeader().setReorderingAllowed(false);
        actionTable.getTableHeader().setResizingAllowed(true);
        actionTable.setRowHeight(20);
        // When focus arrives with nothing selected and at least one row exists, row 0, column 1 is
        // selected; with toggle true and extend false, changeSelection selects that cell since it
        // was not selected. Any exception is dropped so a focus change never fails.
        actionTable.addFocusListener(
                new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        try {
                            if (actionTable.getSelectionModel().isSelectionEmpty()
                                    && (actionTable.getModel().getRowCount() > 0)) {
                                actionTable.changeSelection(0, 1, true, false);
                            }
                        } catch (Exception e1) { // Do nothing
                        }
                    }
                });
        // Column widths are sized only here, once, against the first model.
        initColumnWidth(actionTable);
        mainPanel.add(actionTableScrollPane);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Replaces the table model with a fresh one built from the current situation and refreshes the
     * display
     */
    public void update() {
        // A new model rather than a refresh, so every row is re-read from the supplier's current
        // situation.
        actionTable.setModel(new ActionTableModel(situationProvider));
        actionTableScrollPane.revalidate();
        actionTableScrollPane.repaint();
        this.revalidate();
        this.repaint();
    }

    /**
     * Sets the width of the columns.
     *
     * @param table The table from which the widths are computed
     */
    private void initColumnWidth(XTable table) {
        // TableColumn.sizeWidthToFit sizes each column to its header cell, so widths follow the
        // header texts, not the cell contents.
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.sizeWidthToFit();
        }
    }
}
