package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.chart.ChartPanel;
import evrilio.talren.gui.tablemodel.NailSoilInteractionTableModel;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Fields of the shear profile of one nail in the nail tab of the shear profile wizard: the frontal
 * behaviour laws of the soil layers the nail crosses (with the curve of the selected one), whether
 * the soil and the nail plasticize, the loading and the maximal step of the calculation; the
 * advanced parameters open in their own dialog. Every change redraws the charts of the tab.
 */
public class NailFieldPanel extends JPanel {

    private final CompiledNail nail;
    private final NailTab nailTab;

    private final XTable interactionTable;
    private final ChartPanel interactionChartPanel;
    private final UndoableCheckBox soilPlasticizingCheckBox;
    private final UndoableCheckBox nailPlasticizingCheckBox;
    private final IntegerField loadIncrementCountField;
    private final DoubleField initialLoadStepField;
    private final JPanel initialLoadStepPanel;
    private final DoubleField freeDisplacementStepField;
    private final JPanel freeDisplacementStepPanel;
    private final DoubleField maximalNailStepField;

    /**
     * @param nail the nail
     * @param nailTab the tab holding the panel
     */
    public NailFieldPanel(CompiledNail nail, NailTab nailTab) {
        super(new BorderLayout());
        this.nail = nail;
        this.nailTab = nailTab;

        // BoxLayout needs the panel it lays out, so the panel is created first and its layout is
        // set afterwards.
        JPanel inputPanel = new JPanel(null);
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        // In the north, the inputs keep their preferred height instead of stretching with the
        // panel.
        add(inputPanel, BorderLayout.NORTH);

        // Frontal behaviour law of each soil layer crossed
        NailSoilInteractionTableModel interactionTableModel = new NailSoilInteractionTableModel(getNailShearProfile());
        interactionTable = new XTable(interactionTableModel);
        // Double cells are formatted column by column, as the table model decides.
        interactionTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(interactionTableModel));
        // Single selection, because the chart shows the curve of one layer at a time.
        interactionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns are kept in model order.
        interactionTable.getTableHeader().setReorderingAllowed(false);
        interactionTable.setPreferredScrollableViewportSize(new Dimension(NailShearProfileWizard.INPUT_WIDTH, 80));
        interactionTable.setFillsViewportHeight(true);
        JScrollPane interactionScrollPane = new JScrollPane(interactionTable);
        interactionScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        interactionScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        // -1 gives an empty curve, since no row is selected yet.
        interactionChartPanel = new ChartPanel(createInteractionChart(-1));
        interactionChartPanel.setPreferredSize(new Dimension(NailShearProfileWizard.INPUT_WIDTH, 200));
        interactionTable.getSelectionModel().addListSelectionListener(e -> {
            // Redraws only on the final selection event, not on each intermediate one while the
            // selection is being changed.
            if (!e.getValueIsAdjusting()) {
                interactionChartPanel.setChart(createInteractionChart(interactionTable.getSelectedRow()));
            }
        });
        JPanel interactionPanel = new JPanel(new BorderLayout());
        interactionPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("loi_comportement_frontal")));
        interactionPanel.add(interactionScrollPane, BorderLayout.NORTH);
        interactionPanel.add(interactionChartPanel, BorderLayout.CENTER);
        inputPanel.add(interactionPanel);

        // Plasticization
        soilPlasticizingCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getNailShearProfile().isSoilPlasticizing();
            }

            @Override
            public void setValue(boolean value) {
                getNailShearProfile().setSoilPlasticizing(value);
                // Every change redraws the charts of the tab. The other sources below do the same.
                nailTab.updateCharts();
            }
        }, Resource.getLabel("prendre_compte_plastification_sol"), Resource.getLabel("modification_plastification_sol"));
        inputPanel.add(createRow(soilPlasticizingCheckBox, null));
        nailPlasticizingCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getNailShearProfile().isNailPlasticizing();
            }

            @Override
            public void setValue(boolean value) {
                getNailShearProfile().setNailPlasticizing(value);
                nailTab.updateCharts();
            }
        }, Resource.getLabel("prendre_compte_plastification_clou"), Resource.getLabel("modification_plastification_clou"));
        inputPanel.add(createRow(nailPlasticizingCheckBox, null));

        // Loading
        loadIncrementCountField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return getNailShearProfile().getLoadIncrementCount();
            }

            @Override
            public void setValue(int value) {
                getNailShearProfile().setLoadIncrementCount(value);
                nailTab.updateCharts();
            }
        }, 1, 1000, Resource.getLabel("modification_nombre_increments_chargement"));
        inputPanel.add(createRow(new JLabel(Resource.getLabel("nombre_increments_chargement")), loadIncrementCountField));
        initialLoadStepField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getNailShearProfile().getInitialLoadStep();
            }

            @Override
            public void setValue(double value) {
                getNailShearProfile().setInitialLoadStep(value);
                nailTab.updateCharts();
            }
        }, 0.01, 1E6, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_pas_chargement"));
        // The row is kept in a field so that updateFields can show it or hide it.
        initialLoadStepPanel = createRow(new JLabel(Resource.getLabel("pas_chargement")), initialLoadStepField);
        inputPanel.add(initialLoadStepPanel);
        freeDisplacementStepField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getNailShearProfile().getFreeDisplacementStep();
            }

            @Override
            public void setValue(double value) {
                getNailShearProfile().setFreeDisplacementStep(value);
                nailTab.updateCharts();
            }
        }, 0.0001, 10, 0.001, GUIFactory.DECIMAL_FORMATTER_0000, Resource.getLabel("modification_pas_deplacement_libre"));
        // Kept for the same reason: only one of the two step rows is shown at a time.
        freeDisplacementStepPanel = createRow(new JLabel(Resource.getLabel("pas_deplacement_libre")), freeDisplacementStepField);
        inputPanel.add(freeDisplacementStepPanel);

        // Discretization of the nail
        maximalNailStepField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getNailShearProfile().getMaximalNailStep();
            }

            @Override
            public void setValue(double value) {
                getNailShearProfile().setMaximalNailStep(value);
                nailTab.updateCharts();
            }
        }, 0.001, 100, 0.01, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_calcul_maximal"));
        inputPanel.add(createRow(new JLabel(Resource.getLabel("pas_calcul_maximal")), maximalNailStepField));

        // Advanced parameters
        JButton advancedParametersButton = new JButton(Resource.getLabel("parametres_avances") + "...");
        // A new dialog is built on each click. It is given this panel.
        advancedParametersButton.addActionListener(e -> new NailShearAdvancedWizard(this));
        JPanel advancedParametersPanel = new JPanel();
        advancedParametersPanel.add(advancedParametersButton);
        inputPanel.add(advancedParametersPanel);

        // Runs only once every field exists, because it touches all of them.
        updateFields();
    }

    /**
     * @return a row of a component and, when given, the field it names
     */
    private static JPanel createRow(JComponent component, JComponent field) {
        JPanel row = new JPanel(new BorderLayout());
        row.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        row.add(component, BorderLayout.WEST);
        if (field != null) {
            // A fixed preferred size, so that the fields line up along the east side.
            field.setPreferredSize(new Dimension(100, 24));
            row.add(field, BorderLayout.EAST);
        }
        return row;
    }

    /**
     * Builds the curve of the frontal behaviour law of one soil layer crossed, for the diameter of
     * the nail.
     *
     * @param row the row of the layer in the table, or -1 for none (empty curve)
     */
    private NailSoilInteractionChart createInteractionChart(int row) {
        // Any row outside the interactions of the profile gives no definition and so an empty
        // curve. This covers -1, when nothing is selected, and a selected row beyond the current
        // count.
        final NailSoilInteractionSoilLayerDefinition definition = (row < 0 || row >= getNailShearProfile().getNailSoilInteractionCount())
                ? null
                : getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(getNailShearProfile().getNailSoilInteraction(row).getSoilLayer());
        // The layer definition is fixed when the chart is built, so a change of selection needs a
        // new chart. The diameter is twice the equivalent radius: a radius of 0.02 gives 0.04.
        return new NailSoilInteractionChart(
                () -> nail.getEquivalentRadius() * 2.0,
                () -> definition == null ? null : definition.getLawType(),
                () -> definition == null ? 0 : definition.getEm(),
                () -> definition == null ? 0 : definition.getPf(),
                () -> definition == null ? 0 : definition.getAlpha(),
                () -> definition == null ? 0 : definition.getQc(),
                () -> definition == null ? null : definition.getSoilType(),
                () -> definition == null ? 0 : definition.getHorizontalModulus(),
                () -> definition == null ? 0 : definition.getMaximalPressure());
    }

    private Stage getStage() {
        // The stage is the one of the wizard, reached through the tab.
        return nailTab.getNailShearProfileWizard().getStage();
    }

    /**
     * @return the nail of the panel
     */
    public CompiledNail getNail() {
        return nail;
    }

    /**
     * @return the tab holding the panel
     */
    public NailTab getNailTab() {
        return nailTab;
    }

    /**
     * @return the shear profile of the nail in the stage of the wizard
     */
    public NailShearProfile getNailShearProfile() {
        // Looked up by the nail signature on every call rather than kept, so the panel always
        // works on the profile the stage holds at that moment.
        return getStage().getNailShearProfileForReinforcement(nail.getSignature());
    }

    /**
     * Refreshes the fields from the shear profile; the loading shown follows the calculation type
     * of the stage (point loads, or free displacement of the soil).
     */
    public void updateFields() {
        // Each field reads its value back from its source.
        soilPlasticizingCheckBox.updateValueFromSource();
        nailPlasticizingCheckBox.updateValueFromSource();
        loadIncrementCountField.updateValueFromSource();
        initialLoadStepField.updateValueFromSource();
        freeDisplacementStepField.updateValueFromSource();
        maximalNailStepField.updateValueFromSource();
        // For loading by free soil displacement only the free displacement step is shown. For any
        // other calculation type only the initial load step is shown.
        boolean freeDisplacement = getStage().getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_FREE_SOIL_DISPLACEMENT;
        initialLoadStepPanel.setVisible(!freeDisplacement);
        freeDisplacementStepPanel.setVisible(freeDisplacement);
        // Revalidated and repainted so the table shows values changed in the profile.
        interactionTable.revalidate();
        interactionTable.repaint();
        // The chart is rebuilt for the current selection, since its layer definition is fixed when
        // it is created.
        interactionChartPanel.setChart(createInteractionChart(interactionTable.getSelectedRow()));
        // Switching which step row is visible changes the layout, so the panel is laid out again.
        revalidate();
        repaint();
    }
}
