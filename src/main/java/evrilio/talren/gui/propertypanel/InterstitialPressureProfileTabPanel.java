/*
 * Shows the pore-pressure profiles of the property panel's stage as a list beside a card panel;
 * selecting a profile shows its card, built on first selection and kept afterwards, or an empty
 * card with a prompt when nothing is selected. Every change to profiles or points is made by an
 * undo edit that runs through doo() before being registered with the main frame's undo manager,
 * after which MainFrame.updateAll is called. update() rebuilds the list model, restores the
 * selection and refreshes every card built so far. The selection in the drawing is kept in step
 * with the selected profile and the selected table row.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardInterstitialPressureProfile;
import evrilio.talren.business.StandardInterstitialPressureRangePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.chart.ChartPanel;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.InterstitialPressureRangeTableModel;
import evrilio.talren.gui.undo.InterstitialPressureProfileAdditionEdit;
import evrilio.talren.gui.undo.InterstitialPressureProfileDeletionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointAdditionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointDeletionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointOrderModificationEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointsDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Tab panel of the pore-pressure profiles of a stage: the list of the profiles on the left, and for
 * the selected one its name, its activation, its maximal step, the table of the points of its
 * range (which the range drawing tool also edits) and the diagram of the pore pressures along it.
 */
public class InterstitialPressureProfileTabPanel extends JPanel {

    /**
     * Source of the stage; every stage read goes through getStage, so the tab always follows the
     * stage the property panel currently holds.
     */
    private final InterstitialPressureProfilePropertyPanel propertyPanel;

    /**
     * Its model is built from this panel and is replaced by a new one on each update().
     */
    private final JList<InterstitialPressureProfile> interstitialPressureProfileList;
    private final JScrollPane interstitialPressureProfileListScrollPane;

    private final JButton addProfileButton;
    private final JButton deleteProfileButton;
    private final JButton deleteAllProfilesButton;

    /**
     * Holds the EMPTY card plus one ProfileFieldPanel per profile selected so far, keyed by the
     * profile's hash code as a string; the shown code adds cards but never removes them.
     */
    private final SmartCardLayout cardLayout;
    private final JPanel cardLayoutPanel;

    /** Card shown when no profile is selected. */
    private static final String EMPTY = "empty";
    /** Message of the card shown when no profile is selected. */
    private final JLabel emptyLabel;

