/*
 * Builds a Swing tab for choosing the safety factor set of the current project, or of a situation,
 * and for adding, duplicating, deleting and copying sets between the project and a database of
 * standard and user sets. The constructor wires an undoable project combo box, a database combo
 * box, action buttons and a card container that shows one field panel per set, keyed by the set's
 * hashCode. Every listener ends by calling setCurrentState, which runs
 * configureLayoutForProjectSafetyFactorSet: it creates cards on demand, rebuilds the focus order
 * and sets which buttons are enabled and visible. update() reloads the project combo from the
 * project, re-applies that layout, refreshes every card and rewrites the count captions. Protected
 * hooks for labels, field panels, database access and cloning let subclasses swap the data
 * sources.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.talren.business.Language;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.file.Config;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SafetyFactorSetAdditionEdit;
import evrilio.talren.gui.undo.SafetyFactorSetDeletionEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * The anonymous listeners created in the constructor read currentState and call setCurrentState,
 * so the fields below are shared between those listeners and the layout methods.
 */
public class SafetyFactorSetTabPanel extends JPanel {
	
	/**
	 * Its getLastPropertyPanel() decides two things: whether the combo edits a situation's set
	 * (SituationPropertyPanel) or the project default, and whether the editing and database
	 * controls are shown (ProjectPropertyPanel).
	 */
	private       final SafetyFactorSetPropertyPanel safetyFactorSetPropertyPanel;
	/**
	 * Resource keys from createSafetyFactorSetLabels, read by index. Indexes 1, 3, 5, 7, 13 and 15
	 * are button tooltips. Indexes 8 to 11 are the project and database captions and their tips.
	 * Index 14 is the name pattern for new sets.
	 */
	protected     final String[]                     labels;
	/**
	 * Its selected item decides which field card is shown and which buttons are enabled.
	 */
	protected           UndoableComboBox<SafetyFactorSet> safetyFactorSetsFromProjectComboBox;
	/**
	 * Lists the standard sets for the configured language, followed by the user sets. It is filled
	 * once in the constructor and afterwards changed only through addItem and removeItem.
	 */
	private       GUIFactory.PJComboBox<SafetyFactorSet> safetyFactorSetsFromDatabaseComboBox;
	protected     final JButton                      addSafetyFactorSetButton;
	protected     final JButton                      duplicateSafetyFactorSetButton;
	protected     final JButton                      deleteSafetyFactorSetButton;
	private       final JButton                      deleteSafetyFactorSetDatabaseButton;
	private       final JButton                      import2ProjectButton;
	protected     final JButton                      export2DatabaseButton;
	private       final JPanel                       export2DatabaseButtonPanel;                    
	/**
	 * Each caption exists both as a button and as a label. The layout methods show only one of
	 * each pair: the active side shows its label and the other side shows its button.
	 */
	protected     final JButton                      projectSafetyFactorSetButton;
	protected     final JLabel                       projectSafetyFactorSetLabel;
	protected     final JButton                      databaseSafetyFactorSetButton;
	protected     final JLabel                       databaseSafetyFactorSetLabel;
	
	/**
	 * setCurrentState never stores SAFETY_FACTOR_SET_DATABASE_SELECTED; it rewrites that value to
	 * the project state before storing.
	 */
	private       SafetyFactorSetPropertyPanelState currentState;
	/**
	 * Each card is keyed by the decimal string of its set's hashCode. The two placeholder cards
	 * use their own hashCode.
	 */
	protected     final JPanel safetyFactorSetFieldsCardLayout   ;
	/**
	 * Kept so containsCard can tell whether a set already has a card before a new one is added.
	 */
	private final SmartCardLayout                       smartCardLayout;
	
	/**
	 * Preferred combo height in pixels. The width argument is getWidth() during construction, but
	 * both combos sit in BorderLayout regions that stretch them horizontally.
	 */
	private final static int SAFETY_FACTOR_SET_COMBO_BOX_HEIGHT     = 25;
	/**
	 * Gaps of the button flow panels. VGAP is also the top inset of the export button panel.
	 */
	private final static int BUTTONS_FLOW_LAYOUT_HGAP               = 1;
	private final static int BUTTONS_FLOW_LAYOUT_VGAP               = 5;
	private final static int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT      = 35;             // = 2 * VGAP + 25
	/**
	 * Placeholder cards shown when there is no set to display. Their update() does nothing, so the
	 * loop in update() that calls update() on every card leaves them untouched.
	 */
	private final SafetyFactorSetFieldPanel            emptyProjectSafetyFactorSetFieldPanel;
	private final SafetyFactorSetFieldPanel            emptyDatabaseSafetyFactorSetFieldPanel;
	
	/**
	 * Wrappers around the two combos. The layout methods swap their empty borders: the active side
	 * gets a left inset of 5 and the other side 1.
	 */
	private final JPanel safetyFactorSetsFromProjectComboBox_panel; 
	private final JPanel safetyFactorSetsFromDatabaseComboBox_panel;
	
	/**
	 * The two bordered sections. The constructor adds only the project section to this panel; the
	 * database section is reached through its getter.
	 */
	private final JPanel safetyFactorSetsFromDatabasePanel   ;
	private final JPanel safetyFactorSetsFromProjectPanel    ;
	
