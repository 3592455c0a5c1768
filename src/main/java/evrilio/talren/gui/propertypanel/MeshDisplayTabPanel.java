/*
 * Builds the mesh display controls for one stage, in three titled sections stacked top to bottom.
 * The isovalue section has visibility, gradient mode, the quantity to represent, min and max
 * bounds, and a see-all button. The other two sections cover boundary-condition visibility and
 * flow-speed vectors with a maximum length. Each control reads and writes the stage through an
 * anonymous source, so the stage is the one shared state and the controls only mirror it. Most
 * setters end by calling MainFrame's updateAll, while bound and quantity changes open a TaskDialog
 * over an isovalue compilation task. update() re-reads every value and recomputes which controls
 * are enabled.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.data.Range;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.task.EndMode;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.InterstitialPressureMeshCalculationTask;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class MeshDisplayTabPanel extends JPanel {

	/**
	 * Same object as the constructor parameter that the anonymous sources capture, so the sources
	 * and update() act on one stage.
	 */
	private final Stage stage;

	private final UndoableCheckBox isovalueVisibleCheckBox;
	private final UndoableCheckBox gradientModeCheckBox;
	private final JLabel isovalueTypeLabel;
	private final UndoableEnumComboBox<InterstitialPressureMeshIsovalueType> isovalueTypeComboBox;
	private final JLabel minLabel;
	private final DoubleField minField;
	private final JLabel maxLabel;
	private final DoubleField maxField;
	private final JButton seeAllButton;
	private final UndoableCheckBox limitConditionsVisibleCheckBox;
	private final UndoableCheckBox flowSpeedVectorsVisibleCheckBox;
	private final JLabel maxFlowSpeedVectorLengthLabel;
	private final IntegerField maxFlowSpeedVectorLengthField;

	public MeshDisplayTabPanel(Stage stage) {
		super(new BorderLayout());
		this.stage = stage;
		{
			JPanel mainPanel = new JPanel(null);
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			// NORTH keeps the stacked sections at their preferred height at the top of the tab
			// instead of stretching them over the whole area.
			add(mainPanel, BorderLayout.NORTH);
			{
				JPanel isovaluePanel = new JPanel(null);
				isovaluePanel.setLayout(new BoxLayout(isovaluePanel, BoxLayout.Y_AXIS));
				isovaluePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("isovaleurs")));
				mainPanel.add(isovaluePanel);
				isovalueVisibleCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
					@Override
					public boolean getValue() {
						// An incompatible stage always reads as unchecked, whatever flag it
						// stores. Through isSelected(), this also disables every dependent
						// isovalue control in update().
						if (!stage.isCompatibleWithIsovalue()) return false;
						return stage.isIsovalueVisible();
					}
					@Override
					public void setValue(boolean value) {
						stage.setIsovalueVisible(value);
						// Only the stage flag is changed here; the rest of the window is refreshed
						// through MainFrame's updateAll.
						MainFrame.getMainFrame().updateAll();
					}
				}, Resource.getLabel("afficher_isovaleurs"), Resource.getLabel("modification_afficher_isovaleurs_checkbox"));
				// These enabled states set in the constructor are provisional. update() at the end
				// of the constructor recomputes them with stricter rules; for example, gradient
				// mode also needs the isovalue box checked.
				isovalueVisibleCheckBox.setEnabled(stage.isCompatibleWithIsovalue());
				JPanel panel = new JPanel();
				panel.add(isovalueVisibleCheckBox);
				isovaluePanel.add(panel);
				gradientModeCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
					@Override
					public boolean getValue() {
						return stage.isGradientMode();
					}
					@Override
					public void setValue(boolean value) {
						stage.setGradientMode(value);
						MainFrame.getMainFrame().updateAll();
					}
				}, Resource.getLabel("mode_degrade"), Resource.getLabel("modification_mode_isovaleurs_checkbox"));
				gradientModeCheckBox.setToolTipText(Resource.getLabel("mode_degrade_tip"));
				gradientModeCheckBox.setEnabled(stage.isCompatibleWithIsovalue());
				panel = new JPanel();
				panel.add(gradientModeCheckBox);
				isovaluePanel.add(panel);
				isovaluePanel.add(Box.createVerticalStrut(20));
				{
					JPanel typePanel = new JPanel(null);
					typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
					isovalueTypeLabel = GUIFactory.createLabel2(Resource.getLabel("grandeur_a_representer"), Resource.getLabel("grandeur_a_representer"));
					isovalueTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
					// The quantity row is shown only for a calculated interstitial-pressure-mesh
					// hydraulic condition. For other types it is hidden rather than disabled, and
					// update() re-evaluates this.
					isovalueTypeLabel.setVisible(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
					isovalueTypeLabel.setEnabled(stage.isCompatibleWithIsovalue());
					typePanel.add(isovalueTypeLabel);
					isovalueTypeComboBox = new UndoableEnumComboBox<InterstitialPressureMeshIsovalueType>(
						new UndoableEnumComponent.EnumSource<InterstitialPressureMeshIsovalueType>() {
							@Override
							public InterstitialPressureMeshIsovalueType getValue() {
								return stage.getInterstitialPressureMeshIsovalueType();
							}
							@Override
							public void setValue(InterstitialPressureMeshIsovalueType value) {
								stage.setInterstitialPressureMeshIsovalueType(value);
								// Changing the quantity reuses the see-all action, so min and max
								// are reset to bounds recomputed from the stage after its new type
								// is stored. seeAllButton is assigned further down, but this
								// method only runs on a user change, after construction.
								seeAllButton.doClick();
							}
						}, InterstitialPressureMeshIsovalueType.class, Resource.getLabel("modification_grandeur_a_representer"));
					isovalueTypeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
					isovalueTypeComboBox.setVisible(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
					isovalueTypeComboBox.setEnabled(stage.isCompatibleWithIsovalue());
					typePanel.add(isovalueTypeComboBox);
					isovaluePanel.add(typePanel);
				}
				isovaluePanel.add(Box.createVerticalStrut(20));
				minField = new DoubleField(new DoubleField.DoubleSource() {
					@Override
					public double getValue() {
						return stage.getIsovalueMin();
					}
					@Override
					public void setValue(double value) {
						stage.setIsovalueMin(value);
						// The bound is stored before the TaskDialog is created, so the compilation
						// task is built over the stage with the new value. The max field below
						// follows the same order.
						new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
					}
				}, -1E100, 1E100, 1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_u_min_isovaleurs_checkbox"));
				minField.setPreferredSize(new Dimension(100, 24));
				minField.setMaximumSize(new Dimension(100, 24));
				minField.setEnabled(stage.isCompatibleWithIsovalue());
				{
					JPanel minPanel = new JPanel(null);
					minPanel.setLayout(new BoxLayout(minPanel, BoxLayout.X_AXIS));
					minLabel = new JLabel(Resource.getLabel("u_min2"));
					minLabel.setPreferredSize(new Dimension(80, 32));
					// The 50-pixel left border indents the label inside its section; the max and
					// vector-length labels use the same indent so the rows line up.
					minLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
					minLabel.setEnabled(stage.isCompatibleWithIsovalue());
					minPanel.add(minLabel);
					minPanel.add(minField);
					minPanel.setPreferredSize(new Dimension(1000, 32));
					minPanel.setMinimumSize(new Dimension(1000, 32));
					minPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
					isovaluePanel.add(minPanel);
				}
				maxField = new DoubleField(new DoubleField.DoubleSource() {
					@Override
					public double getValue() {
						return stage.getIsovalueMax();
					}
					@Override
					public void setValue(double value) {
						stage.setIsovalueMax(value);
						new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
					}
				}, -1E100, 1E10, 1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_u_max_isovaleurs_checkbox"));
				// The two bound fields name each other as next component, forming a two-field
				// cycle.
				minField.setNextComponent(maxField);
				maxField.setNextComponent(minField);
				maxField.setPreferredSize(new Dimension(100, 24));
				maxField.setMaximumSize(new Dimension(100, 24));
				maxField.setEnabled(stage.isCompatibleWithIsovalue());
				{
					JPanel maxPanel = new JPanel(null);
					maxPanel.setLayout(new BoxLayout(maxPanel, BoxLayout.X_AXIS));
					maxLabel = new JLabel(Resource.getLabel("u_max2"));
					maxLabel.setPreferredSize(new Dimension(80, 32));
					maxLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
					maxLabel.setEnabled(stage.isCompatibleWithIsovalue());
					maxPanel.add(maxLabel);
					maxPanel.add(maxField);
					maxPanel.setPreferredSize(new Dimension(1000, 32));
					maxPanel.setMaximumSize(new Dimension(1000, 32));
					maxPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
					isovaluePanel.add(maxPanel);
				}
				{
					JPanel buttonPanel = new JPanel();
					seeAllButton = new JButton(Resource.getLabel("tout_voir"));
					seeAllButton.setEnabled(stage.isCompatibleWithIsovalue());
					seeAllButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// calculateBounds returns a JFreeChart Range whose lower and upper
							// bounds become the new min and max. Both are stored before one
							// compilation task is opened, so the task sees the pair together.
							// Example: a range from -20 to 150 sets min to -20 and max to 150.
							Range range = InterstitialPressureMeshCalculationTask.calculateBounds(stage);
							stage.setIsovalueMin(range.getLowerBound());
							stage.setIsovalueMax(range.getUpperBound());
							new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
						}
					});
					buttonPanel.add(seeAllButton);
					isovaluePanel.add(buttonPanel);
				}
			}
			{
				JPanel limitConditionsPanel = new JPanel(null);
				limitConditionsPanel.setLayout(new BoxLayout(limitConditionsPanel, BoxLayout.Y_AXIS));
				limitConditionsPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("conditions_limites")));
				mainPanel.add(limitConditionsPanel);
				limitConditionsVisibleCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
					@Override
					public boolean getValue() {
						return stage.isLimitConditionsVisible();
					}
					@Override
					public void setValue(boolean value) {
						stage.setLimitConditionsVisible(value);
						MainFrame.getMainFrame().updateAll();
					}
				}, Resource.getLabel("afficher_conditions_limites"), Resource.getLabel("modification_afficher_conditions_limites_checkbox"));
				// Boundary-condition and flow-vector controls depend only on the hydraulic
				// condition type, not on isovalue compatibility.
				limitConditionsVisibleCheckBox.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
				JPanel panel = new JPanel();
				panel.add(limitConditionsVisibleCheckBox);
				limitConditionsPanel.add(panel);
			}
			{
				JPanel flowSpeedVectorsPanel = new JPanel(null);
				flowSpeedVectorsPanel.setLayout(new BoxLayout(flowSpeedVectorsPanel, BoxLayout.Y_AXIS));
				flowSpeedVectorsPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("vecteurs_vitesse")));
				mainPanel.add(flowSpeedVectorsPanel);
				flowSpeedVectorsVisibleCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
					@Override
					public boolean getValue() {
						return stage.isFlowSpeedVectorsVisible();
					}
					@Override
					public void setValue(boolean value) {
						stage.setFlowSpeedVectorsVisible(value);
						MainFrame.getMainFrame().updateAll();
					}
				}, Resource.getLabel("afficher_vecteurs_vitesse"), Resource.getLabel("modification_afficher_vecteurs_vitesse_checkbox"));
				flowSpeedVectorsVisibleCheckBox.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
				JPanel panel = new JPanel();
				panel.add(flowSpeedVectorsVisibleCheckBox);
				flowSpeedVectorsPanel.add(panel);
				maxFlowSpeedVectorLengthField = new IntegerField(new IntegerField.IntegerSource() {
					@Override
					public int getValue() {
						return stage.getMaxFlowSpeedVectorLength();
					}
					@Override
					public void setValue(int value) {
						stage.setMaxFlowSpeedVectorLength(value);
						MainFrame.getMainFrame().updateAll();
					}
				}, 1, 1000000, Resource.getLabel("modification_taille_max_vecteurs_vitesse"));
				// The maximum length is editable only when vectors can exist for this hydraulic
				// type and are switched on. update() recomputes this after the vector box changes.
				maxFlowSpeedVectorLengthField.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH && stage.isFlowSpeedVectorsVisible());
				maxFlowSpeedVectorLengthField.setPreferredSize(new Dimension(100, 24));
				maxFlowSpeedVectorLengthField.setMaximumSize(new Dimension(100, 24));
				{
					JPanel maxFlowSpeedVectorLengthPanel = new JPanel(null);
					maxFlowSpeedVectorLengthPanel.setLayout(new BoxLayout(maxFlowSpeedVectorLengthPanel, BoxLayout.X_AXIS));
					maxFlowSpeedVectorLengthLabel = new JLabel(Resource.getLabel("l_vec_max"));
					maxFlowSpeedVectorLengthLabel.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH && stage.isFlowSpeedVectorsVisible());
					maxFlowSpeedVectorLengthLabel.setToolTipText(Resource.getLabel("l_vec_max_tip"));
					maxFlowSpeedVectorLengthLabel.setPreferredSize(new Dimension(80, 32));
					maxFlowSpeedVectorLengthLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
					maxFlowSpeedVectorLengthPanel.add(maxFlowSpeedVectorLengthLabel);
					maxFlowSpeedVectorLengthPanel.add(maxFlowSpeedVectorLengthField);
					maxFlowSpeedVectorLengthPanel.setPreferredSize(new Dimension(1000, 32));
					maxFlowSpeedVectorLengthPanel.setMinimumSize(new Dimension(1000, 32));
					maxFlowSpeedVectorLengthPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
					flowSpeedVectorsPanel.add(maxFlowSpeedVectorLengthPanel);
				}
			}
		}
		// Runs last, once every final field is assigned, to load all values and settle the enabled
		// states. Calling it earlier would dereference unassigned fields.
		update();
	}

	/**
	 * Order matters: values are re-read from the stage first, because the enabled rules below test
	 * isovalueVisibleCheckBox.isSelected(), which must already reflect the stage.
	 */
	public void update() {
		isovalueVisibleCheckBox.updateValueFromSource();
		gradientModeCheckBox.updateValueFromSource();
		isovalueTypeComboBox.updateValueFromSource();
		// Re-evaluated here so that a change of hydraulic condition type shows or hides the
		// quantity row.
		isovalueTypeLabel.setVisible(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
		isovalueTypeComboBox.setVisible(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
		minField.updateValueFromSource();
		maxField.updateValueFromSource();
		limitConditionsVisibleCheckBox.updateValueFromSource();
		flowSpeedVectorsVisibleCheckBox.updateValueFromSource();
		maxFlowSpeedVectorLengthField.updateValueFromSource();
		// The isovalue sub-controls need both the box checked and a compatible stage. Example: a
		// compatible stage with isovalues hidden disables gradient mode, the bounds, see-all and
		// the quantity row.
		gradientModeCheckBox.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		minField.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		maxField.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		// The bound labels are grayed through their foreground color, while their fields are
		// disabled.
		minLabel.setForeground((isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue()) ? Color.BLACK : Color.GRAY);
		maxLabel.setForeground((isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue()) ? Color.BLACK : Color.GRAY);
		seeAllButton.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		isovalueTypeLabel.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		isovalueTypeComboBox.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		limitConditionsVisibleCheckBox.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
		flowSpeedVectorsVisibleCheckBox.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
		// The length label and field follow the same rule as in the constructor: calculated-mesh
		// type and vectors visible.
		maxFlowSpeedVectorLengthLabel.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH && stage.isFlowSpeedVectorsVisible());
		maxFlowSpeedVectorLengthField.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH && stage.isFlowSpeedVectorsVisible());
	}

}
