package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.border.Border;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.Sequence;
import evrilio.common.XTable;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Wall;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.SelectedWallEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Utility methods for the property panels.
 */
public final class PropertyPanelUtils {
    // ================================================== STATIC ==================================================
    private PropertyPanelUtils() {
    }

    /**
     * Method to ensure you can see the selected component.
     *
     * @param component Component to focus.
     */
    public static void componentFocusGained(JComponent component) {
        // Any failure here is swallowed, for instance a ClassCastException when the parent is not
        // a JComponent or a NullPointerException when there is no parent, so focusing a detached
        // component never throws.
        try {
            ((JComponent) component.getParent()).scrollRectToVisible(component.getBounds());
        } catch (Exception e) {
            // Ignore the exception
        }
    }

    /**
     * Update a border for a component.
     *
     * @param component    concerned component
     * @param controlSet   control set
     * @param controlClass class of control to take into account
     */
    @SafeVarargs
    public static void updateBorder(JComponent component, ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        // The cast to Border picks the Border overload over the Color overload, since a bare null
        // would match both.
        updateBorder(component, (javax.swing.border.Border) null, controlSet, controlClass);
    }

    /**
     * Update a border for a component.
     *
     * @param component        concerned component
     * @param backgroundColour background color to apply for warnings and errors
     * @param controlSet       control set
     * @param controlClass     class of control to take into account
     */
    @SafeVarargs
    public static void updateBorder(JComponent component, Color backgroundColour, ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        updateBorder(component, BorderFactory.createLineBorder(backgroundColour), controlSet, controlClass);
    }

    /**
     * Update a border for a component.
     *
     * @param component    concerned component
     * @param nullBorder   border to apply if corresponding controls are correct
     * @param controlSet   control set
     * @param controlClass class of control to take into account
     */
    @SafeVarargs
    public static void updateBorder(JComponent component, Border nullBorder, ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        // With no failing control, or one whose gravity is neither error nor warning, the caller's
        // nullBorder is restored, which clears an earlier error or warning border.
        Control<?> control = getFirstWorstControl(controlSet, controlClass);
        if (control == null) {
            component.setBorder(nullBorder);
        } else if (control.getGravity() == ControlGravity.TEMPORARY_ERROR
                || control.getGravity() == ControlGravity.ERROR) {
            component.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
        } else if (control.getGravity() == ControlGravity.WARNING) {
            component.setBorder(AbstractPropertyPanel.WARNING_NOTIFICATION_BORDER);
        } else {
            component.setBorder(nullBorder);
        }
    }

    /**
     * Update the tooltip of a component with a message corresponding to a specific error controls.
     *
     * @param component    concerned component
     * @param controlSet   control set
     * @param controlClass class of control to take into account
     */
    @SafeVarargs
    public static void updateTooltip(JComponent component, ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        updateTooltip(component, null, controlSet, controlClass);
    }

    /**
     * Update the tooltip of a component with a message corresponding to a specific error controls.
     *
     * @param component    concerned component
     * @param nullTooltip  tooltip text if corresponding controls are correct
     * @param controlSet   control set
     * @param controlClass class of control to take into account
     */
    @SafeVarargs
    public static void updateTooltip(JComponent component, String nullTooltip, ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        Control<?> control = getFirstWorstControl(controlSet, controlClass);
        if (control == null) {
            component.setToolTipText(nullTooltip);
        } else {
            component.setToolTipText(control.getMessage());
        }
    }

