/*
 * Provides a modal dialog for managing the variable parameters of a situation's variability study,
 * with three cards swapped in one card layout: a main card that lists the declared parameters and
 * the study properties, an add card that narrows the candidates from object type to object to
 * parameter, and a modify card that edits one parameter. Each change goes through an undoable edit
 * registered with the main frame's undo manager and is written straight to the situation. The list
 * models read the situation or project when they are built and fire no change events, so every
 * list is refreshed by installing a new model. The add card's three lists cascade: a selection in
 * one rebuilds the models below it and clears their selections.
 */
package evrilio.talren.business.variability;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.event.InterfaceWithArgumentsImpl;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.undo.VariableParameterAdditionEdit;
import evrilio.talren.gui.undo.VariableParameterDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FieldChangeListener;
import evrilio.talren.gui.undo.component.FieldChangedEvent;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Parameter variability study dialog.
 *
 */
public class VariabilityDialog extends LoggedDialog {

    //===============================
    // Attributes
    //===============================

    private final Situation situation;

    // Cards
    private final SmartCardLayout cardLayout;
    /**
     * Holds the three cards (main, add, modify); only one is visible at a time, chosen by the
     * string keys declared next to each section.
     */
    private final JPanel cardPanel;

    // Main panel
    private static final String MAIN = "main";
    private final JPanel mainPanel;
    private final JPanel parameterPanel;
    /**
     * Shows the situation's declared variable parameters in order; its model is replaced after
     * each addition or deletion so the list and the border count follow the situation.
     */
    private final JList<VariableParameter> parameterList;
    private final JScrollPane parameterScrollPane;
    private final JButton addParameterButton;
    private final JButton removeParameterButton;
    private final JLabel studyTypeLabel;
    /**
     * Bound to the situation's study type through an object source, so a choice here writes
     * straight into the situation.
     */
    private final UndoableComboBox<StudyType> studyTypeComboBox;
    private final JLabel sensibilityStudyTypeLabel;
    /**
     * Created disabled together with its label; nothing in this class enables it.
     */
    private final UndoableComboBox<SensibilityStudyType> sensibilityStudyTypeComboBox;
    private final JButton launchCalculationButton;
    private final JButton closeButton;

    // Add
    private static final String ADD = "add";
    private final JPanel addPanel;
    /**
     * First stage of the add card: index 0 is null and stands for every type, followed by the
     * distinct provider classes that still have parameters left to add.
     */
    private final JList<Class<? extends VariabilityProvider>> variabilityProviderClassList;
    private final JScrollPane variabilityProviderClassScrollPane;
    /**
     * Second stage of the add card: empty until a type row is selected, then null for every object
     * followed by the matching providers.
     */
    private final JList<VariabilityProvider> variabilityProviderList;
    private final JScrollPane variabilityProviderScrollPane;
    /**
     * Last stage of the add card; a selection here is what enables the create button.
     */
    private final JList<AvailableParameter> availableParameterList;
    private final JScrollPane availableParameterScrollPane;
    private final JButton cancelButton;
    private final JButton createButton;

    // Modify
    private static final String MODIFY = "modify";
    private final JPanel modifyPanel;
    /**
     * Holds exactly one modification panel while the modify card is shown; it is added on entry
     * and removed at index 0 by the return button, so entering twice without returning would leave
     * two children in its one-cell grid.
     */
    private final JPanel modifyCenterPanel;
    private final JButton returnButton;

    //===============================
    // Constructor
    //===============================

