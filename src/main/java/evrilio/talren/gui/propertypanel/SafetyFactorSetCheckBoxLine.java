/*
 * Shows one safety factor set as a row: a checkbox named after the set, an icon for the worst
 * gravity among the set's controls, and a button that opens the set in the owning panel. Ticking
 * the box adds a project-bound clone through an undoable addition edit. Unticking finds the
 * project's set by the checkbox text and removes it through an undoable deletion edit. Both paths
 * then refresh the main frame. The project comes from the owning panel's previous panel, and the
 * setters let that panel restyle the row after it is built.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Language;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.file.Config;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SafetyFactorSetAdditionEdit;
import evrilio.talren.gui.undo.SafetyFactorSetDeletionEdit;

public class SafetyFactorSetCheckBoxLine
extends JPanel {

    private SafetyFactorSet      safetyFactorSet;
    private final JCheckBox      checkBox;
    private final JLabel         label;
    private final JButton        button;

    public SafetyFactorSetCheckBoxLine(SafetyFactorSetPropertyPanel safetyFactorSetPropertyPanel, SafetyFactorSet safetyFactorSet) {
        super(new BorderLayout(6, 0));
        this.safetyFactorSet = safetyFactorSet;

        // The previous panel must be either a ProjectPropertyPanel or a SituationPropertyPanel;
        // any other type fails the cast and throws.
        Project project = safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel
                ? ((ProjectPropertyPanel) safetyFactorSetPropertyPanel.getLastPropertyPanel()).getProject()
                : ((SituationPropertyPanel) safetyFactorSetPropertyPanel.getLastPropertyPanel()).getSituation().getStage().getProject();

        // The box starts ticked when the project already holds a set with the same name. Names,
        // not object identity, link a listed set to its project copy.
        checkBox = new JCheckBox(safetyFactorSet.getName(), project.getSafetyFactorSets()
                .stream()
                .anyMatch(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName())));
        checkBox.addActionListener(event -> {
            if (checkBox.isSelected()) {
                // The copy returned by cloneSafetyFactorSet is added, not the row's own set. doo
                // applies the edit and hands it back so the undo manager can record it.
                SafetyFactorSet copy = safetyFactorSet.cloneSafetyFactorSet(project);
                MainFrame.getMainFrame().getUndoManager().addEdit(new SafetyFactorSetAdditionEdit(copy).doo());
                MainFrame.getMainFrame().updateAll();
            } else {
                try {
                    // The lookup uses the checkbox's current text, which setCheckBoxText can
                    // change. If no project set has that name, the IllegalArgumentException from
                    // orElseThrow is caught, and nothing is deleted or refreshed.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new SafetyFactorSetDeletionEdit(project.getSafetyFactorSets()
                            .stream()
                            .filter(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(checkBox.getText()))
                            .findAny()
                            .orElseThrow(IllegalArgumentException::new)).doo());
                    MainFrame.getMainFrame().updateAll();
                } catch (IllegalArgumentException ex) {
                }
            }
        });
        checkBox.setToolTipText(safetyFactorSet.getName());
        // A set that already belongs to a project is shown grey and italic. Otherwise the set is
        // shown bold when its name is not among the database's user sets, and plain when it is.
        if (safetyFactorSet.getProject() != null) {
            checkBox.setFont(checkBox.getFont().deriveFont(Font.ITALIC));
            checkBox.setForeground(Color.GRAY);
        } else if (!SafetyFactorSetDatabase.getDatabase()
                .getUserSafetyFactorSets()
                .stream()
                .anyMatch(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName()))) {
            checkBox.setFont(checkBox.getFont().deriveFont(Font.BOLD));
        }
        // BorderLayout stretches the centre component across the remaining width, so only the
        // height of 24 fixes the size here. The small width keeps the row's preferred width low.
        checkBox.setPreferredSize(new Dimension(10, 24));

        // The supplier queries the project again on every call, so the button opens whichever
        // matching set the project holds at click time, or passes null if that set has been
        // removed.
        Supplier<SafetyFactorSet> projectSafetyFactorSetSupplier = () -> project.getSafetyFactorSets()
                .stream()
                .filter(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName()))
                .findFirst()
                .orElse(null);
        SafetyFactorSet projectSafetyFactorSet = projectSafetyFactorSetSupplier.get();

        // Controls are checked only on the project's copy. Without a copy, the label shows a
        // one-pixel blank image and has no tooltip.
        ControlSet controlSet = projectSafetyFactorSet != null ? projectSafetyFactorSet.getControls(new DefaultControlSet()) : null;
        ControlGravity controlGravity = controlSet != null ? controlSet.getWorstGravity() : null;
        // The icon is chosen by worst gravity in this order: ERROR, TEMPORARY_ERROR, WARNING,
        // INFORMATION, and a blank image for anything else.
        label = new JLabel(controlGravity != null && controlGravity == ControlGravity.ERROR
                ? Image.getIcon("error_message_layered_icon.png")
                : controlGravity == ControlGravity.TEMPORARY_ERROR
                        ? Image.getIcon("temporary_error_message_layered_icon.png")
                        : controlGravity == ControlGravity.WARNING
                                ? Image.getIcon("warning_message_layered_icon.png")
                                : controlGravity == ControlGravity.INFORMATION
                                        ? Image.getIcon("info_message_layered_icon.png")
                                        : new ImageIcon(Image.MONOPIXEL_NULL_IMAGE));
        label.setPreferredSize(new Dimension(26, 24));
        label.setToolTipText(controlSet != null ? controlSet.compileControlsToString() : null);
        // The negative top and left insets pull the icon 5 pixels up and to the left inside its
        // 26×24 cell.
        label.setBorder(BorderFactory.createEmptyBorder(-5, -5, 0, 0));

        button = new JButton(Image.getIcon("go_icon.png"));
        button.setPreferredSize(new Dimension(26, 24));
        button.setToolTipText(Resource.getLabel("voir"));
        button.addActionListener(event -> {
            safetyFactorSetPropertyPanel.showHistoricalDisplayAndSelectSafetyFactorSet(projectSafetyFactorSetSupplier.get());
        });
        // Visibility reflects only the project's state when the row is built; later changes need
        // setButtonVisible.
        button.setVisible(projectSafetyFactorSet != null);

        add(checkBox, BorderLayout.CENTER);
        JPanel rightPanel = new JPanel(new GridLayout(1, 2));
        rightPanel.add(label);
        rightPanel.add(button);
        rightPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        add(rightPanel, BorderLayout.EAST);
    }

    /**
     * A set that has a project is swapped for the database set with the same name. The search
     * covers the standard sets for the configured language first (French, otherwise English), then
     * the user sets, and the first match wins, so a standard set shadows a user set of the same
     * name. If nothing matches, the current set is kept. The checkbox and label are not refreshed
     * here.
     */
    public void updateSafetyFactorSet() {
        if (safetyFactorSet.getProject() != null) {
            List2<SafetyFactorSet> safetyFactorSets = new SmartList<>();
            safetyFactorSets.addAll(Config.getConfig()
                    .getLanguage() == Language.FRENCH ? SafetyFactorSetDatabase.getDatabase()
                            .getFrenchStandardSafetyFactorSets() : SafetyFactorSetDatabase
                                    .getDatabase()
                                    .getEnglishStandardSafetyFactorSets());
            safetyFactorSets.addAll(SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets());
            SafetyFactorSet databaseSafetyFactorSet = safetyFactorSets
                    .stream()
                    .filter(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName()))
                    .findFirst()
                    .orElse(null);
            if (databaseSafetyFactorSet != null)
                safetyFactorSet = databaseSafetyFactorSet;
        }
    }

    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    public void setCheckBoxText(String text) {
        checkBox.setText(text);
    }

    public Font getCheckBoxFont() {
        return checkBox.getFont();
    }

    public void setCheckBoxFont(Font font) {
        checkBox.setFont(font);
    }

    public void setCheckBoxForeground(Color color) {
        checkBox.setForeground(color);
    }

    public boolean isCheckBoxSelected() {
        return checkBox.isSelected();
    }

    public void setCheckBoxSelected(boolean selected) {
        checkBox.setSelected(selected);
    }

    public void setLabelIcon(Icon icon) {
        label.setIcon(icon);
    }

    public void setLabelToolTipText(String tooltipText) {
        label.setToolTipText(tooltipText);
    }

    public void setButtonVisible(boolean visible) {
        button.setVisible(visible);
    }

}
