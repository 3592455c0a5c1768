/*
 * Builds a property panel for one stage that shows a table of per-soil-layer values, backed by
 * RuValueForLayersTableModel2, with a back button and a button that sets every value to zero. The
 * constructor does all the wiring: keyboard focus actions, the renderer and editor for Double
 * cells, a focus listener that selects the first value cell, and the reset listener that writes
 * zero into both the model and the stage. update only revalidates the table, and isCorrect reports
 * the panel as valid in every case.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TalrenSubstanceSkin;

public class RuValuePropertyPanel extends AbstractPropertyPanel {

    private final XTable table;
    private final RuValueForLayersTableModel2 ruValueForLayersTableModel;
    private final JButton reset_bt;
    private final Stage stage;

    public RuValuePropertyPanel(Stage stage) {
        this.stage = stage;
        // The back button's action opens a new StagePropertyPanel for the same stage.
        JPanel ruValueForLayersPropertyPanel = new BackButtonAndTitlePanel(
                GUIFactory.createLabel("ru_par_couche_titre", "ru_par_couche"),
                new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(stage)));

        JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        reset_bt = GUIFactory.createButton(Resource.getLabel("bouton_remise_zero_ru"), null,
                Resource.getLabel("bouton_remise_zero_ru_tip"));
        buttons_panel.add(reset_bt);

        ruValueForLayersTableModel = new RuValueForLayersTableModel2(stage);
        table = new XTable(ruValueForLayersTableModel);
        // The Tab and Shift+Tab actions get the reset button as an extra argument, while the two
        // Enter actions below do not.
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), reset_bt);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), reset_bt);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        // Double cells use a formatted renderer tied to the model with a single background colour.
        // Column 0 is overridden further down.
        table.setDefaultRenderer(Double.class,
                new XTable.ColumnedFormattedRenderer(ruValueForLayersTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
        table.setDefaultEditor(Double.class, new SmartCellEditor());

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowHeight(20);
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // JTable uses a renderer set on a column before the table's default renderer for that
        // class, so column 0 is shown centred and unformatted.
        table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    // When the table gains focus with nothing selected and at least one row, cell
                    // (0, 1) is selected so that editing starts in the value column. Because the
                    // selection is empty, the toggle flag here simply selects that cell.
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
                        table.changeSelection(0, 1, true, false);
                    }
                }
                catch (Exception e1) {
                }
            }
        });
        // Column widths are set once, at construction, from the headers.
        initColumnWidth(table);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(buttons_panel, BorderLayout.NORTH);

        ruValueForLayersPropertyPanel.add(centerPanel, BorderLayout.CENTER);

        reset_bt.addActionListener(new ActionListener() {

            private static final int COLUMN_RU = 1;

            public void actionPerformed(ActionEvent e) {
                // Row index is used both as the table row and as the project's soil layer index,
                // so the two must match. For example, with 3 rows, column 1 of rows 0, 1 and 2 is
                // set to 0 and layers 0, 1 and 2 on the stage get 0 as well.
                for (int row = 0; row < table.getRowCount(); row++) {
                    ruValueForLayersTableModel.setValueAt(0d, row, COLUMN_RU);
                    stage.setRuValueForLayer(ProjectUtils.getProject().getSoilLayer(row), 0d);
                }
            }
        });
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));

        add(ruValueForLayersPropertyPanel);
    }


    private void initColumnWidth(XTable table) {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            // sizeWidthToFit sizes a column to the preferred width of its header cell, not to the
            // width of its cell contents.
            column.sizeWidthToFit();
        }
    }

    @Override
    public boolean isCorrect() {
        // No validation is done here; the panel always counts as correct.
        return true;
    }

    @Override
    public void update() {
        // Refreshing this panel only triggers a layout revalidation of the table.
        table.revalidate();
    }

}
