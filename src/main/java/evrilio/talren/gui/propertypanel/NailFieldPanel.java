/*
 * Builds and keeps current a Swing form that edits one RealNail or one NailFamily, laid out on a
 * MeshLayout grid in the inherited meshPanel. The constructor creates an undoable field per
 * property, each backed by an anonymous source that reads and writes the RealNail directly or the
 * initial value of the family's matching operator. Several sources clamp negative input to zero
 * and fade a red border for about two seconds. Checkboxes and the calculation rule swap rows
 * through the display methods. update pulls values back from the model, rebuilds those rows, then
 * recolors borders and tooltips from the reinforcement's controls.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.common.GUIFactory.DECIMAL_FORMATTER_000;
import static evrilio.talren.gui.propertypanel.AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.ANGLE_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.METER_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.VISIBILITY_FOCUS_LISTENER;
import static evrilio.talren.gui.propertypanel.PropertyPanelUtils.updateBorder;
import static evrilio.talren.gui.propertypanel.PropertyPanelUtils.updateTooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.Language;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.NailMaterial;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.NailCalculationRuleEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.Eurocode2020NailWizard;
import evrilio.talren.gui.wizard.EurocodeNailWizard;
import evrilio.talren.gui.wizard.MomentWizard;

/**
 * Panel used to show nail or nail family properties. 
 * It is designed to be embedded in a NailTabPanel.
 */
public class NailFieldPanel extends AbstractReinforcementFieldPanel<Nail> {
	/**
	 * Owning tab panel, reached for the database export button in the name setter and for
	 * getReinforcementPropertyPanel().update() when a display method is asked to refresh the
	 * parent.
	 */
	private final NailTabPanel nailTabPanel;
	/**
	 * Set only when the reinforcement is a NailFamily and left null for a RealNail, which is why
	 * update null-checks it before refreshing it.
	 */
	private final IntegerField familySizeField;
	private final UndoableTextField nameTextField;
	/**
	 * Declared as BlankableDoubleField but holds a FamilyBlankablePointField for a family, so a
	 * blank entry is tracked through the source's entered flag rather than a stored number.
	 */
	private final BlankableDoubleField xField;
	private final BlankableDoubleField yField;
	/**
	 * For a RealNail this is a VariabilityDoubleField when the panel is editable and a plain
	 * DoubleField otherwise; for a family it is a FamilyDoubleField. trField, elasticLimitField,
	 * rscField, rcisField, momentField and eiField are chosen the same way.
	 */
	private final DoubleField lengthField;
	/**
	 * These fields are a DoubleField for a RealNail and a FamilyDoubleField for a family, with no
	 * variability variant; the same holds for angle, spread, diameter, equivalent radius and
	 * critical angle.
	 */
	private final DoubleField spacingField;
	private final DoubleField angleField;
	private final DoubleField spreadWidthField;
	private final DoubleField spreadAngleField;
	private final DoubleField trField;
	private final DoubleField diameterField;
	private final DoubleField elasticLimitField;
	/**
	 * Opens a wizard whose target field is trField or elasticLimitField depending on the Tr flag
	 * at click time; its panel is placed in row 15 or row 16 by displayTrPrecalculated.
	 */
	private final JButton sigmaLimOrTRWizardButton;
	private final JPanel sigmaLimOrTRWizardButtonPanel;
	private final DoubleField equivalentRadiusField;
	private final DoubleField rscField;
	private final DoubleField rcisField;
	private final DoubleField momentField;
	private final DoubleField eiField;
	private final DoubleField criticalAngleField;
	/**
	 * Each checkbox setter relays out part of the mesh through a display method before writing its
	 * flag to the model.
	 */
	private final UndoableCheckBox tr_checkbox;
	private final UndoableCheckBox rsc_checkbox;
	private final UndoableCheckBox shearForce_checkbox;
	private final UndoableEnumComboBox<QsOrigin> qsComboBox;
	/**
	 * Changing the selected rule rebuilds rows 28 to 33 through displayFieldsForCalculationRule.
	 */
	private final UndoableEnumComboBox<NailCalculationRule> calculationRuleComboBox;
	private final UndoableEnumComboBox<CalculationMode> tensileCalculationModeComboBox;
	private final UndoableEnumComboBox<CalculationMode> shearCalculationModeComboBox;
	private final UndoableEnumComboBox<NailMaterial> materialComboBox;
	private final JButton assistantCisVariableButton;
	private final JPanel assistantCisVariableButtonPanel;
	/**
	 * Created once and kept; their enabled and visible state follow the editable flag set at the
	 * end of the constructor.
	 */
	private final GUIFactory.PJLabel dynamic_DiameterLabel;
	private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
	/**
	 * The label and spinner panels below are the units the display methods remove and re-add to
	 * the mesh; each field stays inside its own spinner panel and is not moved itself.
	 */
	private final JPanel trLabelPanel;
	private final JPanel trSpinnerPanel;
	/**
	 * Placed across rows 17 and 18 in both branches of displayTrPrecalculated; its visibility is
	 * set in update from the rule's isShearImposed.
	 */
	private final JLabel trCommentLabel;
	private final JPanel diameterLabelPanel;
	private final JPanel diameterSpinnerPanel;
	private final JPanel elasticLimitLabelPanel;
	private final JPanel elasticLimitSpinnerPanel;
	private final JPanel equivalentRadiusLabelPanel;
	private final JPanel equivalentRadiusSpinnerPanel;
	private final JPanel rscLabelPanel;
	private final JPanel rscSpinnerPanel;
	/**
	 * Added to the mesh only under the TCAL_CIMP rule, at row 29.
	 */
	private final JPanel shearForceCheckBoxPanel;
	private final JPanel tensileCalculationModeLabelPanel;
	private final JPanel tensileCalculationModeComboBoxPanel;
	/**
	 * Row-30 label for rcis, which alternates with resistanceLabelPanel depending on the variable
	 * shear checkbox.
	 */
	private final JPanel rcisPanel;
	private final JPanel eiSpinnerPanel;
	private final JPanel resistanceLabelPanel;
	private final JPanel plastificationMomentLabelPanel;
	private final JPanel momentSpinnerPanel;
	private final JButton momentWizardButton;
	private final JPanel momentWizardButtonPanel;
	private final JPanel eiLabelPanel;
	private final JPanel shearCalculationModePanel;
	private final JPanel materialLabelPanel;
	private final JPanel shearCalculationModeComboBoxPanel;
	private final JPanel materialComboBoxPanel;
	private final JPanel criticalAngleLabelPanel;
	private final JPanel criticalAngleSpinnerPanel;
	private final JPanel rcisSpinnerPanel;
	private final JPanel lengthSpinnerPanel;
	private final JPanel spacingSpinnerPanel;
	private final JPanel spreadWidthSpinnerPanel;
	private final JPanel spreadAngleSpinnerPanel;
	private final JPanel xLabelPanel;
	private final JPanel yLabelPanel;
	private final JPanel lengthLabelPanel;
	private final JPanel spacingLabelPanel;
	private final JPanel angleLabelPanel;
	private final JPanel spreadWidthLabelPanel;
	private final JPanel spreadAngleLabelPanel;
	private final JPanel qsClousLabelPanel;
	private final JPanel calculationRuleLabelPanel;
	private final JPanel nameTextFieldPanel;
	private final JPanel xSpinnerPanel;
	private final JPanel ySpinnerPanel;
	private final JPanel angleSpinnerPanel;
	/**
	 * Three icon-only help buttons whose enabled state is switched per calculation rule in
	 * displayFieldsForCalculationRule.
	 */
	private final JButton helpButton_shearRule_TnulCcal;
	private final JButton helpButton_shearRule_TcalCcal;
	private final JButton helpButton_angle;
	
