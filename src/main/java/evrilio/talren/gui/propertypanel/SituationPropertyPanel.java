/*
 * Builds and refreshes the Swing form that edits one stability situation. Each control is bound to
 * one Situation property through an anonymous source object, whose getter fills the control and
 * whose setter writes an edit back into the model. The constructor creates every control once and
 * wires its listeners. update() pulls current values back from the situation, calls setDisplay to
 * rebuild the grid, then works out which calculation and result buttons are enabled. setDisplay
 * clears the grid, picks a row count and lets populateDisplay place a subset of the prebuilt
 * panels; the subset depends on whether the project allows walls, whether the situation uses wall
 * calculation, the parametrical analysis and the calculation method. updateBordersAndTooltips
 * evaluates the situation's controls once and marks each component with the errors and warnings
 * that concern it, while the buttons hand new subpanels to the main frame.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.GammaRdDeterminationType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.SoilConsiderationType;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.XFSearchType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.EarthPressureSoilLayerDefinitionInvalidInclinationFactorError;
import evrilio.talren.business.control.EarthPressureSoilLayerDefinitionInvalidMaximalStepError;
import evrilio.talren.business.control.SafetyFactorSetEurocode2020GammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetEurocodeGammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS3Error;
import evrilio.talren.business.control.SituationAhgCoefficientNegativeError;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooHighWarning;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooLowError;
import evrilio.talren.business.control.SituationAvgCoefficientNegativeError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOnXMinWarning;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.business.control.SituationDisabledSelectedWallError;
import evrilio.talren.business.control.SituationEarthPressureRangeNotDefinedError;
import evrilio.talren.business.control.SituationEarthPressureRangeOutsideSoilError;
import evrilio.talren.business.control.SituationEarthPressureRangePointAbscissaeNotIncreasingError;
import evrilio.talren.business.control.SituationEurocode2020GammaS3Warning;
import evrilio.talren.business.control.SituationEurocodeGammaS3Warning;
import evrilio.talren.business.control.SituationInterstitialPressureNotDefinedWarning;
import evrilio.talren.business.control.SituationManualCircularIncrementOnRadiusCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularNullIncrementOnRadiusCountError;
import evrilio.talren.business.control.SituationManualCircularNullXCenterCountError;
import evrilio.talren.business.control.SituationManualCircularNullYCenterCountError;
import evrilio.talren.business.control.SituationManualCircularStartPointNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXIncrementNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYIncrementNotDefinedError;
import evrilio.talren.business.control.SituationNailCalculatedDivergentlyInReferenceSituationError;
import evrilio.talren.business.control.SituationNailNotEnabledInReferenceSituationError;
import evrilio.talren.business.control.SituationNatureNotCoherentWithSafetyFactorSetWarning;
import evrilio.talren.business.control.SituationNoWallSelectedError;
import evrilio.talren.business.control.SituationNotEnoughPolygonalSurfacePointError;
import evrilio.talren.business.control.SituationNullInterstitialPressureInformation;
import evrilio.talren.business.control.SituationNullSafetyFactorSetError;
import evrilio.talren.business.control.SituationPlanePolygonalSurfaceIncompatibilityError;
import evrilio.talren.business.control.SituationReferenceSituationNotBeforeError;
import evrilio.talren.business.control.SituationReferenceSituationNotCalculatedTemporaryError;
import evrilio.talren.business.control.SituationReferenceSituationNotDefinedError;
import evrilio.talren.business.control.SituationReferenceSituationXTNotEnabledError;
import evrilio.talren.business.control.SituationSeismicCharacteristicsIncompatibilityError;
import evrilio.talren.business.control.SituationSeismicCoefficientsNullError;
import evrilio.talren.business.control.SituationSliceCountTooHighWarning;
import evrilio.talren.business.control.SituationSliceCountTooLowError;
import evrilio.talren.business.control.SituationVariabilityNoParameterDefinedError;
import evrilio.talren.business.control.SituationVariabilityNullParameterMeanError;
import evrilio.talren.business.control.SituationVariabilityNullParameterVariationCoefficientError;
import evrilio.talren.business.control.SituationYieldDesignEmptyCenterAngleError;
import evrilio.talren.business.control.SituationYieldDesignEmptyInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariabilityDialog;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.ParametricalAnalysisEdit;
import evrilio.talren.gui.undo.WallStabilityCalculationTypeEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.SeismicityWizard;

/**
 * A <code>PropertyPanel</code> for {@link Situation situations}.<p>
 *
 * @see Situation
 * @see PropertyPanel
 * @see AbstractPropertyPanel
 *
 */
