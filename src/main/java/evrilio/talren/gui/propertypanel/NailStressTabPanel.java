/*
 * Shows per-nail stress results in a table above a read-only summary text area, with export and
 * internal stability wizard buttons below. The constructor wires a NailStressTableModel into an
 * XTable. That table's renderer adds tooltips to the code columns. A selection listener rebuilds
 * the summary from the NailStress at the selected row. The panel and the model each hold a
 * reference to the nail stress array, and updateTableModel replaces both so that row indices and
 * the summary refer to the same array.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.IPShearProperty;
import evrilio.talren.business.result.IPTensileProperty;
import evrilio.talren.business.result.IShearProperty;
import evrilio.talren.business.result.ITensileProperty;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.wizard.InternalStabilityWizard;
import evrilio.talren.gui.wizard.SummaryWizard;

public class NailStressTabPanel extends JPanel
{
    private final Situation situation;
    /**
     * The selection listener indexes this array by table row, so it must stay the same array the
     * model displays.
     */
    private NailStress[] reinforcementStress;
    private final NailStressTableModel nailStressTableModel;
    private final XTable table;

    /**
     * Constructor of a new nail stress tab panel
     *
     * @param situation the situation
     * @param nailStress the nail stress
     */
    public NailStressTabPanel(Situation situation, NailStress[] nailStress)
    {
        // The split pane goes in CENTER and the button bar in SOUTH.
        super(new BorderLayout());

        // Attributes initialization
        this.situation           = situation;
        // The selection listener reads this field, and updateTableModel replaces it, so after an
        // update the summary is built from the new array.
        this.reinforcementStress = nailStress;

        // The model
        nailStressTableModel = new NailStressTableModel(situation, nailStress);

        // The table
        table = new XTable(nailStressTableModel)
        {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                // Swing reuses one renderer component for many cells, so every branch below sets
                // the tooltip, including a null one, to avoid a tooltip from a previous cell
                // remaining.
                Component c = super.prepareRenderer(renderer, row, column);

                if (c instanceof JComponent)
                {
                    JComponent jc = (JComponent)c;
                    Font font = jc.getFont();

                    // The Tr code tooltip
                    if (column == 3)
                    {
                        // Columns 3, 4, 6 and 7 hold the integer codes returned by the model's
                        // getCode() calls; the cell value is turned back into an int and looked up
                        // to get a readable property for the tooltip.
                        int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                        String tooltip = ITensileProperty.getITensilePropertyFromCode(value).toString();
                        PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                    }
                    // The Ip_tr code tooltip
                    else if (column == 4)
                    {
                        int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                        String tooltip = IPTensileProperty.getIPTensilePropertyFromCode(value).toString();
                        PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                    }
                    // The Tc_id code tooltip
                    else if (column == 6)
                    {
                        int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                        String tooltip = IShearProperty.getIShearPropertyFromCode(value).toString();
                        PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                    }
                    // The Ip_tc code tooltip
                    else if (column == 7)
                    {
                        int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                        String tooltip = IPShearProperty.getIPShearPropertyFromCode(value).toString();
                        PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                    }
                    // Other columns without tooltips
                    else
                    {
                        // A null tooltip clears whatever the shared renderer component carried
                        // from a code column.
                        PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
                    }
                }

                return c;
            }
        };

        // Specific renderers and editors
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(
            nailStressTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE},
            true, true));
        table.setDefaultEditor(Double.class, new SmartCellEditor());
        // Column 8 is a String column (a formatted head stress or "-"), so it gets its own
        // renderer instead of the Double one.
        table.getColumn(8).setCellRenderer(new FoxtaRenderer(4));

        // Scroll pane layout
        JScrollPane scrollPane1 = new JScrollPane(table);
        // Both scroll bars are made 15 pixels thick.
        scrollPane1.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane1.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        // A small preferred viewport lets the split pane, not the row count, decide the table's
        // height; fillsViewportHeight extends the table background over the empty area below the
        // rows.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        // Allows the user to enlarge a column
        table.getTableHeader().setResizingAllowed(true);
        // Table heights
        table.setRowHeight(20);

        // The summary
        JTextArea textArea = new JTextArea(generateSummary(null));
        // The summary is display-only and is rewritten on each selection change.
        textArea.setEditable(false);
        textArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        // Width can grow up to 10000 while height stays at 60, so only the height is capped.
        textArea.setPreferredSize(new Dimension(100, 60));
        textArea.setMaximumSize(new Dimension(10000, 60));
        JScrollPane scrollPane2 = new JScrollPane(textArea);
        scrollPane2.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane2.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane2.setPreferredSize(new Dimension(100, 60));
        scrollPane2.setMaximumSize(new Dimension(10000, 60));

        // Split pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        splitPane.setTopComponent(scrollPane1);
        splitPane.setBottomComponent(scrollPane2);
        // The table takes 85% of the height; the resize weight of 0.5 then shares any later extra
        // space evenly between the two parts.
        splitPane.setDividerLocation(0.85d);
        splitPane.setResizeWeight(0.5d);

        // Adds widgets to the tab
        add(splitPane, BorderLayout.CENTER);

        // Manage nail selection
        table.getSelectionModel().addListSelectionListener(event ->
        {
            // getSelectedRow is -1 when no row is selected, and the summary is then emptied;
            // otherwise the view row is used directly as the index into reinforcementStress.
            int selectedIndex = table.getSelectedRow();

            if (selectedIndex == -1)
            {
                textArea.setText(generateSummary(null));
            }
            else
            {
                textArea.setText(generateSummary(reinforcementStress[selectedIndex]));
            }

            // Revalidation lets the scroll pane and split pane pick up the new text size before
            // repainting.
            scrollPane2.revalidate();
            splitPane.revalidate();
            splitPane.repaint();
        });

        // Buttons
        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(rightButtonPanel, BorderLayout.EAST);

        // Export to clipboard button
        JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
        copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
        copyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The cast holds because the table was built on a NailStressTableModel, which
                // extends ReadOnlyDirectTableModel.
                SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
            }
        });
        rightButtonPanel.add(copyButton);

        // Export to Excel button
        JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
        exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
        exportButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(),
                            MainFrame.getMainFrame(), null);
                }
                catch (IOException ex)
                {
                    // An export failure is reported through the logger with the main frame as
                    // parent, and the panel stays usable.
                    Common.getLogger().error(ex, MainFrame.getMainFrame());
                }
            }
        });
        rightButtonPanel.add(exportButton);

        // Wizard
        JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

        // Initiate the wizard
        JButton wizardButton = new JButton(Resource.getLabel("assistant_stabilite_interne"));
        wizardButton.setToolTipText(Resource.getLabel("assistant_stabilite_interne_complet"));
        // A fixed 170x26 size keeps the label from changing the button width.
        wizardButton.setPreferredSize(new Dimension(170, 26));
        wizardButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                try
                {
                    // Constructing the wizard is all that is needed to start it; any exception,
                    // not only a checked one, is logged instead of propagating into the event
                    // thread.
                    new InternalStabilityWizard();
                }
                catch (Exception e)
                {
                    // No internal stability wizard is initiated
                    Common.getLogger().error(e, MainFrame.getMainFrame());
                }
            }
        });

        leftButtonPanel.add(wizardButton);

        // Adds buttons to the panel
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds the three-line summary: a name line from the "renforcement_nom_" label with %n
     * replaced by the reinforcement name, then a tensile sentence and a shear sentence, each on
     * its own line after a dash. For example, a nail named "C1" gives "<label with C1>\n  –
     * <tensile sentence>\n  – <shear sentence>".
     */
    private String generateSummary(NailStress nailStress)
    {
        // Null is passed at construction and whenever the selection is empty.
        if (nailStress == null)
        {
            return "";
        }

        // Creates the summary
        String string = Resource.getLabel("renforcement_nom_",
            new String[]{"%n", nailStress.getReinforcement().getName()});

        string += "\n";
        // The tensile sentence needs both the reinforcement and the IP tensile property, while the
        // shear sentence needs only the IP shear property.
        string += "  – " + nailStress.getITensileProperty().getExplicitSentence(
            nailStress.getReinforcement(), nailStress.getIPTensileProperty());
        string += "\n";
        string += "  – " + nailStress.getIShearProperty().getExplicitSentence(
            nailStress.getIPShearProperty());

        return string;
    }

    /**
     * Updates the table
     */
    public void updateTableModel(NailStress[] reinforcementStress)
    {
        // Updates the table model
        this.reinforcementStress = reinforcementStress;
        // The field is assigned before the model is updated, so any selection event raised while
        // the table refreshes reads the new array.
        nailStressTableModel.update(reinforcementStress);
    }
}
