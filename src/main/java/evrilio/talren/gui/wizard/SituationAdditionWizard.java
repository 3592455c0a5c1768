/*
 * Asks, in a modal dialog, how a new situation is to be added to a stage. The user chooses what it
 * starts from, either a blank situation or a copy of any situation in the project, and where it
 * goes in the stage's list. The AdditionMode preselects both combo boxes, and modes whose names
 * start with SILENTLY skip the dialog and count as validated at once. Because the dialog is modal,
 * the constructor returns only after OK, Cancel or closing. The caller then reads getSituation,
 * getFutureIndex and the other getters, which rely on the combo boxes built in the constructor.
 */
package evrilio.talren.gui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.gui.MainFrame;

public class SituationAdditionWizard extends LoggedDialog {
    private final AdditionMode mode;
    private final Situation baseSituation;
    private final Stage parentStage;

    /**
     * Set only by OK or by a silent mode; Cancel or closing the window leaves it false, and
     * getSituation then returns null.
     */
    private boolean validated;

    /**
     * Entry 0 is the blank situation, then the parent stage's situations in order, then those of
     * every other stage; the +1 offsets used for preselection depend on this order.
     */
    private final GUIFactory.PJComboBox<SituationSource> sourceComboBox;
    /**
     * Entry i stands for placing the situation before situation i of the parent stage; the last
     * entry, whose index equals the situation count, means the end.
     */
    private final GUIFactory.PJComboBox<SituationFutureIndex> futureIndexComboBox;

    public SituationAdditionWizard(final AdditionMode mode, final Stage parentStage) {
        this(mode, parentStage, null);
    }

