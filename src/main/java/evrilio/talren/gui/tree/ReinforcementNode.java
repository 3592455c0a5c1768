/*
 * Shows the reinforcements branch of the project tree. Its label lists the reinforcement count,
 * and when the compiled count differs, that count too. Selecting the node swaps in the
 * reinforcement property panel, clears the current stage and refreshes every view except the tree.
 * The tool set depends on whether the running version type is LT. Controls come from the nested
 * controller, which walks the project's reinforcements and then adds its own LT-mode warning; the
 * label, the context menu and the what-is-wrong dialog all query it.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.ReinforcementNotAvailableInLtModeWarning;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.AnchorCreationTool;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailCreationTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripCreationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutCreationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Simple Reinforcements tree node.
 */
public class ReinforcementNode extends AbstractSubcontrollableNode {

    /**
     * Basic constructor
     *
     * @param projectNode The project associated to this node.
     */
    public ReinforcementNode(ProjectNode projectNode) {
        // The controller takes its project from the same projectNode, so control checks cover
        // exactly this node's project.
        super(projectNode, new ReinforcementController(projectNode));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(
            boolean mouseOnNode,
            boolean selected,
            boolean expanded,
            boolean hasFocus,
            int indexInChildren
    ) {
        // Stays empty when there are no reinforcements, so the label then shows no count at all.
        String parenthesis = "";
        int count1 = projectNode.getProject().getReinforcementCount();
        int count2 = projectNode.getProject().getCompiledReinforcementCount();

        if (count1 > 0) {
            // With 5 reinforcements and 3 compiled, the text becomes " (5 ⇒ 3)", using a double
            // arrow; with 5 and 5 it is just " (5)".
            if (count1 != count2) {
                parenthesis = " (" + count1 + " \u21d2 " + count2 + ")";
            } else {
                parenthesis = " (" + count1 + ")";
            }
        }

        // A fresh DefaultControlSet is filled on every call, so the controls are re-evaluated each
        // time the label is rendered. Eight non-breaking spaces are appended only when some
        // control reports a worst gravity.
        return "<b>" + Resource.getLabel("renforcements") + "</b>" + parenthesis + (controllable.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getIconString() {
        return "reinforcements_icon.png";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doSelectionAction() {
        // Wait mode is switched on before the panel swap and refresh and switched off only after
        // both finish.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel()));
        // The current stage is cleared before updateAll so that the refresh runs with no stage
        // selected.
        ProjectUtils.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The what-is-wrong item receives true as its third argument only when a freshly built
        // control set does not pass.
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("renforcements")),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
                    Image.getIcon("what_is_wrong_icon.png"),
                    !controllable.getControls(new DefaultControlSet()).isPassed(),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The dialog is handed the node's controllable, so it sees the same
                            // controls that decided the menu state.
                            WhatIsWrongDialog.showWhatIsWrongDialog(controllable);
                        }

                    }),};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ToolSet getToolSet() {
        // In LT mode only the selection tool is offered, since reinforcement editing tools are
        // left out of that version type.
        if (Launcher.getLastGoodVersionType() == VersionType.LT) {
            return new ToolSet() {
                public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                    return new Tool<?>[]{
                                new CompleteSelectionTool()
                            };
                }

                public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                    // An empty array means the single-tool LT bar has no separators.
                    return new int[]{};
                }

                public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                    return CompleteSelectionTool.class;
                }
            };
        } else {
            return new ToolSet() {
                public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                    return new Tool<?>[]{
                                new CompleteSelectionTool(),
                                new NailCreationTool(),
                                new NailModificationTool(),
                                new AnchorCreationTool(),
                                new AnchorModificationTool(),
                                new StripCreationTool(),
                                new StripModificationTool(),
                                new StrutCreationTool(),
                                new StrutModificationTool()
                            };
                }

                public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                    // Indices 1, 3, 5 and 7 are where the nail, anchor, strip and strut creation
                    // tools sit in the array above. This splits the bar into selection followed by
                    // four creation/modification pairs, so reordering the tools means updating
                    // these indices.
                    return new int[]{1, 3, 5, 7};
                }

                public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                    return CompleteSelectionTool.class;
                }
            };
        }
    }

    /**
     * A simple local controllable for reinforcements.
     */
    static class ReinforcementController extends ExternalizableReinforcementController {

        /**
         * Unwraps the project from the node so the shared controller logic works on a plain
         * Project.
         */
        ReinforcementController(ProjectNode projectNode) {
            super(projectNode.getProject());
        }
    }

    /**
     * A simple externalizable controllable for reinforcements.
     */
    public static class ExternalizableReinforcementController implements Controllable {
        /**
         * The project whose reinforcements are controlled; it is fixed at construction.
         */
        private final Project project;

        public ExternalizableReinforcementController(Project project) {
            this.project = project;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getName() {
            // The name and the class name are the same reinforcements label.
            return Resource.getLabel("renforcements");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getClassName() {
            return Resource.getLabel("renforcements");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ControlSet getControls(ControlSet controlSet) {
            // Look for controls in reinforcements
            for (Reinforcement reinforcement : project.getReinforcements()) {
                // Each reinforcement appends its controls into the caller's set rather than to a
                // new one, so results accumulate.
                reinforcement.getControls(controlSet);
            }

            // Look for controls in this class
            controlSet.addControl(new ReinforcementNotAvailableInLtModeWarning(this));

            // The caller's own set is returned, now filled, which allows chaining such as
            // getControls(new DefaultControlSet()).isPassed().
            return controlSet;
        }

        @Override
        public Project getProject() {
            return project;
        }
    }
}