    /**
     * Find the first control with the worse gravity in a set of control classes.
     *
     * @param controlSet   control set
     * @param controlClass class of control to take into account
     * @return a control, or null if all controls of the given classes are correct
     */
    @SafeVarargs
    public static Control<?> getFirstWorstControl(ControlSet controlSet, Class<? extends Control<?>>... controlClass) {
        // Only failed controls are considered, and a control is kept only when its runtime class
        // is exactly one of the given classes; subclasses do not match because equals is used
        // instead of isAssignableFrom.
        Sequence<Control<?>> sequence = controlSet.getFailedControls();

        sequence = sequence.filter(new Selector<Control<?>>() {
            private Class<?>[] m_cls;

            {
                // The varargs array is copied into a field in an instance initializer, because an
                // anonymous class cannot declare a constructor.
                m_cls = controlClass;
            }

            public boolean shouldSelect(Control<?> t) {
                for (Class<?> cls : m_cls) {
                    if (t.getClass().equals(cls)) {
                        return true;
                    }
                }
                return false;
            }

        });

        // An empty class list, or no failure of those classes, gives null, which callers treat as
        // "all correct".
        if (sequence.isEmpty()) {
            return null;
        } else if (sequence.size() == 1) {
            return sequence.getFirst();
        } else {
            Control<?> worstControl = sequence.getFirst();
            for (int i = 1; i < sequence.size(); i++) {
                // The current candidate is replaced only when its gravity is worse than the next
                // one's, as isWorse is called here. On ties the earlier control stays, so among
                // equals the first one is returned.
                if (worstControl.getGravity().isWorse(sequence.get(i).getGravity())) {
                    worstControl = sequence.get(i);
                }
                // The loop stops early once the worst possible gravity is reached, since no later
                // control can replace it.
                if (worstControl.getGravity().isTheWorst()) {
                    break;
                }
            }
            return worstControl;
        }
    }

    /**
     * Returns the formatter to use depending on the project unit system
     *
     * @param project Project to analyze
     * @return formatter to use
     */
    public static Formatter getSystemUnitDependantFormatter(Project project) {
        // With no project, the same formatter as KN and any unknown unit system is used.
        if (project == null) {
            return GUIFactory.DECIMAL_FORMATTER_0;
        }
        switch (project.getUnitSystem()) {
            case KN:
                return GUIFactory.DECIMAL_FORMATTER_0;
            case MN:
                return GUIFactory.DECIMAL_FORMATTER_000;
            case T:
                return GUIFactory.DECIMAL_FORMATTER_00;
            default:
                return GUIFactory.DECIMAL_FORMATTER_0;
        }
    }

