/*
 * Tree node for a project's loads. Its label shows the load count, and the compiled count too when
 * the two differ. Selecting it shows the load property panel, clears the current stage and
 * refreshes every view except the tree. Its context menu opens the "what is wrong" dialog, and its
 * tool set offers selection plus creation and modification tools for each load kind. All control
 * results come from a controller that collects the controls of every load in the project into one
 * shared control set.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.talren.business.Load;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.DistributedLoadCreationTool;
import evrilio.talren.gui.tool.DistributedLoadModificationTool;
import evrilio.talren.gui.tool.LinearLoadCreationTool;
import evrilio.talren.gui.tool.LinearLoadModificationTool;
import evrilio.talren.gui.tool.MomentCreationTool;
import evrilio.talren.gui.tool.MomentModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * The tree node representing loads.
 */
public class LoadNode extends AbstractSubcontrollableNode {

	public LoadNode(ProjectNode projectNode) {
		super(projectNode, new LoadController(projectNode));
	}

	/**
	 * With 3 loads compiled into 5, the suffix is " (3 ⇒ 5)". With 3 and 3 it is " (3)". With no
	 * loads there is no suffix, whatever the compiled count.
	 */
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		String parenthesis = "";
		int loadCount = projectNode.getProject().getLoadCount();
		int compiledLoadCount = projectNode.getProject().getCompiledLoadCount();
		if (loadCount > 0) {
			if (loadCount != compiledLoadCount) {
				parenthesis = " (" + loadCount + " \u21D2 " + compiledLoadCount + ")";
			} else {
				parenthesis = " (" + loadCount + ")";
			}
		}
		// The eight non-breaking spaces are appended only when the load controls report a worst
		// gravity. When no control reports anything, the label ends right after the count.
		return "<b>" + Resource.getLabel("surcharges") + "</b>" + parenthesis + (controllable.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
	}

	protected String getIconString() {
		return "loads_icon.png";
	}

	/**
	 * The wait cursor covers the panel change and the full refresh. Clearing the current stage
	 * first means the refresh runs with no stage selected.
	 */
	public void doSelectionAction() {
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new LoadPropertyPanel()));
		ProjectUtils.getProject().setCurrentStage(null);
		MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}

	public JComponent[] getContextualMenuContent(int indexInChildren) {
		// The "what is wrong" item is enabled only when the collected load controls are not
		// passed.
		return new JComponent[] {new ContextualTitleLabel(Resource.getLabel("surcharges")), new JPopupMenu.Separator(), new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !controllable.getControls(new DefaultControlSet()).isPassed(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WhatIsWrongDialog.showWhatIsWrongDialog(controllable);
			}
		})};
	}

	@Override
	public ToolSet getToolSet() {
		return new ToolSet() {
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {
				return new Tool<?>[] {new CompleteSelectionTool(), new DistributedLoadCreationTool(), new DistributedLoadModificationTool(), new LinearLoadCreationTool(), new LinearLoadModificationTool(), new MomentCreationTool(), new MomentModificationTool()};
			}

			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
				// Indices 1, 3 and 5 are the positions of the first tool of the distributed,
				// linear and moment pairs in the array above.
				return new int[] {1, 3, 5};
			}

			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
				return CompleteSelectionTool.class;
			}
		};
	}

	/**
	 * Adapts the node constructor by taking the project from the project node.
	 */
	static class LoadController extends ExternalizableLoadController {

		LoadController(ProjectNode projectNode) {
			super(projectNode.getProject());
		}
	}

	/**
	 * Public variant built straight from a Project, so load controls can be gathered without a
	 * tree node.
	 */
	public static class ExternalizableLoadController implements Controllable {

		private final Project project;

		public ExternalizableLoadController(Project project) {
			this.project = project;
		}

		public String getName() {
			return "";
        }

    	public String getClassName() {
    		return "";
    	}

		/**
		 * Fills the given set in place and returns that same instance. Each load adds its own
		 * controls. With no loads the set comes back unchanged.
		 */
		public ControlSet getControls(ControlSet controlSet) {
			for (Load load : project.getLoads()) {
				load.getControls(controlSet);
			}
			return controlSet;
		}

		public ReadOnlyProject getProject() {
			return project;
		}
	}
}