    /**
     * @param propertyPanel the property panel holding this tab panel
     */
    public InterstitialPressureProfileTabPanel(InterstitialPressureProfilePropertyPanel propertyPanel) {
        this.propertyPanel = propertyPanel;

        // The model gets this panel so it can read the profiles of the current stage.
        interstitialPressureProfileList = new JList<>(new InterstitialPressureProfileListModel(this));
        // The renderer wraps the list's default renderer rather than replacing it.
        interstitialPressureProfileList.setCellRenderer(new InterstitialPressureProfileListRenderer(interstitialPressureProfileList.getCellRenderer(), this));
        // Single selection, because the card panel shows one profile and the delete button acts on
        // getSelectedValue.
        interstitialPressureProfileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        interstitialPressureProfileListScrollPane = new JScrollPane(interstitialPressureProfileList);
        interstitialPressureProfileListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        interstitialPressureProfileListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        interstitialPressureProfileListScrollPane.setPreferredSize(new Dimension(200, 80));
        interstitialPressureProfileListScrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));

        cardLayout = new SmartCardLayout();
        cardLayoutPanel = new JPanel(cardLayout);
        JPanel emptyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        emptyLabel = new JLabel();
        emptyPanel.add(emptyLabel);
        cardLayoutPanel.add(emptyPanel, EMPTY);

        // Fires on every selection change, including the clearing done when update() replaces the
        // model, where the selected value is null and the empty card is shown.
        interstitialPressureProfileList.addListSelectionListener(e -> {
            configureLayoutForInterstitialPressureProfile(interstitialPressureProfileList.getSelectedValue());
            // The points shown in the drawing belong to the selected profile.
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            MainFrame.getMainFrame().getGraphicalPanel().update(false);
        });

        // All three buttons get the same focus listener as the fields of the cards.
        addProfileButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_profil_tip"));
        deleteProfileButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_profil_tip"));
        deleteAllProfilesButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_tous_profils_tip"));
        addProfileButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        deleteProfileButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        deleteAllProfilesButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        JPanel profileButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        profileButtonsPanel.add(addProfileButton);
        profileButtonsPanel.add(deleteProfileButton);
        profileButtonsPanel.add(deleteAllProfilesButton);

        // The name comes from the stage so the new profile does not repeat an existing name.
        addProfileButton.addActionListener(e -> {
            InterstitialPressureProfile profile = new StandardInterstitialPressureProfile(getStage(),
                    InterstitialPressureProfileUtils.generateNextInterstitialPressureProfileName(getStage()));
            MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureProfileAdditionEdit(profile, getStage()).doo());
            // The lists are refreshed before the selection so the new profile is already in the
            // list model; setSelectedValue only finds values the model holds.
            MainFrame.getMainFrame().updateAll();
            // Selecting it fires the list listener, which builds and shows its card; true scrolls
            // the list to it.
            interstitialPressureProfileList.setSelectedValue(profile, true);
        });
        deleteProfileButton.addActionListener(e -> {
            // With nothing selected the button does nothing;
            // configureLayoutForInterstitialPressureProfile also keeps it disabled in that case.
            InterstitialPressureProfile profile = interstitialPressureProfileList.getSelectedValue();
            if (profile != null) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureProfileDeletionEdit(profile, getStage()).doo());
                interstitialPressureProfileListScrollPane.revalidate();
                MainFrame.getMainFrame().updateAll();
            }
        });
        deleteAllProfilesButton.addActionListener(e -> {
            // The dialog is parented on the button; anything but Yes, including closing the
            // dialog, leaves every profile in place.
            int answer = JOptionPane.showConfirmDialog(deleteAllProfilesButton, Resource.getLabel("supprimer_tous"),
                    Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
            // One edit per profile, so undo restores them one at a time.
            for (InterstitialPressureProfile profile : getStage().getInterstitialPressureProfiles()) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureProfileDeletionEdit(profile, getStage()).doo());
            }
            interstitialPressureProfileListScrollPane.revalidate();
            MainFrame.getMainFrame().updateAll();
        });

        JPanel profileButtonPanel = new JPanel(new BorderLayout());
        profileButtonPanel.add(profileButtonsPanel, BorderLayout.EAST);
        JPanel profilesPanel = new JPanel(new BorderLayout(1, 5));
        profilesPanel.add(profileButtonPanel, BorderLayout.NORTH);
        profilesPanel.add(cardLayoutPanel, BorderLayout.CENTER);
        // Scroll pane around the buttons and the card panel, so a tall card can be scrolled within
        // the tab.
        JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(profilesPanel, 20, 30);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Profile list on the left, fields on the right, with continuous layout while the divider
        // is dragged; the divider starts 150 pixels from the left.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, interstitialPressureProfileListScrollPane, scrollPane);
        splitPane.setOpaque(false);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(150);
        // A one-cell grid makes the split pane fill the whole tab.
        setLayout(new GridLayout(1, 1));
        add(splitPane);

        // The first profile is shown at first
        if (getStage().getInterstitialPressureProfileCount() > 0) {
            // Selecting index 0 fires the list listener, which shows the first card.
            interstitialPressureProfileList.setSelectedIndex(0);
        } else {
            // Without profiles no selection event fires, so the empty card and the button states
            // are set here directly.
            configureLayoutForInterstitialPressureProfile(null);
        }
    }

    /**
     * @return the list of the profiles of the stage
     */
    public JList<InterstitialPressureProfile> getInterstitialPressureProfileList() {
        // Exposed so other code can read or set the selected profile.
        return interstitialPressureProfileList;
    }

    /**
     * @return the stage whose profiles are shown
     */
    public Stage getStage() {
        return propertyPanel.getStage();
    }

    /**
     * Shows the fields of a profile, or the invitation to create one.
     */
    private void configureLayoutForInterstitialPressureProfile(InterstitialPressureProfile profile) {
        // The card is built only the first time its profile is shown; later selections reuse it,
        // so its fields and table keep their state between selections.
        if (profile != null) {
            String key = "" + profile.hashCode();
            if (!cardLayout.containsCard(key)) {
                cardLayoutPanel.add(new ProfileFieldPanel(profile), key);
            }
            cardLayout.show(cardLayoutPanel, key);
            // The list's tooltip shows the name of the selected profile.
            interstitialPressureProfileList.setToolTipText(profile.getName());
        } else {
            // Without profiles the user is asked to create one, otherwise to choose one.
            emptyLabel.setText(getStage().getInterstitialPressureProfileCount() == 0
                    ? Resource.getLabel("veuillez_creer", new String[] { "%s", Resource.getLabel("diagramme_pression_eau") })
                    : Resource.getLabel("veuillez_choisir"));
            cardLayout.show(cardLayoutPanel, EMPTY);
            interstitialPressureProfileList.setToolTipText(null);
        }
        // Deleting one profile needs a selection; deleting all profiles, and using the list at
        // all, need at least one profile, so with an empty stage the list is disabled too.
        deleteProfileButton.setEnabled(profile != null);
        deleteAllProfilesButton.setEnabled(getStage().getInterstitialPressureProfileCount() > 0);
        interstitialPressureProfileList.setEnabled(getStage().getInterstitialPressureProfileCount() > 0);
    }

    /**
     * Selects, in the table of its profile, a point chosen in the drawing. The profile itself is
     * selected by the property panel beforehand.
     *
     * @param interstitialPressureRangePoint the point
     */
    public void setSelectedInterstitialPressureRangePoint(InterstitialPressureRangePoint interstitialPressureRangePoint) {
        // Looks through the cards built so far for the one whose profile is the point's own,
        // compared by identity; if that card does not exist yet, or the point is not in its
        // profile (indexOf gives -1), nothing is selected.
        InterstitialPressureProfile profile = interstitialPressureRangePoint.getInterstitialPressureProfile();
        for (Component component : cardLayoutPanel.getComponents()) {
            if (component instanceof ProfileFieldPanel && ((ProfileFieldPanel) component).profile == profile) {
                int row = profile.indexOf(interstitialPressureRangePoint);
                if (row >= 0) {
                    // Column 1 is the column the add button also opens for editing.
                    PropertyPanelUtils.moveToAndEditCell(((ProfileFieldPanel) component).rangeTable, row, 1, false);
                }
            }
        }
    }

    /**
     * Reads the profiles again (after an edit, an undo or a drawing), keeping the selection where
     * it can, and updates the fields of every profile shown so far.
     */
    public void update() {
        // Reads the new count before the model is replaced; it bounds the index to fall back on
        // when the selected profile is gone.
        int size = getStage().getInterstitialPressureProfileCount();
        InterstitialPressureProfile selectedProfile = interstitialPressureProfileList.getSelectedValue();
        // The point selected in the drawing, which the listener of the list unselects as the model is replaced.
        Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
        // Old index clamped to the new last index: with three profiles and index 2 selected,
        // deleting that profile gives size 2 and min(2, 1) = 1, the new last one. With nothing
        // selected it stays -1, and with no profiles left min(…, -1) is -1.
        int newSelectedIndex = Math.min(interstitialPressureProfileList.getSelectedIndex(), size - 1);
        // JList.setModel clears the selection, so the list listener runs with null and clears the
        // drawing's selection; this is why the selected paintable is read first.
        interstitialPressureProfileList.setModel(new InterstitialPressureProfileListModel(this));
        interstitialPressureProfileList.revalidate();
        interstitialPressureProfileListScrollPane.revalidate();
        // The profile selected before stays selected if it is still there (a drawn point does not
        // change the selection), otherwise the one at the same place when it was deleted.
        int selectedIndex = (selectedProfile == null) ? -1 : getStage().getInterstitialPressureProfiles().indexOf2(selectedProfile);
        // A list with nothing selected stays so.
        if (selectedIndex >= 0) {
            // Selecting again fires the list listener, which clears the drawing's selection, so
            // the point is restored only after this call.
            interstitialPressureProfileList.setSelectedIndex(selectedIndex);
            // The point selected in the drawing stays selected too while it is still a point of the profile.
            if (selectedProfile.getInterstitialPressureRangePoints().contains2(selectedPaintable)) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(selectedPaintable);
            }
        } else if (selectedProfile != null && newSelectedIndex >= 0) {
            interstitialPressureProfileList.setSelectedIndex(newSelectedIndex);
        } else {
            configureLayoutForInterstitialPressureProfile(null);
        }
        // Every card built so far is refreshed, not only the shown one, so a card selected later
        // shows current values.
        for (Component component : cardLayoutPanel.getComponents()) {
            if (component instanceof ProfileFieldPanel) {
                ((ProfileFieldPanel) component).update();
            }
        }
        // Cards may have changed size after their update.
        cardLayoutPanel.revalidate();
    }

    /**
     * Fields of one profile.
     */
    private class ProfileFieldPanel extends JPanel {

        /**
         * Fixed for the card's lifetime; setSelectedInterstitialPressureRangePoint finds the card
         * by this reference.
         */
        private final InterstitialPressureProfile profile;
        private final UndoableTextField nameTextField;
        private final UndoableCheckBox enabledCheckBox;
        private final DoubleField maximalStepField;
        private final XTable rangeTable;
        private final JScrollPane rangeTableScrollPane;
        private final JButton addPointButton;
        private final JButton deletePointButton;
        private final JButton deleteAllPointsButton;
        private final JButton sortXButton;
        private final ChartPanel chartPanel;

        private ProfileFieldPanel(final InterstitialPressureProfile profile) {
            super(new BorderLayout());
            this.profile = profile;

            // Name, activation and maximal step
            JPanel fieldsPanel = new JPanel(new GridLayout(3, 2, 5, 2));
            fieldsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The field reads the name from the profile and writes it back; each write repaints
            // the list so the renamed profile shows there at once.
            nameTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {
                @Override
                public String getText() {
                    return profile.getName();
                }

                @Override
                public void setText(String text) {
                    profile.setName(text);
                    interstitialPressureProfileList.repaint();
                }
            }, Resource.getLabel("modification_nom_profil"));
            nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            fieldsPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
            fieldsPanel.add(nameTextField);

            // Each change of activation calls updateButtons, so disabling the profile at once
            // disables its point buttons and its table.
            enabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                @Override
                public boolean getValue() {
                    return profile.isEnabled();
                }

                @Override
                public void setValue(boolean value) {
                    profile.setEnabled(value);
                    updateButtons();
                }
            }, Resource.getLabel("profil_actif"), Resource.getLabel("modification_profil_actif"));
            enabledCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            fieldsPanel.add(enabledCheckBox);
            fieldsPanel.add(new JPanel());

            // The edited value is written straight into the profile's maximal step; the other
            // arguments configure the field and the label of its undo edit.
            maximalStepField = new DoubleField(new DoubleField.DoubleSource() {
                @Override
                public double getValue() {
                    return profile.getMaximalStep();
                }

                @Override
                public void setValue(double value) {
                    profile.setMaximalStep(value);
                }
            }, 0.01, 1000, 0.1, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_pas_maximal_profil"));
            maximalStepField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            fieldsPanel.add(GUIFactory.createLabel2(Resource.getLabel("pas_maximal_m"), Resource.getLabel("pas_maximal_m")));
            fieldsPanel.add(maximalStepField);
            add(fieldsPanel, BorderLayout.NORTH);

            // Points of the range
            addPointButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");
            deletePointButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), "bouton_supprimer_tip");
            deleteAllPointsButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), "bouton_supprimer_tout_tip");
            sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
            // BoxLayout needs its target panel when it is built, so the panel is created without a
            // layout first; the point buttons are stacked vertically.
            JPanel buttonPanel = new JPanel(null);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            buttonPanel.add(addPointButton);
            buttonPanel.add(deletePointButton);
            buttonPanel.add(deleteAllPointsButton);
            buttonPanel.add(sortXButton);

            // Each row of the model is the point at the same index in the profile; the table
            // listener and the point buttons rely on that row-to-index match.
            final InterstitialPressureRangeTableModel rangeTableModel = new InterstitialPressureRangeTableModel(profile);
            rangeTable = new XTable(rangeTableModel);
            new EditableCellFocusAction(rangeTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            new EditableCellFocusAction(rangeTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
            // Double cells are drawn with the formatting the model gives each column and edited
            // with SmartCellEditor.
            rangeTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(rangeTableModel));
            rangeTable.setDefaultEditor(Double.class, new SmartCellEditor());
            rangeTable.setPreferredScrollableViewportSize(new Dimension(50, 100));
            rangeTable.setFillsViewportHeight(true);
            rangeTable.getTableHeader().setReorderingAllowed(false);
            rangeTable.getTableHeader().setResizingAllowed(false);
            rangeTable.setRowHeight(20);
            DefaultTableCellRenderer centeredRenderer = new DefaultTableCellRenderer();
            centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            rangeTable.getColumnModel().getColumn(0).setCellRenderer(centeredRenderer);
            // Selecting a row selects the same point in the drawing.
            rangeTable.getSelectionModel().addListSelectionListener(e -> {
                int row = rangeTable.getSelectedRow();
                // A row past the end can show up while the points change.
                if (row > -1 && row < profile.getInterstitialPressureRangePointCount()) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(profile.getInterstitialPressureRangePoint(row));
                }
                // Runs even for an out-of-range row, so the delete button always follows the
                // current selection.
                updateButtons();
            });
            rangeTableScrollPane = new JScrollPane(rangeTable);
            rangeTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
            rangeTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

            JPanel rangePanel = new JPanel(new BorderLayout());
            rangePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_profil")));
            rangePanel.add(rangeTableScrollPane, BorderLayout.CENTER);
            rangePanel.add(buttonPanel, BorderLayout.EAST);

            // Diagram of the pore pressures along the range
            chartPanel = new ChartPanel(new InterstitialPressureDiagramChart(profile));
            chartPanel.setPreferredSize(new Dimension(200, 250));
            JPanel chartContainer = new JPanel(new BorderLayout());
            chartContainer.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("diagramme_pression_eau")));
            chartContainer.add(chartPanel, BorderLayout.CENTER);

            JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.add(rangePanel, BorderLayout.NORTH);
            centerPanel.add(chartContainer, BorderLayout.CENTER);
            add(centerPanel, BorderLayout.CENTER);

            addPointButton.addActionListener(e -> {
                // A new point goes at the middle of the project, where it can be seen, at the
                // place that keeps the abscissas in order.
                InterstitialPressureRangePoint point = new StandardInterstitialPressureRangePoint(profile,
                        PropertyPanelUtils.getSmartPointForNewObjects().getX(), PropertyPanelUtils.getSmartPointForNewObjects().getY());
                // The index is computed against the current points before the edit inserts the
                // point there.
                int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(point, profile.getInterstitialPressureRangePoints());
                MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointAdditionEdit(point, profile, index).doo());
                // The point is selected in the drawing before the refresh.
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point);
                MainFrame.getMainFrame().updateAll();
                // After the refresh the row is looked up again by indexOf, and its column 1 is
                // opened for editing.
                PropertyPanelUtils.moveToAndEditCell(rangeTable, profile.indexOf(point), 1, true);
            });
            deletePointButton.addActionListener(e -> {
                // Same bounds check as the table listener, since the selected row can lag behind
                // the points.
                int row = rangeTable.getSelectedRow();
                if (row > -1 && row < profile.getInterstitialPressureRangePointCount()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new InterstitialPressureRangePointDeletionEdit(profile.getInterstitialPressureRangePoint(row), profile).doo());
                    // The deleted point can no longer stay selected in the drawing.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();
                    // The table selection moves to the row that follows the deleted one.
                    PropertyPanelUtils.moveToNextRowAfterDelete(rangeTable, row);
                }
            });
            deleteAllPointsButton.addActionListener(e -> {
                int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_tous"),
                        Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    // A single edit removes every point, so one undo brings them all back, unlike
                    // the deletion of all profiles, which adds one edit per profile.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointsDeletionEdit(profile).doo());
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();
                }
            });
            sortXButton.addActionListener(e -> {
                // The points are sorted on a copy, so the profile changes only through the edit.
                List2<InterstitialPressureRangePoint> points = new SmartList<>(profile.getInterstitialPressureRangePoints());
                // Collections.sort is stable, so points with the same abscissa keep their relative
                // order.
                Collections.sort(points, Vertex.VERTEX_ABSCISSA_COMPARATOR);
                // The edit is given the whole new order as an array and applies it to the profile.
                MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointOrderModificationEdit(
                        points.toArray(new InterstitialPressureRangePoint[points.size()]), profile).doo());
                MainFrame.getMainFrame().updateAll();
            });
            updateButtons();
        }

        /**
         * A disabled profile cannot be edited; the deletion needs a selected point and the sort
         * points not yet in abscissa order.
         */
        private void updateButtons() {
            // A disabled profile switches off every point button and the table itself, whatever
            // the selection.
            boolean enabled = profile.isEnabled();
            int count = profile.getInterstitialPressureRangePointCount();
            addPointButton.setEnabled(enabled);
            deletePointButton.setEnabled(enabled && rangeTable.getSelectedRow() > -1 && rangeTable.getSelectedRow() < count);
            deleteAllPointsButton.setEnabled(enabled && count > 0);
            boolean sorted = true;
            // Stops at the first pair out of order: with abscissas 0, 5, 3 it finds 5 > 3 at i =
            // 2, so sorting is offered. Equal abscissas count as in order, and with zero or one
            // point the loop does not run and sorting stays off.
            for (int i = 1; i < count; i++) {
                if (profile.getInterstitialPressureRangePoint(i - 1).getX() > profile.getInterstitialPressureRangePoint(i).getX()) {
                    sorted = false;
                    break;
                }
            }
            sortXButton.setEnabled(enabled && !sorted);
            rangeTable.setEnabled(enabled);
        }

        /**
         * Pulls the name, the activation and the maximal step back from the profile, since undo
         * and the drawing change the profile outside these fields, then rebuilds the chart from
         * the current points and re-evaluates the buttons.
         */
        private void update() {
            nameTextField.updateValueFromSource();
            enabledCheckBox.updateValueFromSource();
            maximalStepField.updateValueFromSource();
            rangeTable.revalidate();
            rangeTable.repaint();
            rangeTableScrollPane.revalidate();
            chartPanel.setChart(new InterstitialPressureDiagramChart(profile));
            updateButtons();
        }
    }
}
