/*
 * Tree node for the project's geometry. Its label shows a bold title, point and segment counts,
 * and padding when a control badge is shown. Its controls come from a nested controller that
 * gathers those of every point, segment and polygon and then adds a duplicated-points check.
 * Selecting the node shows the geometry property panel under a wait cursor and clears the current
 * stage. The context menu opens the problem dialog, which is enabled only when some control fails.
 * Its tool set offers selection, geometry creation and point modification, with selection as the
 * default.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.GeometryDuplicatedPointsError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.PointModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Represents the "Geometry" node, just below the "Project" node.
 * 
 *
 */
public class GeometryNode extends AbstractSubcontrollableNode {

	/**
	 * @param projectNode must not be <code>null</code>
	 */
	public GeometryNode(ProjectNode projectNode) {
		// The controller is bound to the project of the given node; the same controllable then
		// serves the label, badge, tooltip and menu.
		super(projectNode, new GeometryController(projectNode));
	}

	@Override
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		String parenthesis = "";
    	// Counts appear only when at least one point or segment exists; 3 points and 0 segments
    	// give " (3 / 0)".
    	if (projectNode.getProject().getPointCount() > 0 || projectNode.getProject().getSegmentCount() > 0) {
    		parenthesis = " (" + projectNode.getProject().getPointCount() + " / " + projectNode.getProject().getSegmentCount() + ")";
    	}
		// The title sits in the first <b>...</b> pair, so customizePaint measures it in bold and
		// measures the counts and padding as the plain part.
		return "<b>" + Resource.getLabel("geometrie") + "</b>"
		+ parenthesis
		+ ((controllable.getControls(new DefaultControlSet()).getWorstGravity() != null) ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : ""); // For icon widening
	}

	@Override
	protected String getIconString() {
		return "geometry_icon.png";
	}

	@Override
	public void doSelectionAction() {
		// Wait-cursor on
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

		// Set property panel
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new GeometryPropertyPanel()));
		// No stage is current while the geometry panel is shown.
		ProjectUtils.getProject().setCurrentStage(null);
		// Update GUI
		MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
		
		// Wait-cursor off
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}

	@Override
	public JComponent[] getContextualMenuContent(int indexInChildren) {
		// A title label and a separator come before the single action item.
		return new JComponent[]{
				new ContextualTitleLabel(Resource.getLabel("geometrie")),
				new JPopupMenu.Separator(),
				new ContextualMenuItem(
						Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
						Image.getIcon(new String[]{ "what_is_wrong_icon.png" }),
						// Enabled only if some control fails
						!controllable.getControls(new DefaultControlSet()).isPassed(),
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								WhatIsWrongDialog.showWhatIsWrongDialog(controllable);
							}
						})
		};
	}

	@Override
	public ToolSet getToolSet() {
		// A new tool set is built on each call, with fresh tool instances each time getTools runs.
		return new ToolSet() {
			/**
			 * @see evrilio.talren.gui.tool.ToolSet#getTools(evrilio.talren.gui.propertypanel.PropertyPanel)
			 */
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {
				return new Tool[]{
						new CompleteSelectionTool(),
						new GeometryCreationTool(),
						new PointModificationTool()
				};
			}
			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
				// Index 1 is the position of GeometryCreationTool in the array from getTools.
				return new int[]{ 1 };
			}
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
				// The default is the tool at index 0 of getTools.
				return CompleteSelectionTool.class;
			}
		};
	}
	
    /**
     * Only adapts a ProjectNode to its project, so the node can create its controller in one call.
     */
    static class GeometryController extends ExternalizableGeometryController {
    	GeometryController(ProjectNode projectNode) {
    		super(projectNode.getProject());
    	}
    }

    /**
     * Same as {@link GeometryController} but without reference to the node.
     */
    public static class ExternalizableGeometryController implements Controllable {

    	/**
    	 * The project whose geometry collections are walked on each getControls call.
    	 */
    	private final Project project;

    	public ExternalizableGeometryController(Project project) {
    		this.project = project;
    	}

		/**
		 * The name uses the "points" label, while the class name uses the same "geometrie" label
		 * as the tree title.
		 */
		public String getName() {
			return Resource.getLabel("points");
		}
		public String getClassName() {
			return Resource.getLabel("geometrie");
		}
		/**
		 * Appends to the caller's set and returns that same set, so callers pass a fresh
		 * DefaultControlSet each time. Controls are added for points, then segments, then
		 * polygons; an empty project contributes only the final check.
		 */
		public ControlSet getControls(ControlSet controlSet) {
			// Points controls
			for (Point point : project.getPoints()) {
				point.getControls(controlSet);
			}
			// Segments controls
			for (Segment segment : project.getSegments()) {
				segment.getControls(controlSet);
			}
			// Polygons controls
			for (Polygon polygon : project.getPolygons()) {
				polygon.getControls(controlSet);
			}

			// This check is added on every call; whether it reports anything is decided inside
			// GeometryDuplicatedPointsError, which gets this controller as its source.
			controlSet.addControl(new GeometryDuplicatedPointsError(this));

			return controlSet;
		}

		@Override
		public Project getProject() {
			return project;
		}
    }

}
