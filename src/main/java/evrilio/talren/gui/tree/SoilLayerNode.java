/*
 * Shows the soil characteristics branch of the project tree, labelled with the number of soil
 * layers when there is at least one. Selecting it swaps in the soil layer property panel, clears
 * the current stage and refreshes every view except the tree. The tool bar offers selection and
 * soil layer assignment. Controls come from the nested controller, which only gathers each soil
 * layer's controls; the label, the context menu and the what-is-wrong dialog all query that same
 * controller.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.SoilLayerAffectationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Simple soil layers tree node.
 */
public class SoilLayerNode extends AbstractSubcontrollableNode {

    /**
     * Basic constructor
     *
     * @param projectNode The project associated to this node.
     */
    public SoilLayerNode(ProjectNode projectNode) {
        // The controller reads its project from this same projectNode, so its checks apply to the
        // node's own project.
        super(projectNode, new SoilLayerController(projectNode));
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
        String parenthesis = "";
        // With 4 layers the label gets " (4)"; with none, no parenthesis is added.
        if (projectNode.getProject().getSoilLayerCount() > 0) {
            parenthesis = " (" + projectNode.getProject().getSoilLayerCount() + ")";
        }

        // The controls are recomputed into a new set for every render, and the padding spaces are
        // appended only when some control has a worst gravity.
        return "<b>" + Resource.getLabel("caracteristiques_sol") + "</b>" + parenthesis + (controllable.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getIconString() {
        return "soil_layers_icon.png";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doSelectionAction() {
        // Wait mode brackets the panel swap and the refresh, so the wait cursor lasts until the
        // update finishes.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel()));
        // No stage is selected while soil layers are being edited, and the refresh below runs with
        // it cleared.
        ProjectUtils.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The what-is-wrong entry receives true as its third argument only when the soil layer
        // controls do not pass.
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("caracteristiques_sol")),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
                    Image.getIcon("what_is_wrong_icon.png"),
                    !controllable.getControls(new DefaultControlSet()).isPassed(),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Opens the dialog on the node's controllable, the same one whose
                            // controls set the menu state.
                            WhatIsWrongDialog.showWhatIsWrongDialog(controllable);
                        }

                    }),};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ToolSet getToolSet() {
        return new ToolSet() {
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                return new Tool<?>[]{
                            new CompleteSelectionTool(),
                            new SoilLayerAffectationTool()
                        };
            }

            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                // Index 1 is the position of SoilLayerAffectationTool, so the separator falls
                // between selection and assignment.
                return new int[]{1};
            }

            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                return CompleteSelectionTool.class;
            }
        };
    }

    /**
     * A simple local controllable for soil layers.
     */
    static class SoilLayerController extends ExternalizableSoilLayerController {

        /**
         * Unwraps the node's project for the shared controller logic.
         */
        SoilLayerController(ProjectNode projectNode) {
            super(projectNode.getProject());

        }
    }

    /**
     * A simple externalizable controllable for soil layers.
     */
    public static class ExternalizableSoilLayerController implements Controllable {
        /**
         * The project whose soil layers are checked; it is fixed at construction.
         */
        private final Project project;

        public ExternalizableSoilLayerController(Project project) {
            this.project = project;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getName() {
            // The name and class name are both empty, unlike the reinforcement controller, which
            // uses its label.
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getClassName() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ControlSet getControls(ControlSet controlSet) {
            // Look for controls in soil layers
            for (SoilLayer soilLayer : project.getSoilLayers()) {
                // Each soil layer adds its controls into the caller's set; unlike reinforcements,
                // no node-level control is added afterwards.
                soilLayer.getControls(controlSet);
            }

            return controlSet;
        }

        @Override
        public ReadOnlyProject getProject() {
            // A Project is handed out through the narrower ReadOnlyProject return type.
            return project;
        }
    }
}
