package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.task.EndMode;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.FailureSurfaceIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Display options of the stability results of a situation: which failure surfaces are drawn (all
 * of them or the critical one only, between optional bounds of the safety factor, coloured or not)
 * and the isovalues of the safety factor. Every control reads and writes the result manager
 * through a source, so undo goes through the same path.
 */
public class ResultDisplayPanel extends JPanel {

    private final Situation situation;

    private final UndoableCheckBox showAllFailureSurfacesCheckBox;
    private final UndoableCheckBox inferiorBoundEnabledCheckBox;
    private final DoubleField inferiorBoundField;
    private final UndoableCheckBox superiorBoundEnabledCheckBox;
    private final DoubleField superiorBoundField;
    private final UndoableCheckBox colorizeFailureSurfacesCheckBox;
    private final JLabel failureSurfaceCountLabel;

    private final UndoableCheckBox isovalueVisibleCheckBox;
    private final UndoableCheckBox gradientModeCheckBox;
    private final JLabel minLabel;
    private final DoubleField minField;
    private final JLabel maxLabel;
    private final DoubleField maxField;
    private final JButton seeAllButton;

    /**
     * @param situation the situation whose results are displayed
     */
    public ResultDisplayPanel(final Situation situation) {
        super(new BorderLayout());
        this.situation = situation;
        // BoxLayout needs the panel it lays out, so the panel is built without a layout and given
        // one next. The same pattern repeats below.
        JPanel mainPanel = new JPanel(null);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // Placed at NORTH so the controls keep their preferred height instead of stretching over
        // the whole panel.
        add(mainPanel, BorderLayout.NORTH);

        // Failure surfaces
        JPanel surfacePanel = new JPanel(null);
        surfacePanel.setLayout(new BoxLayout(surfacePanel, BoxLayout.Y_AXIS));
        surfacePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("surfaces_rupture")));
        mainPanel.add(surfacePanel);
        showAllFailureSurfacesCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getManager().isShowAllFailureSurfaces();
            }

            @Override
            public void setValue(boolean value) {
                getManager().setShowAllFailureSurfaces(value);
                // Every display change repaints the whole frame so the drawing follows it.
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("afficher_toutes_surfaces"), Resource.getLabel("modification_afficher_toutes_surfaces_checkbox"));
        surfacePanel.add(createRow(showAllFailureSurfacesCheckBox, null));

        inferiorBoundEnabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getManager().isInferiorBoundEnabled();
            }

            @Override
            public void setValue(boolean value) {
                getManager().setInferiorBoundEnabled(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("f_min2"), Resource.getLabel("modification_borne_inferieure_checkbox"));
        inferiorBoundField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getManager().getInferiorBoundFValue();
            }

            @Override
            public void setValue(double value) {
                getManager().setInferiorBoundFValue(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_borne_inferieure"));
        surfacePanel.add(createRow(inferiorBoundEnabledCheckBox, inferiorBoundField));

        superiorBoundEnabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getManager().isSuperiorBoundEnabled();
            }

            @Override
            public void setValue(boolean value) {
                getManager().setSuperiorBoundEnabled(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("f_max2"), Resource.getLabel("modification_borne_superieure_checkbox"));
        superiorBoundField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getManager().getSuperiorBoundFValue();
            }

            @Override
            public void setValue(double value) {
                getManager().setSuperiorBoundFValue(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_borne_superieure"));
        // Each bound field names the other as its next component, so the two form a closed pair.
        inferiorBoundField.setNextComponent(superiorBoundField);
        superiorBoundField.setNextComponent(inferiorBoundField);
        surfacePanel.add(createRow(superiorBoundEnabledCheckBox, superiorBoundField));

        colorizeFailureSurfacesCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getManager().isColorizeFailureSurfaces();
            }

            @Override
            public void setValue(boolean value) {
                getManager().setColorizeFailureSurfaces(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("coloriser_surfaces"), Resource.getLabel("modification_coloriser_surfaces_checkbox"));
        surfacePanel.add(createRow(colorizeFailureSurfacesCheckBox, null));

        failureSurfaceCountLabel = new JLabel();
        JPanel countPanel = new JPanel();
        countPanel.add(failureSurfaceCountLabel);
        surfacePanel.add(countPanel);

        // Isovalues of the safety factor
        JPanel isovaluePanel = new JPanel(null);
        isovaluePanel.setLayout(new BoxLayout(isovaluePanel, BoxLayout.Y_AXIS));
        isovaluePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("isovaleurs")));
        mainPanel.add(isovaluePanel);
        isovalueVisibleCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                // A situation that cannot show isovalues always reports them hidden.
                if (!getManager().isCompatibleWithIsovalue()) {
                    return false;
                }
                return getManager().isIsovalueVisible();
            }

            @Override
            public void setValue(boolean value) {
                // Turning isovalues off keeps the compiled triangles, so turning them back on
                // compiles nothing.
                getManager().setIsovalueVisible(value);
                // Isovalues shown for the first time are compiled first.
                if (value && getManager().getIsovalueTriangles().isEmpty()) {
                    compileIsovalues();
                }
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("afficher_isovaleurs"), Resource.getLabel("modification_afficher_isovaleurs_checkbox"));
        isovaluePanel.add(createRow(isovalueVisibleCheckBox, null));
        gradientModeCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return getManager().isGradientMode();
            }

            @Override
            public void setValue(boolean value) {
                getManager().setGradientMode(value);
                MainFrame.getMainFrame().updateAll();
            }
        }, Resource.getLabel("mode_degrade"), Resource.getLabel("modification_mode_isovaleurs_checkbox"));
        gradientModeCheckBox.setToolTipText(Resource.getLabel("mode_degrade_tip"));
        isovaluePanel.add(createRow(gradientModeCheckBox, null));
        isovaluePanel.add(Box.createVerticalStrut(10));

        minField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getManager().getIsovalueFMin();
            }

            @Override
            public void setValue(double value) {
                getManager().setIsovalueFMin(value);
                // Setting a bound recompiles the isovalues at once.
                compileIsovalues();
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_f_min_isovaleurs"));
        maxField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getManager().getIsovalueFMax();
            }

            @Override
            public void setValue(double value) {
                getManager().setIsovalueFMax(value);
                // Each bound recompiles on its own, so editing both fields compiles twice. The
                // button below sets both and compiles once.
                compileIsovalues();
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_f_max_isovaleurs"));
        minField.setNextComponent(maxField);
        maxField.setNextComponent(minField);
        minLabel = new JLabel(Resource.getLabel("f_min2"));
        maxLabel = new JLabel(Resource.getLabel("f_max2"));
        isovaluePanel.add(createRow(minLabel, minField));
        isovaluePanel.add(createRow(maxLabel, maxField));

        seeAllButton = new JButton(Resource.getLabel("tout_voir"));
        seeAllButton.addActionListener(e -> {
            // The range goes from the critical safety factor to the largest minimum of a centre;
            // infinite values are brought back to finite ones.
            FailureSurface criticalFailureSurface = getManager().getCriticalFailureSurface();
            // Without a critical surface, the lower bound is 0.
            double fMin = (criticalFailureSurface == null) ? 0 : criticalFailureSurface.getTotalF();
            if (Double.isInfinite(fMin)) {
                fMin = 0;
            }
            // Starting at 0, the upper bound stays 0 when there are no centres. For example,
            // centre minima of 1.2 and 1.8 give a top of 1.8, and one infinite minimum makes it
            // 1000.
            double fMax = 0;
            for (Center center : getManager().getFMinForCenters().getCenters()) {
                if (center.getFMin() > fMax) {
                    fMax = center.getFMin();
                }
            }
            if (Double.isInfinite(fMax)) {
                fMax = 1e3;
            }
            // Both bounds are set before a single compilation.
            getManager().setIsovalueFMin(fMin);
            getManager().setIsovalueFMax(fMax);
            // Both values went to the manager directly, not through the fields. No undoable edit
            // is recorded, and the fields show the new bounds only when update() next runs.
            compileIsovalues();
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(seeAllButton);
        isovaluePanel.add(buttonPanel);

        // Called last, once every control exists, to load the manager's values and set the enabled
        // states.
        update();
    }

    /**
     * @return a row holding a control and, when given, its field
     */
    private static JPanel createRow(JComponent component, DoubleField field) {
        JPanel row = new JPanel(null);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 50));
        // A fixed preferred width of 200 keeps the controls of all rows aligned.
        component.setPreferredSize(new Dimension(200, 24));
        row.add(component);
        if (field != null) {
            field.setPreferredSize(new Dimension(100, 24));
            // BoxLayout would stretch the field to the row width. The maximum size caps it at 100,
            // and the glue takes the rest.
            field.setMaximumSize(new Dimension(100, 24));
            row.add(field);
        }
        row.add(Box.createHorizontalGlue());
        return row;
    }

    private StabilityResultManager getManager() {
        // Fetched from the situation each time rather than kept, so every control uses the manager
        // the situation currently holds.
        return situation.getStabilityResultManager();
    }

    /**
     * Compiles the isovalues in a dialog that closes when the task ends, then repaints.
     */
    private void compileIsovalues() {
        new TaskDialog(EndMode.ALWAYS_CLOSE, new FailureSurfaceIsovalueCompilationTask(situation));
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Refreshes every control from the result manager. The values are read first because the
     * enabled states depend on them.
     */
    public void update() {
        showAllFailureSurfacesCheckBox.updateValueFromSource();
        inferiorBoundEnabledCheckBox.updateValueFromSource();
        inferiorBoundField.updateValueFromSource();
        superiorBoundEnabledCheckBox.updateValueFromSource();
        superiorBoundField.updateValueFromSource();
        colorizeFailureSurfacesCheckBox.updateValueFromSource();
        isovalueVisibleCheckBox.updateValueFromSource();
        gradientModeCheckBox.updateValueFromSource();
        minField.updateValueFromSource();
        maxField.updateValueFromSource();

        // The bounds apply only while every surface is drawn.
        boolean showAll = showAllFailureSurfacesCheckBox.isSelected();
        inferiorBoundEnabledCheckBox.setEnabled(showAll);
        superiorBoundEnabledCheckBox.setEnabled(showAll);
        // A bound field is editable only while all surfaces are shown and its own checkbox is
        // ticked.
        inferiorBoundField.setEnabled(showAll && inferiorBoundEnabledCheckBox.isSelected());
        superiorBoundField.setEnabled(showAll && superiorBoundEnabledCheckBox.isSelected());
        colorizeFailureSurfacesCheckBox.setEnabled(showAll);
        failureSurfaceCountLabel.setText(Resource.getLabel("nombre_surfaces_affichees") + " : "
                + (showAll ? getManager().getFailureSurfaceCountToShow() : 1) + " / " + getManager().getFailureSurfaceCount());

        // Isovalue settings are editable only while isovalues are both possible and shown.
        boolean compatible = getManager().isCompatibleWithIsovalue();
        // For incompatible results the visibility box is disabled and its source reports false, so
        // no isovalue setting can be reached.
        boolean isovalueShown = compatible && isovalueVisibleCheckBox.isSelected();
        isovalueVisibleCheckBox.setEnabled(compatible);
        gradientModeCheckBox.setEnabled(isovalueShown);
        minField.setEnabled(isovalueShown);
        maxField.setEnabled(isovalueShown);
        // The labels are greyed by hand to match their disabled fields.
        minLabel.setForeground(isovalueShown ? Color.BLACK : Color.GRAY);
        maxLabel.setForeground(isovalueShown ? Color.BLACK : Color.GRAY);
        seeAllButton.setEnabled(isovalueShown);
    }
}