    public VariabilityDialog(Situation situation) {
        // The title is built from a localized label followed by the situation name in double
        // quotes.
        super(MainFrame.getMainFrame(), Resource.getLabel("etude_sensibilite_sur_situation") + " \"" + situation.getName() + "\"", true);
        this.situation = situation;

        // Cards
        cardLayout = new SmartCardLayout();
        cardPanel = new JPanel(cardLayout);
        setContentPane(cardPanel);

        // Main panel
        mainPanel = new JPanel(new BorderLayout());
        cardPanel.add(mainPanel, MAIN);
        JPanel mainCenterPanel = new JPanel(new BorderLayout());
        mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
        mainCenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        parameterPanel = new JPanel(new BorderLayout());
        mainCenterPanel.add(parameterPanel, BorderLayout.CENTER);
        // The placeholder title makes this border a TitledBorder, which
        // updateVariableParameterBorderTitle casts to; replacing the border with another kind
        // would make that cast fail.
        parameterPanel.setBorder(BorderFactory.createTitledBorder("-"));
        parameterList = new JList<>(new VariableParameterModel());
        // Must run after the list exists, since the title is built from the list model's size.
        updateVariableParameterBorderTitle();
        parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        parameterList.setCellRenderer(new VariableParameterRenderer());
        // Removal needs a selected row, so the remove button follows the selection state.
        parameterList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                removeParameterButton.setEnabled(!parameterList.isSelectionEmpty());
            }
        });
        // Opens the modify card on a left-button double click over a selected parameter; other
        // buttons, single clicks and clicks with no selection do nothing.
        parameterList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                if (e.getClickCount() != 2) {
                    return;
                }
                VariableParameter variableParameter = parameterList.getSelectedValue();
                if (variableParameter == null) {
                    return;
                }
                // The modify card is filled fresh for each opening and emptied again by the return
                // button.
                modifyCenterPanel.add(createModificationPanel(variableParameter));
                modifyCenterPanel.revalidate();
                cardLayout.show(cardPanel, MODIFY);
            }
        });
        parameterScrollPane = new JScrollPane(parameterList);
        // Scroll bars are given a 15-pixel thickness; the same setting is repeated for every
        // scroll pane of the dialog.
        parameterScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        parameterScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        parameterPanel.add(parameterScrollPane, BorderLayout.CENTER);
        parameterScrollPane.setBorder(null);
        JPanel parameterButtonPanel = new JPanel();
        parameterPanel.add(parameterButtonPanel, BorderLayout.SOUTH);
        addParameterButton = new JButton(Resource.getLabel("ajouter_parametre_sensible"));
        // Switches to the add card and resets all three stages: new models pick up parameters
        // added since the last visit, and create stays disabled until a parameter is chosen.
        addParameterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cardLayout.show(cardPanel, ADD);
                variabilityProviderClassList.setModel(new VariabilityProviderClassModel());
                variabilityProviderClassList.clearSelection();
                variabilityProviderClassScrollPane.revalidate();
                variabilityProviderList.setModel(new VariabilityProviderModel());
                variabilityProviderList.clearSelection();
                variabilityProviderScrollPane.revalidate();
                availableParameterList.setModel(new AvailableParameterModel());
                availableParameterList.clearSelection();
                availableParameterScrollPane.revalidate();
                createButton.setEnabled(false);
                // A provider model of size 2 holds the null entry plus a single object, so that
                // object is preselected to spare a useless click.
                if (variabilityProviderList.getModel().getSize() == 2) {
                    variabilityProviderList.setSelectedIndex(1);
                }
            }
        });
        parameterButtonPanel.add(addParameterButton);
        removeParameterButton = new JButton(Resource.getLabel("supprimer_parametre"));
        removeParameterButton.setEnabled(false);
        // Deletes the selected parameter through an undoable edit and then keeps a nearby row
        // selected.
        removeParameterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only while a row is selected, so this index is a valid
                // position in the situation's parameter list.
                int selectedIndex = parameterList.getSelectedIndex();
                // doo() performs the deletion and returns the edit, which is then registered so
                // the deletion can be undone from the main frame.
                MainFrame.getMainFrame().getUndoManager().addEdit(new VariableParameterDeletionEdit(situation.getVariableParameter(selectedIndex), situation).doo());
                MainFrame.getMainFrame().updateAll();
                // A new model makes the list re-read the situation, which now holds one parameter
                // fewer.
                parameterList.setModel(new VariableParameterModel());
                updateVariableParameterBorderTitle();
                parameterScrollPane.revalidate();
                if (parameterList.getModel().getSize() == 0) {
                    parameterList.clearSelection();
                } else {
                    // Keeps the selection at the same position, or on the new last row when the
                    // deleted one was last; for example removing index 2 of 3 leaves size 2, so
                    // min(2, 1) selects index 1.
                    parameterList.setSelectedIndex(Math.min(selectedIndex, parameterList.getModel().getSize() - 1));
                    parameterList.ensureIndexIsVisible(Math.min(selectedIndex, parameterList.getModel().getSize() - 1));
                }
            }
        });
        parameterButtonPanel.add(removeParameterButton);
        JPanel comboBoxPanel = new JPanel(new GridLayout(2, 1));
        mainCenterPanel.add(comboBoxPanel, BorderLayout.SOUTH);
        comboBoxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("proprietes_etude")));
        // The combo box reads its initial value from the situation and writes each choice back;
        // the last argument is the label used for the undoable change.
        studyTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<StudyType>() {
            @Override
            public StudyType getValue() {
                return situation.getStudyType();
            }

            @Override
            public void setValue(StudyType value) {
                situation.setStudyType(value);
            }
        }, StudyType.values(), Resource.getLabel("modification_type_etude"));
        studyTypeLabel = new JLabel(Resource.getLabel("type_etude"));
        comboBoxPanel.add(createPanel(studyTypeLabel, studyTypeComboBox));
        sensibilityStudyTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<SensibilityStudyType>() {
            @Override
            public SensibilityStudyType getValue() {
                return situation.getSensibilityStudyType();
            }

            @Override
            public void setValue(SensibilityStudyType value) {
                situation.setSensibilityStudyType(value);
            }
        }, SensibilityStudyType.values(), Resource.getLabel("modification_type_etude_sensibilite"));
        sensibilityStudyTypeComboBox.setEnabled(false);
        sensibilityStudyTypeLabel = new JLabel(Resource.getLabel("type_etude_sensibilite"));
        sensibilityStudyTypeLabel.setEnabled(false);
        comboBoxPanel.add(createPanel(sensibilityStudyTypeLabel, sensibilityStudyTypeComboBox));
        JPanel mainButtonPanel = new JPanel();
        mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);
        // Informs the user that edits are saved automatically, matching the fact that each edit is
        // applied to the situation at once and the dialog has no apply or cancel step.
        JLabel label = new JLabel(Resource.getLabel("notez_changements_automatiquement_enregistres"));
        label.setFont(label.getFont().deriveFont(Font.ITALIC));
        mainButtonPanel.add(label);
        mainButtonPanel.add(Box.createHorizontalStrut(50));
        closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        mainButtonPanel.add(closeButton);
        launchCalculationButton = new JButton(Resource.getLabel("lancer_calcul"));
        launchCalculationButton.setFont(launchCalculationButton.getFont().deriveFont(Font.BOLD));
        // Closes the dialog first, then starts the calculation for this situation from the menu
        // panel's calculation action.
        launchCalculationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
                MenuPanel.calculateAction(situation);
            }
        });
        mainButtonPanel.add(launchCalculationButton);

        // Add
        addPanel = new JPanel(new BorderLayout());
        cardPanel.add(addPanel, ADD);
        // Three equal-height rows for the type, object and parameter stages.
        JPanel addCenterPanel = new JPanel(new GridLayout(3, 1));
        addPanel.add(addCenterPanel, BorderLayout.CENTER);
        addCenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        variabilityProviderClassList = new JList<>(new VariabilityProviderClassModel());
        variabilityProviderClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variabilityProviderClassList.setCellRenderer(new VariabilityProviderClassRenderer());
        // A change of type rebuilds the object stage for that type, or leaves it empty when
        // nothing is selected, then empties the parameter stage and disables create.
        variabilityProviderClassList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (variabilityProviderClassList.isSelectionEmpty()) {
                    variabilityProviderList.setModel(new VariabilityProviderModel());
                } else {
                    variabilityProviderList.setModel(new VariabilityProviderModel(variabilityProviderClassList.getSelectedValue()));
                }
                variabilityProviderList.clearSelection();
                variabilityProviderScrollPane.revalidate();
                availableParameterList.setModel(new AvailableParameterModel());
                availableParameterList.clearSelection();
                availableParameterScrollPane.revalidate();
                createButton.setEnabled(false);
                // Same single-object shortcut as the add button: with only the null entry and one
                // provider, index 1 is selected, which in turn fills the parameter stage.
                if (variabilityProviderList.getModel().getSize() == 2) {
                    variabilityProviderList.setSelectedIndex(1);
                }
            }
        });
        variabilityProviderClassScrollPane = new JScrollPane(variabilityProviderClassList);
        variabilityProviderClassScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        variabilityProviderClassScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        addCenterPanel.add(variabilityProviderClassScrollPane);
        variabilityProviderClassScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("type_objet")));
        variabilityProviderList = new JList<>(new VariabilityProviderModel());
        variabilityProviderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variabilityProviderList.setCellRenderer(new VariabilityProviderRenderer());
        // A change of object rebuilds the parameter stage; with the null row selected the
        // parameter model receives a null provider and lists every remaining parameter of the
        // selected type.
        variabilityProviderList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (variabilityProviderList.isSelectionEmpty()) {
                    availableParameterList.setModel(new AvailableParameterModel());
                } else {
                    // The selected type is passed too, since a null provider ("every object")
                    // still has to be filtered by type.
                    availableParameterList.setModel(new AvailableParameterModel(variabilityProviderList.getSelectedValue(), variabilityProviderClassList.getSelectedValue()));
                }
                availableParameterList.clearSelection();
                availableParameterScrollPane.revalidate();
                createButton.setEnabled(false);
                // When exactly one parameter is left it is selected at once, which enables create
                // through the parameter list's own listener.
                if (availableParameterList.getModel().getSize() == 1) {
                    availableParameterList.setSelectedIndex(0);
                }
            }
        });
        variabilityProviderScrollPane = new JScrollPane(variabilityProviderList);
        variabilityProviderScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        variabilityProviderScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        addCenterPanel.add(variabilityProviderScrollPane);
        variabilityProviderScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("objet")));
        availableParameterList = new JList<>(new AvailableParameterModel());
        availableParameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        availableParameterList.setCellRenderer(new AvailableParameterRenderer());
        availableParameterList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                createButton.setEnabled(!availableParameterList.isSelectionEmpty());
            }
        });
        availableParameterScrollPane = new JScrollPane(availableParameterList);
        availableParameterScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        availableParameterScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        addCenterPanel.add(availableParameterScrollPane);
        availableParameterScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametre_variable")));
        JPanel addButtonPanel = new JPanel();
        addPanel.add(addButtonPanel, BorderLayout.SOUTH);
        cancelButton = new JButton(Resource.getLabel("annuler"));
        // Returns to the main card without changing anything; the add card's lists are rebuilt on
        // the next visit.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cardLayout.show(cardPanel, MAIN);
            }
        });
        addButtonPanel.add(cancelButton);
        createButton = new JButton(Resource.getLabel("creer"));
        createButton.setFont(createButton.getFont().deriveFont(Font.BOLD));
        // Builds a variable parameter from the chosen candidate, appends it to the situation
        // through an undoable edit, selects it on the main card and goes straight to its modify
        // card.
        createButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Create is enabled only while a candidate is selected, so the selected value is
                // present here.
                VariableParameter variableParameter = availableParameterList.getSelectedValue().buildVariableParameter();
                // The insertion index is the current count, so the new parameter is appended at
                // the end of the situation's list.
                MainFrame.getMainFrame().getUndoManager().addEdit(new VariableParameterAdditionEdit(variableParameter, situation, situation.getVariableParameterCount()).doo());
                MainFrame.getMainFrame().updateAll();
                parameterList.setModel(new VariableParameterModel());
                updateVariableParameterBorderTitle();
                parameterScrollPane.revalidate();
                // Because the parameter was appended, the last row is the one just created.
                parameterList.setSelectedIndex(parameterList.getModel().getSize() - 1);
                parameterList.ensureIndexIsVisible(parameterList.getModel().getSize() - 1);
                // The modify panel is built on the same instance that was added to the situation,
                // so edits made there change the declared parameter.
                modifyCenterPanel.add(createModificationPanel(variableParameter));
                modifyCenterPanel.revalidate();
                cardLayout.show(cardPanel, MODIFY);
            }
        });
        createButton.setEnabled(false);
        addButtonPanel.add(createButton);

        // Modify
        modifyPanel = new JPanel(new BorderLayout());
        cardPanel.add(modifyPanel, MODIFY);
        // A one-cell grid, so the single modification panel fills the card.
        modifyCenterPanel = new JPanel(new GridLayout(1, 1));
        modifyPanel.add(modifyCenterPanel, BorderLayout.CENTER);
        modifyCenterPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("proprietes_parametre")));
        JPanel modifyButtonPanel = new JPanel();
        modifyPanel.add(modifyButtonPanel, BorderLayout.SOUTH);
        returnButton = new JButton(Resource.getLabel("retour"));
        modifyButtonPanel.add(returnButton);
        returnButton.setFont(returnButton.getFont().deriveFont(Font.BOLD));
        // Shows the main card and discards the modification panel; the remove at index 0 relies on
        // exactly one panel having been added on entry.
        returnButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cardLayout.show(cardPanel, MAIN);
                modifyCenterPanel.remove(0);
                modifyCenterPanel.revalidate();
            }
        });

        // Finalize
        cardLayout.show(cardPanel, MAIN);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 500);
        setResizable(false);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setVisible(true);
    }

    //===============================
    // Inner utilities
    //===============================

    private void updateVariableParameterBorderTitle() {
        // With no parameters the title is the bare label; otherwise the count is appended, e.g.
        // three parameters give the label followed by " (3)".
        if (parameterList.getModel().getSize() == 0) {
            ((TitledBorder) parameterPanel.getBorder()).setTitle(Resource.getLabel("parametres_variables_declares"));
        } else {
            ((TitledBorder) parameterPanel.getBorder()).setTitle(Resource.getLabel("parametres_variables_declares") + " (" + parameterList.getModel().getSize() + ")");
        }
    }

    /**
     * Builds the editor for one variable parameter: read-only rows for type, name, designation,
     * mean and standard deviation, plus editable variation coefficient and law type. Edits go
     * straight to the given parameter through the field and combo box sources.
     */
    private static JPanel createModificationPanel(VariableParameter variableParameter) {

        // A listener able to carry values passed to its constructor, read back by position with
        // getArgument; it lets the anonymous listener below reach the label and parameter it was
        // given.
        abstract class FieldChangeListenerWithArguments extends InterfaceWithArgumentsImpl<FieldChangeListenerWithArguments> implements FieldChangeListener {
            public FieldChangeListenerWithArguments(Object... arguments) {
                super(arguments);
            }
        }

        // Label and value components are added in pairs, in the order of the rows shown.
        JPanel mainPanel = new JPanel(new GridLayout(13, 2));
        JLabel label;

        label = new JLabel(Resource.getLabel("type_element_concerne"));
        mainPanel.add(createPanel(label));
        label = new JLabel(" " + variableParameter.getVariabilityProvider().getClassName());
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mainPanel.add(createPanel(label));
        label = new JLabel(Resource.getLabel("nom_element_concerne"));
        mainPanel.add(createPanel(label));
        label = new JLabel(" " + variableParameter.getVariabilityProvider().getName());
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mainPanel.add(createPanel(label));

        label = new JLabel(Resource.getLabel("designation_parametre"));
        mainPanel.add(createPanel(label));
        // The designation is asked of the second descriptor for this provider and passed through
        // Tools.convertToPretty before display.
        label = new JLabel(" " + Tools.convertToPretty(variableParameter.getDescriptor2().getName(variableParameter.getVariabilityProvider())));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mainPanel.add(createPanel(label));

        // The unit suffix is shared by the value and standard deviation rows; an empty unit is
        // shown as the localized "no unit" label rather than empty brackets.
        String unit = variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider());
        if (!unit.isEmpty()) {
            unit = " (" + unit + ")";
        } else {
            unit = " (" + Resource.getLabel("sans_unite") + ")";
        }
        label = new JLabel(Resource.getLabel("valeur_parametre") + unit);
        mainPanel.add(createPanel(label));
        // The mean is formatted with the formatter of the parameter's descriptor, so it reads like
        // the original field; a trailing space pads it from the right border.
        label = new JLabel(Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mainPanel.add(createPanel(label));

        label = new JLabel(Resource.getLabel("coefficient_variation") + " (" + Resource.getLabel("sans_unite") + ")");
        mainPanel.add(createPanel(label));
        // Binds the field to the parameter's variation coefficient so that every edit in the field
        // is written to the parameter.
        class VariationCoefficientSource implements DoubleField.DoubleSource {
            private final VariableParameter variableParameter;
            VariationCoefficientSource(VariableParameter variableParameter) {
                this.variableParameter = variableParameter;
            }
            @Override
            public double getValue() {
                return variableParameter.getVariationCoefficient();
            }
            @Override
            public void setValue(double value) {
                variableParameter.setVariationCoefficient(value);
            }
        }
        // The field is built with 0, 1e+100 and 0.1 as arguments, the three-decimal formatter and
        // the label used for the undoable change.
        DoubleField variationCoefficientField = new DoubleField(new VariationCoefficientSource(variableParameter), 0, 1e+100, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_coefficient_variation"));
        mainPanel.add(createPanel(variationCoefficientField));

        label = new JLabel(Resource.getLabel("ecart_type") + unit);
        mainPanel.add(createPanel(label));
        // Kept in a final variable so the coefficient listener below can rewrite its text.
        final JLabel standardDeviationLabel = new JLabel(Tools.formatValue(variableParameter.getInitialStandardDeviation(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
        standardDeviationLabel.setFont(standardDeviationLabel.getFont().deriveFont(Font.BOLD));
        standardDeviationLabel.setHorizontalAlignment(JLabel.RIGHT);
        standardDeviationLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mainPanel.add(createPanel(standardDeviationLabel));

        label = new JLabel(Resource.getLabel("type_loi"));
        mainPanel.add(createPanel(label));
        // Binds the law type combo box to the parameter's law type, in the same way the
        // coefficient source binds the field.
        class LawTypeSource implements UndoableComboBox.ObjectSource<LawType> {
            private final VariableParameter variableParameter;
            LawTypeSource(VariableParameter variableParameter) {
                this.variableParameter = variableParameter;
            }
            @Override
            public LawType getValue() {
                return variableParameter.getLawType();
            }
            @Override
            public void setValue(LawType value) {
                variableParameter.setLawType(value);
            }
        }
        UndoableComboBox<LawType> lawTypeComboBox = new UndoableComboBox<>(new LawTypeSource(variableParameter), LawType.values(), Resource.getLabel("modification_type_loi"));
        mainPanel.add(createPanel(lawTypeComboBox));

        // Argument 0 is the standard deviation label and argument 1 the parameter; the order must
        // match the getArgument indexes in the body.
        variationCoefficientField.addFieldChangeListener(new FieldChangeListenerWithArguments(standardDeviationLabel, variableParameter) {
            @Override
            public void fieldChanged(FieldChangedEvent event) {
                // The standard deviation is read again from the parameter after the coefficient
                // change, so the label follows each edit.
                VariableParameter variableParameter = (VariableParameter) getArgument(1);
                ((JLabel) getArgument(0)).setText(Tools.formatValue(variableParameter.getInitialStandardDeviation(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
            }
        });
        // Links the coefficient field to the law type combo box through the field's
        // setNextComponent.
        variationCoefficientField.setNextComponent(lawTypeComboBox);

        return mainPanel;
    }

    /**
     * Places two components side by side in equal halves, with a 3-pixel empty margin on every
     * side.
     */
    private static JPanel createPanel(Component component1, Component component2) {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(component1);
        panel.add(component2);
        return panel;
    }

    /**
     * Wraps one component in a cell with the same 3-pixel margin, so single items line up with the
     * paired rows.
     */
    private static JPanel createPanel(Component component) {
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(component);
        return panel;
    }

    //===============================
    // Inner classes
    //===============================

    private class VariableParameterModel extends AbstractListModel<VariableParameter> {
        /**
         * Reads the situation on each call rather than keeping a copy; since no change event is
         * fired, the list is refreshed by installing a new model.
         */
        @Override
        public int getSize() {
            return situation.getVariableParameterCount();
        }
        @Override
        public VariableParameter getElementAt(int index) {
            return situation.getVariableParameter(index);
        }
    }

    /**
     * Paints each declared parameter as a card with three rows: type, object with its thumbnail
     * and designation on the left, and value, variation coefficient and law type aligned to the
     * right edge.
     */
    private class VariableParameterRenderer implements ListCellRenderer<VariableParameter> {
        private final DefaultListCellRenderer defaultListCellRenderer;
        /**
         * Set for each cell just before the shared label is returned, so paintComponent draws the
         * parameter of the cell being painted.
         */
        private VariableParameter currentVariableParameter;
        private VariableParameterRenderer() {
            // The default renderer supplies the background and the selection colours;
            // paintComponent draws the text on top after the superclass has painted them.
            defaultListCellRenderer = new DefaultListCellRenderer() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                    // Taken from the outer field at paint time, since the label itself carries no
                    // text.
                    VariableParameter variableParameter = currentVariableParameter;
                    g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
                    Font plainFont = g2d.getFont();
                    Font boldFont = plainFont.deriveFont(Font.BOLD);
                    String s1;
                    String s2;
                    String s3;
                    String s4a;
                    String s4b;
                    String s5a;
                    String s5b;
                    String s6a;
                    String s6b;
                    double s1Width;
                    double s2Width;
                    double s3Width;
                    double s4aWidth;
                    double s4bWidth;
                    double s5aWidth;
                    double s5bWidth;
                    double s6aWidth;
                    double s6bWidth;

                    // Left column: each row draws the plain caption at x = 12, then the bold blue
                    // value right after the caption's measured width. Baselines are 20, 38 and 56.
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s1 = Resource.getLabel("type_element_concerne") + " : ";
                    s1Width = Tools.getStringWidth(s1, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s1, 12, 20);
                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    g2d.drawString(variableParameter.getVariabilityProvider().getClassName(), 12 + (float) s1Width, 20);

                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s2 = Resource.getLabel("nom_element_concerne") + " : ";
                    s2Width = Tools.getStringWidth(s2, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s2, 12, 38);
                    // The thumbnail is drawn at the end of the caption with its top at y 26; the
                    // name then starts 20 pixels further (32 instead of 12) to leave room for the
                    // icon.
                    g2d.drawImage(variableParameter.getVariabilityProvider().getThumbnailIcon(), 12 + (int) s2Width, 26, null);
                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    g2d.drawString(variableParameter.getVariabilityProvider().getName(), 32 + (float) s2Width, (float) 38);

                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s3 = Resource.getLabel("designation_parametre") + " : ";
                    s3Width = Tools.getStringWidth(s3, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s3, 12, 56);
                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    g2d.drawString(Tools.convertToPretty(variableParameter.getDescriptor2().getName(variableParameter.getVariabilityProvider())), 12 + (float) s3Width, 56);

                    // Right column: the bold value is measured first and drawn ending 10 pixels
                    // before the right edge, then the caption is placed just left of it; e.g.
                    // width 400 and value width 60 put the value at 330 and the caption ending at
                    // 330.
                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    s4b = Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " " + variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider());
                    s4bWidth = Tools.getStringWidth(s4b, boldFont, g2d.getFontRenderContext());
                    g2d.drawString(s4b, getWidth() - (float) s4bWidth - 10, 20);
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s4a = Resource.getLabel("valeur_parametre") + " : ";
                    s4aWidth = Tools.getStringWidth(s4a, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s4a, getWidth() - (float) s4bWidth - (float) s4aWidth - 10, 20);

                    // The variation coefficient is always shown with three decimals, independent
                    // of the parameter's own formatter.
                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    s5b = Tools.formatValue(variableParameter.getVariationCoefficient(), GUIFactory.DECIMAL_FORMATTER_000);
                    s5bWidth = Tools.getStringWidth(s5b, boldFont, g2d.getFontRenderContext());
                    g2d.drawString(s5b, getWidth() - (float) s5bWidth - 10, 38);
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s5a = Resource.getLabel("coefficient_variation") + " : ";
                    s5aWidth = Tools.getStringWidth(s5a, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s5a, getWidth() - (float) s5bWidth - (float) s5aWidth - 10, 38);

                    g2d.setColor(Color.BLUE);
                    g2d.setFont(boldFont);
                    s6b = variableParameter.getLawType().toString();
                    s6bWidth = Tools.getStringWidth(s6b, boldFont, g2d.getFontRenderContext());
                    g2d.drawString(s6b, getWidth() - (float) s6bWidth - 10, 56);
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(plainFont);
                    s6a = Resource.getLabel("type_loi") + " : ";
                    s6aWidth = Tools.getStringWidth(s6a, plainFont, g2d.getFontRenderContext());
                    g2d.drawString(s6a, getWidth() - (float) s6bWidth - (float) s6aWidth - 10, 56);
                }
            };
            // No parameter is known until the list asks for the first cell.
            currentVariableParameter = null;
        }
        @Override
        public Component getListCellRendererComponent(JList<? extends VariableParameter> list, VariableParameter value, int index, boolean isSelected, boolean cellHasFocus) {
            // Must be set before the label is returned, because painting happens afterwards and
            // reads this field.
            currentVariableParameter = value;
            JLabel label = (JLabel) defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The default text (the value's toString) is cleared so it does not overlap the custom
            // drawing.
            label.setText("");
            label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLoweredSoftBevelBorder()));
            // A fixed 70-pixel height fits the three baselines at 20, 38 and 56 plus the border.
            label.setPreferredSize(new Dimension(200, 70));
            return label;
        }
    }

    /**
     * Lists the provider classes that still offer at least one parameter not yet in the situation,
     * each once, in order of first appearance, after a leading null that stands for every type.
     */
    private class VariabilityProviderClassModel extends AbstractListModel<Class<? extends VariabilityProvider>> {
        private final List2<Class<? extends VariabilityProvider>> list = new SmartList<>();
        private VariabilityProviderClassModel() {
            // Index 0 is the "every type" entry; the renderers and the object stage treat index 0
            // or a null value that way.
            list.add(null);
            // Parameters the situation already holds are skipped, so a class whose parameters are
            // all declared does not appear.
            for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                if (situation.alreadyContains(availableParameter)) {
                    continue;
                }
                // The runtime class of the provider is used as the type key; the unchecked cast
                // only narrows the declared type.
                @SuppressWarnings("unchecked")
                Class<? extends VariabilityProvider> variabilityProviderClass = (Class<? extends VariabilityProvider>) availableParameter.getVariabilityProvider().getClass();
                // Prevents duplicates when one class provides several parameters.
                if (!list.contains(variabilityProviderClass)) {
                    list.add(variabilityProviderClass);
                }
            }
        }
        @Override
        public int getSize() {
            return list.size();
        }
        @Override
        public Class<? extends VariabilityProvider> getElementAt(int index) {
            return list.get(index);
        }
    }

    private class VariabilityProviderClassRenderer implements ListCellRenderer<Class<? extends VariabilityProvider>> {

        private final DefaultListCellRenderer defaultListCellRenderer;

        private VariabilityProviderClassRenderer() {
            defaultListCellRenderer = new DefaultListCellRenderer();
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Class<? extends VariabilityProvider>> list, Class<? extends VariabilityProvider> value, int index, boolean isSelected, boolean cellHasFocus) {
            // Labels a class with the class name of the first provider found with exactly that
            // runtime class; a class with no matching provider keeps the default text.
            JLabel label = (JLabel) defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null) {
                for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                    if (availableParameter.getVariabilityProvider().getClass().equals(value)) {
                        label.setFont(label.getFont().deriveFont(Font.BOLD));
                        label.setText(availableParameter.getVariabilityProvider().getClassName());
                        return label;
                    }
                }
            } else {
                // The null row is shown in plain font between angle brackets as "every type".
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setText("<< " + Resource.getLabel("tous_les_types") + " >>");
            }
            return label;
        }
    }

    /**
     * Lists the providers matching the selected type, each once, after a leading null that stands
     * for every object; with no type selected the list is empty.
     */
    private class VariabilityProviderModel extends AbstractListModel<VariabilityProvider> {
        private final List2<VariabilityProvider> list = new SmartList<>();
        /**
         * Empty model, used when no type is selected so the object stage shows nothing.
         */
        private VariabilityProviderModel() {
        }
        /**
         * A null class means "every type": all providers with a remaining parameter are listed;
         * otherwise only providers whose runtime class equals the given one.
         */
        private VariabilityProviderModel(Class<? extends VariabilityProvider> variabilityProviderClass) {
            this();
            // The leading null is the "every object" entry, so a list with exactly one provider
            // has size 2.
            list.add(null);
            if (variabilityProviderClass == null) {
                for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                    if (situation.alreadyContains(availableParameter)) {
                        continue;
                    }
                    VariabilityProvider variabilityProvider = availableParameter.getVariabilityProvider();
                    if (!list.contains(variabilityProvider)) {
                        list.add(variabilityProvider);
                    }
                }
            } else {
                // Providers are kept only when their runtime class matches exactly; subclasses do
                // not match.
                for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                    if (situation.alreadyContains(availableParameter)) {
                        continue;
                    }
                    VariabilityProvider variabilityProvider = availableParameter.getVariabilityProvider();
                    if (variabilityProvider.getClass().equals(variabilityProviderClass)) {
                        if (!list.contains(variabilityProvider)) {
                            list.add(variabilityProvider);
                        }
                    }
                }
            }
        }
        @Override
        public int getSize() {
            return list.size();
        }
        @Override
        public VariabilityProvider getElementAt(int index) {
            return list.get(index);
        }
    }

    /**
     * Shows providers with their thumbnail; the class name is shown only while the "every type"
     * row is selected, to tell objects of different types apart.
     */
    private class VariabilityProviderRenderer implements ListCellRenderer<VariabilityProvider> {
        private final DefaultListCellRenderer defaultListCellRenderer;
        private VariabilityProviderRenderer() {
            defaultListCellRenderer = new DefaultListCellRenderer();
        }
        @Override
        public Component getListCellRendererComponent(JList<? extends VariabilityProvider> list, VariabilityProvider value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setVerticalTextPosition(JLabel.CENTER);
            label.setHorizontalTextPosition(JLabel.RIGHT);
            // The null row gets no icon, since a renderer's label is reused from cell to cell and
            // would otherwise keep the previous cell's thumbnail.
            if (value == null) {
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setText("<< " + Resource.getLabel("tous_les_objets") + " >>");
                label.setIcon(null);
            } else {
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                label.setIcon(new ImageIcon(value.getThumbnailIcon()));
                // Index greater than 0 means a specific type is selected, so the name alone is
                // enough; index 0 or no selection shows the class name followed by the quoted
                // name.
                if (variabilityProviderClassList.getSelectedIndex() > 0) {
                    label.setText(value.getName());
                } else {
                    label.setText(value.getClassName() + " \"" + value.getName() + "\"");
                }
            }
            return label;
        }
    }

    /**
     * Lists the parameters still available to add; a parameter the situation already contains
     * never appears.
     */
    private class AvailableParameterModel extends AbstractListModel<AvailableParameter> {
        private final List2<AvailableParameter> list = new SmartList<>();
        /**
         * Empty model, shown when no object is selected.
         */
        private AvailableParameterModel() {
        }
        /**
         * With a provider given, lists its own remaining parameters; with a null provider ("every
         * object"), lists the remaining parameters of the whole project, restricted to the given
         * class when it is not null.
         */
        private AvailableParameterModel(VariabilityProvider variabilityProvider, Class<? extends VariabilityProvider> variabilityProviderClass) {
            this();
            if (variabilityProvider == null) {
                if (variabilityProviderClass == null) {
                    for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                        if (situation.alreadyContains(availableParameter)) {
                            continue;
                        }
                        list.add(availableParameter);
                    }
                } else {
                    for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                        if (situation.alreadyContains(availableParameter)) {
                            continue;
                        }
                        if (availableParameter.getVariabilityProvider().getClass().equals(variabilityProviderClass)) {
                            list.add(availableParameter);
                        }
                    }
                }
            } else {
                // The provider's own list is used directly, so the class argument plays no part
                // here.
                for (AvailableParameter availableParameter : variabilityProvider.getAvailableParameters()) {
                    if (situation.alreadyContains(availableParameter)) {
                        continue;
                    }
                    list.add(availableParameter);
                }
            }
        }
        @Override
        public int getSize() {
            return list.size();
        }
        @Override
        public AvailableParameter getElementAt(int index) {
            return list.get(index);
        }
    }

    /**
     * Shows each candidate in bold; when a specific object is selected only the parameter
     * designation is shown, otherwise its toString, so that candidates from several objects stay
     * distinguishable.
     */
    private class AvailableParameterRenderer implements ListCellRenderer<AvailableParameter> {
        private final DefaultListCellRenderer defaultListCellRenderer;
        private AvailableParameterRenderer() {
            defaultListCellRenderer = new DefaultListCellRenderer();
        }
        @Override
        public Component getListCellRendererComponent(JList<? extends AvailableParameter> list, AvailableParameter value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            // Index greater than 0 means a specific object is selected; index 0 is the "every
            // object" row.
            if (variabilityProviderList.getSelectedIndex() > 0) {
                label.setText(value.getDescriptor2().getName(value.getVariabilityProvider()));
            } else {
                label.setText(value.toString());
            }
            return label;
        }
    }
}