	/**
	 * Builds every row in a fixed order, choosing field classes by whether the reinforcement is a
	 * RealNail or a NailFamily and, for some RealNail fields, by editable; ends by applying the
	 * editable flag to visibility and computing the initial borders.
	 */
	public NailFieldPanel(NailTabPanel nailTabPanel, Nail nail, boolean editable, Color background) {
		
		// meshPanel, helpButtonsPanel and spreadLabelPanel used below come from the superclass, so
		// it must run first.
		super(nail, editable, background);
		this.nailTabPanel = nailTabPanel;
		// Grid of 9 columns by 34 rows; the zones placed in this class use columns 0 to 8 and rows
		// 0 to 33, with row 33 holding the critical angle under TCAL_CCAL.
		meshPanel.setLayout(new MeshLayout(9, 34));
		
		// Buttons carry only an icon and a tooltip; the text argument is empty.
		helpButton_shearRule_TnulCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tnul_ccal"));
		helpButton_shearRule_TcalCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tcal_ccal"));
		helpButton_angle = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_angle_critique"));
		// Each help image is picked by the configured language: FRENCH loads the plain file name,
		// any other language loads the file ending in _en.
		helpButton_shearRule_TnulCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tnul_ccal", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage4.jpg" : "renforcement_clouage4_en.jpg")));
		helpButton_shearRule_TcalCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tcal_ccal", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage_tractioncal+cisaillementcal.jpg" : "renforcement_clouage_tractioncal+cisaillementcal_en.jpg")));
		helpButton_angle.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_angle_critique", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage_3schemas.jpg" : "renforcement_clouage_3schemas_en.jpg")));
		// The same shared VISIBILITY_FOCUS_LISTENER is attached to almost every focusable
		// component built here, alongside a selector listener on most fields.
		helpButton_shearRule_TnulCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		helpButton_shearRule_TcalCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		helpButton_angle.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		helpButtonsPanel.add(helpButton_shearRule_TnulCcal);
		helpButtonsPanel.add(helpButton_shearRule_TcalCcal);
		helpButtonsPanel.add(helpButton_angle);
				
		// An authorizer specialized to test whether this nail can be selected 
		// or must stay in the handles layer
		SelectionAuthorizer projectSelectionAuthorizer = new SelectionAuthorizer() {
			@Override
			public boolean shouldAuthorizeSelection() {
				return NailFieldPanel.this.editable;
			}
		}; 
		
		// The introduction text
		
		JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		introductionLabelPanel.setOpaque(false);
		// The bold heading key depends on the concrete type: RealNail gets the single-nail label,
		// anything else the family label.
		JLabel label = new JLabel(Resource.getLabel(getReinforcement() instanceof RealNail ? "clou_seul" : "famille_clous"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		introductionLabelPanel.add(label);
		// MeshZone arguments are column, row, width and height in grid cells: this heading covers
		// columns 0 to 3 of row 0, leaving columns 4 to 6 for the family size label and field.
		meshPanel.add(introductionLabelPanel, new MeshZone(0,0,4,1));
		
		// Family only : the size
		
		if (getReinforcement() instanceof NailFamily) {
			JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
			familySizeLabelPanel.setOpaque(false);
			JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
			
			// Integer field bound to the family's size; the source casts to NailFamily, which is
			// safe here because this block runs only for a family.
			familySizeField = new IntegerField(
				new IntegerField.IntegerSource() {
					@Override
					public int getValue() {
						return ((NailFamily)getReinforcement()).getSize();
					}
					@Override
					public void setValue(int value) {
						((NailFamily)getReinforcement()).setSize(value);
					}
				}, 
				1, Integer.MAX_VALUE,
				Resource.getLabel("modification_taille_famille"), 
				new IntegerField.EditProvider() {
					@Override
					public TalrenEdit getEdit(
						int oldValue, int value, 
						IntegerField.IntegerSource source, String editPresentationName)
					{
						// Each size change is recorded as a FamilySizeEdit holding the old and new
						// values and the source, so undo and redo write through the same source.
						return new FamilySizeEdit(oldValue, value, source, editPresentationName);
					}
				}
			);
				
			familySizeField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			// Focusing the field may select the reinforcement for painting, subject to
			// projectSelectionAuthorizer, that is to the editable flag.
			familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
			familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
			// A one-pixel line in the panel's own background color; updateBorder receives the same
			// background for its default state.
			familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
			meshPanel.add(familySizeLabelPanel, new MeshZone(4, 0, 1, 1));
			meshPanel.add(familySizeFieldPanel, new MeshZone(5, 0, 2, 1));
		}
		else {
			// Explicit null so the final field is definitely assigned on the RealNail path.
			this.familySizeField = null;
		}
		
		// The name
		
		JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nameLabelPanel.setOpaque(false);
		nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
				
		nameTextField = new UndoableTextField(
			new UndoableTextComponent.TextSource() {
				@Override
				public String getText() {
					// A RealNail stores a plain name; a family stores a name schema in its name
					// operator, which is what the field shows and edits.
					if (getReinforcement() instanceof RealNail) {
						return getReinforcement().getName();
					} else {
						return ((NailFamily) getReinforcement()).getNameOperator().getSchema();
					}
				}
				@Override
				public void setText(String text) {
					if (getReinforcement() instanceof RealNail) {
						((RealNail) getReinforcement()).setName(text);
					} else {
						((NailFamily) getReinforcement()).getNameOperator().setSchema(text);
					}
					// After every name change, the database export button is disabled if the tab
					// panel reports a database reinforcement with that name already exists, and
					// enabled otherwise.
					if (nailTabPanel.databaseReinforcementAlreadyExists(text)) {
						nailTabPanel.getExport2DatabaseButton().setEnabled(false);
					}
					else {
						nailTabPanel.getExport2DatabaseButton().setEnabled(true);
					}
				}
			}, 
			Resource.getLabel("modification_nom_clous")
		);
		
		// Links the family size field to the name field with setNextComponent; skipped for a
		// RealNail because familySizeField is null there.
		if (getReinforcement() instanceof NailFamily) {
			familySizeField.setNextComponent(nameTextField);
		}
				
		nameTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nameTextField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		nameTextFieldPanel = new JPanel(new BorderLayout());
		nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);
		
		// The x coordinate
		
		xLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Resource.getLabel is given the project's length unit string together with a placeholder
		// token, so the label text follows the project unit system.
		xLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), 
				Resource.getLabel("abcisse_clou")
			)
		);
		xLabelPanel.setOpaque(false);

		xSpinnerPanel = new JPanel(new BorderLayout());
		// Blankable source: besides the value it tracks whether x was entered, through the
		// isPointXEntered flag on the reinforcement that both nail types share.
		BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getPointX();
				}
				else {
					// For a family the shown x is the point operator's initial x, not a per-nail
					// coordinate.
					return ((NailFamily)getReinforcement()).getPointOperator().getInitialPointX();
				}
			}
			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setPointX(value);
				}
				else {
					((NailFamily)getReinforcement()).getPointOperator().setInitialPointX(value);
				}
			}
			@Override
			public boolean isEntered() {
				return getReinforcement().isPointXEntered();
			}
			@Override
			public void setEntered(boolean entered) {
				getReinforcement().setPointXEntered(entered);
			}
		};
		// A RealNail gets a plain BlankableDoubleField; a family gets FamilyBlankablePointField,
		// which also receives the point operator and the X coordinate selector.
		if (getReinforcement() instanceof RealNail) {
			xField = new BlankableDoubleField(
				blankableDoubleSource, 
				-1e100, 1e100, 0.5, METER_FORMATTER,
				Resource.getLabel("modification_x_clou")
			);
		}
		else {
			xField = new FamilyBlankablePointField(
				blankableDoubleSource, 
				-1e100, 1e100, 0.5, METER_FORMATTER,
				Resource.getLabel("modification_x_clou"),
				((NailFamily)getReinforcement()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.X
			);
		}
		xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		xSpinnerPanel.add(xField, BorderLayout.CENTER);
		xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// The y coordinate
		
		yLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		yLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("cote_clou")
			)
		);
		yLabelPanel.setOpaque(false);
		
		ySpinnerPanel = new JPanel(new BorderLayout());
		// Reassigning the local variable does not affect xField, which already holds the earlier
		// source object.
		blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getPointY();
				}
				else {
					return ((NailFamily)getReinforcement()).getPointOperator().getInitialPointY();
				}
			}
			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setPointY(value);
				}
				else {
					((NailFamily)getReinforcement()).getPointOperator().setInitialPointY(value);
				}
			}
			@Override
			public boolean isEntered() {
				return getReinforcement().isPointYEntered();
			}
			@Override
			public void setEntered(boolean entered) {
				getReinforcement().setPointYEntered(entered);
			}
		};
		if (getReinforcement() instanceof RealNail) {
			yField = new BlankableDoubleField(
				blankableDoubleSource,
				-1e100,1e100,.5,METER_FORMATTER,
				Resource.getLabel("modification_y_clou")
			);
		}
		else {
			yField = new FamilyBlankablePointField(
				blankableDoubleSource, 
				-1e100, 1e100, 0.5, METER_FORMATTER, 
				Resource.getLabel("modification_y_clou"),
				((NailFamily)getReinforcement()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y
			);
		}
		
		// The setNextComponent chain continues x, y, length, spacing, angle, spread width, spread
		// angle and then the Tr checkbox.
		xField.setNextComponent(yField);
		
		yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		ySpinnerPanel.add(yField, BorderLayout.CENTER);
		ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// The length
		
		lengthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lengthLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("longueur_m", "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), 
				Resource.getLabel("longueur_clou")
			)
		);
		lengthLabelPanel.setOpaque(false);
		// The source carries its own Timer so a new negative entry can stop a fade that is still
		// running for this field.
		DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getLength();
				}
				else {
					return ((NailFamily)getReinforcement()).getLengthOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				// Negative input is stored as 0: typing -3 writes 0 to the model and starts the
				// red notification. A value of 0 or more skips this block.
				if (value < 0) {
					value = 0;
					// Stopping the previous timer keeps two fades from writing borders to the same
					// panel at once.
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					// Every 200 ms a new red DropShadowBorder is drawn with the current opacity,
					// which starts at 1.0 and drops by 0.1 per tick. Once it is no longer positive
					// the timer stops, which takes roughly two seconds.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The timer fires after the constructor has assigned
							// lengthSpinnerPanel, so the check only matters if the source is used
							// earlier.
							if (lengthSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								lengthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								// Once faded, the border is recomputed from the controls instead
								// of being reset to a plain line, so a remaining error on the
								// field stays marked.
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					// The static error border is shown at once, since a Swing Timer's first tick
					// comes only after its 200 ms delay.
					lengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				// The value written is the clamped one, so the model never receives a negative
				// length through this source.
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setLength(value);
				}
				else {
					((NailFamily)getReinforcement()).getLengthOperator().setInitialValue(value);
				}
				// Recomputes all borders and tooltips from the model's controls after the write,
				// so a stored 0 is marked by whatever error or warning the model reports for it.
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				// Only an editable RealNail gets a VariabilityDoubleField, built from the
				// available parameter found for this nail and the NAIL_LENGTH descriptor.
				lengthField = new VariabilityDoubleField(doubleSource, 
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_LENGTH));
			}
			else {
				 lengthField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_LENGTH);
			}
		}
		else {
			// A family's length field also receives the length operator, alongside the NAIL_LENGTH
			// descriptor.
			lengthField = new FamilyDoubleField(
				doubleSource, ParameterDescriptor.NAIL_LENGTH, ((NailFamily)getReinforcement()).getLengthOperator()
			);
		}
		yField.setNextComponent(lengthField);
		lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		lengthSpinnerPanel = new JPanel(new BorderLayout());
		lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
		lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// The horizontal spacing
		
		spacingLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spacingLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("spacing_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("espace_horizontale_clou")
			)
		);
		spacingLabelPanel.setOpaque(false);
		// Same clamp-and-fade pattern as the length source, applied to the horizontal spacing and
		// its spinner panel.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getHorizontalSpacing();
				}
				else {
					return ((NailFamily)getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spacingSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spacingSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					spacingSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setHorizontalSpacing(value);
				}
				else {
					((NailFamily)getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			// Lower limit 0 here, where the position fields pass -1e100.
			spacingField = new DoubleField(doubleSource, 
				0, 1e100, .5, METER_FORMATTER,
				Resource.getLabel("modification_espace_horizontal_clou"));
		}
		else {
			spacingField = new FamilyDoubleField(
				doubleSource, 
				0, 1e100, .5, METER_FORMATTER,
				Resource.getLabel("modification_espace_horizontal_clou"), 
				((NailFamily)getReinforcement()).getHorizontalSpacingOperator()
			);
		}
		lengthField.setNextComponent(spacingField);
		spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spacingSpinnerPanel = new JPanel(new BorderLayout());
		spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
		spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// The angle
		
		angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		angleLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("angle_degree", "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()),
				Resource.getLabel("angle_horizontale_clou")
			)
		);
		angleLabelPanel.setOpaque(false);
		angleSpinnerPanel = new JPanel(new BorderLayout());
		// No clamp and no border refresh in this setter: a negative angle is stored as typed, and
		// the negative angle warning appears the next time updateBordersAndTooltips runs.
		doubleSource =  new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getAngle();
				}
				else {
					return ((NailFamily)getReinforcement()).getAngleOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setAngle(value);
				}
				else {
					((NailFamily)getReinforcement()).getAngleOperator().setInitialValue(value);
				}
			}
		};
		if (getReinforcement() instanceof RealNail) {
			angleField = new DoubleField(
				doubleSource,
				-1e100, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_clou")
			);
		}
		else {
			angleField = new FamilyDoubleField(
				doubleSource,
				-1e100, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_clou"), 
				((NailFamily)getReinforcement()).getAngleOperator()
			);
		}
		spacingField.setNextComponent(angleField);
		angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
		angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
        // The nail position parameters panel
		meshPanel.add(nameLabelPanel, new MeshZone(0,1,3,1));
		meshPanel.add(nameTextFieldPanel, new MeshZone(3,1,6,1));
		
		meshPanel.add(xLabelPanel, new MeshZone(0,2,3,1));
		meshPanel.add(xSpinnerPanel, new MeshZone(3,2,2,1));
		meshPanel.add(yLabelPanel, new MeshZone(0,3,3,1));
		meshPanel.add(ySpinnerPanel, new MeshZone(3,3,2,1));
		meshPanel.add(lengthLabelPanel, new MeshZone(0,4,3,1));
		meshPanel.add(lengthSpinnerPanel, new MeshZone(3,4,2,1));
		meshPanel.add(spacingLabelPanel, new MeshZone(0,5,3,1));
		meshPanel.add(spacingSpinnerPanel, new MeshZone(3,5,2,1));
		meshPanel.add(angleLabelPanel, new MeshZone(0,6,3,1));
		meshPanel.add(angleSpinnerPanel, new MeshZone(3,6,2,1));
		
		// SEPARATOR
		meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0,7,9,1));
		
        // Spreading
		spreadLabelPanel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));	
		spreadWidthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadWidthLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("largeur_base_diffusion_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), 
				Resource.getLabel("largeur_base_diffusion_m_tip")
			)
		);
		// Clamp-and-fade source for the spread base width. Unlike the length source, it ends the
		// fade by restoring the plain background border, and its setter does not recompute
		// controls; updateBordersAndTooltips maps no control onto the spread panels.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getSpreadBaseWidth();
				}
				else {
					return ((NailFamily)getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spreadWidthSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border
								spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					spreadWidthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setSpreadBaseWidth(value);
				}
				else {
					((NailFamily)getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
				}
			}
		};
		if (getReinforcement() instanceof RealNail) {
			spreadWidthField =  new DoubleField(doubleSource, 
				0, 1e100, .5, METER_FORMATTER,
				Resource.getLabel("modification_largeur_base_diffusion_clou"));
		}
		else {
			spreadWidthField =  new FamilyDoubleField(doubleSource, 
				0, 1e100, .5, METER_FORMATTER,
				Resource.getLabel("modification_largeur_base_diffusion_clou"), 
				((NailFamily)getReinforcement()).getSpreadBaseWidthOperator());
		}
		angleField.setNextComponent(spreadWidthField);
		spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
		spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
		spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		spreadAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadAngleLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("angle_degree", "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()),
				Resource.getLabel("angle_diffusion_unite_tip")
			)
		);
		// Same pattern for the spread angle: negative input becomes 0, the panel flashes red, and
		// the fade ends with the plain border.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getSpreadAngle();
				}
				else {
					return ((NailFamily)getReinforcement()).getSpreadAngleOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spreadAngleSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border
								spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					spreadAngleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setSpreadAngle(value);
				}
				else {
					((NailFamily)getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
				}
			}
		};
		if (getReinforcement() instanceof RealNail) {
			spreadAngleField = new DoubleField(doubleSource, 
				0, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_diffusion_clou"));
		}
		else {
			spreadAngleField = new FamilyDoubleField(doubleSource, 
				0, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_diffusion_clou"),
				((NailFamily)getReinforcement()).getSpreadAngleOperator());
		}
		spreadWidthField.setNextComponent(spreadAngleField);
		spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
		spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
		spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// Warnings
		JLabel spreadWarningLabel = new JLabel(Resource.getLabel("diffusion_pas_calcul_rupture")); 
		spreadWarningLabel.setFont(spreadWarningLabel.getFont().deriveFont(Font.ITALIC));
		spreadWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Spread parameters panel
		meshPanel.add(spreadLabelPanel, new MeshZone(0,8,9,1));
		meshPanel.add(spreadWidthLabelPanel, new MeshZone(0,9,3,1));
		meshPanel.add(spreadWidthSpinnerPanel, new MeshZone(3,9,2,1));
		meshPanel.add(spreadAngleLabelPanel, new MeshZone(0,10,3,1));
		meshPanel.add(spreadAngleSpinnerPanel, new MeshZone(3,10,2,1));
		meshPanel.add(spreadWarningLabel, new MeshZone(0,11,9,1));
		
		// SEPARATOR
		meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0,12,9,1));
				
		JPanel trCheckBoxPanel = new JPanel(new BorderLayout());
		// Checkbox for a precalculated Tr; its setter swaps between the Tr row and the diameter
		// and elastic limit rows.
		tr_checkbox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				@Override
				public boolean getValue() {
					return getReinforcement().isTrPrecalculated();
				}
				@Override
				public void setValue(boolean value) {
					// The rows are swapped and the parent property panel is told to update before
					// the model flag is written.
					displayTrPrecalculated(value, true);
					getReinforcement().setTrPrecalculated(value);
				}
			},
			Resource.getLabel("valeur_tr_donnee"),
			Resource.getLabel("modification_valeur_tr_donnee_checkbox")
		);
		// The Tr checkbox follows the spread angle in the focus chain.
		spreadAngleField.setNextComponent(tr_checkbox);
		tr_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		tr_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		tr_checkbox.setToolTipText(Resource.getLabel("valeur_tr_donnee_tip"));
		trCheckBoxPanel.add(tr_checkbox, BorderLayout.WEST);
		
		// TR
		//  label
		trLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		trLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("tr_unite_clou", "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
				Resource.getLabel("tr_unite_clou_tip")
			)
		);
		//  spinner
		trSpinnerPanel = new JPanel(new BorderLayout());
		// The Tr source neither clamps nor flashes; a negative Tr is stored and reported by the
		// negative Tr warning through updateBordersAndTooltips.
		doubleSource = new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getTr();
				}
				else {
					return ((NailFamily)getReinforcement()).getTrOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setTr(value);
				}
				else {
					((NailFamily)getReinforcement()).getTrOperator().setInitialValue(value);
				}
			}
		};
		// Variability field only for an editable RealNail, using the NAIL_MAXIMAL_RESISTANCE
		// descriptor; families use the Tr operator.
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				trField =  new VariabilityDoubleField(doubleSource,
					AvailableParameter.findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
			}
			else {
				trField =  new DoubleField(doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE);
			}
		}
		else {
			trField =  new FamilyDoubleField(
				doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE, ((NailFamily)getReinforcement()).getTrOperator()
			);
		}
		trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		trSpinnerPanel.add(trField, BorderLayout.CENTER);
		trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// Comment
		trCommentLabel = new JLabel(Resource.getLabel("ra_commentaire"));
		trCommentLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Diameter (cf. update)
		//  label
		diameterLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Kept in a field so the constructor can enable and show it together with the diameter
		// field.
		dynamic_DiameterLabel= GUIFactory.createLabel("diametre_barre_m", "diametre_barre_tip");
		diameterLabelPanel.add(dynamic_DiameterLabel);
		// A negative bottom inset of 10 pixels shrinks the label panel's insets so it sits tighter
		// against the row below.
		diameterLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));
		//  spinner
		diameterSpinnerPanel = new JPanel(new BorderLayout());
		// Clamp-and-fade source for the bar diameter; after the write it recomputes controls, so a
		// 0 diameter can show the null diameter warning.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getBarDiameter();
				}
				else {
					return ((NailFamily)getReinforcement()).getBarDiameterOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (diameterSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								diameterSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					diameterSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setBarDiameter(value);
				}
				else {
					((NailFamily)getReinforcement()).getBarDiameterOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			// Formatted with DECIMAL_FORMATTER_000 rather than the meter formatter used for
			// positions.
			diameterField =  new DoubleField(doubleSource, 
				0, 1e100, 1, DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_diametre_barre")); 
		}
		else {
			diameterField =  new FamilyDoubleField(doubleSource, 
				0, 1e100, 1, DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_diametre_barre"),
				((NailFamily)getReinforcement()).getBarDiameterOperator());
		}
		diameterField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		diameterField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		diameterSpinnerPanel.add(diameterField, BorderLayout.CENTER);
		diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// Sigma_lim (cf. update)
		//  label
		elasticLimitLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Label text gets the project's pressure unit string substituted into it.
		dynamic_ElasticLimitLabel = GUIFactory.createLabel2(
			Resource.getLabel("limite_elastique_unit", "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()),
			Resource.getLabel("limite_elastique_tip")
		);
		elasticLimitLabelPanel.add(dynamic_ElasticLimitLabel);
		elasticLimitLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));
		//  spinner
		elasticLimitSpinnerPanel = new JPanel(new BorderLayout());
		// Same clamp-and-fade pattern for the elastic limit, followed by a control refresh.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getElasticalLimit();
				}
				else {
					return ((NailFamily)getReinforcement()).getElasticalLimitOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (elasticLimitSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								elasticLimitSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					elasticLimitSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setElasticalLimit(value);
				}
				else {
					((NailFamily)getReinforcement()).getElasticalLimitOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				elasticLimitField =  new VariabilityDoubleField(doubleSource,
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT));
			}
			else {
				elasticLimitField =  new DoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
			}
		}
		else {
			// Families get a FamilyDoubleField tied to the elastic limit operator, whatever the
			// editable flag.
			elasticLimitField =  new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT, ((NailFamily)getReinforcement()).getElasticalLimitOperator());
		}
		// Diameter leads to elastic limit in the focus chain.
		diameterField.setNextComponent(elasticLimitField);
		elasticLimitField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		elasticLimitField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		elasticLimitSpinnerPanel.add(elasticLimitField, BorderLayout.CENTER);
		elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// Wizard (move to TR if necessary)
		sigmaLimOrTRWizardButton = new JButton(Image.getIcon("question_mark_special_icon.png"));
		sigmaLimOrTRWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		sigmaLimOrTRWizardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
            	// A default safety factor set of Eurocode type opens EurocodeNailWizard; any other
            	// type opens Eurocode2020NailWizard. The button is shown only when that set exists
            	// and is of one of these two types.
            	if (ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode()) {
            		// With Tr precalculated the wizard is handed trField, otherwise
            		// elasticLimitField, read from the reinforcement at click time.
            		new EurocodeNailWizard(reinforcement, reinforcement.isTrPrecalculated() ? trField : elasticLimitField);
            	} else {
            		new Eurocode2020NailWizard(reinforcement, reinforcement.isTrPrecalculated() ? trField : elasticLimitField);
            	}
			}
        });
		// Visible only if the project has a default safety factor set whose type is Eurocode or
		// Eurocode2020; update repeats the same test so the visibility follows project changes.
		sigmaLimOrTRWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null && (ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode() || ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));
		
		// Title TR
		JPanel trTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Italic heading for the Tr block on row 13, with the checkbox on row 14.
		JLabel trTitleLabel = new JLabel(Resource.getLabel("tr_titre_clou"));
		trTitleLabel.setFont(trTitleLabel.getFont().deriveFont(Font.ITALIC));
		trTitleLabelPanel.add(trTitleLabel);
		meshPanel.add(trTitleLabelPanel, new MeshZone(0,13,9,1));
		
		meshPanel.add(trCheckBoxPanel, new MeshZone(0,14,9,1));
		
		//  wizard panel
		sigmaLimOrTRWizardButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sigmaLimOrTRWizardButtonPanel.add(sigmaLimOrTRWizardButton);
		
		// Elements to add
		displayTrPrecalculated(tr_checkbox.isSelected(), false);
		// The separator sits on row 19, below the comment label that spans rows 17 and 18.
		meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0,19,9,1));
		
		// Friction section
		
		//  label cis clous issues de
		qsClousLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		qsClousLabelPanel.add(GUIFactory.createLabel("qsclous_issue_de", "qsclous_issue_de_tip"));
		qsClousLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));
		//  combo
		qsComboBox = new UndoableEnumComboBox<QsOrigin>(
			new UndoableEnumComponent.EnumSource<QsOrigin>() {
				@Override
				public QsOrigin getValue() {
					return getReinforcement().getQsOrigin();
				}

				@Override
				public void setValue(QsOrigin value) {
					// The tooltip mirrors the chosen value's text; a null value leaves the old
					// tooltip but is still written to the model.
					if (value != null) {
						qsComboBox.setToolTipText(value.toString());
					}
					getReinforcement().setQsOrigin(value);
				}
			}, 
			QsOrigin.class, 
			Resource.getLabel("modification_qsclous_issue_de")
		);
		// Both fields lead to the qs combo; displayTrPrecalculated shows either the Tr field or
		// the diameter and elastic limit fields, so one of them is on screen at a time.
		trField.setNextComponent(qsComboBox);
		elasticLimitField.setNextComponent(qsComboBox); 
		qsComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		// The existing renderer is wrapped so list entries carry tooltips.
		qsComboBox.setRenderer(new ComboBoxToolTipRenderer<QsOrigin>(qsComboBox.getRenderer()));
		JPanel qsComboBox_panel = new JPanel(new BorderLayout());
		qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
		qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);
		// Sets the tooltip once from the initial selection, guarded against an empty selection.
		if (qsComboBox.getSelectedItem2() != null) {
			qsComboBox.setToolTipText(qsComboBox.getSelectedItem2().toString());
		}
		
		// Friction heading on row 20 and the qs label and combo on row 21.
		JPanel frottementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		frottementPanel.add(new JLabel(Resource.getLabel("frottement")));
		meshPanel.add(frottementPanel, new MeshZone(0,20,9,1));
		meshPanel.add(qsClousLabelPanel, new MeshZone(0,21,3,1));
		meshPanel.add(qsComboBox_panel, new MeshZone(3,21,4,1));
		
		// rsc calculee a partir de qs checkbox
		rsc_checkbox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				@Override
				public boolean getValue() {
					return getReinforcement().isRscCalculatedWithQs();
				}
				@Override
				public void setValue(boolean value) {
					// As with Tr, the Rsc rows are rearranged and the parent updated before the
					// model flag changes.
					displayRscPrecalculated(value, true);
					getReinforcement().setRscCalculatedWithQs(value);
				}
			}, 
			Resource.getLabel("rsc_calculee_a_partir_qs"), 
			Resource.getLabel("modification_rsc_calculee_a_partir_qs")
		);
		rsc_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		rsc_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		rsc_checkbox.setToolTipText(Resource.getLabel("rsc_calculee_a_partir_qs_tip"));
		JPanel rsc_checkbox_panel = new JPanel(new BorderLayout());
		rsc_checkbox_panel.add(rsc_checkbox, BorderLayout.WEST);
		// Negative top and bottom insets of 5 pixels tighten the checkbox row against its
		// neighbours.
		rsc_checkbox_panel.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
		meshPanel.add(rsc_checkbox_panel, new MeshZone(0,22,9,1));
		
		// equivalent radius (cf. update)
		//  spinner
		doubleSource = new DoubleField.DoubleSource() {
			// Clamp-and-fade source for the equivalent radius, ending with a control refresh.
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getEquivalentRadius();
				}
				else {
					return ((NailFamily)getReinforcement()).getEquivalentRadiusOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (equivalentRadiusSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								equivalentRadiusSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					equivalentRadiusSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setEquivalentRadius(value);
				}
				else {
					((NailFamily)getReinforcement()).getEquivalentRadiusOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			equivalentRadiusField =  new DoubleField(doubleSource, 
				0, 1e100, 1, DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_rayon_equivalent"));
		} else {
			equivalentRadiusField =  new FamilyDoubleField(
				doubleSource, 
				0, 1e100, 1, DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_rayon_equivalent"),
				((NailFamily)getReinforcement()).getEquivalentRadiusOperator()
			);
		}
		equivalentRadiusField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		equivalentRadiusField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		equivalentRadiusSpinnerPanel = new JPanel(new BorderLayout());
		equivalentRadiusSpinnerPanel.add(equivalentRadiusField, BorderLayout.CENTER);
		equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		//  label
		equivalentRadiusLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		equivalentRadiusLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("rayon_equivalent3", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("rayon_equivalent_tip")
			)
		);

		// Rsc (cf. update)
		//  label
		rscLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rscLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("rsc_unite", "%u", ProjectUtils.getProject().getUnitSystem().getForcePerLinearLengthUnitString()),
				Resource.getLabel("rsc_unite_tip")
			)
		);
		//  spinner
		rscSpinnerPanel = new JPanel(new BorderLayout());
		// The default border is set before the field is added, unlike most spinner panels here.
		rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Clamp-and-fade source for Rsc; a 0 value can surface the null Rsc error after the
		// refresh.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getRsc();
				}
				else {
					return ((NailFamily)getReinforcement()).getRscOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (rscSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								rscSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					rscSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setRsc(value);
				}
				else {
					((NailFamily)getReinforcement()).getRscOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				// Variability field for an editable RealNail, using the NAIL_GROUT_RESISTANCE
				// descriptor.
				rscField =  new VariabilityDoubleField(doubleSource,
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE));
			}
			else {
				rscField =  new DoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
			}
		}
		else {
			rscField =  new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE, ((NailFamily)getReinforcement()).getRscOperator());
		}
		rscField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		rscField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		// Rsc leads to equivalent radius, which leads to the calculation rule combo.
		rscField.setNextComponent(equivalentRadiusField);
		rscSpinnerPanel.add(rscField, BorderLayout.CENTER);
		
		// Ensure the right Rsc elements are displayed
		displayRscPrecalculated(rsc_checkbox.isSelected(), false);
		
		// Equivalent radius stays on row 24 whatever the checkbox; only the Rsc row 23 comes and
		// goes.
		meshPanel.add(equivalentRadiusLabelPanel, new MeshZone(0,24,5,1));
		meshPanel.add(equivalentRadiusSpinnerPanel, new MeshZone(5,24,2,1));

		// SEPARATOR
		meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0,25,9,1));
		
		// Multicriterion
		//  label
		calculationRuleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Label for the calculation rule combo on row 27, under the multicriterion heading on row
		// 26.
		calculationRuleLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("regle_calcul2"),
				Resource.getLabel("regle_calcul_tip")
			)
		);
		//  combo
		calculationRuleComboBox = new UndoableEnumComboBox<NailCalculationRule>(
			new UndoableEnumComponent.EnumSource<NailCalculationRule>() {
				@Override
				public NailCalculationRule getValue() {
					return getReinforcement().getCalculationRule();
				}

				@Override
				public void setValue(NailCalculationRule value) {
					if (value != null) {
						calculationRuleComboBox.setToolTipText(value.toString());
					}
					getReinforcement().setCalculationRule(value);
					// Unlike the checkboxes, the rule is written to the model first and the rows
					// are rebuilt afterwards, with a parent update.
					displayFieldsForCalculationRule(value, true);
				}
			}, 
			NailCalculationRule.class, 
			Resource.getLabel("modification_regle_calcul_clou"),
			NailCalculationRuleEdit::new
		);
		// Equivalent radius leads to the rule combo in the focus chain.
		equivalentRadiusField.setNextComponent(calculationRuleComboBox);
		calculationRuleComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer<NailCalculationRule>(calculationRuleComboBox.getRenderer()));
		// Preferred size is fixed at 50 by 16 pixels; the combo sits in a wrapper panel spanning
		// six mesh columns.
		calculationRuleComboBox.setPreferredSize(new Dimension(50, 16));
		JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
		calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
		calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
		// The initial tooltip is taken from the selected rule with no null guard, unlike the qs
		// and material combos.
		calculationRuleComboBox.setToolTipText(calculationRuleComboBox.getSelectedItem2().toString());
		
		// Multicriterion title
		JPanel multicriterionTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel multicriterionTitleLabel = new JLabel(Resource.getLabel("multicritere_titre"));
		multicriterionTitleLabel.setFont(multicriterionTitleLabel.getFont().deriveFont(Font.ITALIC));
		multicriterionTitleLabelPanel.add(multicriterionTitleLabel);
		meshPanel.add(multicriterionTitleLabelPanel, new MeshZone(0,26,9,1));
		
		// Multicriterion
		meshPanel.add(calculationRuleLabelPanel, new MeshZone(0,27,3,1));
		meshPanel.add(calculationRuleComboBox_panel, new MeshZone(3,27,6,1));
		
		// Shear force
		shearForce_checkbox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				@Override
				public boolean getValue() {
					return getReinforcement().isVariableShear();
				}
				@Override
				public void setValue(boolean value) {
					// Swaps the row-30 widgets and updates the parent before writing the variable
					// shear flag.
					displayShearForceAssistant(value, true);
					getReinforcement().setVariableShear(value);
				}
			}, 
			Resource.getLabel("cisaillement_variable"), 
			Resource.getLabel("modification_cisaillement_variable_checkbox")
		);
		shearForce_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		shearForce_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));	
		shearForce_checkbox.setToolTipText(Resource.getLabel("cisaillement_variable_tip"));
		// Panel kept in a field because displayFieldsForCalculationRule adds it only for
		// TCAL_CIMP.
		shearForceCheckBoxPanel = new JPanel(new BorderLayout());
		shearForceCheckBoxPanel.add(shearForce_checkbox, BorderLayout.WEST);
				
		// Rcis
		//  label
		rcisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rcisPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("rcis_unite", "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
				Resource.getLabel("rcis_unite_tip")
			)
		);
		//  spinner
		rcisSpinnerPanel = new JPanel(new BorderLayout());
		rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		// Clamp-and-fade source for the imposed shear; the refresh can then report the negative
		// imposed shear error.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getImposedShear();
				}
				else {
					return ((NailFamily)getReinforcement()).getImposedShearOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (rcisSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								rcisSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					rcisSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setImposedShear(value);
				}
				else {
					((NailFamily)getReinforcement()).getImposedShearOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				// Variability field for an editable RealNail, using the NAIL_IMPOSED_SHEAR
				// descriptor.
				rcisField =  new VariabilityDoubleField(doubleSource,
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR));
			}
			else {
				rcisField =  new DoubleField(doubleSource, ParameterDescriptor.NAIL_IMPOSED_SHEAR);
			}
		}
		else {
			rcisField =  new FamilyDoubleField(
				doubleSource, ParameterDescriptor.NAIL_IMPOSED_SHEAR, ((NailFamily)getReinforcement()).getImposedShearOperator()
			);
		}
		rcisField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		rcisField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		rcisSpinnerPanel.add(rcisField, BorderLayout.CENTER);
		
		// Tension calculation mode
		tensileCalculationModeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tensileCalculationModeLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("calcul_traction"),
				Resource.getLabel("calcul_traction_tip")
			)
		);
		
		// Tension calculation combo box
		UndoableEnumComponent.EnumSource<CalculationMode> calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>() {
			// Reads the tensile calculation mode from the RealNail or from the family operator's
			// initial value.
			@Override
			public CalculationMode getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getTensileCalculationMode();
				}
				else {
					return ((NailFamily)getReinforcement()).getTensileCalculationModeOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(CalculationMode value) {
				if (value != null) {
					tensileCalculationModeComboBox.setToolTipText(value.toString());
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setTensileCalculationMode(value);
				}
				else {
					((NailFamily)getReinforcement()).getTensileCalculationModeOperator().setInitialValue(value);
				}
			};
		};
		// A family gets a FamilyComboBox tied to its tensile mode operator; a RealNail gets a
		// plain undoable enum combo.
		if (getReinforcement() instanceof RealNail) {
			tensileCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_traction"));
		}
		else {
			tensileCalculationModeComboBox = new FamilyComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_traction"), ((NailFamily)getReinforcement()).getTensileCalculationModeOperator());
		}
		rcisField.setNextComponent(tensileCalculationModeComboBox);
		tensileCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		tensileCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		tensileCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(tensileCalculationModeComboBox.getRenderer()));
		// The initial tooltip is the current mode's text, read straight from the model rather than
		// from the combo.
		tensileCalculationModeComboBox.setToolTipText(
			getReinforcement() instanceof RealNail ? 
				((RealNail)getReinforcement()).getTensileCalculationMode().toString() 
			: 
				((NailFamily)getReinforcement()).getTensileCalculationModeOperator().getInitialValue().toString()
		);
		tensileCalculationModeComboBoxPanel = new JPanel(new BorderLayout());
		tensileCalculationModeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		tensileCalculationModeComboBoxPanel.add(tensileCalculationModeComboBox, BorderLayout.CENTER);
		
		// The shear force resistance label
		resistanceLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Label shown on row 30 when variable shear is on, paired with the assistant button.
		resistanceLabelPanel.add(
			GUIFactory.createLabel2(
				Resource.getLabel("resistance_cisaillement_variable"),
				Resource.getLabel("resistance_cisaillement_variable_tip")
			)
		);
		
		// The shear force assistant button
		assistantCisVariableButton = GUIFactory.createButton(Resource.getLabel("assistant_cis_variable"), null, Resource.getLabel("assistant_cis_variable_tip"), new Dimension(90, getHeight()));
		// The button's action, attached further down, replaces the main property panel with a
		// variable shear panel.
		assistantCisVariableButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		assistantCisVariableButton.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		assistantCisVariableButtonPanel = new JPanel(new BorderLayout());
		assistantCisVariableButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		assistantCisVariableButtonPanel.add(assistantCisVariableButton, BorderLayout.WEST);
		
		// Moment
		//  label
		plastificationMomentLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Label text uses the project's moment unit string.
		JLabel plasticizationMomentLabel = GUIFactory.createLabel2(Resource.getLabel("moment_plastification", "%u", ProjectUtils.getProject().getUnitSystem().getMomentUnitString()), Resource.getLabel("moment_plastification_tip"));
		plastificationMomentLabelPanel.add(plasticizationMomentLabel);
		//  spinner
		momentSpinnerPanel = new JPanel(new BorderLayout());
		momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Clamp-and-fade source for the plasticization moment, followed by a control refresh.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getPlasticizationMoment();
				}
				else {
					return ((NailFamily)getReinforcement()).getPlasticizationMomentOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (momentSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								momentSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					momentSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setPlasticizationMoment(value);
				}
				else {
					((NailFamily)getReinforcement()).getPlasticizationMomentOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				momentField =  new VariabilityDoubleField(doubleSource,
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
			}
			else {
				momentField =  new DoubleField(doubleSource, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT);
			}
		}
		else {
			momentField =  new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT, ((NailFamily)getReinforcement()).getPlasticizationMomentOperator());
		}
		momentField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		momentField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		momentSpinnerPanel.add(momentField, BorderLayout.CENTER);
		
		// The moment wizard button
		momentWizardButton = GUIFactory.createButton("...", null, Resource.getLabel("moment_plastification_assistant_tip"), new Dimension(30, this.getHeight()));
		momentWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Opens a MomentWizard on the current reinforcement.
		momentWizardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new MomentWizard(getReinforcement());
			}
        });
		
		momentWizardButtonPanel = new JPanel(new BorderLayout());
		momentWizardButtonPanel.add(momentWizardButton, BorderLayout.WEST);
		
		// EI
		//  label
		eiLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Stiffness unit label for EI, with the same negative bottom inset as the other tightened
		// labels.
		eiLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("ei", "%u", ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString()), Resource.getLabel("ei_tip")));
		eiLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));
		//  spinner
		eiSpinnerPanel = new JPanel(new BorderLayout());
		eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Clamp-and-fade source for EI; the refresh can then mark the null EI warning.
		doubleSource =  new DoubleField.DoubleSource() {
			private Timer timer;
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getEi();
				}
				else {
					return ((NailFamily)getReinforcement()).getEiOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0;
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;
						@Override
						public void actionPerformed(ActionEvent evt) {
							if (eiSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								eiSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							}
							else {
								timer.stop();
								// At the end, set the default border and update the panel
								updateBordersAndTooltips();
							}
						}
					});
					eiSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setEi(value);
				}
				else {
					((NailFamily)getReinforcement()).getEiOperator().setInitialValue(value);
				}
				updateBordersAndTooltips();
			}
		};
		if (getReinforcement() instanceof RealNail) {
			if (editable) {
				eiField =  new VariabilityDoubleField(
					doubleSource,
					AvailableParameter.findAvailableParameter((RealNail)nail, ParameterDescriptor.NAIL_RIGIDITY)
				);
			}
			else {
				eiField =  new DoubleField(
					doubleSource,
					ParameterDescriptor.NAIL_RIGIDITY
				);
			}
		}
		else {
			eiField =  new FamilyDoubleField(
				doubleSource,
				ParameterDescriptor.NAIL_RIGIDITY,
				((NailFamily)getReinforcement()).getEiOperator()
			);
		}
		
		// Moment leads to EI, which leads to the shear calculation mode combo.
		momentField.setNextComponent(eiField);
		eiField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		eiField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		eiSpinnerPanel.add(eiField, BorderLayout.CENTER);
		
		// Shear calculation mode
		shearCalculationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Label for the shear calculation mode, placed on row 31 by the TNUL and TCAL_CCAL
		// layouts.
		shearCalculationModePanel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_cisaillement"), Resource.getLabel("calcul_cisaillement_tip")));
		
		// Shear calculation mode combo box
		calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>() {
			@Override
			public CalculationMode getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getShearCalculationMode();
				}
				else {
					return ((NailFamily)getReinforcement()).getShearCalculationModeOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(CalculationMode value) {
				if (value != null) {
					// The tooltip text depends on the reinforcement as well as on the mode,
					// through getShearComboBoxTooltip.
					shearCalculationModeComboBox.setToolTipText(value.getShearComboBoxTooltip(getReinforcement()));
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setShearCalculationMode(value);
				}
				else {
					((NailFamily)getReinforcement()).getShearCalculationModeOperator().setInitialValue(value);
				}
			};
		};
		if (getReinforcement() instanceof RealNail) {
			shearCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_cisaillement"));
		}
		else {
			shearCalculationModeComboBox = new FamilyComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_cisaillement"), ((NailFamily)getReinforcement()).getShearCalculationModeOperator());
		}
		eiField.setNextComponent(shearCalculationModeComboBox);
		shearCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		shearCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		// This renderer gets a function, so each entry's tooltip is computed against the current
		// reinforcement rather than taken from the entry's text.
		shearCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(shearCalculationModeComboBox.getRenderer(), (calculationMode) -> calculationMode.getShearComboBoxTooltip(getReinforcement())));
		shearCalculationModeComboBoxPanel = new JPanel(new BorderLayout());
		shearCalculationModeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		shearCalculationModeComboBoxPanel.add(shearCalculationModeComboBox, BorderLayout.CENTER);
		if (shearCalculationModeComboBox.getSelectedItem2() != null) {
			shearCalculationModeComboBox.setToolTipText(shearCalculationModeComboBox.getSelectedItem2().getShearComboBoxTooltip(getReinforcement()));
		}
		
		// Critical angle
		//  label
		criticalAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		criticalAngleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_critique", "%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()), Resource.getLabel("angle_critique_tip")));
		//  spinner
		criticalAngleSpinnerPanel = new JPanel(new BorderLayout());
		criticalAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// No clamp here: the critical angle, like the nail angle, accepts negative values.
		doubleSource = new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getCriticalAngle();
				}
				else {
					return ((NailFamily)getReinforcement()).getCriticalAngleOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setCriticalAngle(value);
				}
				else {
					((NailFamily)getReinforcement()).getCriticalAngleOperator().setInitialValue(value);
				}
			}
		};
		if (getReinforcement() instanceof RealNail) {
			criticalAngleField = new DoubleField(
				doubleSource,
				-1e100, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_critique")
			);
		}
		else {
			criticalAngleField = new FamilyDoubleField(
				doubleSource,
				-1e100, 1e100, 1, ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_critique"),
				((NailFamily)getReinforcement()).getCriticalAngleOperator()
			);
		}
		criticalAngleField.setNextComponent(nameTextField);
		criticalAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		criticalAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		criticalAngleSpinnerPanel.add(criticalAngleField, BorderLayout.CENTER);

		// Material
		//  label
		materialLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		materialLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("materiau_clou"),Resource.getLabel("materiau_clou_tip")));
		//  combo
		UndoableEnumComponent.EnumSource<NailMaterial> materialEnumSource = new UndoableEnumComponent.EnumSource<NailMaterial>() {
			@Override
			public NailMaterial getValue() {
				// Reads the material from the RealNail or from the family operator's initial
				// value.
				if (getReinforcement() instanceof RealNail) {
					return ((RealNail)getReinforcement()).getMaterial();
				}
				else {
					return ((NailFamily)getReinforcement()).getMaterialOperator().getInitialValue();
				}
			}
			@Override
			public void setValue(NailMaterial value) {
				if (value != null) {
					materialComboBox.setToolTipText(value.toString());
				}
				if (getReinforcement() instanceof RealNail) {
					((RealNail)getReinforcement()).setMaterial(value);
				}
				else {
					((NailFamily)getReinforcement()).getMaterialOperator().setInitialValue(value);
				}
			};
		};
		// The material combo is built in both cases but placed in the mesh only for the
		// TNUL_CCAL_WIZARD rule.
		if (getReinforcement() instanceof RealNail) {
			materialComboBox = new UndoableEnumComboBox<NailMaterial>(materialEnumSource, NailMaterial.class, Resource.getLabel("modification_materiau_clou"));
		}
		else {
			materialComboBox = new FamilyComboBox<NailMaterial>(materialEnumSource, NailMaterial.class, Resource.getLabel("modification_materiau_clou"), ((NailFamily)getReinforcement()).getMaterialOperator());
		}
		criticalAngleField.setNextComponent(materialComboBox);
		materialComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		materialComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		materialComboBox.setRenderer(new ComboBoxToolTipRenderer<NailMaterial>(materialComboBox.getRenderer()));
		materialComboBoxPanel = new JPanel(new BorderLayout());
		materialComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		materialComboBoxPanel.add(materialComboBox, BorderLayout.CENTER);
		// Initial tooltip from the selected material, guarded against an empty selection.
		if (materialComboBox.getSelectedItem2() != null) {
			materialComboBox.setToolTipText(materialComboBox.getSelectedItem2().toString());
		}
		
		// Ensure the right elements are displayed
		displayFieldsForCalculationRule(calculationRuleComboBox.getSelectedItem2(), false);

		// Action listener on assistantCisVariableButton
		assistantCisVariableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switches the main frame to a VariableShearPropertyPanel for this reinforcement,
				// wrapped in an UnconditionalPropertyPanelChangeAction.
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(
								new VariableShearPropertyPanel(getReinforcement())));
			}
		});
		
		// If the panel is not editable (because the nail is not the property panel reinforcement), reset the fields as non-editable
		nameTextField.setEditable(editable);
		// Fields are disabled rather than removed when the panel is not editable; the name field
		// is set non-editable instead of disabled.
		xField.setEnabled(editable);
		yField.setEnabled(editable);
		lengthField.setEnabled(editable);
		spacingField.setEnabled(editable);
		angleField.setEnabled(editable);
		spreadWidthField.setEnabled(editable);
		spreadAngleField.setEnabled(editable);
		tr_checkbox.setEnabled(editable);
		trField.setEnabled(editable);
		diameterField.setEnabled(editable);
		dynamic_DiameterLabel.setEnabled(editable);
		dynamic_ElasticLimitLabel.setEnabled(editable);
		elasticLimitField.setEnabled(editable);
		qsComboBox.setEnabled(editable);
		rsc_checkbox.setEnabled(editable);
		equivalentRadiusField.setEnabled(editable);
		rscField.setEnabled(editable);
		calculationRuleComboBox.setEnabled(editable);
		shearForce_checkbox.setEnabled(editable);
		rcisField.setEnabled(editable);
		tensileCalculationModeComboBox.setEnabled(editable);
		assistantCisVariableButton.setEnabled(editable);
		momentField.setEnabled(editable);
		momentWizardButton.setEnabled(editable);
		eiField.setEnabled(editable);
		shearCalculationModeComboBox.setEnabled(editable);
		criticalAngleField.setEnabled(editable);
		
		// Hide the fields if the panel is not editable (because the nail is not the property panel reinforcement)
		if (!editable) {
			// Read-only view: position, spacing, spread, Tr, qs, Rsc and calculation controls are
			// hidden, while the name, diameter, elastic limit, equivalent radius, moment, moment
			// wizard and EI stay visible.
			nameTextField.setVisible(true);
			xLabelPanel.setVisible(false);
			xField.setVisible(false);
			yLabelPanel.setVisible(false);
			yField.setVisible(false);
			lengthLabelPanel.setVisible(false);
			lengthField.setVisible(false);
			spacingLabelPanel.setVisible(false);
			spacingField.setVisible(false);
			angleLabelPanel.setVisible(false);
			angleField.setVisible(false);
			spreadWidthLabelPanel.setVisible(false);
			spreadWidthField.setVisible(false);
			spreadAngleLabelPanel.setVisible(false);
			spreadAngleField.setVisible(false);
			tr_checkbox.setVisible(false);
			trLabelPanel.setVisible(false);
			trField.setVisible(false);
			diameterLabelPanel.setVisible(true);
			diameterField.setVisible(true);
			dynamic_DiameterLabel.setVisible(true);
			dynamic_ElasticLimitLabel.setVisible(true);
			elasticLimitField.setVisible(true);
			qsClousLabelPanel.setVisible(false);
			qsComboBox.setVisible(false);
			rsc_checkbox.setVisible(false);
			equivalentRadiusLabelPanel.setVisible(true);
			equivalentRadiusField.setVisible(true);
			rscLabelPanel.setVisible(false);
			rscField.setVisible(false);
			calculationRuleLabelPanel.setVisible(false);
			calculationRuleComboBox.setVisible(false);
			shearForce_checkbox.setVisible(false);
			rcisPanel.setVisible(false);
			rcisField.setVisible(false);
			tensileCalculationModeLabelPanel.setVisible(false);
			tensileCalculationModeComboBox.setVisible(false);
			resistanceLabelPanel.setVisible(false);
			assistantCisVariableButton.setVisible(false);
			plastificationMomentLabelPanel.setVisible(true);
			momentField.setVisible(true);
			momentWizardButton.setVisible(true);
			eiLabelPanel.setVisible(true);
			eiField.setVisible(true);
			shearCalculationModePanel.setVisible(false);
			shearCalculationModeComboBox.setVisible(false);
			criticalAngleLabelPanel.setVisible(false);
			criticalAngleField.setVisible(false);
		}
		else {
			// Editable view: every component switched here is made visible, undoing nothing since
			// they start visible.
			nameTextField.setVisible(true);
			xLabelPanel.setVisible(true);
			xField.setVisible(true);
			yLabelPanel.setVisible(true);
			yField.setVisible(true);
			lengthLabelPanel.setVisible(true);
			lengthField.setVisible(true);
			spacingLabelPanel.setVisible(true);
			spacingField.setVisible(true);
			angleLabelPanel.setVisible(true);
			angleField.setVisible(true);
			spreadWidthLabelPanel.setVisible(true);
			spreadWidthField.setVisible(true);
			spreadAngleLabelPanel.setVisible(true);
			spreadAngleField.setVisible(true);
			tr_checkbox.setVisible(true);
			trLabelPanel.setVisible(true);
			trField.setVisible(true);
			diameterLabelPanel.setVisible(true);
			diameterField.setVisible(true);
			dynamic_DiameterLabel.setVisible(true);
			dynamic_ElasticLimitLabel.setVisible(true);
			elasticLimitField.setVisible(true);
			qsClousLabelPanel.setVisible(true);
			qsComboBox.setVisible(true);
			rsc_checkbox.setVisible(true);
			equivalentRadiusLabelPanel.setVisible(true);
			equivalentRadiusField.setVisible(true);
			rscLabelPanel.setVisible(true);
			rscField.setVisible(true);
			calculationRuleLabelPanel.setVisible(true);
			calculationRuleComboBox.setVisible(true);
			shearForce_checkbox.setVisible(true);
			rcisPanel.setVisible(true);
			rcisField.setVisible(true);
			tensileCalculationModeLabelPanel.setVisible(true);
			tensileCalculationModeComboBox.setVisible(true);
			resistanceLabelPanel.setVisible(true);
			assistantCisVariableButton.setVisible(true);
			plastificationMomentLabelPanel.setVisible(true);
			momentField.setVisible(true);
			momentWizardButton.setVisible(true);
			eiLabelPanel.setVisible(true);
			eiField.setVisible(true);
			shearCalculationModePanel.setVisible(true);
			shearCalculationModeComboBox.setVisible(true);
			criticalAngleLabelPanel.setVisible(true);
			criticalAngleField.setVisible(true);
		}
		
		// Computes the initial error and warning borders once all panels exist, since the timers
		// and refresh calls dereference them.
		updateBordersAndTooltips();
	}
	
	/**
	 * Whether all the assistant related to shear force should be displayed.
	 * @param display True if all the assistant should be displayed, false otherwise.
	 * @param update If true, call the ReinforcementPropertyPanel update() method.
	 */
	private void displayShearForceAssistant(boolean display, boolean update) {
		// Remove all the fields to avoid duplicates
		meshPanel.remove(rcisPanel);
		// Removing a component that is not in the container does nothing, so this is safe before
		// the first add.
		meshPanel.remove(rcisSpinnerPanel);
		meshPanel.remove(resistanceLabelPanel);
		meshPanel.remove(assistantCisVariableButtonPanel);
	
		// Then add them depending on whether they should be displayed or not
		if (display) {
			// With variable shear on, row 30 shows the resistance label and the assistant button;
			// otherwise it shows the rcis label and spinner.
			meshPanel.add(resistanceLabelPanel, new MeshZone(0, 30, 5, 1));
			meshPanel.add(assistantCisVariableButtonPanel, new MeshZone(5, 30, 3, 1));
		}
		else {
			meshPanel.add(rcisPanel, new MeshZone(0, 30, 5, 1));
			meshPanel.add(rcisSpinnerPanel, new MeshZone(5, 30, 2, 1));
		}
	
		// revalidate makes the mesh lay out the changed components.
		meshPanel.revalidate();
		
		if (update) {
			// Only user-driven calls pass true; construction and update pass false so they do not
			// call back into the parent.
			nailTabPanel.getReinforcementPropertyPanel().update();
		}
	}
	
	/**
	 * Displays or hides the fields depending on the calculation rule.
	 * 
	 * @param calculationRule
	 * @param update If true, call the ReinforcementPropertyPanel update() method.
	 */
	private void displayFieldsForCalculationRule(NailCalculationRule calculationRule, boolean update) {
		
		// Nothing to display without a calculation rule
		if (calculationRule == null) {
			// With no rule the current rows and help button states are left untouched.
			return;
		}
		
		// Remove all the fields to avoid duplicates
		meshPanel.remove(shearForceCheckBoxPanel);
		// The removal list covers every panel any case below adds, including the row-30 shear
		// widgets, so switching rule never leaves a panel from the previous layout.
		meshPanel.remove(tensileCalculationModeLabelPanel);
		meshPanel.remove(tensileCalculationModeComboBoxPanel);
		meshPanel.remove(eiSpinnerPanel);
		meshPanel.remove(plastificationMomentLabelPanel);
		meshPanel.remove(momentSpinnerPanel);
		meshPanel.remove(momentWizardButtonPanel);
		meshPanel.remove(eiLabelPanel);
		meshPanel.remove(shearCalculationModePanel);
		meshPanel.remove(shearCalculationModeComboBoxPanel);
		meshPanel.remove(criticalAngleLabelPanel);
		meshPanel.remove(criticalAngleSpinnerPanel);
		meshPanel.remove(rcisPanel);
		meshPanel.remove(resistanceLabelPanel);
		meshPanel.remove(assistantCisVariableButtonPanel);
		meshPanel.remove(rcisSpinnerPanel);
		meshPanel.remove(materialLabelPanel);
		meshPanel.remove(materialComboBoxPanel);
		
		// Then add them depending on whether they should be displayed or not
		switch (calculationRule) {
		// TCAL_CIMP: variable shear checkbox on row 29, row 30 filled by
		// displayShearForceAssistant, tensile mode on row 31; all three help buttons are disabled.
		case TCAL_CIMP:
			// This rule allows to manage a variable shear force, all the parameters of the wizard must be displayed
			meshPanel.add(shearForceCheckBoxPanel, new MeshZone(0, 29, 9, 1));
			meshPanel.add(tensileCalculationModeLabelPanel, new MeshZone(0, 31, 5, 1));
			meshPanel.add(tensileCalculationModeComboBoxPanel, new MeshZone(5, 31, 4, 1));
			// With update true this nested call already refreshes the parent once before this
			// method refreshes it again at the end.
			displayShearForceAssistant(shearForce_checkbox.isSelected(), update);
			helpButton_shearRule_TnulCcal.setEnabled(false);
			helpButton_shearRule_TcalCcal.setEnabled(false);
			helpButton_angle.setEnabled(false);
			break;
		case TNUL_CCAL:
		case TNUL_CCAL_WIZARD:
			// These rules do not allow to manage a variable shear force, only Eic, PMoment and shear calculation mode are needed
			meshPanel.add(plastificationMomentLabelPanel, new MeshZone(0, 29, 5, 1));
			meshPanel.add(momentSpinnerPanel, new MeshZone(5, 29, 2, 1));
			meshPanel.add(momentWizardButtonPanel, new MeshZone(7, 29, 2, 1));
			meshPanel.add(eiLabelPanel, new MeshZone(0, 30, 5, 1));
			meshPanel.add(eiSpinnerPanel, new MeshZone(5, 30, 2, 1));
			meshPanel.add(shearCalculationModePanel, new MeshZone(0, 31, 5, 1));
			meshPanel.add(shearCalculationModeComboBoxPanel, new MeshZone(5, 31, 4, 1));
			helpButton_shearRule_TnulCcal.setEnabled(true);
			helpButton_shearRule_TcalCcal.setEnabled(false);
			helpButton_angle.setEnabled(false);
			break;
		case TCAL_CCAL:
			// This rule also needs the tensile calculation mode and the critical angle
			meshPanel.add(plastificationMomentLabelPanel, new MeshZone(0, 29, 5, 1));
			meshPanel.add(momentSpinnerPanel, new MeshZone(5, 29, 2, 1));
			meshPanel.add(momentWizardButtonPanel, new MeshZone(7, 29, 2, 1));
			meshPanel.add(eiLabelPanel, new MeshZone(0, 30, 5, 1));
			meshPanel.add(eiSpinnerPanel, new MeshZone(5, 30, 2, 1));
			meshPanel.add(shearCalculationModePanel, new MeshZone(0, 31, 5, 1));
			meshPanel.add(shearCalculationModeComboBoxPanel, new MeshZone(5, 31, 4, 1));
			meshPanel.add(tensileCalculationModeLabelPanel, new MeshZone(0, 32, 5, 1));
			meshPanel.add(tensileCalculationModeComboBoxPanel, new MeshZone(5, 32, 4, 1));
			meshPanel.add(criticalAngleLabelPanel, new MeshZone(0, 33, 5, 1));
			meshPanel.add(criticalAngleSpinnerPanel, new MeshZone(5, 33, 2, 1));
			helpButton_shearRule_TnulCcal.setEnabled(false);
			helpButton_shearRule_TcalCcal.setEnabled(true);
			helpButton_angle.setEnabled(true);
			break;
		}
		
		// Add the material if needed
		if (calculationRule == NailCalculationRule.TNUL_CCAL_WIZARD) {
			meshPanel.add(materialLabelPanel, new MeshZone(0, 28, 5, 1));
			meshPanel.add(materialComboBoxPanel, new MeshZone(5, 28, 4, 1));
		}
		meshPanel.revalidate();
		
		if (update) {
			nailTabPanel.getReinforcementPropertyPanel().update();
		}
	}
	
	/**
	 * Hide and show fields related to Rsc.
	 * @param RscPrecalculated
	 * @param update If true, call the ReinforcementPropertyPanel update() method.
	 */
	private void displayRscPrecalculated(boolean RscPrecalculated, boolean update) {
		
		// Remove all the fields to avoid duplicates
		meshPanel.remove(rscLabelPanel);
		// Rsc label and spinner go together, so both are removed before the decision.
		meshPanel.remove(rscSpinnerPanel);
		
		// Then add them depending on whether they should be displayed or not
		if (!RscPrecalculated) {
			// When Rsc is not calculated from qs, the user enters it on row 23; when it is, row 23
			// stays empty.
			meshPanel.add(rscLabelPanel, new MeshZone(0, 23, 5, 1));
			meshPanel.add(rscSpinnerPanel, new MeshZone(5, 23, 2, 1));
		}
				
		meshPanel.revalidate();
		
		if (update) {
			nailTabPanel.getReinforcementPropertyPanel().update();
		}
	}
	
	/**
	 * Whether the TR fields or the two other fields (diameter and elastic limit) should be displayed and, if so, displays them.
	 * @param trPrecalculated
	 * @param update If true, call the ReinforcementPropertyPanel update() method.
	 */
	private void displayTrPrecalculated(boolean trPrecalculated, boolean update) {
		
		// Remove all the fields to avoid duplicates
		meshPanel.remove(sigmaLimOrTRWizardButtonPanel);
		// Clears every Tr-related panel, including the shared wizard button and comment, so either
		// layout can be built from scratch.
		meshPanel.remove(trLabelPanel);
		meshPanel.remove(trSpinnerPanel);
		meshPanel.remove(trCommentLabel);
		meshPanel.remove(diameterLabelPanel);
		meshPanel.remove(diameterSpinnerPanel);
		meshPanel.remove(elasticLimitLabelPanel);
		meshPanel.remove(elasticLimitSpinnerPanel);
		
		// Then add them depending on whether they should be displayed or not
		if (trPrecalculated) {
			// Precalculated Tr: Tr label and spinner on row 15 with the wizard button beside them
			// in columns 5 to 7.
			meshPanel.add(trLabelPanel, new MeshZone(0, 15, 3, 1));
			meshPanel.add(trSpinnerPanel, new MeshZone(3, 15, 2, 1));
			meshPanel.add(sigmaLimOrTRWizardButtonPanel, new MeshZone(5, 15, 3, 1));
			meshPanel.add(trCommentLabel, new MeshZone(0, 17, 9, 2));
		}
		else {
			// Otherwise diameter takes row 15 and elastic limit row 16, and the wizard button
			// moves next to the elastic limit.
			meshPanel.add(diameterLabelPanel, new MeshZone(0, 15, 3, 1));
			meshPanel.add(diameterSpinnerPanel, new MeshZone(3, 15, 2, 1));
			meshPanel.add(elasticLimitLabelPanel, new MeshZone(0, 16, 3, 1));
			meshPanel.add(elasticLimitSpinnerPanel, new MeshZone(3, 16, 2, 1));
			meshPanel.add(sigmaLimOrTRWizardButtonPanel, new MeshZone(5, 16, 3, 1));
			meshPanel.add(trCommentLabel, new MeshZone(0, 17, 9, 2));
		}
		
		meshPanel.revalidate();
		
		// The parent is refreshed only for user-driven changes.
		if (update) {
			nailTabPanel.getReinforcementPropertyPanel().update();
		}
	}
	
	/**
	 * If the source nail or the source nail family parameters change in the model, this
	 * method should be called to ensure all the fields correctly reflect the new 
	 * parameters.
	 */
	@Override
	protected void update() {
		// Re-evaluates the wizard button's visibility against the project's current default safety
		// factor set.
		sigmaLimOrTRWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null && (ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode() || ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));
		// The Tr comment is hidden when the current rule reports isShearImposed; the
		// reinforcement's rule is read here without a null check.
		trCommentLabel.setVisible(!reinforcement.getCalculationRule().isShearImposed());
				
		// Only families have a size field.
		if (familySizeField != null)
			familySizeField.updateValueFromSource();
		// Each component reloads its value from its source; the family size field is refreshed
		// only when present.
		nameTextField.updateTextFromSource();
		xField.updateValueFromSource();
		yField.updateValueFromSource();
		lengthField.updateValueFromSource();
		spacingField.updateValueFromSource();
		angleField.updateValueFromSource();
		spreadWidthField.updateValueFromSource();
		spreadAngleField.updateValueFromSource();
		trField.updateValueFromSource();
		diameterField.updateValueFromSource();
		elasticLimitField.updateValueFromSource();
		equivalentRadiusField.updateValueFromSource();
		rscField.updateValueFromSource();
		rcisField.updateValueFromSource();
		momentField.updateValueFromSource();
		eiField.updateValueFromSource();
		criticalAngleField.updateValueFromSource();
		tr_checkbox.updateValueFromSource();
		rsc_checkbox.updateValueFromSource();
		shearForce_checkbox.updateValueFromSource();
		qsComboBox.updateValueFromSource();
		calculationRuleComboBox.updateValueFromSource();
		materialComboBox.updateValueFromSource();
		tensileCalculationModeComboBox.updateValueFromSource();
		shearCalculationModeComboBox.updateValueFromSource();
		// The shear tooltip is recomputed because it depends on the reinforcement as well as on
		// the selected mode.
		if (shearCalculationModeComboBox.getSelectedItem2() != null) {
			shearCalculationModeComboBox.setToolTipText(shearCalculationModeComboBox.getSelectedItem2().getShearComboBoxTooltip(getReinforcement()));
		}
		
		// Do not update the parent
		// (the parent must call this method only after the components have been updated)
		
		displayRscPrecalculated(getReinforcement().isRscCalculatedWithQs(), false);
		// Row layouts are rebuilt from the model flags in the order Rsc, Tr, rule, each with
		// update false.
		displayTrPrecalculated(getReinforcement().isTrPrecalculated(), false);
		displayFieldsForCalculationRule(getReinforcement().getCalculationRule(), false);
		
		// Borders and tooltips are recomputed last, after the fields hold the model's values.
		updateBordersAndTooltips();
	}
	
	/**
	 * Updates all the errors and warnings borders and tooltips.
	 */
	private void updateBordersAndTooltips() {
		// Runs the reinforcement's controls into a new DefaultControlSet; each field below is then
		// styled from the control classes that concern it.
		ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());
		
		// Each call passes the spinner panel for the border, the background for the default state
		// and the matching control classes, one for a RealNail and one for a family.
		updateBorder(nameTextFieldPanel, getBackground(), controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
		updateTooltip(nameTextField, controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
		
		// x is checked against five classes: outside the minimum, outside the maximum, for both
		// nail kinds, and an empty x.
		updateBorder(xSpinnerPanel, getBackground(), controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ReinforcementEmptyPointXError.class);
		updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ReinforcementEmptyPointXError.class);

		// y is only checked for being empty.
		updateBorder(ySpinnerPanel, getBackground(), controlSet, ReinforcementEmptyPointYError.class);
		updateTooltip(yField, controlSet, ReinforcementEmptyPointYError.class);
		
		// Length uses the null length error classes, which is why its setter refreshes after
		// clamping a negative entry to 0.
		updateBorder(lengthSpinnerPanel, getBackground(), controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
		updateTooltip(lengthField, controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
		
		// Angle shows only a warning for negative values, matching its setter that does not clamp.
		updateBorder(angleSpinnerPanel, getBackground(), controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
		updateTooltip(angleField, controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
		
		// A null spacing gives a warning rather than an error.
		updateBorder(spacingSpinnerPanel, getBackground(), controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
		updateTooltip(spacingField, controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
		
		// Equivalent radius, diameter and elastic limit each use their null-value warning classes.
		updateBorder(equivalentRadiusSpinnerPanel, getBackground(), controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
		updateTooltip(equivalentRadiusField, controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
		
		updateBorder(diameterSpinnerPanel, getBackground(), controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
		updateTooltip(diameterField, controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
		
		updateBorder(elasticLimitSpinnerPanel, getBackground(), controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
		updateTooltip(elasticLimitField, controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
		
		// Rsc reports a null value as an error.
		updateBorder(rscSpinnerPanel, getBackground(), controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
		updateTooltip(rscField, controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
		
		// The imposed shear field shows the negative imposed shear error classes.
		updateBorder(rcisSpinnerPanel, getBackground(), controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
		updateTooltip(rcisField, controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
		
		// Tr shows the negative Tr warning.
		updateBorder(trSpinnerPanel, getBackground(), controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
		updateTooltip(trField, controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
		
		// Moment and EI are checked for null values with warning classes; spread, critical angle
		// and family size get no border here.
		updateBorder(momentSpinnerPanel, getBackground(), controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
		updateTooltip(momentField, controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
		
		updateBorder(eiSpinnerPanel, getBackground(), controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
		updateTooltip(eiField, controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
	}
	
	/**
	 * @return The reinforcement string.
	 */
	@Override
	public String getReinforcementString() {
		// Returns the localized label for a single nail.
		return Resource.getLabel("un_clou");
	}
}
