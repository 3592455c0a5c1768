/*
 * Shows two buttons for adding a situation to the stage held by a StageNode, one adding it
 * directly and one through the interactive wizard. Both run a SituationAdditionWizard and, once it
 * is validated, apply the change by calling doo() on an undoable edit and recording the result
 * with the main frame's undo manager. Every views are then refreshed through updateAll before the
 * new situation is selected in the staging panel. In the interactive path a duplication edit is
 * chosen instead when the wizard reports duplication. isCorrect tells whether the stage is still
 * part of the project, and update has nothing to refresh.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

/**
 * This class gives a panel to add a situation. It is displayed when the user is about to add a new
 * 'situation'
 *
 */
public class AddNewSituationPropertyPanel extends AbstractPropertyPanel {

    /**
     * The stage is read from this node each time a button is pressed, not captured once in the
     * constructor.
     */
    private final StageNode stageNode;

    /**
     * The constructor builds the GUI, with buttons available to conduct the actions (i.e. display
     * add new situation wizard or add new situation silently)
     *
     * @param stageNode the stage to add the new situation
     */
    public AddNewSituationPropertyPanel(StageNode stageNode) {
        this.stageNode = stageNode;
        /* Main Panel*/
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        /* Buttons*/
        JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));
        // Button to add new situation (without using the wizard)
        JPanel addSituationButtonPanel = new JPanel(new BorderLayout());
        JButton addSituationButton =
                GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_situation"));
        // Several image names are passed together to build one icon for the button.
        addSituationButton.setIcon(
                Image.getIcon("situation_icon.png", "create_layered_icon.png"));
        addSituationButtonPanel.add(addSituationButton, BorderLayout.WEST);
        // Button to add new situation with the wizard.
        JPanel addSituationAssistantButtonPanel = new JPanel(new BorderLayout());
        JButton addSituationAssistantButton =
                GUIFactory.createButton(
                        Resource.getLabel("ajouter_nouvelle_situation_avec_assistant") + "...");
        addSituationAssistantButton.setIcon(
                Image.getIcon(
                        "situation_icon.png",
                        "create_layered_icon.png",
                        "wizard_layered_icon.png"));
        addSituationAssistantButtonPanel.add(addSituationAssistantButton, BorderLayout.WEST);
        // Add buttons to layout
        buttonsLayout.add(addSituationButtonPanel);
        buttonsLayout.add(addSituationAssistantButtonPanel);
        // Add the button layout to the main panel
        mainPanel.add(buttonsLayout);
        // Scroll pane
        JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
        jScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_situation")));
        // The scroll pane is added with the container's default constraints.
        add(jScrollPane);

        // Actions for the buttons.
        // 1- for the button to add directly new situation (wizard in silent mode)
        addSituationButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The wizard is asked for isValidated right after its constructor returns,
                        // so construction is where it does its work; in silent mode no dialog is
                        // expected.
                        SituationAdditionWizard wizard =
                                new SituationAdditionWizard(
                                        AdditionMode.SILENTLY_ADD_NEW,
                                        getStageNode().getStage());
                        if (wizard.isValidated()) {
                            Situation newSituation = wizard.getSituation();
                            // doo() applies the addition at the index the wizard chose, and the
                            // value it returns is what the undo manager records, so the change can
                            // be undone later.
                            MainFrame.getMainFrame()
                                    .getUndoManager()
                                    .addEdit(
                                            new SituationAdditionEdit(
                                                            newSituation,
                                                            wizard.getFutureIndex(),
                                                            getStageNode().getStage())
                                                    .doo());
                            // updateAll must come before selection, so the staging panel already
                            // contains the new situation when it is asked to select it.
                            MainFrame.getMainFrame().updateAll();
                            MainFrame.getMainFrame()
                                    .getStagingPanel()
                                    .selectSituation(newSituation);
                        }
                    }
                });

        // 2- for the button to add new situation with the wizard
        addSituationAssistantButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SituationAdditionWizard wizard =
                                new SituationAdditionWizard(
                                        AdditionMode.ADD_NEW, getStageNode().getStage());
                        // A wizard that is not validated, for instance when cancelled, leaves the
                        // project untouched.
                        if (wizard.isValidated()) {
                            // A duplication edit also receives the situation being copied, besides
                            // the new situation, its index and the stage.
                            if (wizard.isDuplication()) {
                                Situation newSituation = wizard.getSituation();
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new SituationDuplicationEdit(
                                                                newSituation,
                                                                wizard.getFutureIndex(),
                                                                getStageNode().getStage(),
                                                                wizard.getDuplicatedSituation())
                                                        .doo());
                                MainFrame.getMainFrame().updateAll();
                                MainFrame.getMainFrame()
                                        .getStagingPanel()
                                        .selectSituation(newSituation);
                            } else {
                                // Same path as the direct button: a plain addition edit at the
                                // wizard's index.
                                Situation newSituation = wizard.getSituation();
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new SituationAdditionEdit(
                                                                newSituation,
                                                                wizard.getFutureIndex(),
                                                                getStageNode().getStage())
                                                        .doo());
                                MainFrame.getMainFrame().updateAll();
                                MainFrame.getMainFrame()
                                        .getStagingPanel()
                                        .selectSituation(newSituation);
                            }
                        }
                    }
                });
    }

    /**
     * Nothing to refresh, as the panel shows only fixed buttons.
     */
    @Override
    public void update() {}

    public StageNode getStageNode() {
        return stageNode;
    }

    @Override
    public boolean isCorrect() {
        // True only while the project's stage list still contains this node's stage according to
        // contains2; once the stage is gone, the panel reports itself as no longer valid.
        return ProjectUtils.getProject().getStages().contains2(stageNode.getStage());
    }
}
