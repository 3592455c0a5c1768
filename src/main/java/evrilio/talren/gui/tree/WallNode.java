/*
 * A tree node for a project's wall group. Its label is the bold localized title, followed by the
 * wall count in parentheses when there are any walls. Selecting it shows the wall property panel
 * under a wait cursor, clears the project's current stage and refreshes every view except the
 * tree. The controller gathers validation controls by asking each wall of the project to add its
 * own controls to one shared set. That result drives both the label padding and whether the "what
 * is wrong" menu entry is enabled.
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
import evrilio.talren.business.Wall;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.WallPropertyPanel;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tool.WallReferencePointModificationTool;

public class WallNode extends AbstractSubcontrollableNode {
	
	public WallNode(ProjectNode projectNode) {
		super(projectNode, new WallController(projectNode));
	}
	
	/**
	 * For example, 3 walls give " (3)" and 0 walls give no parenthesis. The controls are
	 * recomputed into a fresh DefaultControlSet on every call, so the label follows the current
	 * walls.
	 */
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		String parenthesis = "";
		if (this.projectNode.getProject().getWallCount() > 0) {
			parenthesis = " ("+this.projectNode.getProject().getWallCount()+")";
		}
		// 8 non breaking spaces appended when a control reports a gravity
	return "<b>"+Resource.getLabel("murs")+"</b>"+parenthesis + ((this.controllable.getControls(new DefaultControlSet()).getWorstGravity()==null)?"":"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	}
	
	protected String getIconString() { return "mur.png"; }
	
	/**
	 * The current stage is set to null before updateAll, so the refreshed views see no stage
	 * selected. Wait mode is switched on first and off last.
	 */
	public void doSelectionAction() {
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new WallPropertyPanel()));
		ProjectUtils.getProject().setCurrentStage(null);
		MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}
	
	/**
	 * The third argument of the menu item is true only when the wall controls do not all pass. The
	 * dialog receives this node's controller.
	 */
	public JComponent[] getContextualMenuContent(int indexInChildren) {
		return new JComponent[] {
			new ContextualTitleLabel(Resource.getLabel("murs")),
			new JPopupMenu.Separator(),
			new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon(new String[]{"what_is_wrong_icon.png"}), !this.controllable.getControls(new DefaultControlSet()).isPassed(), new ActionListener() { public void actionPerformed(ActionEvent evt) {
				WhatIsWrongDialog.showWhatIsWrongDialog(WallNode.this.controllable);
			} }),
		};
	}
	
	/**
	 * A new tool set is built on each call. It offers a single tool with no separators, and that
	 * same tool class is the default; the PropertyPanel argument is ignored.
	 */
	public ToolSet getToolSet() {
		return new ToolSet() {
			public Tool<?>[] getTools(PropertyPanel pp) {
				return new Tool<?>[] {
					new WallReferencePointModificationTool(),
				};
			}
			public int[] getSeparatorIndices(PropertyPanel pp) { return new int[0]; }
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel pp) { return WallReferencePointModificationTool.class; }
		};
	}
	
	
	
	/**
	 * Package-level adapter that builds the controller from a ProjectNode by passing on that
	 * node's project.
	 */
	static class WallController extends ExternalizableWallController {
		WallController(ProjectNode p) {
			super(p.getProject());
		}
	}
	
	/**
	 * Public form of the controller that needs only a Project, so it can run controls without a
	 * tree node. Its name and class name are empty strings.
	 */
	public static class ExternalizableWallController implements Controllable {
		private final Project project;
		public ExternalizableWallController(Project p) { this.project = p; }
		public String getName() { return ""; }
		public String getClassName() { return ""; }
		/**
		 * Fills the given set in place and returns that same instance. With no walls the set is
		 * returned unchanged.
		 */
		public ControlSet getControls(ControlSet controls) {
			for (Wall wall : this.project.getWalls()) {
				wall.getControls(controls);
			}
			return controls;
		}
		public ReadOnlyProject getProject() { return this.project; }
	}
	
}
