package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.FictitiousPlaneType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.ActionTableModel;
import evrilio.talren.gui.tablemodel.EarthPressureManualDiagramTableModel;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.EarthPressureAdvancedParametersWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.EarthPressureDiagramImportWorker;

/**
 * Tab of the wall module giving how the active (upstream) and passive (downstream) earth
 * pressures on the wall are obtained: calculated directly (with the cohesion neutralized or not,
 * the fictitious plane, the ratios delta/phi of the interfaces and the maximal step), or entered by
 * hand, guided or fully, as pressure diagrams for the soil and for each action on that side. The
 * passive pressure can be left out. The panel reads the situation through a supplier, so it follows
 * the situation shown by the wall panel.
 */
public class ActiveAndPassiveEarthPressurePanel extends JPanel {

    /**
     * Read again at each access, so the controls follow whichever situation the wall panel shows.
     * It may give null.
     */
    private final Supplier<Situation> situationProvider;
    private final EarthPressureSection activeSection;
    private final EarthPressureSection passiveSection;
    private final JButton advancedParametersButton;

    /**
     * @param situationProvider gives the situation shown, or null
     */
    public ActiveAndPassiveEarthPressurePanel(Supplier<Situation> situationProvider) {
        super(new BorderLayout());
        this.situationProvider = situationProvider;

        // BoxLayout needs the panel it lays out, so it can only be set once the panel exists.
        JPanel mainPanel = new JPanel(null);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        activeSection = new EarthPressureSection(EarthPressureType.ACTIVE_EARTH_PRESSURE);
        passiveSection = new EarthPressureSection(EarthPressureType.PASSIVE_EARTH_PRESSURE);
        mainPanel.add(activeSection);
        mainPanel.add(passiveSection);

        advancedParametersButton = GUIFactory.createButton(Resource.getLabel("voir"), Image.getIcon("go_icon.png"), Resource.getLabel("voir"));
        advancedParametersButton.addActionListener(e -> {
            // Without a situation the button does nothing.
            if (situationProvider.get() != null) {
                new EarthPressureAdvancedParametersWizard(situationProvider.get());
                // The wizard may change values that other panels show, so everything is refreshed.
                MainFrame.getMainFrame().updateAll();
            }
        });
        JPanel advancedParametersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        advancedParametersPanel.add(GUIFactory.createLabel("parametres_avances", "parametres_avances"));
        advancedParametersPanel.add(advancedParametersButton);
        mainPanel.add(advancedParametersPanel);

        JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Refreshes every control from the situation.
     */
    public void update() {
        activeSection.update();
        passiveSection.update();
        // The advanced parameters apply to the calculated pressures only.
        Situation situation = situationProvider.get();
        // && binds tighter than ||: the button is on when the active pressure is calculated, or
        // when the passive pressure is both enabled and calculated.
        advancedParametersButton.setEnabled(situation != null
                && (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION
                || situation.isWallPassiveEarthPressureEnabled()
                && situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION));
        revalidate();
        repaint();
    }

    /**
     * @return a row of a label and the component it names
     */
    private static JPanel createRow(String labelKey, JComponent component) {
        // Two equal cells: the label on the left half, the component on the right half.
        JPanel row = new JPanel(new GridLayout(1, 2));
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(GUIFactory.createLabel2(Resource.getLabel(labelKey), Resource.getLabel(labelKey)));
        row.add(labelPanel);
        JPanel componentPanel = new JPanel(new BorderLayout());
        componentPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        componentPanel.add(component, BorderLayout.CENTER);
        row.add(componentPanel);
        // The height cap of 30 keeps BoxLayout from stretching the rows vertically. The width of
        // 2000 lets a row fill the panel.
        row.setMaximumSize(new Dimension(2000, 30));
        return row;
    }

    /**
     * The controls of the active or of the passive earth pressure.
     */
    private class EarthPressureSection extends JPanel {

        private final EarthPressureType earthPressureType;
        private final boolean active;

        private final UndoableCheckBox enabledCheckBox;
        private final UndoableEnumComboBox<EarthPressureDeterminationType> determinationTypeComboBox;
        private final UndoableCheckBox cohesionNeutralizedCheckBox;
        private final JPanel cohesionNeutralizedRow;
        private final UndoableEnumComboBox<FictitiousPlaneType> fictitiousPlaneTypeComboBox;
        private final JPanel fictitiousPlaneTypeRow;
        private final DoubleField planeAngleField;
        private final JPanel planeAngleRow;
        private final DoubleField soilSoilField;
        private final JPanel soilSoilRow;
        private final DoubleField soilWallField;
        private final JPanel soilWallRow;
        private final DoubleField maximalStepField;
        private final JPanel maximalStepRow;

        private final GUIFactory.PJComboBox<WallAction> actionComboBox;
        private final EarthPressureManualDiagramTableModel diagramTableModel;
        private final XTable diagramTable;
        private final JButton importButton;
        private final JPanel diagramPanel;

        private EarthPressureSection(final EarthPressureType earthPressureType) {
            this.earthPressureType = earthPressureType;
            this.active = earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(Resource.getLabel(active ? "poussee" : "butee")));

            // Only the passive pressure can be left out.
            enabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                @Override
                public boolean getValue() {
                    Situation situation = situationProvider.get();
                    return situation != null && situation.isWallPassiveEarthPressureEnabled();
                }

                @Override
                public void setValue(boolean value) {
                    // Refreshed because the visibility of the passive rows depends on this flag.
                    situationProvider.get().setWallPassiveEarthPressureEnabled(value);
                    MainFrame.getMainFrame().updateAll();
                }
            }, Resource.getLabel("autoriser_prise_compte_butee"), Resource.getLabel("modification_autoriser_prise_compte_butee"));
            // The check box is built in both sections so that update() can refresh it in either,
            // but only the passive section shows it. Both sections read the same passive flag.
            if (!active) {
                JPanel enabledPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                enabledPanel.add(enabledCheckBox);
                enabledPanel.setMaximumSize(new Dimension(2000, 30));
                add(enabledPanel);
            }

            determinationTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<EarthPressureDeterminationType>() {
                @Override
                public EarthPressureDeterminationType getValue() {
                    Situation situation = situationProvider.get();
                    if (situation == null) {
                        // Default shown when there is no situation.
                        return EarthPressureDeterminationType.DIRECT_CALCULATION;
                    }
                    return active ? situation.getWallActiveEarthPressureDeterminationType() : situation.getWallPassiveEarthPressureDeterminationType();
                }

                @Override
                public void setValue(EarthPressureDeterminationType value) {
                    if (active) {
                        situationProvider.get().setWallActiveEarthPressureDeterminationType(value);
                    } else {
                        situationProvider.get().setWallPassiveEarthPressureDeterminationType(value);
                    }
                    // The visible rows depend on the determination type, so everything is
                    // refreshed.
                    MainFrame.getMainFrame().updateAll();
                }
            }, EarthPressureDeterminationType.class, Resource.getLabel("modification_mode_definition"));
            determinationTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(determinationTypeComboBox.getRenderer()));
            add(createRow("mode_definition", determinationTypeComboBox));

            cohesionNeutralizedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                @Override
                public boolean getValue() {
                    Situation situation = situationProvider.get();
                    if (situation == null) {
                        return false;
                    }
                    return active ? situation.isWallActiveEarthPressureCohesionNeutralized() : situation.isWallPassiveEarthPressureCohesionNeutralized();
                }

                @Override
                public void setValue(boolean value) {
                    if (active) {
                        situationProvider.get().setWallActiveEarthPressureCohesionNeutralized(value);
                    } else {
                        situationProvider.get().setWallPassiveEarthPressureCohesionNeutralized(value);
                    }
                }
            }, Resource.getLabel(active ? "modification_neutraliser_cohesion_poussee" : "modification_neutraliser_cohesion_butee"));
            cohesionNeutralizedRow = createRow(active ? "neutraliser_cohesion_poussee" : "neutraliser_cohesion_butee", cohesionNeutralizedCheckBox);
            add(cohesionNeutralizedRow);

            // The fictitious plane belongs to the active pressure only.
            fictitiousPlaneTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<FictitiousPlaneType>() {
                @Override
                public FictitiousPlaneType getValue() {
                    Situation situation = situationProvider.get();
                    return (situation == null) ? FictitiousPlaneType.VERTICAL : situation.getWallActiveEarthPressureFictitiousPlaneType();
                }

                @Override
                public void setValue(FictitiousPlaneType value) {
                    situationProvider.get().setWallActiveEarthPressureFictitiousPlaneType(value);
                    // The angle row is shown only for an inclined plane, so everything is
                    // refreshed.
                    MainFrame.getMainFrame().updateAll();
                }
            }, FictitiousPlaneType.class, Resource.getLabel("modification_type_plan_fictif"));
            fictitiousPlaneTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(fictitiousPlaneTypeComboBox.getRenderer()));
            fictitiousPlaneTypeRow = createRow("type_plan_fictif", fictitiousPlaneTypeComboBox);
            planeAngleField = new DoubleField(new DoubleField.DoubleSource() {
                @Override
                public double getValue() {
                    Situation situation = situationProvider.get();
                    return (situation == null) ? 0 : situation.getWallActiveEarthPressurePlaneAngle();
                }

                @Override
                public void setValue(double value) {
                    situationProvider.get().setWallActiveEarthPressurePlaneAngle(value);
                    MainFrame.getMainFrame().updateAll();
                }
            }, -90, 90, 1, PropertyPanel.ANGLE_FORMATTER, Resource.getLabel("modification_angle_theta"));
            planeAngleRow = createRow("angle_theta_norme", planeAngleField);
            // The combo box and angle field exist in both sections, since update() refreshes them,
            // but only the active section adds their rows. Both read the active pressure's values.
            if (active) {
                add(fictitiousPlaneTypeRow);
                add(planeAngleRow);
            }

            soilSoilField = new DoubleField(new DoubleField.DoubleSource() {
                @Override
                public double getValue() {
                    Situation situation = situationProvider.get();
                    if (situation == null) {
                        return 0;
                    }
                    return active ? situation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor()
                            : situation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();
                }

                @Override
                public void setValue(double value) {
                    if (active) {
                        situationProvider.get().setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
                    } else {
                        situationProvider.get().setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
                    }
                }
            }, -1, 1, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER, Resource.getLabel("modification_rapport_delta_phi_ss"));
            soilSoilRow = createRow("rapport_delta_phi_poussee_ss", soilSoilField);
            add(soilSoilRow);
            soilWallField = new DoubleField(new DoubleField.DoubleSource() {
                @Override
                public double getValue() {
                    Situation situation = situationProvider.get();
                    if (situation == null) {
                        return 0;
                    }
                    return active ? situation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor()
                            : situation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();
                }

                @Override
                public void setValue(double value) {
                    if (active) {
                        situationProvider.get().setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(value);
                    } else {
                        situationProvider.get().setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(value);
                    }
                }
            }, -1, 1, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER, Resource.getLabel("modification_rapport_delta_phi_sm"));
            soilWallRow = createRow("rapport_delta_phi_poussee_sm", soilWallField);
            add(soilWallRow);
            maximalStepField = new DoubleField(new DoubleField.DoubleSource() {
                @Override
                public double getValue() {
                    Situation situation = situationProvider.get();
                    if (situation == null) {
                        // Default equal to the lower bound of the field's range.
                        return 0.01;
                    }
                    return active ? situation.getWallActiveEarthPressureMaximalStep() : situation.getWallPassiveEarthPressureMaximalStep();
                }

                @Override
                public void setValue(double value) {
                    if (active) {
                        situationProvider.get().setWallActiveEarthPressureMaximalStep(value);
                    } else {
                        situationProvider.get().setWallPassiveEarthPressureMaximalStep(value);
                    }
                    MainFrame.getMainFrame().updateAll();
                }
            }, 0.01, 1000, 0.1, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_pas_maximal_mur"));
            maximalStepRow = createRow("pas_maximal_mur", maximalStepField);
            add(maximalStepRow);

            // Diagrams entered by hand: the one of the soil and one per action on this side
            actionComboBox = GUIFactory.createComboBox(new WallAction[0]);
            actionComboBox.setRenderer(new ListCellRenderer<WallAction>() {
                private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

                @Override
                public Component getListCellRendererComponent(JList<? extends WallAction> list, WallAction value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // Soil entries are named by label and other actions by identifier. A null
                    // entry shows as empty text.
                    label.setText(getActionText(value));
                    return label;
                }
            });
            // The model asks the combo box for the selected action on each access, so changing the
            // choice changes the rows without building a new model.
            diagramTableModel = new EarthPressureManualDiagramTableModel(situationProvider, actionComboBox::getSelectedItem2, earthPressureType);
            diagramTable = new DynamicXTable(diagramTableModel);
            diagramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(diagramTableModel));
            diagramTable.setDefaultEditor(Double.class, new SmartCellEditor());
            diagramTable.setPreferredScrollableViewportSize(new Dimension(50, 120));
            diagramTable.setFillsViewportHeight(true);
            diagramTable.getTableHeader().setReorderingAllowed(false);
            diagramTable.setRowHeight(20);
            // Any edit to a diagram refreshes the whole GUI.
            diagramTableModel.addTableModelListener(event -> MainFrame.getMainFrame().updateAll());
            // The table follows the diagram chosen.
            actionComboBox.addItemListener(e -> {
                // The model already follows the choice, so a repaint is enough.
                diagramTable.revalidate();
                diagramTable.repaint();
            });
            JScrollPane diagramScrollPane = new JScrollPane(diagramTable);
            diagramScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
            diagramScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

            importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_diagramme_depuis"));
            importButton.addActionListener(e -> {
                // The diagram is taken when the button is pressed. Both menu items import into it
                // even if the choice changes before one is picked.
                final WallEarthPressureDiagram diagram = getSelectedDiagram();
                // Nothing is selected, so there is nothing to import into.
                if (diagram == null) {
                    return;
                }
                JPopupMenu popupMenu = new JPopupMenu();
                JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
                menuItem.addActionListener(event -> {
                    new ClipboardImportWizard<>(new EarthPressureDiagramImportWorker(diagram, earthPressureType));
                    MainFrame.getMainFrame().updateAll();
                });
                popupMenu.add(menuItem);
                menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
                menuItem.addActionListener(event -> {
                    final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                    // new File(null) would throw, so a missing setting gives a null directory
                    // instead.
                    final File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
                    final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG,
                            lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
                    // No file chosen means nothing is imported.
                    if (selectedFile != null) {
                        new TXTImportWizard<>(new EarthPressureDiagramImportWorker(diagram, earthPressureType), selectedFile);
                        MainFrame.getMainFrame().updateAll();
                    }
                });
                popupMenu.add(menuItem);
                // The menu opens just under the button.
                popupMenu.show(importButton, 0, importButton.getHeight());
            });
            JPanel diagramTopPanel = new JPanel(new BorderLayout());
            diagramTopPanel.add(actionComboBox, BorderLayout.CENTER);
            diagramTopPanel.add(importButton, BorderLayout.EAST);
            diagramPanel = new JPanel(new BorderLayout());
            diagramPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_diagramme_pression")));
            diagramPanel.add(diagramTopPanel, BorderLayout.NORTH);
            diagramPanel.add(diagramScrollPane, BorderLayout.CENTER);
            add(diagramPanel);
        }

        /**
         * @return the name of the diagram of an action: the soil, or the action by its identifier
         */
        private String getActionText(WallAction action) {
            if (action == null) {
                return "";
            }
            // The soil entries are fixed instances, matched by identity.
            if (action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) {
                return Resource.getLabel("poussee_sol_amont");
            }
            if (action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
                return Resource.getLabel("butee_sol_aval");
            }
            return Resource.getLabel("action2") + " " + action.getIdentifier();
        }

        /**
         * @return the diagram of the action chosen, or null
         */
        private WallEarthPressureDiagram getSelectedDiagram() {
            Situation situation = situationProvider.get();
            WallAction action = actionComboBox.getSelectedItem2();
            if (situation == null || action == null) {
                return null;
            }
            if (active) {
                // The soil's own diagram is stored under a null action, so the soil entry is
                // turned into null before the lookup.
                return situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
            }
            return situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
        }

        /**
         * @return the diagrams that can be entered: the soil first, then the enabled actions of
         *         this side of the wall, by identifier
         */
        private WallAction[] getDiagramActions(Situation situation) {
            List2<WallAction> actions = new SmartList<>();
            // The soil entry always comes first, so the list is never empty and update() can fall
            // back on index 0.
            actions.add(active ? WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION : WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION);
            for (WallAction action : ActionTableModel.getCurrentActions(situation)) {
                // Only enabled actions on this side of the wall get a diagram. The computed
                // location decides the side.
                if (action.isEnabled()) {
                    WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
                    if (active ? location.isUpstream() : location.isDownstream()) {
                        actions.add(action);
                    }
                }
            }
            return actions.toArray(new WallAction[actions.size()]);
        }

        private void update() {
            Situation situation = situationProvider.get();
            // The values are refreshed before the null check, so the controls show their defaults
            // when there is no situation.
            enabledCheckBox.updateValueFromSource();
            determinationTypeComboBox.updateValueFromSource();
            cohesionNeutralizedCheckBox.updateValueFromSource();
            fictitiousPlaneTypeComboBox.updateValueFromSource();
            planeAngleField.updateValueFromSource();
            soilSoilField.updateValueFromSource();
            soilWallField.updateValueFromSource();
            maximalStepField.updateValueFromSource();
            if (situation == null) {
                return;
            }
            EarthPressureDeterminationType type = active ? situation.getWallActiveEarthPressureDeterminationType()
                    : situation.getWallPassiveEarthPressureDeterminationType();
            determinationTypeComboBox.setToolTipText(type == null ? null : type.toString());
            // The active pressure is always taken into account, while the passive pressure only
            // when its check box is ticked.
            boolean enabled = active || situation.isWallPassiveEarthPressureEnabled();
            boolean direct = type == EarthPressureDeterminationType.DIRECT_CALCULATION;
            boolean guided = type == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY;
            // What a determination type needs, as the report prints it
            determinationTypeComboBox.setEnabled(enabled);
            // A null type matches neither direct nor guided, so these rows are hidden.
            cohesionNeutralizedRow.setVisible(enabled && direct);
            soilSoilRow.setVisible(enabled && direct);
            soilWallRow.setVisible(enabled && direct);
            fictitiousPlaneTypeRow.setVisible(enabled && (direct || guided));
            // The active fictitious plane type is read in both sections, but only the active
            // section adds this row.
            planeAngleRow.setVisible(enabled && (direct || guided)
                    && situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED);
            maximalStepRow.setVisible(enabled && (direct || guided));
            // The diagram table only appears for a manual entry type. A null type hides it.
            diagramPanel.setVisible(enabled && type != null && type.isManualEntry());
            if (diagramPanel.isVisible()) {
                // The actions may have changed; the choice is kept when it is still there.
                WallAction selectedAction = actionComboBox.getSelectedItem2();
                WallAction[] actions = getDiagramActions(situation);
                actionComboBox.setNewValues(actions);
                boolean found = false;
                // Identity match: the old choice is kept only if the same action object is still
                // offered.
                for (WallAction action : actions) {
                    if (action == selectedAction) {
                        found = true;
                    }
                }
                // Falls back on the soil entry, which getDiagramActions always puts at index 0.
                actionComboBox.setSelectedItem2(found ? selectedAction : actions[0]);
                // Import is possible only when the chosen entry has a diagram.
                importButton.setEnabled(getSelectedDiagram() != null);
                diagramTable.revalidate();
                diagramTable.repaint();
            }
        }
    }
}
