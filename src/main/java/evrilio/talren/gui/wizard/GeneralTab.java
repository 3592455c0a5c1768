package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.kernel.KernelManager;

/**
 * Used to specify the calculation type, the soil layers interacting with the
 * nails and the safety factor set to use.
 */
public class GeneralTab extends JPanel {
    /** Reference to the related NailShearProfileWizard. */
    private final NailShearProfileWizard nailShearProfileWizard;

    // --- Soil list box ---

    /** Soil layers interacting with the nails. */
    private final Sequence<SoilLayer> soilLayers;

    /** Scroll pane for the soil layers list box. */
    private final JScrollPane soilLayerListScrollPane;

    // --- Field panel selection part ---

    /** JList for the soil layer selection. */
    private final JList<SoilLayer> soilLayerList;

    /** Panel used to show one field panel at a given time depending
     * on the selected layer. */
    private final JPanel inputPanel;

    // --- Instantiate panels, link panels to layers, set and listen panel choice ---

    /** SmartCardLayout of inputPanel. */
    private final SmartCardLayout inputPanelCardLayout;

    /** The SoilLayerFieldPanels associated with the GeneralTab. */
    private final Sequence<SoilLayerFieldPanel> soilLayerFieldPanels;

    /** Tabulation containing the keys to access the associated fieldPanels. */
    private final Map<SoilLayer, String> soilLayerFieldPanelKeys;

    // --- Safety factor panel ---

    /** The label showing the selected safety factor set value. */
    private final JLabel safetyFactorLabel;

    /** The identifier of the empty panel associated with a soil layer not yet selected. */
    private static final String NULL_SELECTION_KEY = "NULL_SELECTION_KEY";