	// constructor
	public SafetyFactorSetTabPanel(SafetyFactorSetPropertyPanel safetyFactorSetPropertyPanel) {
		this.safetyFactorSetPropertyPanel = safetyFactorSetPropertyPanel;
		// Built with a null set and editable set to true. They only stand in for the empty state.
		emptyProjectSafetyFactorSetFieldPanel = new SafetyFactorSetFieldPanel(this, null, true) {
			@Override
			public void update() {
				// does nothing
			}
		};
		
		emptyDatabaseSafetyFactorSetFieldPanel = new SafetyFactorSetFieldPanel(this, null, true) {
			@Override
			public void update() {
				// does nothing
			}
		};
		
		// One etched border instance is shared by both sections.
		Border buttonsPanelBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		
		setLayout(new BorderLayout());
		// Must run before the buttons are created below, because their tooltips index into this
		// array.
		labels = createSafetyFactorSetLabels(); // for overriding

		safetyFactorSetsFromProjectPanel = new JPanel(new BorderLayout());
		safetyFactorSetsFromProjectPanel.setBorder(buttonsPanelBorder);
		
		smartCardLayout = new SmartCardLayout();
		safetyFactorSetFieldsCardLayout  = new JPanel(smartCardLayout);
		
		safetyFactorSetsFromDatabasePanel = new JPanel(new BorderLayout());
		safetyFactorSetsFromDatabasePanel.setBorder(buttonsPanelBorder);
		
		
		// A situation panel binds the combo to the situation's set; any other panel binds it to
		// the project's default set.
		if (safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof SituationPropertyPanel) {
			
			safetyFactorSetsFromProjectComboBox = new UndoableComboBox<>(
					new UndoableComboBox.ObjectSource<SafetyFactorSet>() {
						@Override
						public SafetyFactorSet getValue() {
							// When nothing is assigned yet but the project has sets, the first
							// project set is reported. For example, a situation with no set in a
							// project holding [A, B] shows A.
							if (((SituationPropertyPanel)safetyFactorSetPropertyPanel.getLastPropertyPanel()).getSituation().getSafetyFactorSet()==null &&
							    getSafetyFactorSetsFromProject().isEmpty()==false) {
								return getSafetyFactorSetsFromProject().getFirst();
							} else {
								return ((SituationPropertyPanel)safetyFactorSetPropertyPanel.getLastPropertyPanel()).getSituation().getSafetyFactorSet();
							}
						}

						@Override
						public void setValue(SafetyFactorSet value) {
							((SituationPropertyPanel)safetyFactorSetPropertyPanel.getLastPropertyPanel()).getSituation().setSafetyFactorSet(value);
						}
					} , 
					getSafetyFactorSetsFromProject(),
					SafetyFactorSet.class,
					Resource.getLabel("modification_ponderations_situation"));
		} else {
			
			safetyFactorSetsFromProjectComboBox = new UndoableComboBox<>(
					new UndoableComboBox.ObjectSource<SafetyFactorSet>() {
						@Override
						public SafetyFactorSet getValue() {
							// Applies the same first-set fallback as above, but to the project
							// default. It returns null only when no default is set and the project
							// has no sets.
							SafetyFactorSet sfs = ProjectUtils.getProject().getDefaultSafetyFactorSet();
							if (sfs==null && getSafetyFactorSetsFromProject().isEmpty()==false) {
								return getSafetyFactorSetsFromProject().getFirst();
							} else {
								return ProjectUtils.getProject().getDefaultSafetyFactorSet();
							}
						}

						@Override
						public void setValue(SafetyFactorSet value) {
							// Stores the choice as the project default.
							ProjectUtils.getProject().setDefaultSafetyFactorSet(value);
						}
					}, 
					getSafetyFactorSetsFromProject(),
					SafetyFactorSet.class,
					Resource.getLabel("modification_ponderations_defaut"));
		}
		
		// Wraps the combo's own renderer rather than replacing it.
		safetyFactorSetsFromProjectComboBox.setRenderer(new SafetyFactorSetComboBoxRenderer(safetyFactorSetsFromProjectComboBox.getRenderer()));
		safetyFactorSetsFromProjectComboBox.setOpaque(true);
		safetyFactorSetsFromProjectComboBox.setPreferredSize(new Dimension(getWidth(), SAFETY_FACTOR_SET_COMBO_BOX_HEIGHT));
		
		// Whatever the combo shows at start is written back to its source. A fallback picked by
		// getValue, such as the first project set, therefore becomes the stored assignment.
		SafetyFactorSet currentSafetyFactorSet=safetyFactorSetsFromProjectComboBox.getSelectedItem2();
		
		if (currentSafetyFactorSet!=null) {
			// Tooltip rule, repeated for both combos in the layout methods. Eurocode and Eurocode
			// 2020 sets use a message template with the name put in place of %n; any other set
			// shows its plain name.
			if (currentSafetyFactorSet.getSafetyFactorSetType().isEurocode())
		    	safetyFactorSetsFromProjectComboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n", currentSafetyFactorSet.getName()));
			else if (currentSafetyFactorSet.getSafetyFactorSetType().isEurocode2020())
		    	safetyFactorSetsFromProjectComboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n", currentSafetyFactorSet.getName()));
			else
		    	safetyFactorSetsFromProjectComboBox.setToolTipText(currentSafetyFactorSet.getName());
			
			if (safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof SituationPropertyPanel) {
				((SituationPropertyPanel)safetyFactorSetPropertyPanel.getLastPropertyPanel()).getSituation().setSafetyFactorSet(currentSafetyFactorSet);
			} else {
				ProjectUtils.getProject().setDefaultSafetyFactorSet(currentSafetyFactorSet);
			}
		}
		
		safetyFactorSetsFromProjectComboBox_panel = new JPanel(new BorderLayout());
		safetyFactorSetsFromProjectComboBox_panel.setOpaque(false);
		safetyFactorSetsFromProjectComboBox_panel.add(safetyFactorSetsFromProjectComboBox, BorderLayout.CENTER);
		
		// Icon-only buttons whose tooltips come from the label keys. The import button also
		// carries text.
		addSafetyFactorSetButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1])); 
		duplicateSafetyFactorSetButton      = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"),   Resource.getLabel(labels[15])     );
		deleteSafetyFactorSetButton         = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));
		import2ProjectButton                = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));
		export2DatabaseButton               = GUIFactory.createButton(Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));
		
		// Centered flow with a vertical gap of 1. The top empty border supplies the VGAP spacing
		// instead.
		export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BUTTONS_FLOW_LAYOUT_HGAP, 1));
		export2DatabaseButtonPanel.setOpaque(false);
		export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(BUTTONS_FLOW_LAYOUT_VGAP, 0, 0, 0));
		
		// STEP1 : creating project reinforcement panel
		
		JPanel projectSafetyFactorSetLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		projectSafetyFactorSetLabelPanel.setOpaque(false);
		
		JPanel databaseSafetyFactorSetLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		databaseSafetyFactorSetLabelPanel.setOpaque(false);
		
		// The caption gets a count in parentheses only when there are sets. For example, 3 project
		// sets gives "<caption> (3)", and 0 gives the bare caption. The same text goes on the
		// button and on the label.
		String projectSafetyFactorSetValue=Resource.getLabel(labels[8]) + (ProjectUtils.getProject().getSafetyFactorSetCount()>0?" (" + ProjectUtils.getProject().getSafetyFactorSetCount() + ")":"");
		
		projectSafetyFactorSetButton = GUIFactory.createButton(projectSafetyFactorSetValue,Image.getIcon("project_icon.png"),Resource.getLabel(labels[9]));
		projectSafetyFactorSetLabelPanel.add(projectSafetyFactorSetButton);
		projectSafetyFactorSetLabel  = new JLabel(projectSafetyFactorSetValue);
		projectSafetyFactorSetLabel.setIcon(Image.getIcon("project_icon.png"));
		projectSafetyFactorSetLabel.setToolTipText(Resource.getLabel(labels[9]));
		projectSafetyFactorSetLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
		projectSafetyFactorSetLabelPanel.add(projectSafetyFactorSetLabel);
		
		// The count is the standard sets for the current language plus the user sets, as computed
		// by getDatabaseSafetyFactorSetCount.
		String databaseSafetyFactorSetValue=Resource.getLabel(labels[10]) + (getDatabaseSafetyFactorSetCount()>0?" (" + getDatabaseSafetyFactorSetCount() + ")":"");
		databaseSafetyFactorSetButton = GUIFactory.createButton(databaseSafetyFactorSetValue , Image.getIcon("database_icon.png") , Resource.getLabel(labels[11]));
		databaseSafetyFactorSetLabelPanel.add(databaseSafetyFactorSetButton);
		databaseSafetyFactorSetLabel = new JLabel(databaseSafetyFactorSetValue);
		databaseSafetyFactorSetLabel.setIcon(Image.getIcon("database_icon.png"));
		databaseSafetyFactorSetLabel.setToolTipText(Resource.getLabel(labels[11]));
		databaseSafetyFactorSetLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
		databaseSafetyFactorSetLabelPanel.add(databaseSafetyFactorSetLabel);
		
		// The action buttons sit at the right (EAST) and the caption at the left (WEST) of the
		// section header.
		JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,BUTTONS_FLOW_LAYOUT_HGAP,BUTTONS_FLOW_LAYOUT_VGAP));
		projectReinforcementButtonsPanel.setOpaque(false);
		projectReinforcementButtonsPanel.add(addSafetyFactorSetButton);
		projectReinforcementButtonsPanel.add(duplicateSafetyFactorSetButton);
		projectReinforcementButtonsPanel.add(deleteSafetyFactorSetButton);
		projectReinforcementButtonsPanel.add(export2DatabaseButton);
		
		JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
		projectReinforcementPanel.setOpaque(false);
		projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);
		projectReinforcementPanel.add(projectSafetyFactorSetLabelPanel, BorderLayout.WEST);
		
		
		safetyFactorSetsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);
		safetyFactorSetsFromProjectPanel.add(safetyFactorSetsFromProjectComboBox_panel, BorderLayout.SOUTH);
		
		// STEP2 : creating database reinforcement panel
		
		safetyFactorSetsFromDatabaseComboBox = GUIFactory.createComboBox(getSafetyFactorSetsFromDatabase().stream().toArray(SafetyFactorSet[]::new));
		safetyFactorSetsFromDatabaseComboBox.setRenderer(new SafetyFactorSetComboBoxRenderer(safetyFactorSetsFromDatabaseComboBox.getRenderer()));
		safetyFactorSetsFromDatabaseComboBox.setOpaque(true);
		
		// Sets the tooltip for the initial database selection, using the same rule as the project
		// combo.
		SafetyFactorSet smf2=safetyFactorSetsFromDatabaseComboBox.getSelectedItem2();
		
		if (smf2!=null) {
			if (smf2.getSafetyFactorSetType().isEurocode())
		    	safetyFactorSetsFromDatabaseComboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n", smf2.getName()));
			else if (smf2.getSafetyFactorSetType().isEurocode2020())
		    	safetyFactorSetsFromDatabaseComboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n", smf2.getName()));
			else
		    	safetyFactorSetsFromDatabaseComboBox.setToolTipText(smf2.getName());
		}
		
		deleteSafetyFactorSetDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));
		
		JPanel databaseSafetyFactorSetButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
		databaseSafetyFactorSetButtonsPanel.setOpaque(false);
		databaseSafetyFactorSetButtonsPanel.add(deleteSafetyFactorSetDatabaseButton);

		safetyFactorSetsFromDatabaseComboBox_panel=new JPanel(new BorderLayout());
		// The combo sits in SOUTH, under the header row added to the section's NORTH.
		safetyFactorSetsFromDatabaseComboBox.setPreferredSize(new Dimension(getWidth(), SAFETY_FACTOR_SET_COMBO_BOX_HEIGHT));
		safetyFactorSetsFromDatabaseComboBox_panel.add(safetyFactorSetsFromDatabaseComboBox,BorderLayout.SOUTH);
		safetyFactorSetsFromDatabaseComboBox_panel.setOpaque(false);
		
		JPanel databaseButtonsPanel = new JPanel(new BorderLayout());
		databaseButtonsPanel.setOpaque(false);
		databaseButtonsPanel.add(databaseSafetyFactorSetLabelPanel, BorderLayout.WEST);
		databaseButtonsPanel.add(databaseSafetyFactorSetButtonsPanel,BorderLayout.EAST);
		
		safetyFactorSetsFromDatabasePanel.add(databaseButtonsPanel, BorderLayout.NORTH);
		safetyFactorSetsFromDatabasePanel.add(safetyFactorSetsFromDatabaseComboBox_panel, BorderLayout.CENTER);
		
		// The placeholders are registered first, so a card always exists before setCurrentState
		// calls show.
		safetyFactorSetFieldsCardLayout.add(emptyDatabaseSafetyFactorSetFieldPanel, ""+emptyDatabaseSafetyFactorSetFieldPanel.hashCode()) ;
		safetyFactorSetFieldsCardLayout.add(emptyProjectSafetyFactorSetFieldPanel , ""+emptyProjectSafetyFactorSetFieldPanel.hashCode() ) ;
		
		
		// Adding, duplicating, deleting, exporting and the whole database side are visible only
		// under a ProjectPropertyPanel. A situation sees just the project caption and combo.
		addSafetyFactorSetButton.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		duplicateSafetyFactorSetButton.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		deleteSafetyFactorSetButton.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		
		export2DatabaseButton.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		databaseSafetyFactorSetLabelPanel.setVisible   (safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		safetyFactorSetsFromDatabaseComboBox_panel.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		deleteSafetyFactorSetDatabaseButton.setVisible(safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
		
		// STEP3 : configuring safetyFactorSetsPropertyPanel
		add(safetyFactorSetsFromProjectPanel, BorderLayout.NORTH);
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBackground(Color.WHITE);
		centerPanel.add(safetyFactorSetFieldsCardLayout, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);
		
		// STEP4 : adding button, listener, etc.
		setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
		
		// The button and the label get separate listener instances of the same class.
		projectSafetyFactorSetButton.
			addMouseListener(new SafetyFactorSetsFromProjectComboBoxMouseListener(this));
		projectSafetyFactorSetLabel.
				addMouseListener(new SafetyFactorSetsFromProjectComboBoxMouseListener(this));
		
		// Any selection change re-runs the project layout, so the card follows the combo. Swing
		// fires both DESELECTED and SELECTED events, so the layout runs twice per change.
		safetyFactorSetsFromProjectComboBox.addItemListener(
			new ItemListener() {
					
				@Override
				public void itemStateChanged(ItemEvent e) {
					switch(currentState)  {
					case SAFETY_FACTOR_SET_PROJECT_SELECTED :
					case SAFETY_FACTOR_SET_DATABASE_SELECTED :
						setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
						break;
					default :
					}
				}
			});
		
	
		databaseSafetyFactorSetButton.
			addMouseListener(new SafetyFactorSetsFromDatabaseComboBoxMouseListener(this));
		databaseSafetyFactorSetLabel.
			addMouseListener(new SafetyFactorSetsFromDatabaseComboBoxMouseListener(this));
		
		// Requests the database state, which setCurrentState turns into the project layout.
		safetyFactorSetsFromDatabaseComboBox.addItemListener(
			new ItemListener() {
					
				@Override
				public void itemStateChanged(ItemEvent e) {
					switch(currentState)  {
					case SAFETY_FACTOR_SET_PROJECT_SELECTED :
					case SAFETY_FACTOR_SET_DATABASE_SELECTED :
						setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_DATABASE_SELECTED);
						break;
					default :
					}
				}
			});
		addSafetyFactorSetButton.addActionListener(
			new ActionListener() {
					
				@Override
				public void actionPerformed(ActionEvent e) {
					// The new name comes from the labels[14] pattern with %n replaced by size+1,
					// and the number grows until no project set has that name. For example, with 2
					// sets and one of them already using number 3, the name with 3 is skipped and
					// 4 is used.
					int reinforcementNumber = getSafetyFactorSetsFromProject().size() + 1;
					String name = Resource.getLabel(labels[14], "%n", "" + reinforcementNumber);
					
					while (projectSafetyFactorSetAlreadyExisted(name)) {
						reinforcementNumber++;
						name = Resource.getLabel(labels[14], "%n", "" + reinforcementNumber);
					}
					
					// doo() performs the addition and returns the edit, which is then registered
					// with the undo manager. updateAll refreshes the whole frame before the layout
					// is reapplied.
					MainFrame.getMainFrame().getUndoManager().addEdit(new SafetyFactorSetAdditionEdit(getNewSafetyFactorSetInstance(name)).doo());
					MainFrame.getMainFrame().updateAll();

					setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
				}
			});
		
		duplicateSafetyFactorSetButton.addActionListener(
			new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// configureLayoutForProjectSafetyFactorSet disables this button when the
					// project has no sets, so a selection is expected here.
					SafetyFactorSet safetyFactorSet=safetyFactorSetsFromProjectComboBox.getSelectedItem2();
					
					SafetyFactorSet newSafetyFactorSet= safetyFactorSet.cloneSafetyFactorSet(safetyFactorSet.getProject()) ;
					
						
					// The copy is named "<name> (n)", starting at n=1 and going up until the name
					// is free. For example, for "A" with "A (1)" taken, the copy becomes "A (2)".
					int indice=1;
					String name=safetyFactorSet.getName() + " ("+indice+")";
					
					while (projectSafetyFactorSetAlreadyExisted(name)) {
						indice++;
						name=safetyFactorSet.getName() + " ("+indice+")";
					}
					newSafetyFactorSet.setName(name);
					
					MainFrame.getMainFrame().getUndoManager().addEdit(new SafetyFactorSetAdditionEdit(newSafetyFactorSet).doo());
					MainFrame.getMainFrame().updateAll();
					setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
				}
			}
		);
	
		deleteSafetyFactorSetButton.addActionListener(
				new ActionListener() {
						
					@Override
					public void actionPerformed(ActionEvent e) {
						// Deletes the selected set through an undoable edit, then refreshes the
						// frame and the layout.
						MainFrame.getMainFrame().getUndoManager().addEdit(
						  new SafetyFactorSetDeletionEdit(safetyFactorSetsFromProjectComboBox.getSelectedItem2()).doo());
						
						MainFrame.getMainFrame().updateAll();
						setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
					}
				});
		
		deleteSafetyFactorSetDatabaseButton.addActionListener(
			new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Standard sets of the current language are refused by
					// canRemoveDatabaseSafetyFactorSet. A removable set is dropped from both the
					// database store and the combo, so the two stay in step.
					SafetyFactorSet safetyFactorSetToRemove=safetyFactorSetsFromDatabaseComboBox.getSelectedItem2();
					
					if (canRemoveDatabaseSafetyFactorSet(safetyFactorSetToRemove)) {
						removeDatabaseSafetyFactorSet(safetyFactorSetToRemove);
						safetyFactorSetsFromDatabaseComboBox.removeItem(safetyFactorSetToRemove);
					}
				}

			});
		
		import2ProjectButton.addActionListener(
			new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only the database state imports. Here the selected database set is cloned
					// into the current project.
					switch(currentState) {
					case SAFETY_FACTOR_SET_DATABASE_SELECTED :
						// creating project reinforcement instance
						SafetyFactorSet safetyFactorSet=cloneSafetyFactorSet(safetyFactorSetsFromDatabaseComboBox.getSelectedItem2(), ProjectUtils.getProject() );
							
						MainFrame.getMainFrame().getUndoManager().addEdit(new SafetyFactorSetAdditionEdit(safetyFactorSet).doo());
						
						// Re-reads the project list after the edit so the combo includes the new
						// set before the frame refresh.
						Sequence<SafetyFactorSet> newSafetyFactorSets = ProjectUtils.getProject().getSafetyFactorSets();
						
						// updating project reinforcement combo box
						safetyFactorSetsFromProjectComboBox.setNewValues(newSafetyFactorSets.toArray(new SafetyFactorSet[newSafetyFactorSets.size()]));
						MainFrame.getMainFrame().updateAll();
						setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
						break;
					case SAFETY_FACTOR_SET_PROJECT_SELECTED :
						break;
					default :
						
					}
				}
			}
		);
	
		export2DatabaseButton.addActionListener(
			new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only the project state exports. The selected project set is cloned with a
					// null owner into the user database.
					switch(currentState) {
					case SAFETY_FACTOR_SET_PROJECT_SELECTED :
						SafetyFactorSet databaseSafetyFactorSet=cloneSafetyFactorSet(safetyFactorSetsFromProjectComboBox.getSelectedItem2(),null);
						
						// adding database reinforcement instance
						addDatabaseSafetyFactorSet(databaseSafetyFactorSet);

						// The combo is appended to and not rebuilt. Since its order is standard
						// sets then user sets, the new item is last. For example, with 4 standard
						// and 2 user sets, the count after the add is 7 and index 6 is selected.
						safetyFactorSetsFromDatabaseComboBox.addItem(databaseSafetyFactorSet); 
						
						// selecting database reinforcement
						safetyFactorSetsFromDatabaseComboBox.setSelectedIndex(getDatabaseSafetyFactorSetCount() - 1);
						
						break;
					case SAFETY_FACTOR_SET_DATABASE_SELECTED :
						break;
					default :
						
					}
				}
			}
		);
	}  // constructor
	//------------    
	
	public SafetyFactorSetPropertyPanelState getCurrentState() {
		return currentState;
	}
	
	public JPanel getSafetyFactorSetsFromDatabasePanel() {
		return safetyFactorSetsFromDatabasePanel;
	}
	public JPanel getSafetyFactorSetsFromProjectPanel() {
		return safetyFactorSetsFromProjectPanel;
	}
	
	public void setSelectedSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		// Always sets the project default, even when the tab edits a situation. It then re-applies
		// the layout and runs update().
		safetyFactorSet.getProject().setDefaultSafetyFactorSet(safetyFactorSet);
		setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
		update();
	}
	
	public void setCurrentState(SafetyFactorSetPropertyPanelState state) {
		// A database request is folded into the project state, so only the project layout is ever
		// applied from here.
		if (state==SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_DATABASE_SELECTED) 
			state=SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED;
		
		currentState = state;
		switch(currentState) {
		case SAFETY_FACTOR_SET_PROJECT_SELECTED :
			configureLayoutForProjectSafetyFactorSet(safetyFactorSetsFromProjectComboBox.getSelectedItem2());
			break;
		case SAFETY_FACTOR_SET_DATABASE_SELECTED :
			// don't do anything
            break;
		default :
		}
	}
	
	
	/**
	 * When the project has sets, it shows the selected set's card (the first set when none is
	 * selected) and enables the controls. Otherwise it shows the empty placeholder and disables
	 * them. The rest of the method always sets the captions, borders and database controls for the
	 * project side.
	 */
	protected void configureLayoutForProjectSafetyFactorSet(SafetyFactorSet selectedFactor) {
		if (getSafetyFactorSetsFromProject().isEmpty()==false) {
		
			if (selectedFactor==null) {
				selectedFactor=getSafetyFactorSetsFromProject().getFirst();
			}
	
			// Cards are cached: each one is created on first selection and reused afterwards. It
			// is editable only under a ProjectPropertyPanel, so situations see a read-only view.
			if (smartCardLayout.containsCard("" + selectedFactor.hashCode())==false) {
				SafetyFactorSetFieldPanel fieldPanel = createFieldPanel(selectedFactor,safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel);
				safetyFactorSetFieldsCardLayout.add(fieldPanel, ""+selectedFactor.hashCode());
			}
			
			((CardLayout)safetyFactorSetFieldsCardLayout.getLayout()).show(safetyFactorSetFieldsCardLayout, ""+selectedFactor.hashCode());
			
			// Tab order is the combo, the add, duplicate and delete buttons, then the focusable
			// fields of every visible card. CardLayout keeps only the shown card visible, so this
			// is the current field panel. Every card added in this class is a
			// SafetyFactorSetFieldPanel, which the cast relies on.
			List2<Component> order=new SmartList<Component>();
			order.add(safetyFactorSetsFromProjectComboBox);
			order.add(addSafetyFactorSetButton);
			order.add(duplicateSafetyFactorSetButton);
			order.add(deleteSafetyFactorSetButton);
			for(Component c:safetyFactorSetFieldsCardLayout.getComponents()) {
				if (c.isVisible()) {
					SafetyFactorSetFieldPanel fieldPanel=(SafetyFactorSetFieldPanel)c;
					order.addAll(fieldPanel.getFocusTraversalComponents());
				}
			}

			// A fresh policy is installed on every layout pass. Because this panel is made a focus
			// cycle root, Tab cycles within the tab.
			PersonalizedFocusTraversalPolicy newPolicy = new PersonalizedFocusTraversalPolicy(order);
			
	        setFocusTraversalPolicyProvider(true);
	        setFocusCycleRoot(true);
	        setFocusTraversalPolicy(newPolicy);
			
	        // Export is refused when the database already has a set of that name, among the
	        // current language's standard sets or the user sets.
	        if (databaseSafetyFactorSetAlreadyExisted(selectedFactor.getName())) {
	        	export2DatabaseButton.setEnabled(false);
	        } else 
	        	export2DatabaseButton.setEnabled(true);

	        duplicateSafetyFactorSetButton.setEnabled(true);
	        deleteSafetyFactorSetButton   .setEnabled(true);
            if (selectedFactor.getSafetyFactorSetType().isEurocode())
        		safetyFactorSetsFromProjectComboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n", selectedFactor.getName()));
            else
            if (selectedFactor.getSafetyFactorSetType().isEurocode2020())
        		safetyFactorSetsFromProjectComboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n", selectedFactor.getName()));
        	else
        		safetyFactorSetsFromProjectComboBox.setToolTipText(selectedFactor.getName());

			safetyFactorSetsFromProjectComboBox.setEnabled(true);

		} else {
			((CardLayout)safetyFactorSetFieldsCardLayout.getLayout()).show(safetyFactorSetFieldsCardLayout, ""+emptyProjectSafetyFactorSetFieldPanel.hashCode());

			duplicateSafetyFactorSetButton.setEnabled(false);
			deleteSafetyFactorSetButton   .setEnabled(false);
			export2DatabaseButton.setEnabled(false);
			safetyFactorSetsFromProjectComboBox.setToolTipText(null);
			safetyFactorSetsFromProjectComboBox.setEnabled(false);
		}

		// Under a project panel, visibility is reasserted on each pass, and export is hidden again
		// when the project has no sets.
		if (safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel) {
			export2DatabaseButton.setVisible(true);
			addSafetyFactorSetButton.setEnabled(true);
			addSafetyFactorSetButton.setVisible(true);
			duplicateSafetyFactorSetButton.setVisible(true);
			deleteSafetyFactorSetButton.setVisible(true);
			deleteSafetyFactorSetDatabaseButton.setVisible(false);
			
			// no safetyFactorSets in project: nothing to export to database
			if (getSafetyFactorSetsFromProject().isEmpty()) {
				export2DatabaseButton.setVisible(false);
			} 
		} else {
			export2DatabaseButton.setVisible(false);
		}
		
		// On the project side the database controls are idle: delete and the database combo are
		// disabled, import is hidden, and the database caption shows as a button.
		deleteSafetyFactorSetDatabaseButton.setEnabled(false);
		
		safetyFactorSetsFromProjectComboBox_panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
		safetyFactorSetsFromDatabaseComboBox_panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
		projectSafetyFactorSetButton.setVisible(false);
		projectSafetyFactorSetLabel.setVisible(true);
		safetyFactorSetsFromDatabasePanel.setBackground(getBackground());
		databaseSafetyFactorSetButton.setVisible(true);
		databaseSafetyFactorSetLabel.setVisible(false);
		import2ProjectButton.setVisible(false);
		safetyFactorSetsFromDatabaseComboBox.setEnabled(false);
	}
	
	
	/**
	 * The database-side counterpart of the project layout. It shows a read-only card for the
	 * selected database set, or the empty database placeholder when there is neither a selection
	 * nor any database set. Import is enabled only when no project set has the same name. Delete
	 * follows canRemoveDatabaseSafetyFactorSet. It also hides and disables all project editing
	 * controls.
	 */
	private void configureLayoutForDatabaseSafetyFactorSet(SafetyFactorSet selectedSafetyFactorSet) {
		SafetyFactorSet smf3=selectedSafetyFactorSet;
		
		if (smf3==null && getSafetyFactorSetsFromDatabase().isEmpty()==true) {
			((CardLayout)safetyFactorSetFieldsCardLayout.getLayout()).show(safetyFactorSetFieldsCardLayout, ""+emptyDatabaseSafetyFactorSetFieldPanel.hashCode());
			import2ProjectButton.setVisible(false);
			import2ProjectButton.setEnabled(false);
			deleteSafetyFactorSetDatabaseButton.setEnabled(false);
			safetyFactorSetsFromDatabaseComboBox.setToolTipText(null);
			safetyFactorSetsFromDatabaseComboBox.setEnabled(false);
		}  else { 
			// Database cards are created read-only and cached under the same hashCode keys as
			// project cards.
			if (smartCardLayout.containsCard(""+selectedSafetyFactorSet.hashCode())==false) {
		    	safetyFactorSetFieldsCardLayout.add(createFieldPanel(selectedSafetyFactorSet,false), ""+selectedSafetyFactorSet.hashCode());
		    }
		    ((CardLayout)safetyFactorSetFieldsCardLayout.getLayout()).show(safetyFactorSetFieldsCardLayout, ""+selectedSafetyFactorSet.hashCode());
		    
	        if (projectSafetyFactorSetAlreadyExisted(safetyFactorSetsFromDatabaseComboBox.getSelectedItem2().getName()))
	        	import2ProjectButton.setEnabled(false);
	        else 
	        	import2ProjectButton.setEnabled(true);
			
	        
	        if (safetyFactorSetsFromDatabaseComboBox.getSelectedItem2()!=null)
	        	deleteSafetyFactorSetDatabaseButton.setEnabled( canRemoveDatabaseSafetyFactorSet  (safetyFactorSetsFromDatabaseComboBox.getSelectedItem2()) );
	        else {
	        	deleteSafetyFactorSetDatabaseButton.setEnabled(false);
	            safetyFactorSetsFromDatabaseComboBox.setToolTipText(null);
			}
	        import2ProjectButton.setVisible(true);
			safetyFactorSetsFromDatabaseComboBox.setEnabled(true);
			
			// Same tooltip rule as the project combo. It overrides the null tooltip set just
			// above.
			if (smf3.getSafetyFactorSetType().isEurocode())
				safetyFactorSetsFromDatabaseComboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n", smf3.getName()));
			else
			if (smf3.getSafetyFactorSetType().isEurocode2020())
				safetyFactorSetsFromDatabaseComboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n", smf3.getName()));
		    else
		    	safetyFactorSetsFromDatabaseComboBox.setToolTipText(smf3.getName());
		}
		
		addSafetyFactorSetButton.setEnabled(false);
		duplicateSafetyFactorSetButton.setEnabled(false);
		deleteSafetyFactorSetButton   .setEnabled(false);
		
		safetyFactorSetsFromProjectPanel.setBackground(getBackground());
		projectSafetyFactorSetButton.setVisible(true);
		projectSafetyFactorSetLabel.setVisible(false);
		safetyFactorSetsFromDatabaseComboBox_panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
		safetyFactorSetsFromProjectComboBox_panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
		databaseSafetyFactorSetButton.setVisible(false);
		databaseSafetyFactorSetLabel.setVisible(true);
		export2DatabaseButton.setVisible(false);
		safetyFactorSetsFromProjectComboBox.setEnabled(false);

		addSafetyFactorSetButton.setVisible(false);

		duplicateSafetyFactorSetButton.setVisible(false);
		deleteSafetyFactorSetButton   .setVisible(false);
		deleteSafetyFactorSetDatabaseButton.setVisible(true);
	}
	
	/**
	 * Overridable factory; every card other than the placeholders is created here.
	 */
	protected SafetyFactorSetFieldPanel createFieldPanel(SafetyFactorSet selectedSafetyFactorSet,boolean editable) {
		return new SafetyFactorSetFieldPanel(this, selectedSafetyFactorSet,editable);
	}

	
	/**
	 * Read live from the current project on every call, so callers always see the latest list.
	 */
	protected Sequence<SafetyFactorSet> getSafetyFactorSetsFromProject() {
		return ProjectUtils.getProject().getSafetyFactorSets();
	}
	
	/**
	 * Uses the French standard list when the language is FRENCH and the English list otherwise,
	 * then adds the user sets. The export listener depends on this order.
	 */
	protected Sequence<SafetyFactorSet> getSafetyFactorSetsFromDatabase() {
		List2<SafetyFactorSet> list=new SmartList<SafetyFactorSet>();
		
		if (Config.getConfig().getLanguage()==Language.FRENCH) {
			list.addAll(SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets());
		} else {
			list.addAll(SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets());
		}
		list.addAll(SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets());
			
		return list;
	}

	
	/**
	 * Matches names exactly with equals. French standards are checked only for FRENCH and English
	 * standards only for ENGLISH; user sets are always checked.
	 */
	protected boolean databaseSafetyFactorSetAlreadyExisted(String safetyFactorSetName) {
		if (Config.getConfig().getLanguage()==Language.FRENCH)
			for(SafetyFactorSet smf:SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets()) {
				if (smf.getName().equals(safetyFactorSetName)) {
					return true;
				}
			};
			
		if (Config.getConfig().getLanguage()==Language.ENGLISH)
			for(SafetyFactorSet smf:SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets()) {
				if (smf.getName().equals(safetyFactorSetName)) {
					return true;
				}
			};
			
		for(SafetyFactorSet smf:SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets()) {
				if (smf.getName().equals(safetyFactorSetName)) {
					return true;
				}
		};
		return false;
	}
	
	/**
	 * Exact, case-sensitive name match against all project sets. It backs both the generated names
	 * and the import check.
	 */
	protected boolean projectSafetyFactorSetAlreadyExisted(String safetyFactorSetName) {
		for(SafetyFactorSet smf:ProjectUtils.getProject().getSafetyFactorSets()) {
			if (smf.getName().equals(safetyFactorSetName)) {
				return true;
			}
		};
		return false;
	}
	/**
	 * Mirrors the list in getSafetyFactorSetsFromDatabase: one language's standard count plus the
	 * user count.
	 */
	protected int getDatabaseSafetyFactorSetCount() {
		int databaseSafetyFactorSetCount=0;
		if (Config.getConfig().getLanguage()==Language.FRENCH) 
			databaseSafetyFactorSetCount+=SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSetCount() ;
		else
			databaseSafetyFactorSetCount+=SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSetCount() ;
		databaseSafetyFactorSetCount+=SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSetCount();
		
		return databaseSafetyFactorSetCount;
	}
	
	/**
	 * New sets added by the add button are StandardSafetyFactorSet instances owned by the current
	 * project.
	 */
	protected SafetyFactorSet getNewSafetyFactorSetInstance(String name) {
		return new StandardSafetyFactorSet(ProjectUtils.getProject(), name);
	}
	
	/**
	 * Removal is decided by name only. A user set whose name equals a standard set name of the
	 * current language also counts as not removable.
	 */
	protected boolean canRemoveDatabaseSafetyFactorSet(SafetyFactorSet safetyFactorSetToRemove) {
		if (Config.getConfig().getLanguage()==Language.FRENCH)
			for(SafetyFactorSet smf:SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets()) {
			if (smf.getName().equals(safetyFactorSetToRemove.getName())) {
				return false;
			}
		};
			
		if (Config.getConfig().getLanguage()==Language.ENGLISH)
			for(SafetyFactorSet smf:SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets()) {
				if (smf.getName().equals(safetyFactorSetToRemove.getName())) {
					return false;
				}
			};
		
			return true;
	}
	protected void removeDatabaseSafetyFactorSet(SafetyFactorSet safetyFactorSetToRemove) {
		// Only the user part of the database is changed, on removal here and on addition in
		// addDatabaseSafetyFactorSet.
		SafetyFactorSetDatabase.getDatabase().removeUserSafetyFactorSet(safetyFactorSetToRemove);
	}
	
	protected void addDatabaseSafetyFactorSet(SafetyFactorSet safetyFactorSetToAdd) {
		SafetyFactorSetDatabase.getDatabase().addUserSafetyFactorSet(safetyFactorSetToAdd);
	}
	
	protected SafetyFactorSet cloneSafetyFactorSet(SafetyFactorSet safetyFactorSet,Project owner) {
		// The owner is the current project for imports and null for copies exported to the
		// database.
		return safetyFactorSet.cloneSafetyFactorSet(owner);
	}
	
	protected String[] createSafetyFactorSetLabels() {
		// Sixteen keys. Indexes must match the reads in the constructor and in update().
		String[] tab=new String[16];
		
		tab[0]="add_new_safety_factors_set";
		tab[1]="add_new_safety_factors_set_tip";
		tab[2]="delete_project_safety_factors_set";
		tab[3]="delete_project_safety_factors_set_tip";
		tab[4]="export_2_project_safety_factors_set";
		tab[5]="export_2_project_safety_factors_set_tip";
		tab[6]="import_2_database_safety_factors_set";
		tab[7]="import_2_database_safety_factors_set_tip";
		tab[8]="ponderation_de_projet";
		tab[9]="ponderation_de_projet_tip";
		tab[10]="ponderation_de_base_donnee";
		tab[11]="ponderation_de_base_donnee_tip";
		tab[12]="delete_database_safety_factors_set";
		tab[13]="delete_database_safety_factors_set_tip";
		tab[14]="nouvelle_ponderation";
		tab[15]="dupliquer_jeu_coefs_tip";
		
		return tab;
	}

	
	protected void update() {
		// New values are loaded before the value is pulled from the source, so the source's set is
		// already in the combo when it is selected.
		Sequence<SafetyFactorSet> newSafetyFactorSets = ProjectUtils.getProject().getSafetyFactorSets();
		
		safetyFactorSetsFromProjectComboBox.setNewValues(newSafetyFactorSets.toArray(new SafetyFactorSet[newSafetyFactorSets.size()]));
		safetyFactorSetsFromProjectComboBox.updateValueFromSource();
		
		// Re-applies the project layout for the resulting selection, then refreshes every card.
		// The placeholder cards ignore the refresh.
		configureLayoutForProjectSafetyFactorSet(safetyFactorSetsFromProjectComboBox.getSelectedItem2());
		for (Component c : safetyFactorSetFieldsCardLayout.getComponents()) {
			if (c instanceof SafetyFactorSetFieldPanel) {
				((SafetyFactorSetFieldPanel) c).update();
			}
		}
		
		// Revalidate card container
		safetyFactorSetFieldsCardLayout.revalidate();
		// Rewrites the counts on both caption pairs, since sets may have been added or removed
		// since construction.
		projectSafetyFactorSetButton.setText(Resource.getLabel(labels[8]) + (getSafetyFactorSetsFromProject().isEmpty()==false?" (" + ProjectUtils.getProject().getSafetyFactorSetCount() + ")":""));
		projectSafetyFactorSetLabel.setText(Resource.getLabel(labels[8]) + (getSafetyFactorSetsFromProject().isEmpty()==false?" (" + ProjectUtils.getProject().getSafetyFactorSetCount() + ")":""));
		databaseSafetyFactorSetButton.setText(Resource.getLabel(labels[10]) + (getDatabaseSafetyFactorSetCount()>0?" (" + getDatabaseSafetyFactorSetCount() + ")":""));
		databaseSafetyFactorSetLabel.setText(Resource.getLabel(labels[10]) + (getDatabaseSafetyFactorSetCount()>0?" (" + getDatabaseSafetyFactorSetCount() + ")":""));
	}

}
