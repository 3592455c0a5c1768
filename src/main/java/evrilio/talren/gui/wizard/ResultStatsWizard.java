/*
 * Shows, in a modal dialog, the lowest and highest getTr value that each compiled reinforcement
 * reaches on the critical failure surface across all stages and situations of the project, plus
 * the range of getTotalF. The constructor works in three passes. It first selects, in the staging
 * panel, each situation whose result files exist but are not yet loaded, then restores the earlier
 * selection. It then folds the values of the loaded situations into Range objects, and finally
 * hands those ranges to the inner Model behind the table. Export sends that same model to
 * SummaryWizard's Excel export.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jfree.data.Range;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tree.TalrenNode;

public class ResultStatsWizard extends LoggedDialog
{
    private final JPanel mainPanel;
    private final XTable table;
    private final JScrollPane tableScrollPane;
    private final Model model;
    private final JPanel buttonPanel;
    private final JButton exportButton;
    private final JButton closeButton;
    
    public ResultStatsWizard()
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("statistiques_resultats"), true);
        
        // Charger tous les fichiers de resultats si necessaire
        boolean selectionChanged = false;
        // Saved before the loop because selectSituation changes the staging panel's selection.
        TalrenNode selectedNode = MainFrame.getMainFrame().getStagingPanel().getSelectedNode();
        for (Stage stage : ProjectUtils.getProject().getStages())
        {
            for (Situation situation : stage.getSituations())
            {
                if (situation.resultFilesExist() && !situation.areResultFilesLoaded())
                {
                    MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                    // Lets the original node be reselected only when at least one situation was
                    // selected.
                    selectionChanged = true;
                }
            }
        }
        if (selectionChanged)
        {
            // Restaurer la selection initiale
            MainFrame.getMainFrame().getStagingPanel().selectNode(selectedNode);
        }
        
        // Faire la recherche des valeurs min/max pour chaque renforcement
        Map<CompiledReinforcement, Range> reinforcementRanges = new HashMap<>();
        // Stays null when no loaded situation has a critical failure surface, and Model then
        // returns null for both value cells of the Fmin row.
        Range securityCoefficientRange = null;
        for (Stage stage : ProjectUtils.getProject().getStages())
        {
            for (Situation situation : stage.getSituations())
            {
                if (situation.areResultFilesLoaded())
                {
                    // Only the critical surface counts, so a loaded situation without one adds
                    // nothing to either range.
                    FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
                    if (criticalFailureSurface != null)
                    {
                        for (ReinforcementStress<?> stress : criticalFailureSurface.getReinforcementStresses())
                        {
                            if (reinforcementRanges.containsKey(stress.getReinforcement()))
                            {
                                // JFree Range has no setters, so widening builds a new Range: from
                                // [1.2, 3.0], a tr of 0.8 gives [0.8, 3.0], a tr of 4.5 gives
                                // [1.2, 4.5], and a tr of 2.0 keeps the old range.
                                Range range = reinforcementRanges.get(stress.getReinforcement());
                                if (stress.getTr() < range.getLowerBound())
                                {
                                    range = new Range(stress.getTr(), range.getUpperBound());
                                }
                                else if (stress.getTr() > range.getUpperBound())
                                {
                                    range = new Range(range.getLowerBound(), stress.getTr());
                                }
                                // Written back on every stress, even when the range did not
                                // change.
                                reinforcementRanges.put(stress.getReinforcement(), range);
                            }
                            else
                            {
                                // The first stress seen for a reinforcement gives a zero-width
                                // range [tr, tr].
                                reinforcementRanges.put(stress.getReinforcement(), new Range(stress.getTr(), stress.getTr()));
                            }
                        }
                        
                        // Same folding as for reinforcements. The first surface sets both bounds,
                        // and the else-if chain skips any value already inside the range.
                        if (securityCoefficientRange == null)
                        {
                            securityCoefficientRange = new Range(criticalFailureSurface.getTotalF(), criticalFailureSurface.getTotalF());
                        }
                        else if (criticalFailureSurface.getTotalF() < securityCoefficientRange.getLowerBound())
                        {
                            securityCoefficientRange = new Range(criticalFailureSurface.getTotalF(), securityCoefficientRange.getUpperBound());
                        }
                        else if (criticalFailureSurface.getTotalF() > securityCoefficientRange.getUpperBound())
                        {
                            securityCoefficientRange = new Range(securityCoefficientRange.getLowerBound(), criticalFailureSurface.getTotalF());
                        }
                    }
                }
            }
        }

        // The ranges are computed once, when the dialog opens, so later result changes do not show
        // until it is reopened.
        model = new Model(reinforcementRanges, securityCoefficientRange);
        table = new XTable(model);
        // Double cells use a renderer that takes the model as argument, while String cells in
        // column 0 get FoxtaRenderer.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(model, new Color[]{ TalrenSubstanceSkin.TRANSPARENT_WHITE }, true, true));
        table.setDefaultRenderer(String.class, new FoxtaRenderer(0));
        // The first column holds the long item labels, so it gets most of the 500-pixel dialog
        // width.
        table.getColumn(0).setPreferredWidth(300);
        
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        
        mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        
        mainPanel.add(tableScrollPane, BorderLayout.CENTER);
        
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        exportButton = new JButton(Resource.getLabel("exporter"));
        exportButton.addActionListener(event -> export());
        buttonPanel.add(exportButton);
        
        closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        buttonPanel.add(closeButton);
        
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(500, 300);
        setLocationRelativeTo(MainFrame.getMainFrame());
        // The dialog is modal, so this call blocks the constructor until the dialog is disposed.
        setVisible(true);
    }
    
    private void export()
    {
        try
        {
            // The cast assumes the table's direct model is the Model built above, which extends
            // ReadOnlyDirectTableModel.
            SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), this, null);
        }
        catch (IOException ex)
        {
            // A failed export is logged against the main frame, and the dialog stays open.
            Common.getLogger().error(ex, MainFrame.getMainFrame());
        }
    }
    
    /**
     * Rows are one per compiled reinforcement, in the order of the project sequence, followed by a
     * final Fmin row. Columns are the item label, the minimum and the maximum.
     */
    private class Model extends ReadOnlyDirectTableModel
    {
        private final String[] headers = new String[]{
            Resource.getLabel("item"),
            Resource.getLabel("min_projet"),
            Resource.getLabel("max_projet")
        };
        
        private final String[] tooltips = new String[]{
            Resource.getLabel("item_tip"),
            Resource.getLabel("min_projet_tip"),
            Resource.getLabel("max_projet_tip")
        };
        
        /**
         * Rows follow this project sequence rather than the map keys, so a reinforcement with no
         * recorded stress still gets a row with null values.
         */
        private final Sequence<CompiledReinforcement> reinforcements = ProjectUtils.getProject().getCompiledReinforcements();
        private final Map<CompiledReinforcement, Range> reinforcementRanges;
        private final Range securityCoefficientRange;
        
        public Model(Map<CompiledReinforcement, Range> reinforcementRanges, Range securityCoefficientRange)
        {
            this.reinforcementRanges = reinforcementRanges;
            this.securityCoefficientRange = securityCoefficientRange;
        }
        
        @Override
        public String[] getTooltips()
        {
            return tooltips;
        }

        @Override
        public Formatter getFormatterFor(String columnName)
        {
            // Every column gets the same formatter, whatever its name.
            return GUIFactory.DECIMAL_FORMATTER_000;
        }

        @Override
        public String getStringForRow(int rowIndex)
        {
            return "";
        }

        @Override
        public int getRowCount()
        {
            // The extra row is Fmin: with 3 reinforcements, rows 0 to 2 are reinforcements and row
            // 3 is Fmin.
            return reinforcements.size() + 1;
        }

        @Override
        public int getColumnCount()
        {
            return headers.length;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            return headers[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Column 0 is typed String so the String renderer set on the table applies, and the
            // other columns use the Double renderer.
            if (columnIndex == 0)
            {
                return String.class;
            }
            else
            {
                return Double.class;
            }
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // An index equal to the sequence size can only be the last, Fmin, row.
            if (rowIndex == reinforcements.size())
            {
                // Fmin row
                if (columnIndex == 0)
                {
                    // Swing renders HTML in labels, which gives the min suffix as a subscript.
                    return "<html>F<sub>min</sub></html>";
                }
                else if (securityCoefficientRange == null)
                {
                    // no result loaded
                    return null;
                }
                else if (columnIndex == 1)
                {
                    return securityCoefficientRange.getLowerBound();
                }
                else if (columnIndex == 2)
                {
                    return securityCoefficientRange.getUpperBound();
                }
            }
            else
            {
                // reinforcement row
                if (columnIndex == 0)
                {
                    return Resource.getLabel("resistance_maximale_pour") + " " + reinforcements.get(rowIndex).getName();
                }
                // Looked up by the reinforcement object that was used as key in the constructor's
                // scan.
                Range range = reinforcementRanges.get(reinforcements.get(rowIndex));
                if (range == null)
                {
                    // no stress found for this reinforcement
                    return null;
                }
                else if (columnIndex == 1)
                {
                    return range.getLowerBound();
                }
                else if (columnIndex == 2)
                {
                    return range.getUpperBound();
                }
            }
            // Reached for column indexes other than 0, 1 or 2.
            return null;
        }
    }
}
