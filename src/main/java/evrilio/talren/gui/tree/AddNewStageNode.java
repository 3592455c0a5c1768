/*
 * Placeholder child of the project node that lets the user add a stage. Its faded icon and menu
 * icons are picked from a cycle of four stage images. The cycle index comes from the node's
 * position among the project node's children, shifted by a count that depends on the stability
 * calculation type. Selecting it shows the stage addition panel and clears the project's current
 * stage. Addition runs StageAdditionWizard and, when validated, applies an addition or duplication
 * edit through doo(), registers it for undo, refreshes the GUI and selects the new stage.
 */
package evrilio.talren.gui.tree;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AddNewStagePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * Special node to ask to add a new Stage.
 */
public class AddNewStageNode extends AbstractAddNewNode {

    /**
     * Tree parent of this placeholder; its project decides the index offset used for icons.
     */
    private final ProjectNode projectNode;

    /**
     * @param projectNode must not be <code>null</code>
     */
    public AddNewStageNode(ProjectNode projectNode) {
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }

    @Override
    public TreeNode getParent() {
        return projectNode;
    }

    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        return "<font color=#777777>" + Resource.getLabel("ajouter_nouvelle_phase") + "</font>";
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // The shifted index picks one of the four faded stage images through getCyclicImageName,
        // with the faded create badge on top.
        return Image.getIcon(new String[]{ Image.getCyclicImageName(this.getStageIndex(indexInChildren), "faded_stage1_icon.png", "faded_stage2_icon.png", "faded_stage3_icon.png", "faded_stage4_icon.png"), "faded_create_layered_icon.png" });
    }

    private int getStageIndex(int indexInChildren) {
        // Subtracts 5 under wall calculation and 4 otherwise. For example, position 7 under wall
        // calculation gives 2, and position 6 in any other mode also gives 2, so both pick the
        // same image.
        return indexInChildren - (projectNode.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION ? 5 : 4);
    }

    @Override
    public void doSelectionAction() {
        // Set property panel
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new AddNewStagePropertyPanel()));
        // No stage is current while the addition panel is shown, unlike the situation placeholder,
        // which makes its own stage current.
        ProjectUtils.getProject().setCurrentStage(null);
        // Update GUI
        MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
    }

    @Override
    public void doAdditionAction() {
        // Launch wizard
        StageAdditionWizard wizard = new StageAdditionWizard(AdditionMode.SILENTLY_ADD_NEW);
        // Nothing changes when the wizard is not validated. Otherwise the edit is applied before
        // it is registered, so updateAll and selectStage see the new stage in the project.
        if (wizard.isValidated()) {
            // Get stage
            Stage newStage = wizard.getStage();
            // Addition
            MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
            // Update
            MainFrame.getMainFrame().updateAll();

            // Select added stage in StagingPanel
            MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
        }
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The menu icons use the non-faded stage images with the same shifted index as getIcon, so
        // the menu matches the row. The wizard item adds a wizard badge.
        return new JComponent[]{
                new ContextualMenuItem(
                        Resource.getLabel("ajouter_nouvelle_phase"),
                        Image.getIcon(new String[]{ Image.getCyclicImageName(this.getStageIndex(indexInChildren), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png" }),
                        Font.BOLD,
                        new ActionListener() {
                            // The bold first item is the quick path and behaves exactly like
                            // doAdditionAction.
                            public void actionPerformed(ActionEvent e) {
                                doAdditionAction();
                            }
                        }),
                new ContextualMenuItem(
                        Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...",
                        Image.getIcon(new String[]{ Image.getCyclicImageName(this.getStageIndex(indexInChildren), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
                                "create_layered_icon.png", "wizard_layered_icon.png" }),
                        new ActionListener() {
                            // The wizard runs in ADD_NEW mode, where it can also report a
                            // duplication.
                            public void actionPerformed(ActionEvent e) {
                                // Launch wizard
                                StageAdditionWizard wizard = new StageAdditionWizard(AdditionMode.ADD_NEW);
                                if (wizard.isValidated()) {
                                	// A duplication edit also receives the source stage. Unlike
                                	// situations, no parent object is passed to either edit.
                                	if (wizard.isDuplication()) {
                                        // Get stage
                                        Stage newStage = wizard.getStage();
                                        // Addition
                                        MainFrame.getMainFrame().getUndoManager().addEdit(
                                        		new StageDuplicationEdit(newStage, wizard.getFutureIndex(), wizard.getDuplicatedStage()).doo());
                                        // Update
                                        MainFrame.getMainFrame().updateAll();

                                        // Select added stage in StagingPanel
                                        MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
                                	} else {
                                        // Get stage
                                        Stage newStage = wizard.getStage();
                                        // Addition
                                        MainFrame.getMainFrame().getUndoManager().addEdit(
                                        		new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
                                        // Update
                                        MainFrame.getMainFrame().updateAll();

                                        // Select added stage in StagingPanel
                                        MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
                                	}
                                }
                            }
                        })
            };
    }

}
