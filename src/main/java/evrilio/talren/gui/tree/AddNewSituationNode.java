/*
 * Placeholder child of a stage node that lets the user create a situation in that stage. Selecting
 * it shows the addition property panel, makes its stage the project's current stage and clears
 * that stage's current situation. Creating one runs SituationAdditionWizard, and only a validated
 * wizard continues. The result is wrapped in an undoable edit, applied by doo() and then
 * registered with the undo manager. The GUI is then refreshed and the new situation is selected in
 * the staging panel. The context menu offers a quick addition in silent mode and a full wizard
 * whose result may be a duplicate of an existing situation.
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
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AddNewSituationPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

/**
 * Special node to ask to add a new Situation.
 */
public class AddNewSituationNode extends AbstractAddNewNode {

    /**
     * The stage whose situations this placeholder extends; it is both the tree parent and the
     * target of every addition.
     */
    private final StageNode stageNode;

    /**
     * @param stageNode must not be <code>null</code>
     */
    public AddNewSituationNode(StageNode stageNode) {
        this.stageNode = stageNode;
    }

    public StageNode getStageNode() {
        return stageNode;
    }

    @Override
    public TreeNode getParent() {
        return stageNode;
    }

    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // Grey font markup marks this row as an action rather than a real situation.
        return "<font color=#777777>" + Resource.getLabel("ajouter_nouvelle_situation") + "</font>";
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // Faded variants of the situation and create images match the greyed label.
        return Image.getIcon(new String[]{ "faded_situation_icon.png", "faded_create_layered_icon.png" });
    }

    @Override
    public void doSelectionAction() {
        // Set property panel
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new AddNewSituationPropertyPanel(stageNode)));
        // The stage is made current first so that clearing its current situation applies to the
        // stage the panel now edits.
        ProjectUtils.getProject().setCurrentStage(stageNode.getStage());
        // Ensure that no situation is set as current situation
        stageNode.getStage().setCurrentSituation(null);
        // Update GUI
        MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
    }

    @Override
    public void doAdditionAction() {
        // Launch wizard
        SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.SILENTLY_ADD_NEW, stageNode.getStage());
        // A cancelled or invalid wizard leaves the project and the undo history untouched.
        // Otherwise the edit is run through doo() before addEdit, so the situation already exists
        // by the time updateAll redraws and selectSituation looks it up.
        if (wizard.isValidated()) {
            // Get situation
            Situation newSituation = wizard.getSituation();
            // Addition
            MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).doo());
            // Update
            MainFrame.getMainFrame().updateAll();

            // Select added situation in StagingPanel
            MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
        }
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The first item is bold and simply reuses doAdditionAction. The second runs the wizard in
        // ADD_NEW mode instead of SILENTLY_ADD_NEW.
        return new JComponent[]{
                new ContextualMenuItem(
                        Resource.getLabel("ajouter_nouvelle_situation"),
                        Image.getIcon(new String[]{ "situation_icon.png", "create_layered_icon.png" }),
                        Font.BOLD,
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                doAdditionAction();
                            }
                        }),
                new ContextualMenuItem(
                        Resource.getLabel("ajouter_nouvelle_situation_avec_assistant") + "...",
                        Image.getIcon(new String[]{ "situation_icon.png", "create_layered_icon.png", "wizard_layered_icon.png" }),
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Launch wizard
                                SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.ADD_NEW, stageNode.getStage());
                                if (wizard.isValidated()) {
                                	// For a duplication the edit also receives the source
                                	// situation from the wizard. Otherwise the steps match
                                	// doAdditionAction: apply, register, refresh, then select.
                                	if (wizard.isDuplication()) {
                                        // Get situation
                                        Situation newSituation = wizard.getSituation();
                                        // Addition
                                        MainFrame.getMainFrame().getUndoManager().addEdit(
                                        		new SituationDuplicationEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage(), wizard.getDuplicatedSituation()).doo());
                                        // Update
                                        MainFrame.getMainFrame().updateAll();

                                        // Select added situation in StagingPanel
                                        MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
                                	} else {
                                        // Get situation
                                        Situation newSituation = wizard.getSituation();
                                        // Addition
                                        MainFrame.getMainFrame().getUndoManager().addEdit(
                                        		new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).doo());
                                        // Update
                                        MainFrame.getMainFrame().updateAll();

                                        // Select added situation in StagingPanel
                                        MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
                                	}
                                }
                            }
                        })
            };
    }

}
