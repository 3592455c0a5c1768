/*
 * Builds a scrolled table over a VariableShearTableModel for one nail, with keyboard navigation
 * between editable cells, formatted rendering and editing of the Double columns, and a centred
 * row-number column. The model is given the property panel, so edits made in this table reach the
 * nail and the panel's chart through the model rather than through this class. An empty top panel
 * sits in the north region above the table.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.XTable;
import evrilio.talren.business.Nail;
import evrilio.talren.gui.TalrenSubstanceSkin;

public class VariableShearTablePanel extends JPanel {
    
    private final XTable table;
    private final VariableShearTableModel variableShearTableModel;
    private final JScrollPane scrollPane;
    
    
    public VariableShearTablePanel(Nail nail, VariableShearPropertyPanel variableShearPropertyPanel) {
        setLayout(new BorderLayout());
        
        // model
        variableShearTableModel = new VariableShearTableModel(nail, variableShearPropertyPanel);
        
        // table
        table = new XTable(variableShearTableModel);
        // register cycle focus actions
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
        // Enter and Shift+Enter get the same focus handling as Tab and Shift+Tab; none of the
        // action instances is stored.
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
        // customize for formatted double values
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(variableShearTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
        // Per the model's getColumnClass, these Double settings cover the point and shear columns,
        // leaving the Integer row-number column on its own renderer.
        table.setDefaultEditor(Double.class, new SmartCellEditor());
        // center first column
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // Column 0 is the row number, the model's only non-editable column.
        table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
        
        // scroll pane
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scrollPane = new JScrollPane(table);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        // At the 20-pixel row height set below, 220 pixels shows about eleven rows;
        // fillsViewportHeight makes the table cover the whole viewport even when there are fewer
        // rows.
        table.setPreferredScrollableViewportSize(new Dimension(200, 220));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowHeight(20);
        
        // topPanel is added with no children.
        add(topPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        
        // Widths are set only after the table is built from the model, so all of its columns
        // already exist.
        initColumnWidth(table);
    }
    
    
    /**
     * Gives column 0 a preferred width of 1 so it stays as narrow as the layout allows, and sizes
     * every other column to fit its header cell.
     */
    private static void initColumnWidth(XTable table) {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(1);
            } else {
                column.sizeWidthToFit();
            }
         }
    }
    
}