public class SituationPropertyPanel
extends AbstractPropertyPanel
{
	/**
	 * The one situation this panel edits. Every anonymous source below reads and writes it
	 * directly, so a change made through one control is seen at once by the others. getSituation,
	 * isCorrect and the two wall panel methods all return or compare this same reference.
	 */
	private final Situation situation;
	
	//================================================================//
	//================ DECLARATION OF SWING COMPONENTS ===============//
	//================================================================//
	
	private final JPanel meshLayoutMainPanel;
	/**
	 * Most controls come as a pair of panels: one holds the label for the left columns of a grid
	 * row, the other wraps the control for the right columns. populateDisplay places and
	 * clearDisplay removes these wrappers, not the bare components, and several wrappers also
	 * carry the border that updateBordersAndTooltips recolours.
	 */
	private final JPanel nameLabelPanel;
	private final JPanel nameTextFieldPanel;
	/**
	 * The failure surface button consults the item selected here, not the method stored on the
	 * situation, to choose between the logarithmic panel and the surface type switch.
	 */
	private final UndoableEnumComboBox<CalculationMethod> methodComboBox;
	private final UndoableEnumComboBox<SoilConsiderationType> soilConsiderationTypeComboBox;
	/**
	 * Filled by PropertyPanelUtils rather than from an enum. update() refills its items from a
	 * freshly built combo box on each refresh, and an item listener in the constructor copies the
	 * chosen set onto the situation.
	 */
	private final UndoableComboBox<SafetyFactorSetItem> safetyFactorSetComboBox;
	private final UndoableEnumComboBox<FailureSurfaceType> failureSurfaceComboBox;
	private final DoubleField seismicHorizontalField;
	private final DoubleField seismicVerticalField;
	private final JPanel gammaRdDeterminationTypeLabelPanel;
	private final UndoableEnumComboBox<GammaRdDeterminationType> gammaRdDeterminationTypeComboBox;
	private final JPanel gammaRdDeterminationTypeComboBoxPanel;
	private final JPanel gammaRdLabelPanel;
	/**
	 * Shows the effective gamma Rd derived from the determination type and accepts input only
	 * while that type is MANUAL. A negative entry is clamped to zero and flagged with a fading red
	 * border.
	 */
	private final DoubleField gammaRdField;
	private final JPanel gammaRdFieldPanel;
	private final UndoableEnumComboBox<XFSearchType> xfSearchTypeComboBox;
	private final DoubleField xfField;
	/**
	 * Shown only while the situation has a safety factor set whose type is Eurocode or
	 * Eurocode2020. Clicking it replaces the XF value with that type's conventional value as one
	 * undoable edit.
	 */
	private final JButton xfHelpButton;
	private final IntegerField sliceCountField;
	/**
	 * Plain label used in place of seismicCheckBox under wall calculation. populateDisplay makes
	 * exactly one of the two visible, because seismicityEnabled is forced true in that case.
	 */
	private final JLabel seismicLabel;
	private final UndoableCheckBox seismicCheckBox;
	/**
	 * The text switches between the plain and the _abs resource keys. The _abs key is used when
	 * automatic search of the most critical seismic combination is on and the situation is not a
	 * wall calculation.
	 */
	private final GUIFactory.PJLabel horizontalCoefficientLabel;
	private final JPanel seismicHorizontalFieldPanel;
	private final JPanel seismicHorizontalLabelPanel;
	private final GUIFactory.PJLabel verticalCoefficientLabel;
	private final JPanel seismicVerticalFieldPanel;
	private final JPanel seismicVerticalLabelPanel;
	private final JButton seismicityWizardButton;
	private final GUIFactory.PJLabel tgAlphaLabel;
	
	private final JButton failureSurfaceButton;
	private final JButton soilConditionButton;
	private final JPanel soilConditionButtonPanel;
	private final JButton safetyFactorSetButton;
	private final JPanel safetyFactorSetButtonPanel;
	private final JPanel xfSearchTypeLabelPanel;
	private final JPanel xfLabelPanel;
	private final JLabel xfLabel;
	private final JPanel failureSurfaceButtonPanel;
	private final JPanel spiralLabelPanel;
	private final JPanel sliceNumberLabelPanel;
	/**
	 * An empty bordered panel that populateDisplay places beside the slice section when the method
	 * is not yield design.
	 */
	private final JPanel sliceResultPanel;
	private final JPanel failureSurfaceComboBoxPanel;
	private final JPanel methodComboBoxPanel;
	private final JPanel soilConsiderationTypeComboBoxPanel;
	private final UndoableRadioButton<TgAlphaExponent> tgAlphaExpo1RadioButton;
	private final UndoableRadioButton<TgAlphaExponent> tgAlphaExpo2RadioButton;
	private final JPanel sliceCountFieldPanel;
	private final JPanel xfSearchTypeComboBoxPanel;
	private final JPanel xfFieldPanel;
	private final JPanel xfBoundsLabelPanel;
	private final JPanel xfLowerBoundLabelPanel;
	private final JPanel xfLowerBoundFieldPanel;
	private final DoubleField xfLowerBoundField;
	private final JPanel xfUpperBoundLabelPanel;
	private final JPanel xfUpperBoundFieldPanel;
	private final DoubleField xfUpperBoundField;
	private final UndoableTextField nameTextField;
	private final JPanel safetyFactorSetComboBoxPanel;
	private final JPanel wallStabilityCalculationTypeLabelPanel;
	private final JPanel wallStabilityCalculationTypeComboBoxPanel;
	private final UndoableEnumComboBox<WallStabilityCalculationType> wallStabilityCalculationTypeComboBox;
	private final JPanel situationNatureLabelPanel;
	private final JPanel situationNatureComboBoxPanel;
	private final UndoableEnumComboBox<SituationNature> situationNatureComboBox;
	private final JPanel wallLabelPanel;
	private final JPanel wallComboBoxPanel;
	/**
	 * Placed only in the wall calculation layout. Its wrapper is flagged when no wall is selected
	 * or the selected wall is disabled.
	 */
	private final UndoableComboBox<WallItem> wallComboBox;
	private final JButton wallButton;
	private final JPanel wallButtonPanel;

	private final JPanel parametricalAnalysisLabelPanel;
	private final JPanel parametricalAnalysisComboBoxPanel;
	private final UndoableEnumComboBox<ParametricalAnalysis> parametricalAnalysisComboBox;
	
	private final JButton variabilityButton;
	private final JPanel xqLabelPanel;
	private final JPanel xqButtonPanel;
	private final JButton xqButton;
	private final JPanel earthPressureLabelPanel;
	private final JPanel earthPressureButtonPanel;
	private final JButton earthPressureButton;

	/**
	 * The five action buttons have their enabled state recomputed by every update(). Those states
	 * also decide where the Tab key dispatcher wraps focus.
	 */
	private final JButton calculateButton;
	private final JPanel calculateButtonPanel;
	private final JPanel calculateLabelPanel;

	private final JButton calculateAllSituationsButton;
	private final JPanel calculateAllSituationsButtonPanel;
	private final JPanel calculateAllSituationsLabelPanel;

	private final JButton calculateAllStagesButton;
	private final JPanel calculateAllStagesButtonPanel;
	private final JPanel calculateAllStagesLabelPanel;

	private final JButton goToResultsButton;
	private final JPanel goToResultsButtonPanel;
	private final JPanel goToResultsLabelPanel;

	private final JButton deleteResultsButton;
	private final JPanel deleteResultsButtonPanel;
	private final JPanel deleteResultsLabelPanel;

	private final JButton seismicHelpButton1;
	private final JButton seismicHelpButton2;
	/**
	 * The two automatic search boxes sit in their own rows below the seismic block and are hidden
	 * entirely under wall calculation.
	 */
	private final UndoableCheckBox automaticSeismicSearchCheckBox;
	private final JPanel automaticSeismicSearchCheckBoxPanel;	
	private final UndoableCheckBox automaticSearchOfDestabilizingAccelerationCheckBox;
	private final JPanel automaticSearchOfDestabilizingAccelerationCheckBoxPanel;

	private final JPanel seismicCheckBoxPanel;
	private final JPanel variabilityLabelPanel;
	private final JPanel variabilityParameterCountPanel;
	/**
	 * Its text comes from a ReadOnlyLabelModel over the situation rather than from setText calls.
	 */
	private final GUIFactory.PJLabel parameterCountLabel;

	private final JPanel variabilityButtonPanel;
	private final JButton nailHeadStressButton;
	private final JPanel nailHeadStressLabelPanel;
	private final JPanel nailHeadStressButtonPanel;
	private final JPanel xfTitleLabelPanel;

	private final JPanel failureSurfaceTitleLabelPanel;
	private final JPanel calculationMethodPanel;
	private final JPanel tgAlphaLabelPanel;
	private final JPanel soilConsiderationPanel;
	private final JPanel weightingTypePanel;
	private final JPanel failureSurfacePanel;
	private final JPanel seismicPanel;
	private final JPanel soilConditionPanel;
	private final JPanel soilConditionCountPanel;
	private final JPanel tgAlphaButtonPanel;
	private final JPanel seismicityWizardButtonPanel;
	/**
	 * Shows the situation's serial in small italic text in the bottom right columns of the grid.
	 */
	private final JLabel serialLabel;
	/**
	 * Five horizontal rules shared by both layouts. populateDisplay gives each one a different row
	 * depending on the layout chosen.
	 */
	private final JSeparator separator1;
	private final JSeparator separator2;
	private final JSeparator separator3;
	private final JSeparator separator4;
	private final JSeparator separator5;
	
	/**
	 * Wraps the whole form so that long layouts scroll. It is the only child of this panel, placed
	 * in the CENTER slot.
	 */
	private final JScrollPane scrollPane;

	//================================================================//
	//========================== CONSTRUCTOR =========================//
	//================================================================//

	/**
	 * Creates a <code>PropertyPanel</code> which displays the specified 
	 * situation.
	 *
	 * @param situation The situation.
	 */
	public SituationPropertyPanel(Situation situation)
	{
		this.situation = situation;
		
		final boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		
		//========================================================//
		//================ INITIALIZATION OF COMPONENTS ==========//
		//========================================================//
		
		JPanel situationPropPanel = new JPanel(new BorderLayout());
		
		// Created with no layout manager; setDisplay installs a fresh MeshLayout on every rebuild.
		// Sitting in the NORTH slot of situationPropPanel, it keeps its preferred height instead
		// of stretching to the height of the scroll view.
		meshLayoutMainPanel = new JPanel(null);
		situationPropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
		
		calculationMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		calculationMethodPanel.add(GUIFactory.createLabel2(Resource.getLabel("methode_calcul_situation"),
														   Resource.getLabel("methode_calcul_situation_tip")));
		
		soilConsiderationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		soilConsiderationPanel.add(GUIFactory.createLabel2(Resource.getLabel("option_prise_en_compte_du_sol"),
														   Resource.getLabel("option_prise_en_compte_du_sol_tip")));
		
		weightingTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		weightingTypePanel.add(GUIFactory.createLabel2(Resource.getLabel("ponderation_situation"),
													   Resource.getLabel("ponderation_situation_tip")));
		
		tgAlphaLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tgAlphaLabel = GUIFactory.createLabel("exposant_tangeant_alpha_situation",
				"exposant_tangeant_alpha_situation_tip");
		tgAlphaLabelPanel.add(tgAlphaLabel);

		xfTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel xfTitleLabel = new JLabel(Resource.getLabel("xf_titre_situation"));
		xfTitleLabelPanel.add(xfTitleLabel);

		failureSurfaceTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel failureSurfaceTitleLabel = new JLabel(Resource.getLabel("surface_rupture_titre_situation"));
		failureSurfaceTitleLabelPanel.add(failureSurfaceTitleLabel);
		
		nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("nom_situation"),
												   Resource.getLabel("nom_situation_tip")));
		
		// The anonymous TextSource is the field's only link to the model. getText supplies the
		// shown value when updateTextFromSource runs, setText stores an edit, and the label
		// resource gives the edit its name.
		nameTextField = new UndoableTextField(
				new UndoableTextComponent.TextSource() {
					public String getText() {return situation.getName();}
					public void setText(String text) {situation.setName(text);}
				},
				Resource.getLabel("modification_nom_situation"));
		nameTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nameTextFieldPanel = new JPanel(new BorderLayout());
		nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);
		nameTextFieldPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));

		gammaRdDeterminationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		gammaRdDeterminationTypeLabelPanel.add(GUIFactory.createLabel("determination_rd", "determination_rd_tip"));
		
		gammaRdLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		gammaRdLabelPanel.add(GUIFactory.createLabel("rd", "rd_tip"));
		
		xfSearchTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xfSearchTypeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("gestion_xf"),
														   Resource.getLabel("gestion_xf_tip")));
		
		xfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xfLabel = GUIFactory.createLabel2(Resource.getLabel("xf_impose"),
										  Resource.getLabel("xf_impose_tip"));
		xfLabelPanel.add(xfLabel);
		
		seismicPanel = new JPanel(new BorderLayout(0,0));
		seismicLabel = new JLabel(Resource.getLabel("seismic"));
		seismicLabel.setToolTipText(Resource.getLabel("seismic_tip"));
		seismicLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		// Toggles whether seismic characteristics are defined. When the display is rebuilt, that
		// flag (or wall calculation) enables the coefficient labels and fields, both help buttons,
		// the wizard button and the automatic search boxes.
		seismicCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue() {return situation.isSeismicCharacteristicsDefined();}
					public void setValue(boolean value) {situation.setSeismicCharacteristicsDefined(value);}
				},
				Resource.getLabel("seismic"),
				Resource.getLabel("modification_seisme"));
		
		seismicCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
		seismicCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		seismicCheckBox.setToolTipText(Resource.getLabel("seismic_tip"));
		
		// The north strip lays out the checkbox pair first, then the two help buttons after struts
		// of 20 and 5 pixels. The south strip created below is added to seismicPanel with nothing
		// in it.
		final JPanel northSeismicPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		seismicCheckBoxPanel = new JPanel(new BorderLayout());
		seismicCheckBoxPanel.add(seismicLabel, BorderLayout.WEST);
		seismicCheckBoxPanel.add(seismicCheckBox, BorderLayout.CENTER);
		northSeismicPanel.add(seismicCheckBoxPanel);
		seismicPanel.add(northSeismicPanel, BorderLayout.NORTH);

		failureSurfacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		failureSurfacePanel.add(GUIFactory.createLabel2(Resource.getLabel("surface_rupture"),
														Resource.getLabel("surface_rupture_tip")));
		
		sliceNumberLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sliceNumberLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("nombre_tranche"),
													Resource.getLabel("nombre_tranche_tip")));
		
		soilConditionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		soilConditionPanel.add(GUIFactory.createLabel2(Resource.getLabel("condition_passage"),Resource.getLabel("condition_passage_tip")));
		// A ReadOnlyLabelModel produces the label text, passing the current soil layer condition
		// count as the value for %n. The count therefore follows the situation without any setText
		// call.
		final GUIFactory.PJLabel nombreConditionLabel = GUIFactory.createLabel2("", Resource.getLabel("nombre_condition_passage_tip"),
				new ReadOnlyLabelModel() {
					public String getText() {return Resource.getLabel("nombre_condition_passage", new String[] {"%n", String.valueOf(situation.getSoilLayerConditionCount())});}
				});
		soilConditionCountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		soilConditionCountPanel.add(nombreConditionLabel);
		JPanel southSeismicPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 0));
		seismicPanel.add(southSeismicPanel, BorderLayout.SOUTH);


		// Each help button gets its own HelpButtonAction built from the main frame, a resource key
		// and a figure image. Both buttons are enabled only while seismicity is enabled.
		seismicHelpButton1 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme1"));
		seismicHelpButton1.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),"aide_sur_le_seisme1", false, Image.getImage("seisme_1.png")));
		seismicHelpButton1.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		seismicHelpButton2 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme2"));
		seismicHelpButton2.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),"aide_sur_le_seisme2", false, Image.getImage("seisme_2.png")));
		seismicHelpButton2.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		
		northSeismicPanel.add(Box.createHorizontalStrut(20));
		northSeismicPanel.add(seismicHelpButton1);
		northSeismicPanel.add(Box.createHorizontalStrut(5));
		northSeismicPanel.add(seismicHelpButton2);
		
		// Checking this switches the coefficient labels to the _abs keys on the next rebuild. The
		// box is enabled only when seismicity is on and the analysis is not EARTH_PRESSURE.
		automaticSeismicSearchCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue() {return situation.isAutomaticSearchOfMostCriticalSeismicCombination();}
					public void setValue(boolean value) {situation.setAutomaticSearchOfMostCriticalSeismicCombination(value);}
				},
				Resource.getLabel("recherche_automatique_pire_combinaison_sismique_court"),
				Resource.getLabel("modification_recherche_automatique_pire_combinaison_sismique"));
		
		automaticSeismicSearchCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		automaticSeismicSearchCheckBox.setToolTipText(Resource.getLabel("recherche_automatique_pire_combinaison_sismique_tip"));
		automaticSeismicSearchCheckBox.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		automaticSeismicSearchCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 0));
		automaticSeismicSearchCheckBoxPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		automaticSeismicSearchCheckBoxPanel.add(automaticSeismicSearchCheckBox);
		
		automaticSearchOfDestabilizingAccelerationCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue() {return situation.isAutomaticSearchOfDestabilizingAcceleration();}
					public void setValue(boolean value) {situation.setAutomaticSearchOfDestabilizingAcceleration(value);}
				},
				Resource.getLabel("recherche_automatique_acceleration_destabilisante"),
				Resource.getLabel("modification_recherche_automatique_acceleration_destabilisante"));
		
		automaticSearchOfDestabilizingAccelerationCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		automaticSearchOfDestabilizingAccelerationCheckBox.setToolTipText(Resource.getLabel("recherche_automatique_acceleration_destabilisante_tip"));
		automaticSearchOfDestabilizingAccelerationCheckBox.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		automaticSearchOfDestabilizingAccelerationCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 0));
		automaticSearchOfDestabilizingAccelerationCheckBoxPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		automaticSearchOfDestabilizingAccelerationCheckBoxPanel.add(automaticSearchOfDestabilizingAccelerationCheckBox);
		
		methodComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<CalculationMethod>() {
					public CalculationMethod getValue() {return situation.getCalculationMethod();}
					public void setValue(CalculationMethod value) {situation.setCalculationMethod(value);}
				},
				CalculationMethod.class, Resource.getLabel("modification_methode_calcul_situation"));
		methodComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		methodComboBox.setRenderer(new ComboBoxToolTipRenderer<>(methodComboBox.getRenderer()));
		// Disabled for the XQ and EARTH_PRESSURE analyses. update() applies the same rule on every
		// refresh, so this call only sets the state seen before the first refresh.
		methodComboBox.setEnabled(situation.getParametricalAnalysis() != ParametricalAnalysis.XQ && situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		methodComboBoxPanel = new JPanel(new BorderLayout());
		methodComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		methodComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		methodComboBoxPanel.add(methodComboBox, BorderLayout.CENTER);
		
		
		tgAlphaButtonPanel = new JPanel(new GridLayout(1,2));
		
		// createRadioButtons builds the buttons over one shared source, and elements 0 and 1 are
		// taken, so the array must hold at least two. The buttons are shown only for the
		// PERTURBATIONS method.
		UndoableRadioButton<TgAlphaExponent>[] radioButtons = 
				UndoableRadioButton.createRadioButtons(
						new UndoableEnumComponent.EnumSource<TgAlphaExponent>() {
							public TgAlphaExponent getValue() {return situation.getTgAlphaExponent();}
							public void setValue(TgAlphaExponent value) {situation.setTgAlphaExponent(value);}
						},
						TgAlphaExponent.class,Resource.getLabel("modification_tg_alpha_situation"));
		
		tgAlphaExpo1RadioButton = radioButtons[0];
		tgAlphaExpo2RadioButton = radioButtons[1];
		tgAlphaExpo1RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		tgAlphaExpo2RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
		JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());
		tgAlphaExpo1_radioButton_panel.add(tgAlphaExpo1RadioButton,BorderLayout.WEST);
		tgAlphaExpo2_radioButton_panel.add(tgAlphaExpo2RadioButton,BorderLayout.WEST);
		
		tgAlphaButtonPanel.add(tgAlphaExpo1_radioButton_panel);
		tgAlphaButtonPanel.add(tgAlphaExpo2_radioButton_panel);
		
		soilConsiderationTypeComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<SoilConsiderationType>() {
					public SoilConsiderationType getValue() {return situation.getSoilConsiderationType();}
					public void setValue(SoilConsiderationType value) {situation.setSoilConsiderationType(value);}
				},
				SoilConsiderationType.class, Resource.getLabel("modification_option_prise_en_compte_du_sol"));
		
		soilConsiderationTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		soilConsiderationTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(soilConsiderationTypeComboBox.getRenderer()));
		soilConsiderationTypeComboBoxPanel = new JPanel(new BorderLayout());
		soilConsiderationTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		soilConsiderationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		soilConsiderationTypeComboBoxPanel.add(soilConsiderationTypeComboBox, BorderLayout.CENTER);
		
		
		// The list of sets comes from PropertyPanelUtils for this situation. The item listener
		// added further down also copies each new choice onto the situation.
		safetyFactorSetComboBox = PropertyPanelUtils.createSafetyFactorSetComboBox(situation, Resource.getLabel("modification_ponderations_situation"));
		safetyFactorSetComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		safetyFactorSetComboBoxPanel = new JPanel(new BorderLayout());
		safetyFactorSetComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		safetyFactorSetComboBoxPanel.add(safetyFactorSetComboBox, BorderLayout.CENTER);
		
		seismicHorizontalLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// Reads and writes the horizontal seismic coefficient. Negative or null values are not
		// refused here; they show up as SituationAhgCoefficientNegativeError or
		// SituationSeismicCoefficientsNullError marks in updateBordersAndTooltips.
		seismicHorizontalField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue() {return situation.getAhgCoefficient();}
					public void setValue(double value) {situation.setAhgCoefficient(value);}
				},
				-1e100, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_coefficient_ah"));
		
		seismicHorizontalField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		seismicHorizontalFieldPanel = new JPanel(new BorderLayout());
		seismicHorizontalFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		seismicHorizontalFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		seismicHorizontalFieldPanel.add(seismicHorizontalField, BorderLayout.CENTER);
		
		// The key is chosen once here from the automatic search flag; populateDisplay recomputes
		// it later with the wall calculation case added. Example: with automatic search on and no
		// wall calculation, the key is coeff_accel_horizontal_abs.
		horizontalCoefficientLabel = 
				GUIFactory.createLabel2(
						Resource.getLabel(situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
								"coeff_accel_horizontal_abs":
									"coeff_accel_horizontal"),
									Resource.getLabel("coeff_accel_horizontal_tip"));
		seismicHorizontalLabelPanel.add(horizontalCoefficientLabel);

		sliceResultPanel = new JPanel(new BorderLayout());
		sliceResultPanel.setPreferredSize(new Dimension(40, getHeight()));
		sliceResultPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		seismicVerticalLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		verticalCoefficientLabel = 
				GUIFactory.createLabel2(
						Resource.getLabel(situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
								"coeff_accel_vertical_abs":
									"coeff_accel_vertical"),
									Resource.getLabel("coeff_accel_vertical_tip"));
		seismicVerticalLabelPanel.add(verticalCoefficientLabel);
		
		seismicVerticalField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue() {return situation.getAvgCoefficient();}
					public void setValue(double value) {situation.setAvgCoefficient(value);}
				},
				-1e100, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_coefficient_av"));
		
		seismicVerticalField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		seismicVerticalFieldPanel = new JPanel(new BorderLayout());
		seismicVerticalFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		seismicVerticalFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		
		seismicVerticalFieldPanel.add(seismicVerticalField, BorderLayout.CENTER);
		seismicityWizardButton = new JButton(Image.getIcon("wizard_layered_icon.png"));
		// Constructing a SeismicityWizard for this situation is the whole action; the new object
		// is not stored.
		seismicityWizardButton.addActionListener(__ -> new SeismicityWizard(situation));
		seismicityWizardButton.setToolTipText(Resource.getLabel("assistant_seisme_ec8"));

		seismicityWizardButtonPanel = new JPanel();
		seismicityWizardButtonPanel.setBorder(BorderFactory.createEmptyBorder(11, 0, 0, 0));
		seismicityWizardButtonPanel.add(seismicityWizardButton);
		
		
		// Besides storing the type, the setter refreshes the combo's tooltip. It runs only after
		// construction, so failureSurfaceComboBox is already assigned when it is used inside it.
		failureSurfaceComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<FailureSurfaceType>() {
					public FailureSurfaceType getValue() {return situation.getFailureSurfaceType();}
					public void setValue(FailureSurfaceType value) {
						situation.setFailureSurfaceType(value);
						if(value!=null) {
							failureSurfaceComboBox.setToolTipText(value.toString());
							// Switching to AUTOMATIC_CIRCULAR_SURFACE while the circular search
							// type is FIRST_CIRCLE_INTERCEPTING_THE_SLOPE moves the search type to
							// IMPOSED_PASSAGE_POINT. Any other combination leaves the search type
							// as it is.
							if(value.equals(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) && situation.getCircularSearchType().equals(CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE)) {
								situation.setCircularSearchType(CircularSearchType.IMPOSED_PASSAGE_POINT);
							}
						}
						}
				},
				FailureSurfaceType.class, Resource.getLabel("modification_surface_rupture"));
		failureSurfaceComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		failureSurfaceComboBox.setRenderer(new ComboBoxToolTipRenderer<>(failureSurfaceComboBox.getRenderer()));
		// The tooltip starts as the current type's text, which requires getFailureSurfaceType to
		// be non-null when the panel is built.
		failureSurfaceComboBox.setToolTipText(situation.getFailureSurfaceType().toString());
		failureSurfaceComboBoxPanel = new JPanel(new BorderLayout());
		failureSurfaceComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		failureSurfaceComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		failureSurfaceComboBoxPanel.add(failureSurfaceComboBox, BorderLayout.CENTER);

		spiralLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spiralLabelPanel.setBackground(Color.GRAY);
		GUIFactory.PJLabel spiraleLabel =  GUIFactory.createLabel2(Resource.getLabel("spirale_logarithm"),
				Resource.getLabel("spirale_logarithm"));
		spiraleLabel.setForeground(Color.DARK_GRAY);
		spiralLabelPanel.add(spiraleLabel);
		
		failureSurfaceButton = GUIFactory.createButton(Resource.getLabel("failure_surface_button"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("failure_surface_button_tip"),
				new Dimension(90, getHeight()));
		failureSurfaceButton.setHorizontalTextPosition(SwingConstants.LEFT);
		failureSurfaceButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// The failure surface button is unavailable for the EARTH_PRESSURE analysis; update()
		// reapplies this on each refresh.
		failureSurfaceButton.setEnabled(situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		failureSurfaceButtonPanel = new JPanel(new BorderLayout());
		failureSurfaceButtonPanel.add(failureSurfaceButton, BorderLayout.WEST);
		
		// Integer.MIN_VALUE and Integer.MAX_VALUE are passed as limits, so zero or negative counts
		// reach the situation. Counts that are too low or too high are flagged through
		// SituationSliceCountTooLowError and SituationSliceCountTooHighWarning instead.
		sliceCountField = new IntegerField(
				new IntegerField.IntegerSource() {
					public int getValue() {return situation.getSliceCount();}
					public void setValue(int value) {situation.setSliceCount(value);}
				},
				Integer.MIN_VALUE, Integer.MAX_VALUE,
				Resource.getLabel("modification_nombre_tranche"));
		sliceCountField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		sliceCountFieldPanel = new JPanel(new BorderLayout());
		sliceCountFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		sliceCountFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		sliceCountFieldPanel.add(sliceCountField, BorderLayout.CENTER);
		soilConditionButtonPanel = new JPanel(new BorderLayout());
		soilConditionButton = GUIFactory.createButton(Resource.getLabel("condition_passage_button"), Image.getIcon("go_icon.png"), Resource.getLabel("condition_passage_button_tip"), new Dimension(90, getHeight()));
		soilConditionButton.setHorizontalTextPosition(SwingConstants.LEFT);
		soilConditionButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		soilConditionButtonPanel.add(soilConditionButton, BorderLayout.WEST);
		
		xfSearchTypeComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<XFSearchType>() {
					public XFSearchType getValue() {return situation.getXFSearchType();}
					// Stores the new search type and copies its text into the tooltip; a null
					// value leaves the tooltip unchanged.
					public void setValue(XFSearchType value) {situation.setXFSearchType(value);if (value!=null) xfSearchTypeComboBox.setToolTipText(value.toString());}
				},
				XFSearchType.class, Resource.getLabel("modification_type_recherche_xf"));
		xfSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xfSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(xfSearchTypeComboBox.getRenderer()));
		xfSearchTypeComboBox.setToolTipText(situation.getXFSearchType().toString());
		
		
		// Initially editable only for the PLAIN analysis. update() widens this to VARIABILITY as
		// well and disables it under wall calculation.
		xfSearchTypeComboBox.setEnabled(situation.getParametricalAnalysis() == ParametricalAnalysis.PLAIN);
		xfSearchTypeComboBoxPanel = new JPanel(new BorderLayout());
		xfSearchTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		xfSearchTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		xfSearchTypeComboBoxPanel.add(xfSearchTypeComboBox, BorderLayout.CENTER);
		
		
		gammaRdDeterminationTypeComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<GammaRdDeterminationType>() {
					public GammaRdDeterminationType getValue() {
						return situation.getGammaRdDeterminationType();
					}
					public void setValue(GammaRdDeterminationType value) {
						situation.setGammaRdDeterminationType(value);
						if (value!=null) gammaRdDeterminationTypeComboBox.setToolTipText(value.toString());
					}
				},
				GammaRdDeterminationType.class,
				Resource.getLabel("modification_type_determination_gamma_rd"));
		gammaRdDeterminationTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		gammaRdDeterminationTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(gammaRdDeterminationTypeComboBox.getRenderer()));
		gammaRdDeterminationTypeComboBox.setToolTipText(situation.getGammaRdDeterminationType().toString());
		gammaRdDeterminationTypeComboBoxPanel = new JPanel(new BorderLayout());
		gammaRdDeterminationTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		gammaRdDeterminationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		gammaRdDeterminationTypeComboBoxPanel.add(gammaRdDeterminationTypeComboBox, BorderLayout.CENTER);

		
		gammaRdField = new DoubleField(
				new DoubleField.DoubleSource() {


					// Kept by the anonymous source across calls, so that a second negative entry
					// can stop a fade still in progress before starting a new one.
					private Timer timer;

					public double getValue() {
						// The shown value comes from the determination type through
						// getEffectiveGammaRd. Unless the type is MANUAL, the field therefore
						// displays a derived figure rather than the stored one.
						return situation.getGammaRdDeterminationType().getEffectiveGammaRd(situation);
					}
					public void setValue(double value) {
					    
					    
					    // A negative entry is replaced by zero before it is stored, and a red
					    // border that fades out tells the user.
					    if(value<0) {
						value = 0;
						// restart the fading error border if it is already running
						if(timer!=null && timer.isRunning()) {
						    timer.stop();
						}
						// On every 200 ms tick, the panel's border is redrawn as a red drop shadow
						// at the current opacity.
						timer = new Timer(200, new ActionListener() {
						    private float opacity = 1;
						    public void actionPerformed(ActionEvent evt) {
							if(gammaRdFieldPanel != null) {
							    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.f, 2, true, true, true, true);
							    errorNotificationBorder.setShadowOpacity(opacity);
							    gammaRdFieldPanel.setBorder(errorNotificationBorder);
							}
							// Starting from 1, the opacity goes 1, 0.9, 0.8 and so on. Once a tick
							// finds it at or below zero, the timer stops, a little over two
							// seconds after it started.
							if(opacity>0) {
							    opacity -= 0.1f;
							} else {
							    // Stopping the timer and recomputing the borders replaces the
							    // faded shadow with the normal or control-driven border.
							    timer.stop();
							    updateBordersAndTooltips();
							}
						    }
						});
						// The static error border is shown at once and covers the 200 ms before
						// the first tick.
						gammaRdFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
						timer.start();
					    } 
					    // Example: typing -0.5 stores 0 and starts the fade; typing 1.2 stores 1.2
					    // with no fade. The border pass that follows reflects any gamma S3 control
					    // raised by the new value.
					    situation.setGammaRd(value);
					    updateBordersAndTooltips();
					}
				},
				0., 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
				Resource.getLabel("modification_gamma_rd"));
		gammaRdField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Editable only for the MANUAL determination type; update() re-evaluates this on each
		// refresh.
		gammaRdField.setEnabled(situation.getGammaRdDeterminationType()==GammaRdDeterminationType.MANUAL);
		gammaRdFieldPanel = new JPanel(new BorderLayout());
		gammaRdFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		gammaRdFieldPanel.add(gammaRdField, BorderLayout.CENTER);

		
		
		xfField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue() {return situation.getXF();}
					public void setValue(double value) {situation.setXF(value);}
				},
				-1e100, 1e100, 1d, PropertyPanel.SAFETY_COEFFICIENT_FORMATTER,
				Resource.getLabel("modification_xf"));
		xfField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xfFieldPanel = new JPanel(new BorderLayout());
		xfFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		xfFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		xfFieldPanel.add(xfField, BorderLayout.CENTER);
		xfHelpButton = new JButton(Image.getIcon("question_mark_special_icon.png"));
		xfHelpButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xfHelpButton.setToolTipText(Resource.getLabel("xf_bouton_valeur_eurocode"));
		// Visible only when a safety factor set exists and its type is Eurocode or Eurocode2020.
		// update() recomputes visibility on each refresh, so choosing a different set shows or
		// hides the button.
		xfHelpButton.setVisible(situation.getSafetyFactorSet()!=null && 
				(situation.getSafetyFactorSet().getSafetyFactorSetType().isEurocode()
						|| situation.getSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));
		xfHelpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the Eurocode conventional XF when the set type is Eurocode, and the
				// Eurocode2020 conventional value in every other case.
				if (situation.getSafetyFactorSet().getSafetyFactorSetType().isEurocode()) {
					// The edit runs from the current XF to the conventional value through
					// xfField's own source, formatter and edit name. doo() is called on it, and
					// its return value is what the undo manager receives.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(
							situation.getXF(), situation.getSafetyFactorSet().getSafetyFactorSetType().getEurocodeConventionalXFValue(), 
							xfField.getSource(),
							xfField.getEditPresentationName(), xfField.getFormatter())
							.doo());
				} else {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(
							situation.getXF(), situation.getSafetyFactorSet().getSafetyFactorSetType().getEurocode2020ConventionalXFValue(), 
							xfField.getSource(),
							xfField.getEditPresentationName(), xfField.getFormatter())
							.doo());
				}
				// The full refresh makes the field and its borders show the new XF, which was
				// written through the edit rather than typed.
				MainFrame.getMainFrame().updateAll();
			}
		});
		// The help button sits at the east edge of the XF field's wrapper, so it is placed and
		// removed together with that wrapper.
		xfFieldPanel.add(xfHelpButton, BorderLayout.EAST);
		final JLabel xfBoundsLabel = new JLabel(Resource.getLabel("intervalle_recherche"));
		xfBoundsLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		xfBoundsLabelPanel = new JPanel(new BorderLayout());
		xfBoundsLabelPanel.add(xfBoundsLabel, BorderLayout.CENTER);
		
		final JLabel xfLowerBoundLabel = new JLabel(Resource.getLabel("min_xf"));
		xfLowerBoundLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		xfLowerBoundLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		xfLowerBoundLabelPanel = new JPanel(new BorderLayout());
		xfLowerBoundLabelPanel.add(xfLowerBoundLabel, BorderLayout.CENTER);
		
		// Lower and upper bounds for the automatic XF search. They are placed only for a yield
		// design method whose XF search type is automatic.
		xfLowerBoundField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue() {return situation.getXFLowerBound();}
					public void setValue(double value) {situation.setXFLowerBound(value);}
				},
				0, 1e10, 0.1, PropertyPanel.SAFETY_COEFFICIENT_FORMATTER,
				Resource.getLabel("modification_borne_basse_xf"));
		xfLowerBoundFieldPanel = new JPanel(new BorderLayout());
		xfLowerBoundFieldPanel.add(xfLowerBoundField, BorderLayout.CENTER);
		
		final JLabel xfUpperBoundLabel = new JLabel(Resource.getLabel("max_xf"));
		xfUpperBoundLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		xfUpperBoundLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		xfUpperBoundLabelPanel = new JPanel(new BorderLayout());
		xfUpperBoundLabelPanel.add(xfUpperBoundLabel, BorderLayout.CENTER);
		
		xfUpperBoundField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue() {return situation.getXFUpperBound();}
					public void setValue(double value) {situation.setXFUpperBound(value);}
				},
				0, 1e10, 0.1, PropertyPanel.SAFETY_COEFFICIENT_FORMATTER,
				Resource.getLabel("modification_borne_haute_xf"));
		xfUpperBoundFieldPanel = new JPanel(new BorderLayout());
		xfUpperBoundFieldPanel.add(xfUpperBoundField, BorderLayout.CENTER);
		
		
		safetyFactorSetButtonPanel = new JPanel(new BorderLayout());
		safetyFactorSetButton = GUIFactory.createButton("voir_assistant_coeff",
				Image.getIcon("go_icon.png"),
				Resource.getLabel("voir_assistant_coeff_tip"),
				new Dimension(90, getHeight()));
		safetyFactorSetButton.setHorizontalTextPosition(SwingConstants.LEFT);
		safetyFactorSetButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		safetyFactorSetButtonPanel.add(safetyFactorSetButton, BorderLayout.WEST);
		
		
		wallStabilityCalculationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		wallStabilityCalculationTypeLabelPanel.add(
				GUIFactory.createLabel2(Resource.getLabel("option_calcul"),
						Resource.getLabel("option_calcul_tip")));
		
		
		// The setter also drives the main frame: the wall panel is shown and given this situation
		// only when the new type is a wall calculation and a wall is selected; otherwise it is
		// hidden and given null. A custom factory routes undo and redo through
		// WallStabilityCalculationTypeEdit, which also receives the situation.
		wallStabilityCalculationTypeComboBox = 
		new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<WallStabilityCalculationType>() {
					public WallStabilityCalculationType getValue() {
						return situation.getWallStabilityCalculationType();
					}
					public void setValue(WallStabilityCalculationType value) {
						situation.setWallStabilityCalculationType(value);
						if(value!=null) wallStabilityCalculationTypeComboBox.setToolTipText(value.toString());
						// Example: switching to a wall calculation type while no wall is selected
						// hides the wall panel and passes it a null situation.
						MainFrame.getMainFrame().setWallPanelVisible(
								value.isWallCalculation()
								&&
								situation.getSelectedWall()!=null);
						
						MainFrame.getMainFrame().getWallPanel().setSituation(
								value.isWallCalculation()
								&&
								situation.getSelectedWall()!=null?situation:null);
					}
				},
				WallStabilityCalculationType.class,
				Resource.getLabel("modification_option_calcul"),
				(oldValue, newValue, enumSource, presentationName) ->
					new WallStabilityCalculationTypeEdit(
						situation, oldValue, newValue, enumSource, presentationName));
		wallStabilityCalculationTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		wallStabilityCalculationTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(wallStabilityCalculationTypeComboBox.getRenderer()));
		wallStabilityCalculationTypeComboBox.setToolTipText(situation.getWallStabilityCalculationType().toString());
		wallStabilityCalculationTypeComboBoxPanel = new JPanel(new BorderLayout());
		wallStabilityCalculationTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		wallStabilityCalculationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		wallStabilityCalculationTypeComboBoxPanel.add(wallStabilityCalculationTypeComboBox, BorderLayout.CENTER);
		
		situationNatureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		situationNatureLabelPanel.add(
				GUIFactory.createLabel2(Resource.getLabel("nature_situation"),
						Resource.getLabel("nature_situation_tip")));
		
		
		situationNatureComboBox = 
		new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<SituationNature>() {
					public SituationNature getValue() {
						return situation.getSituationNature();
					}
					public void setValue(SituationNature value) {
						situation.setSituationNature(value);
						if(value!=null) situationNatureComboBox.setToolTipText(value.toString());
					}
				},
				SituationNature.class, Resource.getLabel("modification_nature_situation"));
		situationNatureComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		situationNatureComboBox.setRenderer(new ComboBoxToolTipRenderer<>(situationNatureComboBox.getRenderer()));
		situationNatureComboBox.setToolTipText(situation.getSituationNature().toString());
		situationNatureComboBoxPanel = new JPanel(new BorderLayout());
		situationNatureComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		situationNatureComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		situationNatureComboBoxPanel.add(situationNatureComboBox, BorderLayout.CENTER);
		
		wallLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		wallLabelPanel.add(
				GUIFactory.createLabel2(Resource.getLabel("mur_situation"),
						Resource.getLabel("mur_situation_tip")));
		
		
		// Built by PropertyPanelUtils from the situation and bound to its selected wall; update()
		// pulls the selection back on each refresh.
		wallComboBox = PropertyPanelUtils.createWallComboBox(situation, Resource.getLabel("modification_mur_situation"));
		wallComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		wallComboBoxPanel = new JPanel(new BorderLayout());
		wallComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		wallComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		wallComboBoxPanel.add(wallComboBox, BorderLayout.CENTER);
		
		wallButton = GUIFactory.createButton(Resource.getLabel("failure_surface_button"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("failure_surface_button_tip"),
				new Dimension(90, getHeight()));
		wallButton.setHorizontalTextPosition(SwingConstants.LEFT);
		wallButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		wallButtonPanel = new JPanel(new BorderLayout());
		wallButtonPanel.add(wallButton, BorderLayout.WEST);
		
		parametricalAnalysisLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				parametricalAnalysisLabelPanel.add(
				GUIFactory.createLabel2(Resource.getLabel("type_analyse_parametrique"),
						Resource.getLabel("type_analyse_parametrique_tip")));
		
		// As with the wall calculation type, a custom factory routes undo and redo through
		// ParametricalAnalysisEdit, passing the situation and both values.
		parametricalAnalysisComboBox = new UndoableEnumComboBox<>(
				new UndoableEnumComponent.EnumSource<ParametricalAnalysis>() {
					public ParametricalAnalysis getValue() {
						return situation.getParametricalAnalysis();
					}
					public void setValue(ParametricalAnalysis value) {
						situation.setParametricalAnalysis(value);
						if(value!=null) parametricalAnalysisComboBox.setToolTipText(value.toString());
					}
				},
				ParametricalAnalysis.class, Resource.getLabel("modification_analyse_parametrique"),
				(oldValue, newValue, enumSource, label) -> new ParametricalAnalysisEdit(situation, oldValue, newValue, enumSource, label));
		
		
		parametricalAnalysisComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		parametricalAnalysisComboBox.setRenderer(new ComboBoxToolTipRenderer<>(parametricalAnalysisComboBox.getRenderer()));
		parametricalAnalysisComboBox.setToolTipText(situation.getParametricalAnalysis().toString());
		parametricalAnalysisComboBoxPanel = new JPanel(new BorderLayout());
		parametricalAnalysisComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		parametricalAnalysisComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		parametricalAnalysisComboBoxPanel.add(parametricalAnalysisComboBox, BorderLayout.CENTER);

		variabilityButtonPanel = new JPanel(new BorderLayout());
		variabilityButton = GUIFactory.createButton(Resource.getLabel("definir"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("etude_sensibilite_ou_risque_tip"),
				new Dimension(90, getHeight()));
		variabilityButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// Enabled once, at construction, from the static ParameterDescriptor.VARIABILITY_ENABLED
		// flag; update() never changes it.
		variabilityButton.setEnabled(ParameterDescriptor.VARIABILITY_ENABLED);
		variabilityButtonPanel.add(variabilityButton, BorderLayout.WEST);
		variabilityLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		variabilityLabelPanel.add(
				GUIFactory.createLabel("etude_sensibilite_ou_risque",
						"etude_sensibilite_ou_risque_tip"));
		parameterCountLabel =
				GUIFactory.createLabel2("",
						Resource.getLabel("type_etude_et_nombre_parametres_tip"),
						new ReadOnlyLabelModel() {
							// Empty unless the analysis is VARIABILITY. Example: a sensitivity
							// study with 3 variable parameters reads (Sen./3), a response surface
							// study with 5 reads (RSM/5), and any other study type gives an empty
							// string.
							public String getText() {
								if(situation.getParametricalAnalysis()!=ParametricalAnalysis.VARIABILITY) return "";
								if(situation.getStudyType()==StudyType.SENSIBILITY_STUDY) {
									return "(Sen./"+situation.getVariableParameterCount()+")";
								} else if(situation.getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY) {
									return "(RSM/"+situation.getVariableParameterCount()+")";
								}
								return "";
							}
						});
		variabilityParameterCountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		variabilityParameterCountPanel.add(parameterCountLabel);
		variabilityButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		variabilityButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The click is ignored when the project has no current stage or that stage has no
				// current situation; otherwise the dialog opens on this panel's situation.
				Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) return;
				Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null) return;
				new VariabilityDialog(situation);
			}
		});
		variabilityButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		
		xqLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel xqLabel = GUIFactory.createLabel2(Resource.getLabel("analyse_xq"),
				Resource.getLabel("analyse_xq_tip"));
		xqLabelPanel.add(xqLabel);
		
		xqButtonPanel = new JPanel(new BorderLayout());
		xqButton = GUIFactory.createButton(Resource.getLabel("definir"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("analyse_xq_tip"),
				new Dimension(90, getHeight()));
		xqButton.setHorizontalTextPosition(SwingConstants.LEFT);
		
		// Replaces this panel in the main frame with an XQPropertyPanel for the same situation,
		// wrapped in UnconditionalPropertyPanelChangeAction. The other subpanel buttons follow the
		// same pattern.
		xqButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(
				new XQPropertyPanel(situation))));
		
		xqButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xqButtonPanel.add(xqButton, BorderLayout.WEST);
		

		nailHeadStressLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel nailHeadStressLabel = GUIFactory.createLabel2(Resource.getLabel("efforts_tete_clous"),
				Resource.getLabel("efforts_tete_clous_tip"));
		nailHeadStressLabelPanel.add(nailHeadStressLabel);

		nailHeadStressButton = GUIFactory.createButton(Resource.getLabel("efforts_tete_clous_bouton"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("efforts_tete_clous_tip"),
				new Dimension(90, getHeight()));
				nailHeadStressButton.setHorizontalTextPosition(SwingConstants.LEFT);
				nailHeadStressButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				nailHeadStressButtonPanel = new JPanel(new BorderLayout());
				nailHeadStressButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				nailHeadStressButtonPanel.add(nailHeadStressButton, BorderLayout.WEST);
		

				earthPressureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel earthPressureLabel = GUIFactory.createLabel2(Resource.getLabel("assistant_poussees_butees"),
						Resource.getLabel("assistant_poussees_butees_bouton_tip"));
				earthPressureLabelPanel.add(earthPressureLabel);
				
				earthPressureButtonPanel = new JPanel(new BorderLayout());
				earthPressureButton = GUIFactory.createButton(Resource.getLabel("definir"),
						Image.getIcon("go_icon.png"),
						Resource.getLabel("assistant_poussees_butees_bouton_tip"),
						new Dimension(90, getHeight()));
				earthPressureButton.setHorizontalTextPosition(SwingConstants.LEFT);
				
				// Opens the earth pressure panel for this situation in the same way. The button is
				// placed only when the analysis is EARTH_PRESSURE.
				earthPressureButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(
						new EarthPressurePropertyPanel(situation))));
				
				earthPressureButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				earthPressureButtonPanel.add(earthPressureButton, BorderLayout.WEST);

		calculateButtonPanel = new JPanel(new BorderLayout());
		calculateButton = GUIFactory.createButton(
				Resource.getLabel("calculer"),
				Image.getIcon("calculate_icon.png"),
				Resource.getLabel("calcule_situation_courante"),
				new Dimension(110, getHeight()));
		calculateButton.setHorizontalTextPosition(SwingConstants.LEFT);
		calculateButtonPanel.add(calculateButton, BorderLayout.WEST);
		calculateLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		calculateLabelPanel.add(GUIFactory.createLabel(
				"calculer_la_situation", "calculer_la_situation"));
		calculateButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// At click time, the action looks up the project's current stage and that stage's current
		// situation, and calculates that one. A null project, or a missing stage or situation,
		// makes the click do nothing.
		calculateButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) { 
				if (ProjectUtils.getProject().isNull()) return;
				Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) return;
				Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null) return;
				MenuPanel.calculateAction(currentSituation);
			}
		 });
		calculateButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		calculateAllSituationsButtonPanel = new JPanel(new BorderLayout());
		calculateAllSituationsButton = GUIFactory.createButton(
				Resource.getLabel("calculer"),
				Image.getIcon("calculate_all_situations_icon.png"),
				Resource.getLabel("calcule_toutes_situations"),
				new Dimension(110, getHeight()));
		calculateAllSituationsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		calculateAllSituationsButtonPanel.add(calculateAllSituationsButton, BorderLayout.WEST);
		calculateAllSituationsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		calculateAllSituationsLabelPanel.add(GUIFactory.createLabel(
				"calculer_toutes_situations", "calculer_toutes_situations_tip"));
		calculateAllSituationsButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Calculates every situation of the current stage. update() enables the button only when
		// that stage has situations and each one passes isValidForCalculation(true).
		calculateAllSituationsButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) { 
				if (ProjectUtils.getProject().isNull()) return;
				Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) return;
				MenuPanel.calculateAllSituationsAction(currentStage);
			}
		 });
		calculateAllSituationsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		calculateAllStagesButtonPanel = new JPanel(new BorderLayout());
		calculateAllStagesButton = GUIFactory.createButton(
				Resource.getLabel("calculer"),
				Image.getIcon("calculate_all_stages_icon.png"),
				Resource.getLabel("calcule_toutes_phases"),
				new Dimension(110, getHeight()));
		calculateAllStagesButton.setHorizontalTextPosition(SwingConstants.LEFT);
		calculateAllStagesButtonPanel.add(calculateAllStagesButton, BorderLayout.WEST);
		calculateAllStagesLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		calculateAllStagesLabelPanel.add(GUIFactory.createLabel(
				"calculer_toutes_phases", "calculer_toutes_phases_tip"));
		calculateAllStagesButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Only a null project blocks this action at click time; update() decides beforehand
		// whether the button is enabled at all.
		calculateAllStagesButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) { 
				if (ProjectUtils.getProject().isNull()) return;
				MenuPanel.calculateAllStagesAction();
			}
		 });
		calculateAllStagesButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		goToResultsButtonPanel = new JPanel(new BorderLayout());
		goToResultsButton = GUIFactory.createButton(
				Resource.getLabel("acceder"),
				Image.getIcon("results_icon.png"),
				Resource.getLabel("accede_resultats"),
				new Dimension(110, getHeight()));
		goToResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		goToResultsButtonPanel.add(goToResultsButton, BorderLayout.WEST);
		goToResultsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		goToResultsLabelPanel.add(GUIFactory.createLabel(
				"acceder_au_resultat", "acceder_au_resultat"));
		goToResultsButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Opens the results of the situation that is current at click time, with the same null
		// checks as the calculate button.
		goToResultsButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) { 
				if (ProjectUtils.getProject().isNull()) return;
				Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) return;
				Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null) return;
				MenuPanel.goToResultsAction(currentSituation);
			}
		 });
		goToResultsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		deleteResultsButtonPanel = new JPanel(new BorderLayout());
		deleteResultsButton = GUIFactory.createButton(
				Resource.getLabel("supprimer"),
				Image.getIcon("results_icon.png", "delete_cross_icon.png"),
				Resource.getLabel("supprime_resultats"),
				new Dimension(110, getHeight()));
		deleteResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		deleteResultsButtonPanel.add(deleteResultsButton, BorderLayout.WEST);
		deleteResultsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		deleteResultsLabelPanel.add(GUIFactory.createLabel(
				"supprimer_resultats", "supprimer_resultats"));
		deleteResultsButtonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		// Deletes this situation's result files, then refreshes the whole frame so that update()
		// recomputes the results buttons from the files that remain.
		deleteResultsButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) { 
				situation.removeResultFiles();
				MainFrame.getMainFrame().updateAll();
			}
		 });
		deleteResultsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Starts enabled only when result files exist; update() recomputes this on every refresh.
		deleteResultsButton.setEnabled(situation.resultFilesExist());

		// The serial is read only once, here.
		serialLabel = new JLabel("[ serial = "+situation.getSerial()+" ]  ", SwingConstants.RIGHT);
		serialLabel.setFont(serialLabel.getFont().deriveFont(Font.ITALIC, 10.0f));

		//========================================================//
		//=================== MANAGEMENT OF BUTTONS ==============//
		//========================================================//
		
		failureSurfaceButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The branch follows the items selected in the two combo boxes. A yield design
				// method opens the logarithmic surface panel, except under the LT version type,
				// where a message dialog is shown instead.
				if (methodComboBox.getSelectedItem2().isYieldDesign()) {
					if (Launcher.getLastGoodVersionType() == VersionType.LT)
						JOptionPane.showMessageDialog(MainFrame.getMainFrame(), 
								Resource.getLabel("calcul_rupture_lt_mode_erreur")+".");
					else
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(new LogarithmicSurfacePropertyPanel(situation)));
				} else {
					FailureSurfaceType type = failureSurfaceComboBox.getSelectedItem2();
					// For other methods, the selected failure surface type picks one of four
					// surface panels. Example: MANUAL_CIRCULAR_SURFACE opens a
					// ManualCircularSurfacePropertyPanel for this situation.
					switch (type) {
					case AUTOMATIC_CIRCULAR_SURFACE:
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(new AutomaticCircularSurfacePropertyPanel(situation)));
						break;
					case MANUAL_CIRCULAR_SURFACE:
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(new ManualCircularSurfacePropertyPanel(situation)));
						break;
					case ULTRA_MANUAL_CIRCULAR_SURFACE:
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(new UltraManualCircularSurfacePropertyPanel(situation)));
						break;
					case POLYGONAL_SURFACE:
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(new PolygonalSurfacePropertyPanel(situation)));
						break;
					// Any other surface type leaves the property panel unchanged.
					default:
						break;
					}
				}
			}
		});
		
		soilConditionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(new SoilLayerConditionPropertyPanel(situation)));
			}
		});

		safetyFactorSetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This panel itself, not only its situation, is handed to the safety factor set
				// panel.
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(new SafetyFactorSetPropertyPanel(SituationPropertyPanel.this)));
			}
		});
		
		// Copies the newly selected set onto the situation. The event's state change is not
		// checked, so a switch that fires both a deselect and a select event writes the currently
		// selected set each time.
		safetyFactorSetComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				SafetyFactorSet safetyFactorSet = safetyFactorSetComboBox.getSelectedItem2().getSafetyFactorSet();
				situation.setSafetyFactorSet(safetyFactorSet);
			}
		});
			
	
		nailHeadStressButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(new NailHeadStressPropertyPanel(situation)));
			}
		});
		
		//========================================================//
		//================ ADDITIONAL MODIFICATIONS===============//
		//========================================================//
		
		scrollPane = GUIFactory.createWheelFastScrollPane(situationPropPanel, 20, 30);
		// Both scroll bars are given a 15 pixel thickness.
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
		scrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_situation")));
		
		setLayout(new BorderLayout());
		
		add(scrollPane, BorderLayout.CENTER);

		// Chains the fields to the component each one hands over to next: horizontal to vertical
		// coefficient, vertical coefficient to the soil condition button, XF to the failure
		// surface button, and slice count to the seismic checkbox.
		seismicHorizontalField.setNextComponent(seismicVerticalField);
		seismicVerticalField.setNextComponent(soilConditionButton);
		xfField.setNextComponent(failureSurfaceButton);
		sliceCountField.setNextComponent(seismicCheckBox);
		
		separator1 = new JSeparator(SwingConstants.HORIZONTAL);
		separator2 = new JSeparator(SwingConstants.HORIZONTAL);
		separator3 = new JSeparator(SwingConstants.HORIZONTAL);
		separator4 = new JSeparator(SwingConstants.HORIZONTAL);
		separator5 = new JSeparator(SwingConstants.HORIZONTAL);
		
		// Borders and tooltips are set here, but the grid is still empty. Only setDisplay, called
		// from update(), places components, so update() must run before the form shows any
		// control.
		updateBordersAndTooltips();
		
		//========================================================//
		//================== SHORTCUT ACTIONS ====================//
		//========================================================//
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				
				// The dispatcher is registered with the global focus manager and outlives any
				// single refresh; each constructed panel adds its own. Once the current project
				// differs from the inherited project field, the dispatcher unregisters itself and
				// lets the key through.
				if(project != ProjectUtils.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				
				// Any key pressed with Shift, including Shift-Tab, is left to normal focus
				// traversal.
				if(e.isShiftDown()) {
					return false;
				}
				
				// Only a Tab key press is handled, and only when focus is on a button from the
				// variability button onward and every later button in that list is disabled. In
				// that case focus wraps to the name field and returning true consumes the event.
				if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode()==KeyEvent.VK_TAB) {
					
					// Example: with focus on the variability button and the XQ, calculate,
					// calculate-all, results and delete buttons all disabled, Tab goes to the name
					// field instead of to a disabled button. Each following branch makes the same
					// check one button further along.
					if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == variabilityButton && !xqButton.isEnabled() &&
							!calculateButton.isEnabled() && !calculateAllSituationsButton.isEnabled() && !calculateAllStagesButton.isEnabled() 
							&& !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == xqButton &&
							!calculateButton.isEnabled() && !calculateAllSituationsButton.isEnabled() && !calculateAllStagesButton.isEnabled() 
							&& !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateButton &&
							!calculateAllSituationsButton.isEnabled() && !calculateAllStagesButton.isEnabled() && !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllSituationsButton &&
							!calculateAllStagesButton.isEnabled() &&!goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllStagesButton &&
							!goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == goToResultsButton &&
							!deleteResultsButton.isEnabled()) {
						nameTextField.requestFocusInWindow();
						return true;
					}
					else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteResultsButton) {
						nameTextField.requestFocusInWindow();
						return true;
					}		
				}
				// Any other key event is returned unhandled.
				return false;
			}
		});
	}

	/**
	 * Returns the Situation that this PropertyPanel displays.<p>
	 * 
	 * @return The situation.
	 */
	public Situation getSituation()
	{
		return situation;
	}
	
	/**
	 * Updates this PropertyPanel.<p>
	 * @see PropertyPanel#update()
	 */
	
	@Override	
	public void update()
	{

		// Both flags are recomputed on each refresh, because the project's stability calculation
		// type and the situation's wall calculation type may have changed. wallCalculation
		// requires both to hold.
		final boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
		
		// The calculation and results buttons start each refresh disabled and are re-enabled at
		// the end, once validity is known. deleteResultsButton is handled separately below.
		calculateButton.setEnabled(false);
		calculateAllSituationsButton.setEnabled(false);
		calculateAllStagesButton.setEnabled(false);
		goToResultsButton.setEnabled(false);
		// Each updateValueFromSource call pulls the model value back into its control, so changes
		// made outside this panel show up here.
		nameTextField.updateTextFromSource();
		parametricalAnalysisComboBox.updateValueFromSource();
		wallStabilityCalculationTypeComboBox.updateValueFromSource();
		situationNatureComboBox.updateValueFromSource();
		wallComboBox.updateValueFromSource();
		methodComboBox.updateValueFromSource();
		tgAlphaExpo1RadioButton.updateValueFromSource();
		soilConsiderationTypeComboBox.updateValueFromSource();
		
		// A throwaway combo box is built only for its item list. That list goes to
		// updateContentAndValueFromSource, so the items follow the safety factor sets as they now
		// exist.
		safetyFactorSetComboBox.updateContentAndValueFromSource(PropertyPanelUtils.createSafetyFactorSetComboBox(situation, Resource.getLabel("modification_ponderations_situation")).getValues(SafetyFactorSetItem.class));
		methodComboBox.setToolTipText(situation.getCalculationMethod().toString());
		methodComboBox.setEnabled(situation.getParametricalAnalysis() != ParametricalAnalysis.XQ && situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		
		failureSurfaceButton.setEnabled(situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		failureSurfaceComboBox.updateValueFromSource();
		gammaRdDeterminationTypeComboBox.updateValueFromSource();
		// The tooltips are taken from the selected items after the values are pulled, so they
		// match what the combos now show.
		gammaRdDeterminationTypeComboBox.setToolTipText(
				gammaRdDeterminationTypeComboBox.getSelectedItem2().toString());
		
		gammaRdField.updateValueFromSource();
		gammaRdField.setEnabled(situation.getGammaRdDeterminationType()==GammaRdDeterminationType.MANUAL);
		xfSearchTypeComboBox.updateValueFromSource();
		xfSearchTypeComboBox.setToolTipText(xfSearchTypeComboBox.getSelectedItem2().toString());
		
		xfHelpButton.setVisible(situation.getSafetyFactorSet()!=null && 
				(situation.getSafetyFactorSet().getSafetyFactorSetType().isEurocode()
						|| situation.getSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));
		
		// To avoid errors when component values were incorrectly modified
		try {
			xfField.updateValueFromSource();
		} catch (NumberFormatException e) {}
		
		// Example: a VARIABILITY analysis without wall calculation enables the XF search type
		// combo. Any analysis under wall calculation, and the XQ, NAIL_HEAD_STRESS and
		// EARTH_PRESSURE analyses, disables it.
		xfSearchTypeComboBox.setEnabled((situation.getParametricalAnalysis() == ParametricalAnalysis.PLAIN
						|| situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY)
						&&
						!wallCalculation);
		xfLowerBoundField.updateValueFromSource();
		xfUpperBoundField.updateValueFromSource();
		seismicHorizontalField.updateValueFromSource();
		seismicVerticalField.updateValueFromSource();
		// These texts ignore wall calculation. setDisplay runs afterwards and populateDisplay sets
		// them again with that case included, so its choice is the one shown.
		horizontalCoefficientLabel.setText(Resource.getLabel(situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
				"coeff_accel_horizontal_abs":
					"coeff_accel_horizontal"));
		verticalCoefficientLabel.setText(Resource.getLabel(situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
				"coeff_accel_vertical_abs":
					"coeff_accel_vertical"));
		sliceCountField.updateValueFromSource();
		seismicCheckBox.updateValueFromSource();
		automaticSeismicSearchCheckBox.updateValueFromSource();
		// This state is also overwritten by populateDisplay, which uses seismicityEnabled; that is
		// true under wall calculation even when the seismic flag is off.
		automaticSeismicSearchCheckBox.setEnabled(situation.isSeismicCharacteristicsDefined() && 
				situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		automaticSearchOfDestabilizingAccelerationCheckBox.updateValueFromSource();
		automaticSearchOfDestabilizingAccelerationCheckBox.setEnabled(situation.isSeismicCharacteristicsDefined() &&
				(situation.getParametricalAnalysis() == ParametricalAnalysis.PLAIN
				|| situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY));
		// Lays out the count wrapper again, because the text of the label inside it may have
		// changed length.
		variabilityParameterCountPanel.revalidate();
		
		// The grid is rebuilt after the values are pulled and before the button states are set.
		// The layout depends on the analysis, method, XF search type and situation nature just
		// read.
		setDisplay();
		
		// With a non-null project, the calculate and results buttons depend on this situation, and
		// the calculate-all buttons on its stage and on the whole project. A null project leaves
		// all four disabled.
		if (!ProjectUtils.getProject().isNull()) {
			Stage currentStage = situation.getStage();
			if (currentStage != null) {

				Situation currentSituation = situation;
				if (currentSituation != null) {
					// The single-situation button uses isValidForCalculation(false). The results
					// button is enabled when result files exist or are already loaded.
					calculateButton.setEnabled(currentSituation.isValidForCalculation(false));
					goToResultsButton.setEnabled(currentSituation.resultFilesExist() || currentSituation.areResultFilesLoaded());
				} else {
					calculateButton.setEnabled(false);
					goToResultsButton.setEnabled(false);
				}
				// Stops at the first situation of this stage that fails
				// isValidForCalculation(true); a single failure disables calculating all
				// situations.
				boolean situationsValidForCalculation = true;
				for (Situation aSituation : currentStage.getSituations()) {
					if (!aSituation.isValidForCalculation(true)) {
						situationsValidForCalculation = false;
						break;
					}
				}
				// A stage with no situations would pass the empty loop, so it is disabled
				// explicitly.
				if (currentStage.getSituationCount() == 0) situationsValidForCalculation = false;
				calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
			} else {
				calculateButton.setEnabled(false);
				calculateAllSituationsButton.setEnabled(false);
				goToResultsButton.setEnabled(false);
			}
			// The same check over every situation of every stage; the outer break ends the scan
			// after the first stage with a failing situation.
			boolean situationsValidForCalculation = true;
			for (Stage stage : ProjectUtils.getProject().getStages()) {
				for (Situation aSituation : stage.getSituations()) {
					if (!aSituation.isValidForCalculation(true)) {
						situationsValidForCalculation = false;
						break;
					}
				}
				if (!situationsValidForCalculation) break;
			}
			// With no stages at all the loops pass, so the button is disabled explicitly. Stages
			// that exist but hold no situations do not disable it.
			if (ProjectUtils.getProject().getStageCount() == 0) situationsValidForCalculation = false;
			calculateAllStagesButton.setEnabled(situationsValidForCalculation);
		} else {
			calculateButton.setEnabled(false);
			calculateAllSituationsButton.setEnabled(false);
			calculateAllStagesButton.setEnabled(false);
			goToResultsButton.setEnabled(false);
		}
		// The delete button depends only on whether result files exist, even when the project is
		// null.
		deleteResultsButton.setEnabled(situation.resultFilesExist());
		// Borders are recomputed last, after every value has been pulled, so the marks match the
		// situation as it now stands.
		updateBordersAndTooltips();
		
		repaint();
	}

	/**
	 * Rebuilds the grid in order: remove every panel, install a layout sized for the current case,
	 * add back the panels that case needs, and revalidate.
	 */
	private void setDisplay()
	{
		clearDisplay();
		final boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
		
		// The grid always has eight columns. It has 26 rows under wall calculation, 35 when walls
		// are possible but not used, and 34 otherwise. The last rows used are 25, 34 and 33
		// respectively, each holding the serial label.
		final MeshLayout panelLayout = new MeshLayout(
				8,  			// Nb of columns
				wallCalculation?
						26: 		// Nb of lines
							(wallPossible?
								35:
									34));
		
		meshLayoutMainPanel.setLayout(panelLayout);

		populateDisplay();
		
		meshLayoutMainPanel.revalidate();
	}

	/**
	 * Removes every panel and separator that populateDisplay can add, whichever branch added it.
	 * Removing one that is not currently in the grid has no effect, so the same list serves every
	 * layout.
	 */
	private void clearDisplay()
	{
		meshLayoutMainPanel.remove(nameLabelPanel);
		meshLayoutMainPanel.remove(nameTextFieldPanel);
		
		meshLayoutMainPanel.remove(wallStabilityCalculationTypeLabelPanel);
		meshLayoutMainPanel.remove(wallStabilityCalculationTypeComboBoxPanel);
		
		meshLayoutMainPanel.remove(variabilityLabelPanel);
		meshLayoutMainPanel.remove(variabilityParameterCountPanel);                           
		meshLayoutMainPanel.remove(variabilityButtonPanel);                                  
		meshLayoutMainPanel.remove(xqLabelPanel);
		meshLayoutMainPanel.remove(xqButtonPanel);                                         
		meshLayoutMainPanel.remove(nailHeadStressLabelPanel);                                
		meshLayoutMainPanel.remove(nailHeadStressButtonPanel);
		meshLayoutMainPanel.remove(earthPressureLabelPanel);                                
		meshLayoutMainPanel.remove(earthPressureButtonPanel);
		meshLayoutMainPanel.remove(gammaRdDeterminationTypeLabelPanel);                                
		meshLayoutMainPanel.remove(gammaRdDeterminationTypeComboBoxPanel);
		meshLayoutMainPanel.remove(gammaRdLabelPanel);                                
		meshLayoutMainPanel.remove(gammaRdFieldPanel);
		meshLayoutMainPanel.remove(xfTitleLabelPanel);                                
		meshLayoutMainPanel.remove(xfSearchTypeLabelPanel);
		
		meshLayoutMainPanel.remove(xfLabelPanel);
		meshLayoutMainPanel.remove(xfSearchTypeComboBoxPanel);
		meshLayoutMainPanel.remove(xfFieldPanel);
		meshLayoutMainPanel.remove(xfBoundsLabelPanel);
		meshLayoutMainPanel.remove(xfLowerBoundLabelPanel);
		meshLayoutMainPanel.remove(xfLowerBoundFieldPanel);
		meshLayoutMainPanel.remove(xfUpperBoundLabelPanel);
		meshLayoutMainPanel.remove(xfUpperBoundFieldPanel);
		
		meshLayoutMainPanel.remove(spiralLabelPanel);
		meshLayoutMainPanel.remove(sliceNumberLabelPanel);
		meshLayoutMainPanel.remove(sliceResultPanel);
		meshLayoutMainPanel.remove(sliceCountFieldPanel);
		meshLayoutMainPanel.remove(failureSurfaceComboBoxPanel);
		
		meshLayoutMainPanel.remove(failureSurfaceTitleLabelPanel);
		meshLayoutMainPanel.remove(calculationMethodPanel);
		meshLayoutMainPanel.remove(tgAlphaLabelPanel);
		meshLayoutMainPanel.remove(soilConsiderationPanel);
		meshLayoutMainPanel.remove(soilConsiderationTypeComboBoxPanel);
		meshLayoutMainPanel.remove(weightingTypePanel);
		meshLayoutMainPanel.remove(failureSurfacePanel);
		meshLayoutMainPanel.remove(seismicPanel);
		meshLayoutMainPanel.remove(soilConditionPanel);
		meshLayoutMainPanel.remove(soilConditionCountPanel);
		meshLayoutMainPanel.remove(automaticSeismicSearchCheckBoxPanel);
		meshLayoutMainPanel.remove(automaticSearchOfDestabilizingAccelerationCheckBoxPanel);
		
		meshLayoutMainPanel.remove(methodComboBoxPanel);
		meshLayoutMainPanel.remove(tgAlphaButtonPanel);
		meshLayoutMainPanel.remove(safetyFactorSetComboBoxPanel);
		meshLayoutMainPanel.remove(failureSurfaceButtonPanel);
		
		meshLayoutMainPanel.remove(seismicHorizontalLabelPanel);
		meshLayoutMainPanel.remove(seismicHorizontalFieldPanel);
		meshLayoutMainPanel.remove(seismicVerticalLabelPanel);
		meshLayoutMainPanel.remove(seismicVerticalFieldPanel);
		meshLayoutMainPanel.remove(seismicityWizardButtonPanel);
		
		meshLayoutMainPanel.remove(soilConditionButtonPanel);
		meshLayoutMainPanel.remove(safetyFactorSetButtonPanel);
		meshLayoutMainPanel.remove(parametricalAnalysisLabelPanel);
		
		meshLayoutMainPanel.remove(parametricalAnalysisComboBoxPanel);
		meshLayoutMainPanel.remove(calculateLabelPanel);
		meshLayoutMainPanel.remove(calculateButtonPanel);
		meshLayoutMainPanel.remove(calculateAllSituationsLabelPanel);
		meshLayoutMainPanel.remove(calculateAllSituationsButtonPanel);
		meshLayoutMainPanel.remove(calculateAllStagesLabelPanel);
		meshLayoutMainPanel.remove(calculateAllStagesButtonPanel);
		meshLayoutMainPanel.remove(goToResultsLabelPanel);
		
		meshLayoutMainPanel.remove(goToResultsButtonPanel);
		meshLayoutMainPanel.remove(deleteResultsLabelPanel);
		meshLayoutMainPanel.remove(deleteResultsButtonPanel);
		meshLayoutMainPanel.remove(situationNatureLabelPanel);
		meshLayoutMainPanel.remove(situationNatureComboBoxPanel);
		meshLayoutMainPanel.remove(wallLabelPanel);
		meshLayoutMainPanel.remove(wallComboBoxPanel);
		meshLayoutMainPanel.remove(wallButtonPanel);
		meshLayoutMainPanel.remove(serialLabel);
		
		meshLayoutMainPanel.remove(separator1);
		meshLayoutMainPanel.remove(separator2);
		meshLayoutMainPanel.remove(separator3);
		meshLayoutMainPanel.remove(separator4);
		meshLayoutMainPanel.remove(separator5);
		
		
	}

		/**
		 * Places the prebuilt panels in MeshLayout zones given as column, row, column span and row
		 * span. Rows 0 and 1 are shared; after them the form follows either the standard plan or
		 * the wall calculation plan.
		 */
		private void populateDisplay()
	{
		final boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
		
		// Row 0 holds the name label in columns 0 to 3 and the text field in columns 4 to 7.
		meshLayoutMainPanel.add(nameLabelPanel,new MeshLayout.MeshZone(0,0,4,1));
		meshLayoutMainPanel.add(nameTextFieldPanel,new MeshLayout.MeshZone(4,0,4,1));
		// Row 1 holds the wall calculation type only when the project allows walls. The standard
		// plan then shifts every later row down by one, which is why the rows below are written as
		// wallPossible?n+1:n.
		if(wallPossible) {
    		meshLayoutMainPanel.add(wallStabilityCalculationTypeLabelPanel, new MeshLayout.MeshZone(0,1,4,1));
    		meshLayoutMainPanel.add(wallStabilityCalculationTypeComboBoxPanel, new MeshLayout.MeshZone(4,1,4,1));
		}
		
		// Standard plan, used whenever the situation is not a wall calculation.
		if(!wallCalculation) {
		
		// The row after the parametrical analysis row shows the entry for the chosen analysis:
		// variability with its parameter count, XQ, nail head stress or earth pressure. Any other
		// analysis leaves that row empty.
		if (situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY) {
			meshLayoutMainPanel.add(variabilityLabelPanel, new MeshLayout.MeshZone(0, wallPossible?3:2, 4, 1));
			meshLayoutMainPanel.add(variabilityParameterCountPanel, new MeshLayout.MeshZone(4, wallPossible?3:2, 1, 1));
			meshLayoutMainPanel.add(variabilityButtonPanel, new MeshLayout.MeshZone(5, wallPossible?3:2, 3, 1));
		}
		else if (situation.getParametricalAnalysis() == ParametricalAnalysis.XQ) {
			meshLayoutMainPanel.add(xqLabelPanel, new MeshLayout.MeshZone(0, wallPossible?3:2, 5, 1));
			meshLayoutMainPanel.add(xqButtonPanel, new MeshLayout.MeshZone(5, wallPossible?3:2, 3, 1));
		}
		else if (situation.getParametricalAnalysis() == ParametricalAnalysis.NAIL_HEAD_STRESS) {
			meshLayoutMainPanel.add(nailHeadStressLabelPanel, new MeshLayout.MeshZone(0, wallPossible?3:2, 5, 1));
			meshLayoutMainPanel.add(nailHeadStressButtonPanel, new MeshLayout.MeshZone(5, wallPossible?3:2, 3, 1));
		} else if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
			meshLayoutMainPanel.add(earthPressureLabelPanel, new MeshLayout.MeshZone(0, wallPossible?3:2, 5, 1));
			meshLayoutMainPanel.add(earthPressureButtonPanel, new MeshLayout.MeshZone(5, wallPossible?3:2, 3, 1));
		}
		
		
		// Example without walls: separators at rows 10, 14, 20, 25 and 30 close the gamma Rd, XF,
		// failure surface and soil condition, and seismic sections, and set the delete row apart.
		meshLayoutMainPanel.add(failureSurfaceTitleLabelPanel, new MeshLayout.MeshZone(0, wallPossible?16:15, 8, 1));
		meshLayoutMainPanel.add(separator1, new MeshLayout.MeshZone(0, wallPossible?11:10, 8, 1));
		meshLayoutMainPanel.add(separator2, new MeshLayout.MeshZone(0, wallPossible?15:14, 8, 1));
		meshLayoutMainPanel.add(separator3, new MeshLayout.MeshZone(0, wallPossible?21:20, 8, 1));
		meshLayoutMainPanel.add(separator4, new MeshLayout.MeshZone(0, wallPossible?26:25, 8, 1));

		meshLayoutMainPanel.add(calculationMethodPanel,new MeshLayout.MeshZone(0, wallPossible?4:3, 4, 1));
		meshLayoutMainPanel.add(tgAlphaLabelPanel,new MeshLayout.MeshZone(0, wallPossible?5:4, 4, 1));
		meshLayoutMainPanel.add(soilConsiderationPanel,new MeshLayout.MeshZone(0, wallPossible?6:5, 4, 1));
		meshLayoutMainPanel.add(soilConsiderationTypeComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?6:5, 4, 1));
		meshLayoutMainPanel.add(weightingTypePanel,new MeshLayout.MeshZone(0, wallPossible?7:6, 4, 1));
		meshLayoutMainPanel.add(failureSurfacePanel,new MeshLayout.MeshZone(0, wallPossible?17:16, 4, 1));
		// The seismic checkbox block spans two rows so that the horizontal and vertical
		// coefficients sit beside it on rows 21 and 22 (22 and 23 with walls). The wizard button
		// spans both rows in column 7.
		meshLayoutMainPanel.add(seismicPanel, new MeshLayout.MeshZone(0,	wallPossible?22:21, 4, 2));

		meshLayoutMainPanel.add(soilConditionPanel,new MeshLayout.MeshZone(0, wallPossible?20:19, 4, 1));
		meshLayoutMainPanel.add(soilConditionCountPanel,new MeshLayout.MeshZone(4, wallPossible?20:19, 1, 1));
		meshLayoutMainPanel.add(automaticSeismicSearchCheckBoxPanel,new MeshLayout.MeshZone(0, wallPossible?24:23, 8, 1));
		meshLayoutMainPanel.add(automaticSearchOfDestabilizingAccelerationCheckBoxPanel,new MeshLayout.MeshZone(0, wallPossible?25:24, 8, 1));
		
		
		meshLayoutMainPanel.add(methodComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?4:3, 4, 1));
		meshLayoutMainPanel.add(tgAlphaButtonPanel,new MeshLayout.MeshZone(4, wallPossible?5:4, 4, 1));
		meshLayoutMainPanel.add(safetyFactorSetComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?7:6, 4, 1));
		meshLayoutMainPanel.add(failureSurfaceButtonPanel, new MeshLayout.MeshZone(5, wallPossible?18:17, 3, 1));
		meshLayoutMainPanel.add(seismicHorizontalLabelPanel,new MeshLayout.MeshZone(4, wallPossible?22:21, 1, 1));
		meshLayoutMainPanel.add(seismicHorizontalFieldPanel,new MeshLayout.MeshZone(5, wallPossible?22:21, 2, 1));
		
		meshLayoutMainPanel.add(seismicVerticalLabelPanel,new MeshLayout.MeshZone(4, wallPossible?23:22, 1, 1));
		meshLayoutMainPanel.add(seismicVerticalFieldPanel,new MeshLayout.MeshZone(5, wallPossible?23:22, 2, 1));
		meshLayoutMainPanel.add(seismicityWizardButtonPanel,new MeshLayout.MeshZone(7, wallPossible?22:21, 1, 2));
		meshLayoutMainPanel.add(soilConditionButtonPanel, new MeshLayout.MeshZone(5, wallPossible?20:19, 3, 1));

		meshLayoutMainPanel.add(safetyFactorSetButtonPanel, new MeshLayout.MeshZone(5, wallPossible?8:7, 3, 1));
		meshLayoutMainPanel.add(parametricalAnalysisLabelPanel,new MeshLayout.MeshZone(0, wallPossible?2:1, 4, 1));
		meshLayoutMainPanel.add(parametricalAnalysisComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?2:1, 4, 1));
		meshLayoutMainPanel.add(gammaRdDeterminationTypeLabelPanel,new MeshLayout.MeshZone(0, wallPossible?9:8, 4, 1));
		meshLayoutMainPanel.add(gammaRdDeterminationTypeComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?9:8, 4, 1));
		meshLayoutMainPanel.add(gammaRdLabelPanel,new MeshLayout.MeshZone(0, wallPossible?10:9, 4, 1));
		meshLayoutMainPanel.add(gammaRdFieldPanel,new MeshLayout.MeshZone(5, wallPossible?10:9, 2, 1));
		

		// Yield design methods get the XF section, plus the spiral label where the failure surface
		// combo would go. Other methods get the slice count row and the failure surface combo
		// instead.
		if (situation.getCalculationMethod().isYieldDesign()) {
			meshLayoutMainPanel.add(xfTitleLabelPanel,new MeshLayout.MeshZone(0, wallPossible?12:11, 8, 1));
			meshLayoutMainPanel.add(xfSearchTypeLabelPanel,new MeshLayout.MeshZone(0, wallPossible?13:12, 4, 1));
			
			// A manual XF search shows one imposed XF field; an automatic search shows the lower
			// and upper bound fields on the same row instead.
			if (!situation.getXFSearchType().isAutomatic()){
				meshLayoutMainPanel.add(xfLabelPanel,new MeshLayout.MeshZone(0, wallPossible?14:13, 4, 1));
				meshLayoutMainPanel.add(xfFieldPanel,new MeshLayout.MeshZone(5, wallPossible?14:13, 2, 1));
			}
			else {
				meshLayoutMainPanel.add(xfBoundsLabelPanel,new MeshLayout.MeshZone(0, wallPossible?14:13, 3, 1));
				meshLayoutMainPanel.add(xfLowerBoundLabelPanel,new MeshLayout.MeshZone(4, wallPossible?14:13, 1, 1));
				meshLayoutMainPanel.add(xfLowerBoundFieldPanel,new MeshLayout.MeshZone(5, wallPossible?14:13, 1, 1));
				meshLayoutMainPanel.add(xfUpperBoundLabelPanel,new MeshLayout.MeshZone(6, wallPossible?14:13, 1, 1));
				meshLayoutMainPanel.add(xfUpperBoundFieldPanel,new MeshLayout.MeshZone(7, wallPossible?14:13, 1, 1));
			}
			meshLayoutMainPanel.add(xfSearchTypeComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?13:12, 4, 1));
			meshLayoutMainPanel.add(spiralLabelPanel, new MeshLayout.MeshZone(4, wallPossible?17:16, 4, 1));
		}
		else {
			meshLayoutMainPanel.add(sliceNumberLabelPanel,new MeshLayout.MeshZone(0, wallPossible?19:18, 4, 1));	
			meshLayoutMainPanel.add(sliceResultPanel,new MeshLayout.MeshZone(4, wallPossible?13:12, 4, 1));
			
			meshLayoutMainPanel.add(failureSurfaceComboBoxPanel,new MeshLayout.MeshZone(4, wallPossible?17:16, 4, 1));
			meshLayoutMainPanel.add(sliceCountFieldPanel,new MeshLayout.MeshZone(5, wallPossible?19:18, 2, 1));
		}
		// Without walls, the four action rows fill rows 26 to 29, separator5 takes row 30, delete
		// results row 31 and the serial label row 33.
		meshLayoutMainPanel.add(calculateLabelPanel,new MeshLayout.MeshZone(0, wallPossible?27:26, 4, 1));
		meshLayoutMainPanel.add(calculateButtonPanel,new MeshLayout.MeshZone(5, wallPossible?27:26, 3, 1));
		meshLayoutMainPanel.add(calculateAllSituationsLabelPanel,new MeshLayout.MeshZone(0, wallPossible?28:27, 4, 1));
		meshLayoutMainPanel.add(calculateAllSituationsButtonPanel,new MeshLayout.MeshZone(5, wallPossible?28:27, 3, 1));
		meshLayoutMainPanel.add(calculateAllStagesLabelPanel,new MeshLayout.MeshZone(0, wallPossible?29:28, 4, 1));
		meshLayoutMainPanel.add(calculateAllStagesButtonPanel,new MeshLayout.MeshZone(5, wallPossible?29:28, 3, 1));
		meshLayoutMainPanel.add(goToResultsLabelPanel,new MeshLayout.MeshZone(0, wallPossible?30:29, 4, 1));
		meshLayoutMainPanel.add(goToResultsButtonPanel,new MeshLayout.MeshZone(5, wallPossible?30:29, 3, 1));

		meshLayoutMainPanel.add(separator5, new MeshLayout.MeshZone(0, wallPossible?31:30, 8, 1));
		
		meshLayoutMainPanel.add(deleteResultsLabelPanel,new MeshLayout.MeshZone(0, wallPossible?32:31, 4, 1));
		meshLayoutMainPanel.add(deleteResultsButtonPanel,new MeshLayout.MeshZone(5, wallPossible?32:31, 3, 1));

		meshLayoutMainPanel.add(serialLabel, new MeshLayout.MeshZone(6, wallPossible?34:33, 2, 1));
		} else {
		// Wall calculation plan with fixed rows: nature and wall selection, safety factors, an XF
		// section that always shows the imposed field, the seismic block, and the action buttons.
		meshLayoutMainPanel.add(situationNatureLabelPanel,new MeshLayout.MeshZone(0, 2, 4, 1));
		meshLayoutMainPanel.add(situationNatureComboBoxPanel,new MeshLayout.MeshZone(4, 2, 4, 1));
		meshLayoutMainPanel.add(wallLabelPanel,new MeshLayout.MeshZone(0, 3, 4, 1));
		meshLayoutMainPanel.add(wallComboBoxPanel,new MeshLayout.MeshZone(4, 3, 4, 1));
		meshLayoutMainPanel.add(separator1, new MeshLayout.MeshZone(0, 5, 8, 1));
		meshLayoutMainPanel.add(weightingTypePanel,new MeshLayout.MeshZone(0, 6, 4, 1));
		meshLayoutMainPanel.add(safetyFactorSetComboBoxPanel,new MeshLayout.MeshZone(4, 6, 4, 1));
		meshLayoutMainPanel.add(safetyFactorSetButtonPanel, new MeshLayout.MeshZone(5, 7, 3, 1));
		meshLayoutMainPanel.add(separator2, new MeshLayout.MeshZone(0, 10, 8, 1));
		meshLayoutMainPanel.add(xfTitleLabelPanel,new MeshLayout.MeshZone(0, 11, 8, 1));
		meshLayoutMainPanel.add(xfSearchTypeLabelPanel,new MeshLayout.MeshZone(0, 12, 4, 1));
		meshLayoutMainPanel.add(xfLabelPanel,new MeshLayout.MeshZone(0, 13, 4, 1));
		meshLayoutMainPanel.add(xfFieldPanel,new MeshLayout.MeshZone(5, 13, 2, 1));
		meshLayoutMainPanel.add(xfSearchTypeComboBoxPanel,new MeshLayout.MeshZone(4, 12, 4, 1));
		meshLayoutMainPanel.add(separator3, new MeshLayout.MeshZone(0, 14, 8, 1));
		// The seismic block is placed only when the situation nature is SEISMIC; otherwise rows 15
		// and 16 stay empty.
		if(situation.getSituationNature()==SituationNature.SEISMIC) {
		meshLayoutMainPanel.add(seismicPanel,new MeshLayout.MeshZone(0, 15, 4, 2));
		meshLayoutMainPanel.add(seismicHorizontalLabelPanel,new MeshLayout.MeshZone(4, 15, 1, 1));
		meshLayoutMainPanel.add(seismicHorizontalFieldPanel,new MeshLayout.MeshZone(5, 15, 2, 1));
		meshLayoutMainPanel.add(seismicVerticalLabelPanel,new MeshLayout.MeshZone(4, 16, 1, 1));
		meshLayoutMainPanel.add(seismicVerticalFieldPanel,new MeshLayout.MeshZone(5, 16, 2, 1));
		meshLayoutMainPanel.add(seismicityWizardButtonPanel,new MeshLayout.MeshZone(7, 15, 1, 2));
		}
		meshLayoutMainPanel.add(separator4, new MeshLayout.MeshZone(0, 17, 8, 1));
		meshLayoutMainPanel.add(calculateLabelPanel,new MeshLayout.MeshZone(0, 18, 4, 1));
		meshLayoutMainPanel.add(calculateButtonPanel,new MeshLayout.MeshZone(5, 18, 3, 1));
		meshLayoutMainPanel.add(calculateAllSituationsLabelPanel,new MeshLayout.MeshZone(0, 19, 4, 1));
		meshLayoutMainPanel.add(calculateAllSituationsButtonPanel,new MeshLayout.MeshZone(5, 19, 3, 1));
		meshLayoutMainPanel.add(calculateAllStagesLabelPanel,new MeshLayout.MeshZone(0, 20, 4, 1));
		meshLayoutMainPanel.add(calculateAllStagesButtonPanel,new MeshLayout.MeshZone(5, 20, 3, 1));
		meshLayoutMainPanel.add(goToResultsLabelPanel,new MeshLayout.MeshZone(0, 21, 4, 1));
		meshLayoutMainPanel.add(goToResultsButtonPanel,new MeshLayout.MeshZone(5, 21, 3, 1));
		meshLayoutMainPanel.add(separator5, new MeshLayout.MeshZone(0, 22, 8, 1));
		meshLayoutMainPanel.add(deleteResultsLabelPanel,new MeshLayout.MeshZone(0, 23, 4, 1));
		meshLayoutMainPanel.add(deleteResultsButtonPanel,new MeshLayout.MeshZone(5, 23, 3, 1));
		// Row 25 is the last of the 26 rows that setDisplay gives this plan.
		meshLayoutMainPanel.add(serialLabel, new MeshLayout.MeshZone(6, 25, 2, 1));
		}

		// Under wall calculation the static seismic label replaces the checkbox, since seismicity
		// is then always treated as enabled.
		seismicLabel.setVisible(wallCalculation);
		seismicCheckBox.setVisible(!wallCalculation);
		
		// Example: a wall calculation with seismic characteristics undefined still gets enabled
		// coefficient fields, while the standard plan with the flag off greys them out.
		final boolean seismicityEnabled = situation.isSeismicCharacteristicsDefined() || wallCalculation;
		horizontalCoefficientLabel.setEnabled(seismicityEnabled);
		horizontalCoefficientLabel.setText(Resource.getLabel(
				!wallCalculation && situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
						"coeff_accel_horizontal_abs":
							"coeff_accel_horizontal"));
		verticalCoefficientLabel.setEnabled(seismicityEnabled);
		verticalCoefficientLabel.setText(Resource.getLabel(
				!wallCalculation && situation.isAutomaticSearchOfMostCriticalSeismicCombination()?
						"coeff_accel_vertical_abs":
							"coeff_accel_vertical"));
		seismicHorizontalField.setEnabled(seismicityEnabled);
		seismicVerticalField.setEnabled(seismicityEnabled);
		
		seismicHelpButton1.setEnabled(seismicityEnabled);
		seismicHelpButton2.setEnabled(seismicityEnabled);
		
		// The automatic seismic search box also needs an analysis other than EARTH_PRESSURE, and
		// the destabilizing acceleration box needs PLAIN or VARIABILITY. Both boxes are hidden
		// under wall calculation.
		automaticSeismicSearchCheckBox.setEnabled(seismicityEnabled && situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE);
		automaticSeismicSearchCheckBox.setVisible(!wallCalculation);
		
		automaticSearchOfDestabilizingAccelerationCheckBox.setEnabled(seismicityEnabled && (situation.getParametricalAnalysis() == ParametricalAnalysis.PLAIN
				|| situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY));
		automaticSearchOfDestabilizingAccelerationCheckBox.setVisible(!wallCalculation);
		seismicityWizardButton.setEnabled(seismicityEnabled);
		
		// Revalidated after the visibility changes; setDisplay revalidates the grid once more
		// after this method returns.
		meshLayoutMainPanel.revalidate();
		
		// The TgAlpha exponent label and radio buttons are shown only for the PERTURBATIONS
		// method; their wrapper panels stay in the grid, with the components inside hidden.
		tgAlphaLabel.setVisible(situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS);
		
		tgAlphaExpo1RadioButton.setVisible(situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS);
		tgAlphaExpo2RadioButton.setVisible(situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS);
	}

	/**
	 * Evaluates the situation's controls once and passes each component, with the control classes
	 * that concern it, to PropertyPanelUtils. The overloads that take getBackground() also receive
	 * the panel colour.
	 */
	private void updateBordersAndTooltips()
	{
		// The controls are computed into a fresh DefaultControlSet once per pass, and every call
		// below shares them.
		final ControlSet controlSet = situation.getControls(new DefaultControlSet());

		String tooltip = "";
		
		PropertyPanelUtils.updateBorder(safetyFactorSetComboBoxPanel, getBackground(), 
				controlSet, SituationNullSafetyFactorSetError.class);
		
		SafetyFactorSet safetyFactorSet = situation.getSafetyFactorSet();
		// Example: a Eurocode set gets the message_eurocode text with its name as %n, a
		// Eurocode2020 set gets the message_eurocode_2020 text, any other set gets just its name,
		// and no set gets the ponderation_item_null text.
		if (safetyFactorSet == null)
			tooltip = Resource.getLabel("ponderation_item_null");
		else if (safetyFactorSet.getSafetyFactorSetType().isEurocode()) {
			tooltip = Resource.getLabel("message_eurocode", new String[] {"%n",safetyFactorSet.getName()});
		} else if (safetyFactorSet.getSafetyFactorSetType().isEurocode2020()) {
			tooltip = Resource.getLabel("message_eurocode_2020", new String[] {"%n",safetyFactorSet.getName()});
		} else {
			tooltip = safetyFactorSet.getName();
		}
		
		PropertyPanelUtils.updateTooltip(safetyFactorSetComboBox, tooltip, controlSet, SituationNullSafetyFactorSetError.class);
		
		// The failure surface button is given every surface, interstitial pressure and yield
		// design interval control, so its single border sums up all problems reached through that
		// button.
		PropertyPanelUtils.updateBorder(failureSurfaceButton, controlSet,
				SituationNotEnoughPolygonalSurfacePointError.class,
				SituationInterstitialPressureNotDefinedWarning.class,
				SituationNullInterstitialPressureInformation.class,
				SituationAutomaticCircularIntervalCountTooHighWarning.class,
				SituationAutomaticCircularIntervalCountTooLowError.class,
				SituationManualCircularStartPointNotDefinedError.class,
				SituationManualCircularXIncrementNotDefinedError.class,
				SituationManualCircularYIncrementNotDefinedError.class,
				SituationManualCircularXCenterCountNotDefinedError.class,
				SituationManualCircularYCenterCountNotDefinedError.class,
				SituationManualCircularIncrementOnRadiusCountNotDefinedError.class,
				SituationManualCircularNullXCenterCountError.class,
				SituationManualCircularNullYCenterCountError.class,
				SituationManualCircularNullIncrementOnRadiusCountError.class,
				SituationCircularIncrementOnRadiusNotDefinedError.class,
				SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
				SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class,
				SituationCircularImposedPassagePointNotDefinedError.class,
				SituationCircularImposedPassagePointXOutsideXMinError.class,
				SituationCircularImposedPassagePointXOutsideXMaxError.class,
				SituationCircularImposedPassagePointXOnXMinWarning.class,
				SituationCircularTangentModeSoilLayerNotDefinedError.class,
				SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
				SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class,
				SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
				SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class,
				SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
				SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class,
				SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
				SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class,
				SituationYieldDesignEmptyLeftInputIntervalPointError.class,
				SituationYieldDesignEmptyRightInputIntervalPointError.class,
				SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
				SituationYieldDesignEmptyRightOutputIntervalPointError.class,
				SituationYieldDesignEmptyInputIntervalDivisionCountError.class,
				SituationYieldDesignEmptyOutputIntervalDivisionCountError.class,
				SituationYieldDesignEmptyCenterAngleError.class,
				SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class,
				SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class,
				SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class,
				SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
		
		// Incompatible seismic characteristics affect both the border of the checkbox's wrapper
		// and the checkbox's tooltip.
		PropertyPanelUtils.updateBorder(seismicCheckBoxPanel, controlSet, SituationSeismicCharacteristicsIncompatibilityError.class);
		PropertyPanelUtils.updateTooltip(seismicCheckBox, Resource.getLabel("seismic_tip"),
				controlSet, SituationSeismicCharacteristicsIncompatibilityError.class);
				
		// The method combo carries the plane and polygonal surface incompatibility. Its base
		// tooltip is the selected method's text, or null when nothing is selected.
		PropertyPanelUtils.updateBorder(methodComboBoxPanel, getBackground(), controlSet, SituationPlanePolygonalSurfaceIncompatibilityError.class);
		PropertyPanelUtils.updateTooltip(methodComboBox,
				(methodComboBox.getSelectedItem2() == null ? null : methodComboBox.getSelectedItem2().toString()),
				controlSet, 
				SituationPlanePolygonalSurfaceIncompatibilityError.class);
		
		// Both the Eurocode and the Eurocode2020 gamma S3 warnings for the situation are shown on
		// the XF field.
		PropertyPanelUtils.updateBorder(xfFieldPanel, getBackground(), controlSet, SituationEurocodeGammaS3Warning.class, SituationEurocode2020GammaS3Warning.class);
		PropertyPanelUtils.updateTooltip(xfField,
				controlSet, SituationEurocodeGammaS3Warning.class, SituationEurocode2020GammaS3Warning.class);
		
		// Slice count problems mark the slice count field, both its wrapper border and its
		// tooltip.
		PropertyPanelUtils.updateBorder(sliceCountFieldPanel, getBackground(), controlSet, SituationSliceCountTooHighWarning.class, SituationSliceCountTooLowError.class);
		PropertyPanelUtils.updateTooltip(sliceCountField,
				controlSet, SituationSliceCountTooHighWarning.class, SituationSliceCountTooLowError.class);
		
		// A soil layer condition with no soil layer marks the button that opens the soil condition
		// panel.
		PropertyPanelUtils.updateBorder(soilConditionButton, controlSet,
				SoilLayerConditionNullSoilLayerError.class);
		
		// Each coefficient field carries its own negativity error plus the shared
		// SituationSeismicCoefficientsNullError, so a null pair marks both fields.
		PropertyPanelUtils.updateBorder(seismicHorizontalFieldPanel, controlSet,
				SituationAhgCoefficientNegativeError.class,
				SituationSeismicCoefficientsNullError.class);
		PropertyPanelUtils.updateTooltip(seismicHorizontalField,
				controlSet,
				SituationAhgCoefficientNegativeError.class,
				SituationSeismicCoefficientsNullError.class);

		PropertyPanelUtils.updateBorder(seismicVerticalFieldPanel, controlSet,
				SituationAvgCoefficientNegativeError.class,
				SituationSeismicCoefficientsNullError.class);
		PropertyPanelUtils.updateTooltip(seismicVerticalField,
				controlSet,
				SituationAvgCoefficientNegativeError.class,
				SituationSeismicCoefficientsNullError.class);

		// The safety factor set's gamma S3 error and warnings are shown on the gamma Rd field. The
		// fade timer in that field's source also ends with this method.
		PropertyPanelUtils.updateBorder(gammaRdFieldPanel, getBackground(), controlSet,
				SafetyFactorSetInvalidGammaS3Error.class,
				SafetyFactorSetEurocodeGammaS3Warning.class,
				SafetyFactorSetEurocode2020GammaS3Warning.class);
		
		PropertyPanelUtils.updateTooltip(gammaRdField,
				controlSet, SafetyFactorSetInvalidGammaS3Error.class,
				SafetyFactorSetEurocodeGammaS3Warning.class,
				SafetyFactorSetEurocode2020GammaS3Warning.class);
				
		
		// Variability parameter problems mark the variability button, which is placed only for the
		// VARIABILITY analysis.
		PropertyPanelUtils.updateBorder(variabilityButton, controlSet, 
				SituationVariabilityNoParameterDefinedError.class,
				SituationVariabilityNullParameterMeanError.class,
				SituationVariabilityNullParameterVariationCoefficientError.class);
		
		// Reference situation and nail problems for the nail head stress analysis mark its button.
		PropertyPanelUtils.updateBorder(nailHeadStressButton, controlSet, 
				SituationReferenceSituationNotDefinedError.class,
				SituationReferenceSituationXTNotEnabledError.class,
				SituationReferenceSituationNotCalculatedTemporaryError.class,
				SituationNailNotEnabledInReferenceSituationError.class,
				SituationReferenceSituationNotBeforeError.class,
				SituationNailCalculatedDivergentlyInReferenceSituationError.class);

		// Earth pressure range and soil layer definition problems mark the earth pressure button.
		PropertyPanelUtils.updateBorder(earthPressureButton, controlSet, 
				SituationEarthPressureRangeNotDefinedError.class,
				SituationEarthPressureRangeOutsideSoilError.class,
				SituationEarthPressureRangePointAbscissaeNotIncreasingError.class,
				EarthPressureSoilLayerDefinitionInvalidInclinationFactorError.class,
				EarthPressureSoilLayerDefinitionInvalidMaximalStepError.class);
		
		// The wall combo is marked when no wall is selected or the selected wall is disabled. Its
		// base tooltip is the selected item's text, or null when nothing is selected.
		PropertyPanelUtils.updateBorder(wallComboBoxPanel, getBackground(), controlSet, SituationNoWallSelectedError.class, SituationDisabledSelectedWallError.class);
		PropertyPanelUtils.updateTooltip(wallComboBox,
				(wallComboBox.getSelectedItem2() == null ? null : wallComboBox.getSelectedItem2().toString()),
				controlSet, 
				SituationNoWallSelectedError.class, 
				SituationDisabledSelectedWallError.class);
		
		// A situation nature that does not match the safety factor set is shown as a warning on
		// the nature combo.
		PropertyPanelUtils.updateBorder(situationNatureComboBoxPanel, getBackground(), controlSet,
																SituationNatureNotCoherentWithSafetyFactorSetWarning.class);
		PropertyPanelUtils.updateTooltip(situationNatureComboBox,
				(situationNatureComboBox.getSelectedItem2() == null ? null : situationNatureComboBox.getSelectedItem2().toString()),
				controlSet, 
				SituationNatureNotCoherentWithSafetyFactorSetWarning.class);
		
	}
	
	/**
	 * Returns whether this property panel is still correct.<p>
	 * A PropertyPanel is not correct when it displays an object that
	 * does not exist anymore in the current project. For example after
	 * a project undo has been made. This method is checking this.
	 * @return <code>true</code> if this PropertyPanel is still in a correct state.
	 */
	@Override
	public boolean isCorrect()
	{
		// Searches every stage of the current project for this exact situation object. The
		// comparison uses ==, so an object that only equals this one does not count; the search
		// returns at the first match.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			for (Situation aSituation : stage.getSituations()) {
				if (aSituation == situation) return true;
			}
		}
		return false;
	}

	@Override
	public boolean mustShowWallPanel() {
		// The wall panel is wanted only when all three conditions hold: the project uses
		// WALL_CALCULATION, the situation's wall calculation type is a wall calculation, and a
		// wall is selected. The setter of the wall calculation type combo applies the last two of
		// these.
		return situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
				&& situation.getWallStabilityCalculationType().isWallCalculation()
				&& situation.getSelectedWall()!=null;
	}
	
	@Override
	public Situation getSituationForWallPanel()
	{
		// Returns the panel's own situation whatever mustShowWallPanel reports.
		return situation;
	}
}