    /**
     * Creates a new GeneralTab.
     * @param nailShearProfileWizard a reference to the related NailShearProfileWizard
     */
    public GeneralTab(NailShearProfileWizard nailShearProfileWizard) {
        // The three zones added below take 1, 3 and 3 units of the seven given here, stacked in
        // column 0.
        super(new MeshLayout(1, 7));
        this.nailShearProfileWizard = nailShearProfileWizard;


        // --- Calculation type ---

        // Main panel
        JPanel modePanel = new JPanel(new FlowLayout());
        modePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("mode_chargement")));

        // Subpanel
        JPanel modeSubpanel = new JPanel(new BorderLayout());
        modePanel.add(modeSubpanel);

        // Add to tab
        add(modePanel, new MeshLayout.MeshZone(0, 0, 1, 1));

        // ComboBox
        UndoableEnumComboBox<NailShearCalculationType> nailShearCalculationTypeComboBox;
        nailShearCalculationTypeComboBox = new UndoableEnumComboBox<>(
                new UndoableEnumComponent.EnumSource<>() {
                    @Override
                    public NailShearCalculationType getValue() {
                        // The stage holds the calculation type, so the combo box always reads it
                        // from there rather than keeping its own copy.
                        return nailShearProfileWizard.getStage().getNailShearCalculationType();
                    }

                    @Override
                    public void setValue(NailShearCalculationType value) {
                        // The nail tab depends on the calculation type, so it is refreshed and
                        // reset right after the stage changes.
                        nailShearProfileWizard.getStage().setNailShearCalculationType(value);

                        // Refresh the nail tab
                        // because the calculation type has changed
                        nailShearProfileWizard.getNailTab().updateFields();
                        nailShearProfileWizard.getNailTab().resetTab();
                    }
                },
                NailShearCalculationType.class,
                // Outside development mode, only loading by point loads is selectable
                value -> KernelManager.DEV || value == NailShearCalculationType.LOADING_BY_POINT_LOADS,
                Resource.getLabel("modification_mode_chargement"));
        nailShearCalculationTypeComboBox.setPreferredSize(new Dimension(400, 26));

        // Combo box row
        JPanel nailShearCalculationTypePanel = new JPanel(new BorderLayout());
        modeSubpanel.add(nailShearCalculationTypePanel, BorderLayout.NORTH);
        nailShearCalculationTypePanel.add(nailShearCalculationTypeComboBox, BorderLayout.CENTER);

        // Label
        JLabel nailShearCalculationTypeLabel = new JLabel(Resource.getLabel("mode_chargement"));
        nailShearCalculationTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        nailShearCalculationTypePanel.add(nailShearCalculationTypeLabel, BorderLayout.WEST);


        // --- Soil layers ---

        // Main panel
        JPanel soilPanel = new JPanel(new FlowLayout());
        soilPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_sols")));

        // Subpanel
        JPanel soilSubpanel = new JPanel(new BorderLayout());
        soilPanel.add(soilSubpanel);

        // Add to tab
        add(soilPanel, new MeshLayout.MeshZone(0, 1, 1, 3));

        // Compute the soil layers
        List2<SoilLayer> rawSoilLayers = new SmartList<>();
        // Collects each soil layer met by any nail's profile, once only, in the order the nails
        // are first met; only membership is used below.
        nailShearProfileWizard.getNails().stream()
                .map(CompiledReinforcement::getSignature)
                .map(nailShearProfileWizard.getStage()::getNailShearProfileForReinforcement)
                .map(NailShearProfile::getNailSoilInteractions)
                .forEach(nailSoilInteractions -> {
                    nailSoilInteractions.stream()
                            .map(NailSoilInteraction::getSoilLayer)
                            .filter(soilLayer -> !rawSoilLayers.contains2(soilLayer))
                            .forEach(rawSoilLayers::add);
                });

        // Keep the project's soil layers that interact with the nails, in project order
        SoilLayer[] soilLayerArray = nailShearProfileWizard.getStage().getProject().getSoilLayers().stream()
                .filter(soilLayer -> rawSoilLayers.contains2(soilLayer))
                .toArray(SoilLayer[]::new);
        // soilLayers and the JList share one array, so a list index is also an index into
        // soilLayers.
        soilLayers = new SmartList<>(soilLayerArray);
        soilLayerList = new JList<>(soilLayerArray);
        // The default renderer is captured before being replaced, so the custom renderer below
        // delegates to it instead of calling itself.
        final var cellRenderer = soilLayerList.getCellRenderer();
        soilLayerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With no interacting layers, index 0 is out of range and JList leaves the selection
        // empty, so getSelectedValue returns null and the empty panel is shown.
        soilLayerList.setSelectedIndex(0);
        soilLayerList.setCellRenderer(new ListCellRenderer<>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends SoilLayer> list, SoilLayer value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast holds because the captured default renderer is a JLabel.
                JLabel label = (JLabel) cellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setText(Resource.getLabel("couche") + " " + value.getName());

                return label;
            }
        });

        // ListBox
        soilLayerListScrollPane = new JScrollPane(soilLayerList);
        soilLayerListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        soilLayerListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        soilLayerListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10),
                BorderFactory.createTitledBorder(Resource.getLabel("couches_concernees_assistant"))));
        soilLayerListScrollPane.setPreferredSize(new Dimension(300, 250));

        soilSubpanel.add(soilLayerListScrollPane, BorderLayout.WEST);


        // --- Field panel ---

        // Panel
        inputPanel = new JPanel(null);
        soilSubpanel.add(inputPanel, BorderLayout.CENTER);

        // Set inputPanel layout to a CardLayout
        inputPanelCardLayout = new SmartCardLayout();
        inputPanel.setLayout(inputPanelCardLayout);

        // Create soilLayerFieldPanels and add a SoilLayerFieldPanel(null) at the end
        soilLayerFieldPanels = new SmartList<>(
                soilLayers.stream().map(soilLayer -> new SoilLayerFieldPanel(soilLayer, this))
                        .toArray(SoilLayerFieldPanel[]::new))
                .add2(new SoilLayerFieldPanel(null, this));

        // Setup soilLayerFieldPanelKeys
        soilLayerFieldPanelKeys = new HashMap<>(soilLayers.size() + 1);
        soilLayers.forEach(aSoilLayer -> {
            // Keys are the list index followed by the name, for example "2Clay" for a layer named
            // Clay at index 2, so two layers with the same name still get distinct cards.
            String s = soilLayerFieldPanelKeys.put(aSoilLayer, soilLayers.indexOf2(aSoilLayer) + aSoilLayer.getName());
        });
        // HashMap accepts a null key, so a null selection looks up the empty panel directly.
        soilLayerFieldPanelKeys.put(null, NULL_SELECTION_KEY);

        // Add fieldPanels
        soilLayerFieldPanels.stream()
                .forEach(soilLayerFieldPanel -> inputPanel.add(soilLayerFieldPanel, soilLayerFieldPanelKeys.get(soilLayerFieldPanel.getSoilLayer())));

        // Show the first SoilLayerFieldPanel
        inputPanelCardLayout.show(inputPanel, soilLayerFieldPanelKeys.get(soilLayerList.getSelectedValue()));

        // Swich SoilLayerFieldPanels
        soilLayerList.getSelectionModel().addListSelectionListener(event -> {
            // This runs on every selection event, including a cleared selection, which maps to the
            // empty panel through the null key.
            inputPanelCardLayout.show(inputPanel, soilLayerFieldPanelKeys.get(soilLayerList.getSelectedValue()));
            repaint();
        });


        // --- Safety factor panel ---

        // Panel
        JPanel securityPanel = new JPanel(new FlowLayout());
        securityPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("securite")));

        // Subpanel
        JPanel securitySubpanel = new JPanel(new BorderLayout());
        securityPanel.add(securitySubpanel);

        // Add to tab
        add(securityPanel, new MeshLayout.MeshZone(0, 4, 1, 3));

        // ComboBox
        List2<SafetyFactorSet> safetyFactorSets = new SmartList<>(
                nailShearProfileWizard.getStage().getProject().getSafetyFactorSets());
        // A null first entry stands for no set chosen yet and is shown as the "choose" prompt by
        // the renderer below.
        safetyFactorSets.add(0, null);
        UndoableComboBox<SafetyFactorSet> safetyFactorSetComboBox;
        safetyFactorSetComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<>() {
            @Override
            public SafetyFactorSet getValue() {
                return nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
            }

            @Override
            public void setValue(SafetyFactorSet value) {
                // The order matters: the stage is updated first, so updateSafetyFactor and the
                // nail tab reset both see the new set.
                nailShearProfileWizard.getStage().setSelectedSafetyFactorSet(value);

                updateSafetyFactor();

                // Reset the nail tab
                // because the safety factor set has changed
                nailShearProfileWizard.getNailTab().resetTab();
            }
        }, safetyFactorSets, SafetyFactorSet.class, Resource.getLabel("modification_jeu_coefficient_selectionne"));
        safetyFactorSetComboBox.setPreferredSize(new Dimension(400, 26));
        safetyFactorSetComboBox.setRenderer(new ListCellRenderer<>() {
            private final DefaultListCellRenderer baseRenderer = new DefaultListCellRenderer();

            @Override
            public Component getListCellRendererComponent(JList<? extends SafetyFactorSet> list, SafetyFactorSet value,
                                                          int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Set our text
                if (value == null) {
                    label.setText(Resource.getLabel("veuillez_choisir"));
                } else {
                    label.setText(value.getName());
                }

                return label;
            }
        });

        // Combo box row
        JPanel safetyFactorSetPanel = new JPanel(new BorderLayout());
        securitySubpanel.add(safetyFactorSetPanel, BorderLayout.NORTH);
        safetyFactorSetPanel.add(safetyFactorSetComboBox, BorderLayout.CENTER);

        // Label
        JLabel safetyFactorSetLabel = new JLabel(Resource.getLabel("jeu_coefficients_phase"));
        safetyFactorSetLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        safetyFactorSetPanel.add(safetyFactorSetLabel, BorderLayout.WEST);


        // --- Gamma pl ---

        SafetyFactorSet selectedSafetyFactorSet = nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
        // The label is assigned here rather than through updateSafetyFactor because the field is
        // final; the same text rule applies, with "-" when no set is selected.
        if (selectedSafetyFactorSet == null) {
            safetyFactorLabel = new JLabel(Resource.getLabel("gamma_pl_egal", new String[]{"%v", "-"}));
        } else {
            safetyFactorLabel = new JLabel(Resource.getLabel("gamma_pl_egal", new String[]{"%v",
                    GUIFactory.DECIMAL_FORMATTER_000.format(selectedSafetyFactorSet.getGammaPl())}));
        }
        safetyFactorLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        safetyFactorLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        securitySubpanel.add(safetyFactorLabel, BorderLayout.CENTER);
    }

    /**
     * Updates the panel displaying max gamma pl.
     */
    private void updateSafetyFactor() {
        SafetyFactorSet selectedSafetyFactorSet = nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
        // Null when the placeholder entry is selected or no set has been chosen yet.
        if (selectedSafetyFactorSet == null) {
            safetyFactorLabel.setText(Resource.getLabel("gamma_pl_egal", new String[]{"%v", "-"}));
        } else {
            safetyFactorLabel.setText(Resource.getLabel("gamma_pl_egal", new String[]{"%v",
                    GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfileWizard.getStage()
                            .getSelectedSafetyFactorSet().getGammaPl())}));
        }
    }

    /**
     * Returns a reference to the related NailShearProfileWizard.
     */
    public NailShearProfileWizard getNailShearProfileWizard() {
        return nailShearProfileWizard;
    }
}