    /**
     * The two-argument constructor passes a null baseSituation, which suits ADD_NEW and
     * SILENTLY_ADD_NEW, whose preselection and result never read it.
     */
    public SituationAdditionWizard(final AdditionMode mode, final Stage parentStage, final Situation baseSituation) {
        super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_situation"), true);
        this.mode = mode;
        this.baseSituation = baseSituation;
        this.parentStage = parentStage;

        this.setResizable(false);
        this.setSize(600, 180);
        this.setLocationRelativeTo(MainFrame.getMainFrame());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        /*
         * 1er panel.
         */
        final JPanel mainPanel = new JPanel(new MeshLayout(1, 3));
        this.setContentPane(mainPanel);

        /*
         * 2eme panel.
         */
        JPanel tempPanel = new JPanel();
        tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3),
            BorderFactory.createTitledBorder("")));
        mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 1, 1));
        JLabel sourceLabel = new JLabel(Resource.getLabel("contenu_situation") + " :");
        sourceLabel.setPreferredSize(new Dimension(140, 20));
        tempPanel.add(sourceLabel);
        List2<SituationSource> sourceObjects = new SmartList();
        sourceObjects.add(new SituationSource(this, null));
        for (final Situation situation : parentStage.getSituations()) {
            sourceObjects.add(new SituationSource(this, situation));
        }
        for (final Stage stage : ProjectUtils.getProject().getStages()) {
            if (stage != parentStage) {
                for (final Situation situation : stage.getSituations()) {
                    sourceObjects.add(new SituationSource(this, situation));
                }
            }
        }
        sourceComboBox = GUIFactory.createComboBox(sourceObjects.toArray(new SituationSource[sourceObjects.size()]));
        sourceComboBox.setPreferredSize(new Dimension(420, 20));
        // Add and insert modes start from a blank situation. Other modes preselect the copy of
        // baseSituation at its stage index plus one, because of the blank entry: a base at index 2
        // selects entry 3.
        if ((mode == AdditionMode.ADD_NEW) ||
                (mode == AdditionMode.SILENTLY_ADD_NEW) ||
                (mode == AdditionMode.SILENTLY_INSERT_BEFORE) ||
                (mode == AdditionMode.SILENTLY_INSERT_AFTER)) {
            sourceComboBox.setSelectedIndex(0);
        }
        else {
            sourceComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation) + 1);
        }
        tempPanel.add(sourceComboBox);

        /*
         * 3eme panel.
         */
        tempPanel = new JPanel();
        tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3),
            BorderFactory.createTitledBorder("")));
        mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 1, 1));
        JLabel futureIndexLabel = new JLabel(Resource.getLabel("creer_ou") + " :");
        futureIndexLabel.setPreferredSize(new Dimension(140, 20));
        tempPanel.add(futureIndexLabel);
        List2<SituationFutureIndex> futureIndexObjects = new SmartList();
        for (final Situation situation : parentStage.getSituations()) {
            futureIndexObjects.add(new SituationFutureIndex(situation));
        }
        futureIndexObjects.add(new SituationFutureIndex(null));
        futureIndexComboBox = GUIFactory.createComboBox(futureIndexObjects.toArray(new SituationFutureIndex[futureIndexObjects.size()]));
        futureIndexComboBox.setPreferredSize(new Dimension(420, 20));
        // Example with three situations and a base at index 1: add modes select entry 3 (the end),
        // duplicate and insert-after modes select 2 (right after the base), and any other mode,
        // such as insert-before, selects 1 (before the base).
        if ((mode == AdditionMode.SILENTLY_ADD_NEW) || (mode == AdditionMode.ADD_NEW)) {
            futureIndexComboBox.setSelectedIndex(futureIndexComboBox.getItemCount() - 1);
        }
        else if ((mode == AdditionMode.SILENTLY_DUPLICATE) ||
                (mode == AdditionMode.SILENTLY_INSERT_AFTER) ||
                (mode == AdditionMode.DUPLICATE_OR_INSERT)) {
            futureIndexComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation) + 1);
        }
        else {
            futureIndexComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation));
        }
        tempPanel.add(futureIndexComboBox);

        /*
         * 4eme panel.
         */
        tempPanel = new JPanel();
        tempPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 1, 1));
        JButton okButton = new JButton(Resource.getLabel("ok"));
        okButton.setVerticalAlignment(SwingConstants.CENTER);
        okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
        // OK marks the dialog validated before disposing; dispose also ends the modal setVisible
        // call in the constructor.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                SituationAdditionWizard.this.validated = true;
                SituationAdditionWizard.this.dispose();
            }
        });
        tempPanel.add(okButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        // Cancel only disposes, so validated stays false.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                SituationAdditionWizard.this.dispose();
            }
        });
        tempPanel.add(cancelButton);

        // Silent modes are validated without showing the dialog.
        if (mode.name().startsWith("SILENTLY")) {
            this.validated = true;
        }
        else {
            this.setVisible(true);
        }
    }

    /**
     * Builds a new situation object on every call; the blank paths also draw a fresh serial from
     * the project each time.
     */
    public Situation getSituation() {
        if (!this.validated) {
            return null;
        }

        // These silent modes ignore the source combo box and always create a blank situation with
        // the next valid name and the project's default calculation method.
        if ((mode == AdditionMode.SILENTLY_ADD_NEW) ||
                (mode == AdditionMode.SILENTLY_INSERT_BEFORE) ||
                (mode == AdditionMode.SILENTLY_INSERT_AFTER)) {
            final Situation situation = new StandardSituation(parentStage, SituationUtils.getNextValidName(parentStage), ProjectUtils.getProject().generateNextSerial());
            situation.setCalculationMethod(ProjectUtils.getProject().getDefaultCalculationMethod());
            return situation;
        }
        else if (mode == AdditionMode.SILENTLY_DUPLICATE) {
            // Silent duplication clones baseSituation into the parent stage, so baseSituation must
            // not be null here.
            return baseSituation.cloneSituation(parentStage);
        }
        else {
            // Other modes follow the combo box: entry 0 creates a blank situation, and any other
            // entry clones the chosen situation, possibly from another stage, into the parent
            // stage.
            if (sourceComboBox.getSelectedIndex() == 0) {
                final Situation situation = new StandardSituation(parentStage, SituationUtils.getNextValidName(parentStage), ProjectUtils.getProject().generateNextSerial());
                situation.setCalculationMethod(ProjectUtils.getProject().getDefaultCalculationMethod());
                return situation;
            }
            else {
                return sourceComboBox.getSelectedItem2().getSituation().cloneSituation(parentStage);
            }
        }
    }

    /**
     * Insertion position in the parent stage's situation list, from 0 to its size; the size means
     * the end.
     */
    public int getFutureIndex() {
        return futureIndexComboBox.getSelectedIndex();
    }

    /**
     * True when any copy entry is chosen rather than the blank entry at index 0.
     */
    public boolean isDuplication() {
        return sourceComboBox.getSelectedIndex() > 0;
    }

    /**
     * Returns null when the blank entry is selected, since that entry holds no situation.
     */
    public Situation getDuplicatedSituation() {
        return sourceComboBox.getSelectedItem2().getSituation();
    }

    public boolean isValidated() {
        return this.validated;
    }

    public Stage getParentStage() {
        return parentStage;
    }

}
