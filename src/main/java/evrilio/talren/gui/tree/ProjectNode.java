/*
 * Root of the project tree. Its child nodes are created anew on every request rather than stored.
 * For a slope project the children are geometry, soil layers, loads, reinforcements, one node per
 * stage, then an add-stage node. A wall project inserts a wall node at index 2, which shifts every
 * later child by one. getChildAt, getChildCount, getIndex and children each encode this layout on
 * their own, so they must be changed together. The label, icon and context menu reflect the
 * project's controls, and the menu runs all-stage calculation plus stage addition and deletion
 * through undoable edits.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.BackgroundPropertyPanel;
import evrilio.talren.gui.propertypanel.ProjectPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.BackgroundModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.undo.StagesDeletionEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * The root node of the tree, representing the project.
 */
public class ProjectNode extends AbstractControllableNode {

	/**
	 * May be null: the child count, leaf test, children, text and icon then report an empty node.
	 * getChildAt, getIndex, selection and the context menu read it without that check.
	 */
	private final Project project;

	public ProjectNode(Project project) {
		super(project);
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * A slope project with 2 stages gives: 0 geometry, 1 soil, 2 load, 3 reinforcement, 4 and 5
	 * the stages, 6 add-stage. The wall version of the same project gives: 2 wall, 3 load, 4
	 * reinforcement, 5 and 6 stages, 7 add-stage.
	 */
	public TreeNode getChildAt(int childIndex) {
		if (childIndex == 0) {
			// Each call returns a fresh node, so getIndex cannot match by node identity; it
			// matches by node type and, for stages, by the Stage object.
			return new GeometryNode(ProjectNode.this);
		} else if (childIndex == 1) {
			return new SoilLayerNode(ProjectNode.this);
		} else if (childIndex == 2) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return new LoadNode(ProjectNode.this);
			} else {
				return new WallNode(ProjectNode.this);
			}
		} else if (childIndex == 3) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return new ReinforcementNode(ProjectNode.this);
			} else {
				return new LoadNode(ProjectNode.this);
			}
		} else if (childIndex == 4 && project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
			return new ReinforcementNode(ProjectNode.this);
		} else {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				// Any index at or past the end of the stages returns the add-stage node, including
				// indices beyond the child count.
				if (childIndex < project.getStageCount() + 4) {
					return new StageNode(ProjectNode.this, project.getStage(childIndex - 4));
				} else {
					return new AddNewStageNode(ProjectNode.this);
				}
			} else {
				if (childIndex < project.getStageCount() + 5) {
					return new StageNode(ProjectNode.this, project.getStage(childIndex - 5));
				} else {
					return new AddNewStageNode(ProjectNode.this);
				}
			}
		}
	}

	/**
	 * Stages plus 5 fixed nodes for slopes, or plus 6 for walls because of the extra wall node.
	 * For example, 2 stages give 7 or 8 children.
	 */
	public int getChildCount() {
		if (project == null) {
			return 0;
		}
		if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
			return project.getStageCount() + 5;
		} else {
			return project.getStageCount() + 6;
		}
	}

	public TreeNode getParent() {
		return null;
	}

	/**
	 * Stages start at offset 4 for slopes and 5 for walls, matching getChildAt. A wall node in a
	 * slope project gets -1, since that layout has no wall slot.
	 */
	public int getIndex(TreeNode node) {
		if (node instanceof GeometryNode) {
			return 0;
		} else if (node instanceof SoilLayerNode) {
			return 1;
		} else if (node instanceof WallNode) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return -1;
			} else {
				return 2;
			}
		} else if (node instanceof LoadNode) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return 2;
			} else {
				return 3;
			}
		} else if (node instanceof ReinforcementNode) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return 3;
			} else {
				return 4;
			}
		} else if (node instanceof AddNewStageNode) {
			if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
				return project.getStageCount() + 4;
			} else {
				return project.getStageCount() + 5;
			}
		} else if (node instanceof StageNode) {
			Sequence<Stage> stages = project.getStages();
			for (int i = 0; i < stages.size(); i++) {
				// Compares Stage references, so a distinct but equal Stage object is not found and
				// yields -1.
				if (((StageNode) node).getStage() == stages.get(i)) {
					if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
						return i + 4;
					} else {
						return i + 5;
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public boolean getAllowsChildren() {
		return project != null;
	}

	public boolean isLeaf() {
		return project == null;
	}

	/**
	 * Builds in one pass the same order that getChildAt computes index by index; the wall node is
	 * added only for wall projects.
	 */
	public Enumeration children() {
		if (project == null) {
			return new EmptyEnumeration();
		}
		List2<TreeNode> childNodes = new SmartList<TreeNode>();
		childNodes.add(new GeometryNode(ProjectNode.this));
		childNodes.add(new SoilLayerNode(ProjectNode.this));
		if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
			childNodes.add(new WallNode(ProjectNode.this));
		}
		childNodes.add(new LoadNode(ProjectNode.this));
		childNodes.add(new ReinforcementNode(ProjectNode.this));
		Sequence<Stage> stages = project.getStages();
		for (int i = 0; i < stages.size(); i++) {
			childNodes.add(new StageNode(ProjectNode.this, stages.get(i)));
		}
		childNodes.add(new AddNewStageNode(ProjectNode.this));
		return Collections.enumeration(childNodes);
	}

	/**
	 * With title "Dam" and 2 safety factor sets, the label is the bold project label, then the
	 * quoted title, then " (2)". With no sets the count is left out.
	 */
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		if (project == null) {
			return "";
		}
		String parenthesis = "";
		if (project.getSafetyFactorSetCount() > 0) {
			parenthesis = " (" + project.getSafetyFactorSetCount() + ")";
		}
		// Computed once and shared by both branches, which differ only in whether the quoted title
		// is shown.
		ControlSet controlSet = controllable.getControls(new DefaultControlSet());
		if (project.getCalculationTitle().isEmpty()) {
			return "<b>" + Resource.getLabel("projet") + " </b>" + parenthesis + (controlSet.getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
		} else {
			return "<b>" + Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\"</b>" + parenthesis + (controlSet.getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
		}
	}

	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		if (project == null) {
			return null;
		}
		// The worst gravity picks the overlay for the project icon; a null gravity, or any gravity
		// not listed here, gives the plain icon.
		ControlGravity controlGravity = controllable.getControls(new DefaultControlSet()).getWorstGravity();
		if (controlGravity == ControlGravity.ERROR) {
			return Image.getIcon("project_icon.png", "error_message_layered_icon.png");
		} else if (controlGravity == ControlGravity.TEMPORARY_ERROR) {
			return Image.getIcon("project_icon.png", "temporary_error_message_layered_icon.png");
		} else if (controlGravity == ControlGravity.WARNING) {
			return Image.getIcon("project_icon.png", "warning_message_layered_icon.png");
		} else if (controlGravity == ControlGravity.INFORMATION) {
			return Image.getIcon("project_icon.png", "info_message_layered_icon.png");
		} else {
			return Image.getIcon("project_icon.png");
		}
	}

	/**
	 * Same sequence as the load node, but it clears the stage on this node's own project.
	 */
	public void doSelectionAction() {
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ProjectPropertyPanel()));
		project.setCurrentStage(null);
		MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}

	/**
	 * The calculate-all item is enabled only when the project has a stage and every situation of
	 * every stage passes isValidForCalculation(true). The labelled break stops at the first
	 * failing situation.
	 */
	public JComponent[] getContextualMenuContent(int indexInChildren) {
		boolean situationsValidForCalculation = true;
cells:	for (Stage stage : project.getStages()) {
			for (Situation situation : stage.getSituations()) {
				if (!situation.isValidForCalculation(true)) {
					situationsValidForCalculation = false;
					break cells;
				}
			}
		}
		// With no stages the loop never runs and the flag would stay true, so it is forced false
		// here.
		if (project.getStageCount() == 0) {
			situationsValidForCalculation = false;
		}
		return new JComponent[] {new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\""), new JPopupMenu.Separator(), new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !controllable.getControls(new DefaultControlSet()).isPassed(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WhatIsWrongDialog.showWhatIsWrongDialog(project);
			}
		}), new ContextualMenuItem(Resource.getLabel("calculer_tout"), Image.getIcon("calculate_all_stages_icon.png"), situationsValidForCalculation, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				MenuPanel.calculateAllStagesAction();
			}
		}), new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase"), Image.getIcon(Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The edit is applied with doo() and its result is registered with the undo
				// manager. The whole frame is then refreshed, tree included, before the new stage
				// is selected.
				StageAdditionWizard wizard = new StageAdditionWizard(AdditionMode.SILENTLY_ADD_NEW);
				if (wizard.isValidated()) {
					Stage newStage = wizard.getStage();
					MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
					MainFrame.getMainFrame().updateAll();
					MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
				}
			}
		}), new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...", Image.getIcon(Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png", "wizard_layered_icon.png"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StageAdditionWizard wizard = new StageAdditionWizard(AdditionMode.ADD_NEW);
				if (wizard.isValidated()) {
					// A duplication passes the source stage to StageDuplicationEdit; otherwise it
					// is the same plain addition as the item above.
					if (wizard.isDuplication()) {
						Stage newStage = wizard.getStage();
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage, wizard.getFutureIndex(), wizard.getDuplicatedStage()).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
					} else {
						Stage newStage = wizard.getStage();
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
					}
				}
			}
		}), new ContextualMenuItem(Resource.getLabel("supprimer_phases"), Image.getIcon("stage1_icon.png", "delete_cross_icon.png"), project.getStageCount() > 0, new ActionListener() {
			// Every current stage is removed in one undoable edit. The item is enabled only when
			// at least one stage exists.
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new StagesDeletionEdit(project.getStages()).doo());
				MainFrame.getMainFrame().updateAll();
			}
		})};
	}

	@Override
	public ToolSet getToolSet() {
		return new ToolSet() {
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {
				// A background property panel gets only the background modification tool; any
				// other panel gets only complete selection. The default tool below follows the
				// same split.
				if (propertyPanel instanceof BackgroundPropertyPanel) {
					return new Tool<?>[] {new BackgroundModificationTool()};
				} else {
					return new Tool<?>[] {new CompleteSelectionTool()};
				}
			}

			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
				return new int[] { /* no separator */ };
			}

			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
				if (propertyPanel instanceof BackgroundPropertyPanel) {
					return BackgroundModificationTool.class;
				} else {
					return CompleteSelectionTool.class;
				}
			}
		};
	}
}
