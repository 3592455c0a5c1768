/*
 * Builds the stage sub-panel that lists the stage's enabled loads with their q multipliers and
 * lets the user edit them or reset them all to one. A back-button title panel returns to a
 * StagePropertyPanel for the same stage. Beneath it, a reset button sits above a scrolling table
 * backed by QMultiplicatorForLoadsTableModel2, which writes edits straight into the stage. update
 * only revalidates and repaints; because the model re-filters loads on every query, this is enough
 * to show loads that were enabled or disabled elsewhere.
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
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Property panel to edit the q multiplicators for the loads of a {@link Stage}.
 */
public class QMultiplicatorPropertyPanel extends AbstractPropertyPanel {

    private final XTable table;
    private final QMultiplicatorForLoadsTableModel2 qMultiplicatorForLoadsTableModel;
    private final JButton reset_bt;
    private final Stage stage;

    /**
     * Constructor.
     *
     * @param stage Stage to edit.
     */
    public QMultiplicatorPropertyPanel(Stage stage) {
        this.stage = stage;

        // Going back shows the StagePropertyPanel created here, once, for the same stage.
        JPanel qMultiplicatorForLoadPropertyPanel = new BackButtonAndTitlePanel(
                GUIFactory.createLabel("q_par_charge_titre", "q_par_charge"),
                new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(stage))
        );

        JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        reset_bt = GUIFactory.createButton(Resource.getLabel("bouton_remise_un_q"), null, Resource.getLabel("bouton_remise_un_q_tip"));
        buttons_panel.add(reset_bt);

        qMultiplicatorForLoadsTableModel = new QMultiplicatorForLoadsTableModel2(stage);
        table = new XTable(qMultiplicatorForLoadsTableModel);

        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), reset_bt);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), reset_bt);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

        // The model declares only column 1 as Double, so this renderer and SmartCellEditor apply
        // to the q column alone; load names in column 0 use the centred renderer set below.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(qMultiplicatorForLoadsTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
        table.setDefaultEditor(Double.class, new SmartCellEditor());

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));


        // Filling the viewport height makes the table cover the whole scroll area even when there
        // are few rows.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);

        table.setRowHeight(20);
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.getColumnModel().
                getColumn(0).setCellRenderer(defaultTableCellRenderer);

        table.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                try {
                    // On focus with no selection and at least one row, selects row 0, column 1, so
                    // keyboard entry lands on the first editable q cell; with toggle true on an
                    // empty selection this adds that cell. Any exception is swallowed so focus
                    // handling does not fail.
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0)
                        table.changeSelection(0, 1, true, false);
                } catch (Exception e1) {
                }
            }
        });

        // sizeWidthToFit fits each column to its header, not to its cell contents.
        initColumnWidth(table);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(buttons_panel, BorderLayout.NORTH);
        qMultiplicatorForLoadPropertyPanel.add(centerPanel, BorderLayout.CENTER);

        reset_bt.addActionListener(new ActionListener() {

            // Matches the only editable column of the model.
            private static final int COLUMN_Q = 1;

            public void actionPerformed(ActionEvent e) {
                // table.getRowCount reads the model, so the loop covers every load enabled at
                // click time. Each setValueAt call refreshes the main frame and fires a cell
                // change, so n rows cause n full updates; rows of one group write the same key
                // repeatedly and end at 1.
                for (int row = 0; row < table.getRowCount(); row++) {
                    qMultiplicatorForLoadsTableModel.setValueAt(1., row, COLUMN_Q);
                    // The second call takes the row's load from the same filtered list, under the same key.
                    CompiledLoad load = ProjectUtils.getProject().getCompiledLoads().stream().filter(aLoad -> stage.isLoadEnabled(aLoad.getGroup() == null ? aLoad.getSignature() : aLoad.getGroup().getSignature())).toArray(CompiledLoad[]::new)[row];
                    stage.setQMultiplicatorForLoad(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature(), 1d);
                }
            }
        });

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));

        add(qMultiplicatorForLoadPropertyPanel);
    }

    private void initColumnWidth(XTable table) {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.sizeWidthToFit();
        }
    }

    @Override
    public boolean isCorrect() {
        // No control applies to these multipliers, so this panel never reports an error.
        return true;
    }

    @Override
    public void update() {
        // Revalidating and repainting make the table query the model again, which re-filters the
        // loads.
        table.revalidate();
        table.repaint();
    }
}
