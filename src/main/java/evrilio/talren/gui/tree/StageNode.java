/*
 * Tree node that shows one project stage: its children are one node per situation of the stage, in
 * stage order, followed by a trailing node for adding a new situation, and these child nodes are
 * created anew on each call rather than kept. The label and icon reflect the stage name, its
 * hydraulic condition type and the worst gravity among its controls. Selecting the node makes the
 * stage current in the project and clears its current situation. Menu actions, pushUpAction and
 * pushDownAction change the project through edits run with doo() and registered with the main
 * frame's undo manager, followed by a full update; the tool set depends on the property panel
 * shown.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.ExternalGroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.GroundwaterBottomPropertyPanel;
import evrilio.talren.gui.propertypanel.GroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.InterstitialPressureProfilePropertyPanel;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.ExternalGroundwaterDrawingTool;
import evrilio.talren.gui.tool.GroundwaterBottomDrawingTool;
import evrilio.talren.gui.tool.GroundwaterDrawingTool;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.InterstitialPressureRangeDrawingTool;
import evrilio.talren.gui.tool.LoadActivationTool;
import evrilio.talren.gui.tool.MeshSelectionTool;
import evrilio.talren.gui.tool.MixedActivationTool;
import evrilio.talren.gui.tool.PolygonActivationTool;
import evrilio.talren.gui.tool.ReinforcementActivationTool;
import evrilio.talren.gui.tool.StageSoilLayerAffectationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tool.WallActivationTool;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.undo.SituationsDeletionEdit;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDeletionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.undo.StagesSwitchEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.SituationAdditionWizard;
import evrilio.talren.gui.wizard.StageAdditionWizard;

public class StageNode extends AbstractControllableNode
{
	/**
	 * Returned as the tree parent; its project's stability calculation type also sets the offset
	 * used to turn a tree row index into a stage position.
	 */
	private final ProjectNode projectNode;
	/**
	 * Also passed to the superclass constructor; the inherited controllable field is what the
	 * control checks in getText, getIcon and the menu are run on.
	 */
	private final Stage stage;
		
	public StageNode(ProjectNode projectNode, Stage stage)
	{
		super(stage);
		this.projectNode=projectNode;
		this.stage=stage;
	}
	
	public ProjectNode getProjectNode()
	{
		return this.projectNode;
	}
	
	public Stage getStage()
	{
		return this.stage;
	}

	/**
	 * Indices below the situation count map to situations; any higher index returns the add node,
	 * so with 3 situations index 3 gives the add node. There is no range check on the upper side.
	 */
	@Override
	public TreeNode getChildAt(int childIndex)
	{
		if (childIndex<this.stage.getSituationCount())
			return new SituationNode(this,this.stage.getSituation(childIndex));
		return new AddNewSituationNode(this);
	}

	/**
	 * The extra one is the trailing add node, so a stage with no situations still reports 1 child.
	 */
	@Override
	public int getChildCount()
	{
		return this.stage.getSituationCount()+1;
	}

	@Override
	public TreeNode getParent()
	{
		return this.projectNode;
	}

	/**
	 * Child nodes are rebuilt on every call, so a SituationNode is matched by the identity of its
	 * situation rather than by node identity; any AddNewSituationNode maps to the last index, and
	 * any other node gives -1.
	 */
	@Override
	public int getIndex(TreeNode node)
	{
		if (node instanceof AddNewSituationNode)
			return this.stage.getSituationCount();
		if (node instanceof SituationNode)
		{
			final Sequence<Situation> situations=this.stage.getSituations();
			for (int i=0;i<situations.size();i++)
				if (((SituationNode)node).getSituation()==situations.get(i)) return i;
			return -1;
		}
		return -1;
	}

	@Override
	public boolean getAllowsChildren()
	{
		return true;
	}

	/**
	 * Never a leaf, since the add node is present even when the stage has no situations.
	 */
	@Override
	public boolean isLeaf()
	{
		return false;
	}

	/**
	 * Produces the same order as getChildAt: situations first, add node last.
	 */
	@Override
	public Enumeration children()
	{
		final List2<TreeNode> situationNodes=new SmartList();
		final Sequence<Situation> situations=this.stage.getSituations();
		for (int i=0;i<situations.size();i++)
			situationNodes.add(new SituationNode(this,situations.get(i)));
		situationNodes.add(new AddNewSituationNode(this));
		return Collections.enumeration(situationNodes);
	}
		
	@Override
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
	{
		// Trailing padding of non-breaking spaces is appended only when some control reports a
		// gravity; with no control result the label ends right after the closing bold tag.
		return "<b>"+Resource.getLabel("phase")+" \""+this.stage.getName()+"\"</b>"+(controllable.getControls(new DefaultControlSet()).getWorstGravity()!=null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
	}
	
	@Override
	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
	{
		// Stays on the empty overlay for any hydraulic condition type not tested below.
		String hydraulicConditionLayeredIcon="empty_icon.png";
		if (this.stage.getHydraulicConditionType()==HydraulicConditionType.GROUNDWATER) hydraulicConditionLayeredIcon="groundwater_layered_icon.png";
		else if (this.stage.getHydraulicConditionType()==HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) hydraulicConditionLayeredIcon="pressure_given_layered_icon.png";
		else if (this.stage.getHydraulicConditionType()==HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || this.stage.getHydraulicConditionType()==HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) hydraulicConditionLayeredIcon="mesh_layered_icon.png";
		// Controls are run again here, independently of getText. The icon always has a stage layer
		// and a hydraulic layer, plus a message layer matching the gravity; a null gravity returns
		// only the first two layers.
		final ControlGravity controlGravity=controllable.getControls(new DefaultControlSet()).getWorstGravity();
		if (controlGravity==ControlGravity.ERROR) return Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),hydraulicConditionLayeredIcon,"error_message_layered_icon.png"});
		if (controlGravity==ControlGravity.TEMPORARY_ERROR) return Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),hydraulicConditionLayeredIcon,"temporary_error_message_layered_icon.png"});
		if (controlGravity==ControlGravity.WARNING) return Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),hydraulicConditionLayeredIcon,"warning_message_layered_icon.png"});
		if (controlGravity==ControlGravity.INFORMATION) return Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),hydraulicConditionLayeredIcon,"info_message_layered_icon.png"});
		return Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),hydraulicConditionLayeredIcon});
	}

	/**
	 * Turns the node's row index among the project node's children into a stage position by
	 * subtracting a fixed offset, 5 for a wall calculation and 4 otherwise; for example, row 7 in
	 * a wall calculation gives stage 2, and row 7 otherwise gives stage 3.
	 */
	private int getStageIndex(int indexInChildren)
	{
		return indexInChildren-(this.projectNode.getProject().getStabilityCalculationType()==StabilityCalculationType.WALL_CALCULATION ? 5 : 4);
	}

	@Override
	public void doSelectionAction()
	{
		// Wait mode is switched on first and off only after updateAll, so it covers the panel
		// change and the refresh.
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(getStage())));
		this.stage.getProject().setCurrentStage(this.stage);
		// Clearing the current situation leaves the stage itself, not a situation chosen earlier,
		// as the focus of the views.
		this.stage.setCurrentSituation(null);
		// The tree is not rebuilt here, which leaves the current tree selection in place.
		MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}
	
	@Override
	public JComponent[] getContextualMenuContent(int indexInChildren)
	{
		// Stage position computed as in getIcon; it drives the move-up and move-down enabling.
		final int stageIndex=getStageIndex(indexInChildren);
		
		// The loop alone would leave this true for a stage with no situations, so the count check
		// below forces it false in that case.
		boolean situationsValidForCalculation=true;
		for (final Situation situation : this.stage.getSituations())
			if (!situation.isValidForCalculation(true))
			{
				situationsValidForCalculation=false;
				break;
			}
		if (this.stage.getSituationCount()==0) situationsValidForCalculation=false;
		
		// Loading is offered when at least one situation has result files present that are not yet
		// loaded.
		boolean situationsToLoad=false;
		for (final Situation situation : this.stage.getSituations())
			if (situation.resultFilesExist() && !situation.areResultFilesLoaded())
			{
				situationsToLoad=true;
				break;
			}
		
		return new JComponent[]{
			new ContextualTitleLabel(Resource.getLabel("phase")+" \""+this.stage.getName()+"\""),
			new JPopupMenu.Separator(),
			new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),Image.getIcon(new String[]{"what_is_wrong_icon.png"}),!controllable.getControls(new DefaultControlSet()).isPassed(),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
					WhatIsWrongDialog.showWhatIsWrongDialog(StageNode.this.stage);
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("calculer_situations"),Image.getIcon(new String[]{"calculate_all_situations_icon.png"}),situationsValidForCalculation,new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	MenuPanel.calculateAllSituationsAction(StageNode.this.stage);
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("charger_resultats"),Image.getIcon(new String[]{"load_result_icon.png"}),situationsToLoad,new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
					// Selects each situation whose results exist but are not loaded in the staging
					// panel, then selects the stage again so it ends up as the selection.
					for (final Situation situation : StageNode.this.stage.getSituations())
						if (situation.resultFilesExist() && !situation.areResultFilesLoaded())
							MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
					MainFrame.getMainFrame().getStagingPanel().selectStage(StageNode.this.stage);
				}
			}),
			new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation"),Image.getIcon(new String[]{"situation_icon.png","create_layered_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// Silent addition; if the wizard is not validated nothing is changed and no
			    	// edit is recorded.
			    	final SituationAdditionWizard wizard=new SituationAdditionWizard(AdditionMode.SILENTLY_ADD_NEW,StageNode.this.stage);
			 		if (wizard.isValidated())
			 		{
						final Situation newSituation=wizard.getSituation();
						// doo() performs the edit and returns it for the undo manager; the new
						// situation is selected only after updateAll, once the views reflect the
						// addition.
						MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation,wizard.getFutureIndex(),StageNode.this.stage).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
			 		}
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation_avec_assistant")+"...",Image.getIcon(new String[]{"situation_icon.png","create_layered_icon.png","wizard_layered_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	final SituationAdditionWizard wizard=new SituationAdditionWizard(AdditionMode.ADD_NEW,StageNode.this.stage);
			 		if (wizard.isValidated())
			 		{
			 			// The wizard may turn the request into a duplication, in which case the
			 			// edit also carries the source situation.
			 			if (wizard.isDuplication())
			 			{
			 				final Situation newSituation=wizard.getSituation();
			 				MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDuplicationEdit(newSituation,wizard.getFutureIndex(),StageNode.this.stage,wizard.getDuplicatedSituation()).doo());
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
			 			}
			 			else
			 			{
			 				final Situation newSituation=wizard.getSituation();
				 			MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation,wizard.getFutureIndex(),StageNode.this.stage).doo());
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
			 			}
			 		}
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("supprimer_situations"),Image.getIcon(new String[]{"situation_icon.png","delete_cross_icon.png"}),this.stage.getSituationCount()>0,new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// All situations of the stage are removed as one undoable edit, so a single
			    	// undo restores them together; the item is enabled only when the stage has
			    	// situations.
			    	MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsDeletionEdit(StageNode.this.stage.getSituations(),StageNode.this.stage).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}),
			new JPopupMenu.Separator(),
			new ContextualMenuItem(Resource.getLabel("monter_phase"),Image.getIcon(new String[]{"push_up_icon.png"}),stageIndex>0,new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	StageNode.this.pushUpAction();
				}
			}).setAccelerator2(KeyStroke.getKeyStroke(KeyEvent.VK_UP,InputEvent.CTRL_DOWN_MASK)),
			new ContextualMenuItem(Resource.getLabel("descendre_phase"),Image.getIcon(new String[]{"push_down_icon.png"}),stageIndex<this.stage.getProject().getStageCount()-1,new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	StageNode.this.pushDownAction();
				}
			}).setAccelerator2(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,InputEvent.CTRL_DOWN_MASK)),
			new ContextualMenuItem(Resource.getLabel("supprimer_phase"),Image.getIcon(new String[]{Image.getCyclicImageName(getStageIndex(indexInChildren),"stage1_icon.png","stage2_icon.png","stage3_icon.png","stage4_icon.png"),"delete_cross_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// The whole stage is removed as one undoable edit and then every view is
			    	// refreshed.
			    	MainFrame.getMainFrame().getUndoManager().addEdit(new StageDeletionEdit(StageNode.this.stage).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}),
			new JPopupMenu.Separator(),
			new ContextualMenuItem(Resource.getLabel("dupliquer_phase"),Image.getIcon(new String[]{"duplicate_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// Silent duplication; the edit keeps the duplicated stage and the index the
			    	// wizard chose for the copy.
			    	final StageAdditionWizard wizard=new StageAdditionWizard(AdditionMode.SILENTLY_DUPLICATE,StageNode.this.stage);
	 		   		if (wizard.isValidated())
	 		   		{
						final Stage newStage=wizard.getStage();
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage,wizard.getFutureIndex(),wizard.getDuplicatedStage()).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
	 		   		}
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("inserer_phase_avant"),Image.getIcon(new String[]{"push_up_icon.png","create_layered_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// Inserts a new stage at the index given by the wizard for the before
			    	// position, then selects it once the views are refreshed.
			    	final StageAdditionWizard wizard=new StageAdditionWizard(AdditionMode.SILENTLY_INSERT_BEFORE,StageNode.this.stage);
	 		   		if (wizard.isValidated())
	 		   		{
						final Stage newStage=wizard.getStage();
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage,wizard.getFutureIndex()).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
	 		   		}
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("inserer_phase_apres"),Image.getIcon(new String[]{"push_down_icon.png","create_layered_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// Same flow as insertion before, with the wizard computing the index after
			    	// this stage.
			    	final StageAdditionWizard wizard=new StageAdditionWizard(AdditionMode.SILENTLY_INSERT_AFTER,StageNode.this.stage);
	 		   		if (wizard.isValidated())
	 		   		{
						final Stage newStage=wizard.getStage();
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage,wizard.getFutureIndex()).doo());
						MainFrame.getMainFrame().updateAll();
						MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
	 		   		}
			    }
			}),
			new ContextualMenuItem(Resource.getLabel("dupliquer_inserer_phase_avec_assistant")+"...",Image.getIcon(new String[]{"duplicate_icon.png","create_layered_icon.png","wizard_layered_icon.png"}),new ActionListener()
			{
			    @Override
			    public void actionPerformed(ActionEvent e)
			    {
			    	// The wizard decides between duplication and plain insertion, and the matching
			    	// edit type is recorded.
			    	final StageAdditionWizard wizard=new StageAdditionWizard(AdditionMode.DUPLICATE_OR_INSERT,StageNode.this.stage);
	 		   		if (wizard.isValidated())
	 		   		{
	 		   			if (wizard.isDuplication())
	 		   			{
	 		   				final Stage newStage=wizard.getStage();
	 		   				MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage,wizard.getFutureIndex(),wizard.getDuplicatedStage()).doo());
	 		   				MainFrame.getMainFrame().updateAll();
	 		   				MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
	 		   			}
	 		   			else
	 		   			{
	 		   				final Stage newStage=wizard.getStage();
	 		   				MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage,wizard.getFutureIndex()).doo());
	 		   				MainFrame.getMainFrame().updateAll();
	 		   				MainFrame.getMainFrame().getStagingPanel().selectStage(newStage);
	 		   			}
	 		   		}
			    }
			}),
		};
	}
	
	/**
	 * Position comes from the project's stage list, not from the tree row; a stage at position 2
	 * is swapped with the one at 1, while the first stage returns false without recording an edit.
	 */
	public boolean pushUpAction()
	{
		final int indexInChildren=this.stage.getProject().getStages().indexOf2(this.stage);
		if (indexInChildren>0)
		{
			MainFrame.getMainFrame().getUndoManager().addEdit(new StagesSwitchEdit(this.stage,this.stage.getProject().getStage(indexInChildren-1)).doo());
			MainFrame.getMainFrame().updateAll();
			return true;
		}
		return false;
	}
	
	/**
	 * The last stage, at index count minus 1, returns false; with 3 stages, only positions 0 and 1
	 * can move down.
	 */
	public boolean pushDownAction()
	{
		final int indexInChildren=this.stage.getProject().getStages().indexOf2(this.stage);
		if (indexInChildren<this.stage.getProject().getStageCount()-1)
		{
			MainFrame.getMainFrame().getUndoManager().addEdit(new StagesSwitchEdit(this.stage,this.stage.getProject().getStage(indexInChildren+1)).doo());
			MainFrame.getMainFrame().updateAll();
			return true;
		}
		return false;
	}

	/**
	 * A new tool set is built on each call; in each method the instanceof checks run in the same
	 * order and the first match wins, so each default tool class is also one of the tools returned
	 * for that panel.
	 */
	@Override
	public ToolSet getToolSet()
	{
		return new ToolSet()
		{
			@SuppressWarnings({"unchecked"})
			@Override
			public Tool<?> [] getTools(PropertyPanel propertyPanel)
			{
				if (propertyPanel instanceof GroundwaterPropertyPanel) return new Tool<?> []{new GroundwaterDrawingTool()};
				if (propertyPanel instanceof GroundwaterBottomPropertyPanel) return new Tool<?> []{new GroundwaterBottomDrawingTool()};
				if (propertyPanel instanceof ExternalGroundwaterPropertyPanel) return new Tool<?> []{new ExternalGroundwaterDrawingTool()};
				if (propertyPanel instanceof MeshNodeAndMeshTrianglePropertyPanel) return new Tool<?> []{new MeshSelectionTool()};
				if (propertyPanel instanceof InterstitialPressureProfilePropertyPanel) return new Tool<?> []{new InterstitialPressureRangeDrawingTool()};
				// The stage panel gets the five activation tools followed by the soil layer
				// affectation tool.
				if (propertyPanel instanceof StagePropertyPanel) return new Tool<?> []{new MixedActivationTool(),new PolygonActivationTool(),new WallActivationTool(),new LoadActivationTool(),new ReinforcementActivationTool(),new StageSoilLayerAffectationTool()};
				// Any panel not matched above falls back to inert selection only.
				return new Tool<?> []{new InertSelectionTool()};
			}
			
			@Override
			public int [] getSeparatorIndices(PropertyPanel propertyPanel)
			{
				// Index 5 is the sixth position in the stage panel's list, the soil layer
				// affectation tool; other panels get no separators.
				if (propertyPanel instanceof StagePropertyPanel) return new int []{5};
				return new int []{};
			}
					
			@Override
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel)
			{
				if (propertyPanel instanceof GroundwaterPropertyPanel) return GroundwaterDrawingTool.class;
				if (propertyPanel instanceof GroundwaterBottomPropertyPanel) return GroundwaterBottomDrawingTool.class;
				if (propertyPanel instanceof ExternalGroundwaterPropertyPanel) return ExternalGroundwaterDrawingTool.class;
				if (propertyPanel instanceof MeshNodeAndMeshTrianglePropertyPanel) return MeshSelectionTool.class;
				if (propertyPanel instanceof InterstitialPressureProfilePropertyPanel) return InterstitialPressureRangeDrawingTool.class;
				// Mixed activation, the first of the stage panel's tools, is its default.
				if (propertyPanel instanceof StagePropertyPanel) return MixedActivationTool.class;
				return InertSelectionTool.class;
			}
		};
	}
}