    /**
     * Create UndoableComboBox in order to select the SafetyFactor
     *
     * @param situation       situation object
     * @param modificationText modification text
     * @return a UndoableComboBox
     */
    public static UndoableComboBox<SafetyFactorSetItem> createSafetyFactorSetComboBox(final Situation situation, String modificationText) {
        // The item list is a snapshot of the project's sets taken now, and index 0 always holds
        // the null ("no set") entry.
        UndoableComboBox<SafetyFactorSetItem> safetyFactorSetItemComboBox = new UndoableComboBox<>(getSafetyFactorSetItems(), modificationText);
        // Source
        class SafetyFactorSetItemSource implements UndoableComboBox.ObjectSource<SafetyFactorSetItem> {
            private final UndoableComboBox<SafetyFactorSetItem> comboBox;
            private final Situation situation;

            public SafetyFactorSetItemSource(UndoableComboBox<SafetyFactorSetItem> comboBox, Situation situation) {
                this.comboBox = comboBox;
                this.situation = situation;
            }

            @Override
            public SafetyFactorSetItem getValue() {
                // A null situation means this combo edits the project's default set instead of a
                // situation's set.
                if (situation != null) { // Item of situation combo
                    // The index is offset by 1 to skip the null item at index 0. If the set is not
                    // found, indexOf2 presumably gives -1 and maps to the null item, in the same
                    // way as in getWallItems. A fresh item array is built on every read.
                    return getSafetyFactorSetItems()[1 + ProjectUtils.getProject().getSafetyFactorSets().indexOf2(situation.getSafetyFactorSet())];
                } else { // Item of stage default combo
                    return getSafetyFactorSetItems()[1 + ProjectUtils.getProject().getSafetyFactorSets().indexOf2(ProjectUtils.getProject().getDefaultSafetyFactorSet())];
                }

            }

            @Override
            public void setValue(SafetyFactorSetItem safetyFactorSetItem) {
                //Modify the safetyFactor set (situation or stage default safetyFactor set)
                SafetyFactorSet safetyFactorSet = safetyFactorSetItem.getSafetyFactorSet();
                // The situation captured at construction decides the target, as in getValue, so
                // reads and writes always hit the same field.
                if (situation != null) {
                    situation.setSafetyFactorSet(safetyFactorSet);
                } else {
                    ProjectUtils.getProject().setDefaultSafetyFactorSet(safetyFactorSet);
                }
                //Update combobox tooltip
                if (safetyFactorSet == null) {
                    comboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));
                } else if (safetyFactorSet.getSafetyFactorSetType().isEurocode()) {
                    comboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n", safetyFactorSet.getName()));
                } else if (safetyFactorSet.getSafetyFactorSetType().isEurocode2020()) {
                    comboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n", safetyFactorSet.getName()));
                } else {
                    comboBox.setToolTipText(safetyFactorSet.getName());
                }
            }
        }
        safetyFactorSetItemComboBox.setSource(new SafetyFactorSetItemSource(safetyFactorSetItemComboBox, situation));
        //Update tooltip
        SafetyFactorSet safetyFactorSet = safetyFactorSetItemComboBox.getSelectedItem2().getSafetyFactorSet();
        if (safetyFactorSet != null) {
            safetyFactorSetItemComboBox.setToolTipText(safetyFactorSet.getName());
        }
        // Renderer
        safetyFactorSetItemComboBox.setRenderer(new ComboBoxToolTipRenderer<>(safetyFactorSetItemComboBox.getRenderer()));

        return safetyFactorSetItemComboBox;
    }

    /**
     * For each safetyFactor set, create a 'SafetyFactorSetItem' in order to show it in a combo-box
     *
     * @return a array of 'SafetyFactorSetItem'
     */
    private static SafetyFactorSetItem[] getSafetyFactorSetItems() {
        // The array is one slot longer than the set count: slot 0 is the null choice and set i
        // goes to slot i+1, which matches the +1 in getValue.
        SafetyFactorSetItem[] items = new SafetyFactorSetItem[ProjectUtils.getProject().getSafetyFactorSetCount() + 1];
        items[0] = new SafetyFactorSetItem(null);
        for (int i = 0; i < ProjectUtils.getProject().getSafetyFactorSetCount(); i++) {
            items[i + 1] = new SafetyFactorSetItem(ProjectUtils.getProject().getSafetyFactorSet(i));
        }
        return items;
    }

    /**
     * Create UndoableComboBox in order to select the wall used for wall stability calculation
     *
     * @param situation        situation object
     * @param modificationText modification text
     * @return a UndoableComboBox
     */
    public static UndoableComboBox<WallItem> createWallComboBox(final Situation situation, String modificationText) {
        // Each change is recorded as a SelectedWallEdit tied to this situation, so undo restores
        // the selected wall.
        UndoableComboBox<WallItem> wallItemComboBox = new UndoableComboBox<>(getWallItems(situation), modificationText,
                (oldValue, newValue, enumSource, presentationName) -> new SelectedWallEdit(
                        situation, oldValue, newValue, enumSource, presentationName));
        // Source
        class WallItemSource implements UndoableComboBox.ObjectSource<WallItem> {
            private final UndoableComboBox<WallItem> comboBox;

            public WallItemSource(UndoableComboBox<WallItem> comboBox) {
                this.comboBox = comboBox;
            }

            @Override
            public WallItem getValue() {
                // Unlike the safety factor combo, situation must not be null here; it is
                // dereferenced directly.
                return getWallItems(situation)[1 + ProjectUtils.getProject().getWalls().indexOf2(situation.getSelectedWall())];
            }

            @Override
            public void setValue(WallItem wallItem) {
                //Modify the wall
                Wall wall = wallItem.getWall();
                situation.setSelectedWall(wall);
                //Update combobox tooltip
                if (wall == null) {
                    comboBox.setToolTipText(Resource.getLabel("mur_item_null"));
                } else {
                    comboBox.setToolTipText(wall.getName());
                }
                //If situation is constraint analysis and selected wall not null => show wall panel
                MainFrame.getMainFrame().setWallPanelVisible(situation.getWallStabilityCalculationType().isWallCalculation() && situation.getSelectedWall() != null);
                //Update wall panel target and results
                MainFrame.getMainFrame().getWallPanel().
                        setSituation(situation.getWallStabilityCalculationType().isWallCalculation() && situation.getSelectedWall() != null ? situation : null);
            }
        }
        wallItemComboBox.setSource(new WallItemSource(wallItemComboBox));
        //Update tooltip
        Wall wall = wallItemComboBox.getSelectedItem2().getWall();
        if (wall != null) {
            wallItemComboBox.setToolTipText(wall.getName());
        }
        // Renderer
        wallItemComboBox.setRenderer(new ComboBoxToolTipRenderer<>(wallItemComboBox.getRenderer()));

        return wallItemComboBox;
    }

    /**
     * For each wall, create a 'WallItem' in order to show it in a combo-box
     *
     * @return a array of 'WallItem'
     */
    private static WallItem[] getWallItems(ReadOnlySituation situation) {
        // This uses the same layout as the safety factor items: slot 0 is "no wall" and wall i
        // goes to slot i+1.
        WallItem[] items = new WallItem[ProjectUtils.getProject().getWallCount() + 1];
        items[0] = new WallItem(null, situation);
        for (int i = 0; i < ProjectUtils.getProject().getWallCount(); i++) {
            items[i + 1] = new WallItem(ProjectUtils.getProject().getWall(i), situation);
        }
        return items;
    }

    /**
     * Computes the best position (on top of the slope) in which to add points
     * easily visible.
     */
    public static Point2D getSmartPointForNewObjects() {
        // Worked example: with XMin = -10 and XMax = 30, x is 10 and the width is 40, so the new
        // point is placed 4 above the highest y.
        double midAbscissa = (ProjectUtils.getProject().getXMin() + ProjectUtils.getProject().getXMax()) / 2;
        double projectWidth = Math.abs(ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin());
        Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope();
        // Without a slope envelope, the highest existing project point is used as the reference
        // height.
        if (slopeEnvelope == null) {
            Sequence<Point> points = ProjectUtils.getProject().getPoints();
            if (points.isEmpty()) {
                // With no points at all, the point falls back to y = 0 at mid-abscissa.
                return new Point2D.Double(midAbscissa, 0.);
            }
            Point mostHighPoint = points.getFirst();
            for (int i = 1; i < points.size(); i++) {
                if (points.get(i).getY() > mostHighPoint.getY()) {
                    mostHighPoint = points.get(i);
                }
            }
            return new Point2D.Double(midAbscissa, mostHighPoint.getY() + projectWidth / 10);
        } else {
            // The points are taken where the envelope crosses the vertical line at mid-abscissa.
            // When there is none, y falls back to 0.
            Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(midAbscissa);
            if (abscissaPoints.isEmpty()) {
                return new Point2D.Double(midAbscissa, 0.);
            }
            Point2D mostHighAbscissaPoint = abscissaPoints.getFirst();
            for (int i = 1; i < abscissaPoints.size(); i++) {
                if (abscissaPoints.get(i).getY() > mostHighAbscissaPoint.getY()) {
                    mostHighAbscissaPoint = abscissaPoints.get(i);
                }
            }
            return new Point2D.Double(midAbscissa, mostHighAbscissaPoint.getY() + projectWidth / 10);
        }
    }

    /**
     * Move to an edit a cell
     *
     * @param table the table
     * @param row   the row
     * @param col   the column
     * @param edit  true if we ask the editor
     */
    public static void moveToAndEditCell(XTable table, int row, int col, boolean edit) {
        if (edit) table.requestFocus();

        // All rows are cleared before the new selection is set. With an empty table this is (0,
        // -1), which removeRowSelectionInterval accepts.
        table.removeRowSelectionInterval(0, table.getRowCount() - 1);
        // Indices out of range make the selection calls throw IllegalArgumentException; that is
        // ignored, and the rest of the steps are skipped.
        try {
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(col, col);
            if (edit) table.editCellAt(row, col);
            scrollToVisible(table, table.getSelectedRow(), 0);
        } catch (IllegalArgumentException ex) {
            // Ignore invalid indices
        }
    }

    /**
     * Move to the next row after removing.
     *
     * @param table      The table
     * @param deletedRow the last deleted row
     */
    public static void moveToNextRowAfterDelete(XTable table, int deletedRow) {
        try {
            // The row above the deleted one is selected. When the first row was deleted, the last
            // remaining row is selected instead, and nothing is selected when the table is empty.
            if (deletedRow > 0) {
                table.setRowSelectionInterval(deletedRow - 1, deletedRow - 1);
            } else {
                if (table.getRowCount() > 0) {
                    table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                }
            }
            scrollToVisible(table, table.getSelectedRow(), 0);
        } catch (IllegalArgumentException ex) {
            // Ignore invalid indices
        }
    }

    /**
     * Set the tooltip and the bold style on a component that use a cell table
     *
     * @param jc      The component
     * @param tooltip the tooltip text
     * @param font    The font
     */
    public static void setTooltipAndFontStyleForCellTable(JComponent jc, String tooltip, Font font) {
        jc.setToolTipText(tooltip);
        // A null tooltip means plain text, and any tooltip, even an empty one, makes the font
        // bold. Name and size are kept.
        if (tooltip == null) {
            jc.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
        } else {
            jc.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        }
    }

    /**
     * Scroll the viewport of the table in order to see the cell if necessary
     *
     * @param table    The table
     * @param rowIndex the row index to show
     * @param colIndex the col index to show
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static void scrollToVisible(XTable table, int rowIndex, int colIndex) {

        // Scrolling only works when the table sits directly in a viewport, such as inside a
        // JScrollPane; otherwise this does nothing.
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) table.getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(rowIndex, colIndex, true);

        // The location of the viewport relative to the table
        Rectangle viewRect = viewport.getViewRect();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

        // Calculate location of rect if it were at the center of view
        int centerX = (viewRect.width - rect.width) / 2;
        // Worked example: a view 300 high and a cell 20 high give centerY = 140, the offset that
        // would center the cell vertically.
        int centerY = (viewRect.height - rect.height) / 2;

        // Fake the location of the cell so that scrollRectToVisible
        // will move the cell to the center
        if (rect.x < centerX) {
            // A negative offset pushes the requested rectangle past the opposite edge, so
            // scrollRectToVisible ends with the cell near the middle instead of at the edge.
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);

        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);
    }

    /**
     * Get the correct format for the safety coefficient
     */
    public static Formatter getSafetyCoefficientFormatter(double valueToFormat) {
        // Values of 1000 and more, as well as infinity, use the big formatter; NaN fails the
        // comparison and also goes there.
        if (valueToFormat < 1000.0d) {
            return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
        } else {
            return PropertyPanel.BIG_SAFETY_COEFFICIENT_FORMATTER;
        }
    }

    /**
     * Format the given value with the safety coefficient formatter
     */
    public static String formatSafetyCoefficient(double valueToFormat) {
        final Formatter formatter = getSafetyCoefficientFormatter(valueToFormat);
        return formatter.format(valueToFormat);
    }

    /**
     * Return the resultant angle for 2 components
     *
     * @param h horizontal component
     * @param v vertical component
     * @return the angle in degrees
     */
    public static double getResultantAngle(double h, double v) {
        // Worked example: h = 1 and v = 0 give 180, and h = 0 and v = 1 give 90. The result lies
        // in (-180, 180].
        return 360 - (((-Math.atan2(-v, h) * 180 / Math.PI + 360) % 360) + 180);
    }


}
