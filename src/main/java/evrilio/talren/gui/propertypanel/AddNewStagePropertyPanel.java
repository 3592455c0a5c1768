/*
 * Shows two buttons for adding a stage to the project, one adding it directly and one through the
 * interactive wizard. Each press runs a StageAdditionWizard and, once it is validated, calls doo()
 * on a StageAdditionEdit, or on a StageDuplicationEdit when the interactive wizard reports
 * duplication, and records the result with the main frame's undo manager. Every views are then
 * refreshed through updateAll and the new stage is selected in the staging panel. The panel holds
 * no state of its own, so update has nothing to do and isCorrect always holds.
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
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * This class gives a panel to add new stages. It is displayed when the user is about to add a new
 * 'stage'
 *
 */
public class AddNewStagePropertyPanel extends AbstractPropertyPanel {

    /** The constructor build the panel */
    public AddNewStagePropertyPanel() {
        /* Main Panel*/
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        /* Buttons*/
        JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));
        // Button to add new stage
        JPanel addStageButtonPanel = new JPanel(new BorderLayout());
        JButton addStageButton = GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_phase"));
        // The base image is picked by Image.getCyclicImageName from four stage images using the
        // project's stage count at construction time; it is not recomputed when stages are added
        // later.
        addStageButton.setIcon(
                Image.getIcon(
                        Image.getCyclicImageName(
                                ProjectUtils.getProject().getStageCount(),
                                "stage1_icon.png",
                                "stage2_icon.png",
                                "stage3_icon.png",
                                "stage4_icon.png"),
                        "create_layered_icon.png"));
        addStageButtonPanel.add(addStageButton, BorderLayout.WEST);
        JPanel addStageAssistantButtonPanel = new JPanel(new BorderLayout());
        JButton addStageAssistantButton =
                GUIFactory.createButton(
                        Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...");
        // Same base image as the direct button, with the wizard overlay added as a further name.
        addStageAssistantButton.setIcon(
                Image.getIcon(
                        Image.getCyclicImageName(
                                ProjectUtils.getProject().getStageCount(),
                                "stage1_icon.png",
                                "stage2_icon.png",
                                "stage3_icon.png",
                                "stage4_icon.png"),
                        "create_layered_icon.png",
                        "wizard_layered_icon.png"));
        addStageAssistantButtonPanel.add(addStageAssistantButton, BorderLayout.WEST);
        // Add buttons to layout
        buttonsLayout.add(addStageButtonPanel);
        buttonsLayout.add(addStageAssistantButtonPanel);
        // Add the button layout to the main panel
        mainPanel.add(buttonsLayout);
        // Scroll pane
        JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
        jScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_phase")));
        // The scroll pane is added with the container's default constraints.
        add(jScrollPane);

        // Actions for the buttons.
        // 1- for the button to add directly new stage
        addStageButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Silent mode: the wizard's outcome is read right after it is built, with
                        // no dialog expected.
                        StageAdditionWizard wizard =
                                new StageAdditionWizard(AdditionMode.SILENTLY_ADD_NEW);
                        if (wizard.isValidated()) {
                            Stage newStage = wizard.getStage();
                            // doo() performs the addition at the wizard's index and its return
                            // value is recorded, so the new stage can be undone.
                            MainFrame.getMainFrame()
                                    .getUndoManager()
                                    .addEdit(
                                            new StageAdditionEdit(
                                                            newStage, wizard.getFutureIndex())
                                                    .doo());
                            // The refresh comes first so the staging panel already holds the new
                            // stage when selectStage is called.
                            MainFrame.getMainFrame().updateAll();
                            MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
                        }
                    }
                });

        // 2- for the button to add new stage with the wizard
        addStageAssistantButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        StageAdditionWizard wizard = new StageAdditionWizard(AdditionMode.ADD_NEW);
                        // Nothing happens when the wizard is not validated, for instance when
                        // cancelled.
                        if (wizard.isValidated()) {
                            // Duplication also passes the stage being copied to the edit.
                            if (wizard.isDuplication()) {
                                Stage newStage = wizard.getStage();
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new StageDuplicationEdit(
                                                                newStage,
                                                                wizard.getFutureIndex(),
                                                                wizard.getDuplicatedStage())
                                                        .doo());
                                MainFrame.getMainFrame().updateAll();
                                MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
                            } else {
                                // Same plain addition as the direct button.
                                Stage newStage = wizard.getStage();
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new StageAdditionEdit(
                                                                newStage, wizard.getFutureIndex())
                                                        .doo());
                                MainFrame.getMainFrame().updateAll();
                                MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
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

    @Override
    public boolean isCorrect() {
        // The panel depends on no particular object, so it stays valid whatever changes in the
        // project.
        return true;
    }
}
