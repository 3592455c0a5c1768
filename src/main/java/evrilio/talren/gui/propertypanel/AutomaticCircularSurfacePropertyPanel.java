/*
 * Builds the Swing editor for a situation's automatic circular failure-surface search and binds
 * each input to a getter and setter pair on the Situation through anonymous source objects, so
 * every edit goes through the undoable field classes. The constructor places the fixed rows in a
 * MeshLayout(9, 8) grid: interval count, radius increment, limit emergence abscissa and search
 * type. displaySearchTypeInput then swaps in either the imposed-passage-point row or the
 * assigned-soil-layer rows, depending on the selected search type. update() reloads every bound
 * component from the situation, keeps the soil-layer combo in line with the substratum choice, and
 * recolours borders and tooltips from the situation's controls. A global key dispatcher sends Tab
 * focus back to the first field while the same project stays open.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJLabel;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooHighWarning;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooLowError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOnXMinWarning;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

public class AutomaticCircularSurfacePropertyPanel extends AbstractSurfacePropertyPanel
{
	/**
	 * Root of the scrolled content: northPanel sits at its top and the grey potential-surface
	 * count label at its bottom.
	 */
	private final JPanel mainPanel;

	/**
	 * Stacks the mesh grid (NORTH) above the skin surface panel (SOUTH), so the skin panel's
	 * height follows the grid's.
	 */
	private final JPanel northPanel;

	/**
	 * Grid with 9 columns and rows 0 to 7. Rows 0 to 3 are fixed, rows 4 to 6 are swapped by
	 * displaySearchTypeInput, and row 7 holds a separator.
	 */
	private final JPanel meshLayoutMainPanel;

	private final IntegerField nbDecoupagesField;

	private final BlankableDoubleField incrementRayonField;

	private final BlankableDoubleField abscisseLimiteField;

	private final UndoableEnumComboBox<CircularSearchType> circularSearchTypeComboBox;

	private final BlankableDoubleField pointPassageXField;

	private final BlankableDoubleField pointPassageYField;

	private final JButton pointPassageButton;

	private final UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;

	/**
	 * This and soilListButton are the two buttons from one createRadioButtons call, so they share
	 * the SubstratumAssigned source.
	 */
	private final UndoableRadioButton<SubstratumAssigned> substratumButton;

	private final UndoableRadioButton<SubstratumAssigned> soilListButton;

	/**
	 * Panels from here to coucheSolAffecteComboBoxPanel are kept as fields because
	 * displaySearchTypeInput and clearLayout add and remove them after construction.
	 */
	private final JPanel pointPassageXPanel;

	private final JPanel pointPassageYPanel;

	private final JPanel pointPassageButtonPanel;

	private final JPanel coucheSolAffectePanel;

	private final JPanel coucheSolAffecteComboBoxPanel;

	private final JPanel soilListPanel;

	private final JPanel substratumPanel;

	/**
	 * Wrapper panels from here on carry the error or warning border set by
	 * updateBordersAndTooltips, while the wrapped field carries the tooltip.
	 */
	private final JPanel abscisseLimiteFieldPanel;

	private final JPanel pointPassageXFieldPanel;

	private final JPanel pointPassageYFieldPanel;

	private final JPanel incrementRayonFieldPanel;

	private final JPanel nbDecoupagesFieldPanel;

	private final SkinSurfacePanel skinSurfacePanel;

	/**
	 * Preferred height shared by both combo boxes; their width hint is 40 and the grid zone sets
	 * the real size.
	 */
	private static final int COMBO_BOX_HEIGHT_IN_TAB = 25;

	public AutomaticCircularSurfacePropertyPanel(Situation situation)
	{
		super(situation);

		// The back button returns unconditionally to a new SituationPropertyPanel for the same
		// situation.
		JPanel autoCircularSurfacePropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel(
			"surface_rupture_automatique_titre",
			"surface_rupture_automatique"), new UnconditionalPropertyPanelChangeAction(
			new SituationPropertyPanel(situation)));

		meshLayoutMainPanel = new JPanel(new MeshLayout(9, 8));
		mainPanel = new JPanel(new BorderLayout());
		northPanel = new JPanel(new BorderLayout());

		northPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
		mainPanel.add(northPanel, BorderLayout.NORTH);

		PJLabel nbDecoupage_label = GUIFactory.createLabel2(
			Resource.getLabel("nombre_decoupage_automatique"),
			Resource.getLabel("nombre_decoupage_automatique_tip"));
		JPanel nbDecoupage_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nbDecoupage_panel.add(nbDecoupage_label);

		// The field accepts any int between Integer.MIN_VALUE and Integer.MAX_VALUE. Values that
		// are too high or too low are not rejected here; updateBordersAndTooltips reports them
		// through the interval count controls instead.
		nbDecoupagesField = new IntegerField(new IntegerField.IntegerSource()
		{
			@Override
			public int getValue()
			{
				return getSituation().getIntervalCount();
			}

			@Override
			public void setValue(int value)
			{
				getSituation().setIntervalCount(value);
			}
		}, Integer.MIN_VALUE, Integer.MAX_VALUE,
			Resource.getLabel("modification_nombre_decoupage"));
		nbDecoupagesField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nbDecoupagesFieldPanel = new JPanel(new BorderLayout());
		nbDecoupagesFieldPanel.add(nbDecoupagesField, BorderLayout.CENTER);
		// getHeight() is read before this panel has been laid out, so for a new Swing component it
		// gives 0 and only the width part of this hint carries a value.
		nbDecoupagesFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

		// The label resource has a %m placeholder, which is replaced by the project's length unit
		// string.
		PJLabel incrementRayon_label = GUIFactory.createLabel2(Resource.getLabel(
			"increment_rayon",
			new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
			Resource.getLabel("increment_rayon_tip"));
		JPanel incrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		incrementRayon_panel.add(incrementRayon_label);

		// A blankable field keeps a separate "entered" flag in the situation, so an empty field is
		// stored as not entered rather than as a number. The bounds of -1e100 and 1e100 put almost
		// no limit on the value.
		incrementRayonField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
		{
			@Override
			public double getValue()
			{
				return getSituation().getIncrementOnRadius();
			}

			@Override
			public void setValue(double value)
			{
				getSituation().setIncrementOnRadius(value);
			}

			@Override
			public boolean isEntered()
			{
				return getSituation().isIncrementOnRadiusEntered();
			}

			@Override
			public void setEntered(boolean entered)
			{
				getSituation().setIncrementOnRadiusEntered(entered);
			}
		}, -1e100, 1e100, 1, PropertyPanel.METER_FORMATTER,
			Resource.getLabel("modification_increment_rayon"));
		nbDecoupagesField.setNextComponent(incrementRayonField);
		incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		incrementRayonFieldPanel = new JPanel(new BorderLayout());
		// Starts with a line border in the panel's own background colour, which cannot be seen
		// against it.
		incrementRayonFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		incrementRayonFieldPanel.add(incrementRayonField, BorderLayout.CENTER);
		incrementRayonFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

		PJLabel abscisse_limite_label = GUIFactory.createLabel2(Resource.getLabel(
			"abscisse_limite",
			new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
			Resource.getLabel("abscisse_limite_tip"));
		JPanel abscisse_limite_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		abscisse_limite_panel.add(abscisse_limite_label);

		abscisseLimiteField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
		{
			@Override
			public double getValue()
			{
				return getSituation().getLimitEmergenceAbscissa();
			}

			@Override
			public void setValue(double value)
			{
				getSituation().setLimitEmergenceAbscissa(value);
			}

			@Override
			public boolean isEntered()
			{
				return getSituation().isLimitEmergenceAbscissaEntered();
			}

			@Override
			public void setEntered(boolean entered)
			{
				getSituation().setLimitEmergenceAbscissaEntered(entered);
			}
		}, -1e100, 1e100, 1, PropertyPanel.METER_FORMATTER, Resource.getLabel(
			"modification_abscisse_limite"));
		incrementRayonField.setNextComponent(abscisseLimiteField);
		abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		abscisseLimiteFieldPanel = new JPanel(new BorderLayout());
		abscisseLimiteFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		abscisseLimiteFieldPanel.add(abscisseLimiteField, BorderLayout.CENTER);
		abscisseLimiteFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

		// The icon button does not edit the field. It makes LimitEmergenceAbscissaModificationTool
		// the selected tool of the main frame's menu panel, so the value is picked on the drawing.
		JButton abscisse_limite_button = new JButton(Image.getIcon(
			new String[] { "modify_limit_emergence_abscissa_icon.png" }));
		abscisse_limite_button.setToolTipText(Resource.getLabel("definir_coordonnees_sur_dessin"));
		abscisse_limite_button.setPreferredSize(new Dimension(30, 14));
		abscisse_limite_button.setMaximumSize(new Dimension(30, 14));
		abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		abscisse_limite_button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
					LimitEmergenceAbscissaModificationTool.class);
			}
		});

		PJLabel autoCircularSearchType_label = GUIFactory.createLabel2(
			Resource.getLabel("type_recherche"), Resource.getLabel("type_recherche"));
		JPanel autoCircularSearchType_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		autoCircularSearchType_panel.add(autoCircularSearchType_label);

		// The setter refers to circularSearchTypeComboBox, the field this call is assigning. That
		// reference is resolved only when setValue runs, after the field has been set.
		circularSearchTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<CircularSearchType>()
		{
			@Override
			public CircularSearchType getValue()
			{
				return getSituation().getCircularSearchType();
			}

			@Override
			public void setValue(CircularSearchType value)
			{
				circularSearchTypeComboBox.setToolTipText(value.toString());
				getSituation().setCircularSearchType(value);
				displaySearchTypeInput(value);
			}
		}, CircularSearchType.class, new Selector<CircularSearchType>()
		{
			@Override
			public boolean shouldSelect(CircularSearchType t)
			{
				return t != CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
			}
		}, Resource.getLabel("modification_type_recherche_circulaire_automatique"));
		abscisseLimiteField.setNextComponent(circularSearchTypeComboBox);
		circularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		circularSearchTypeComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));
		// Wraps the existing renderer instead of replacing it, so the default cell look is kept.
		circularSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(
			circularSearchTypeComboBox.getRenderer()));
		// Sets the initial tooltip from the situation, because setValue only runs when the user
		// changes the value.
		circularSearchTypeComboBox.setToolTipText(getSituation().getCircularSearchType().toString());

		JPanel circularSearchTypeComboBox_panel = new JPanel(new BorderLayout());
		circularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
		circularSearchTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
		circularSearchTypeComboBox_panel.add(circularSearchTypeComboBox, BorderLayout.CENTER);

		PJLabel pointPassageX = GUIFactory.createLabel2(Resource.getLabel("x_m",
			new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
			Resource.getLabel("point_passage_impose_x_m_tip"));

		pointPassageXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
		{
			@Override
			public double getValue()
			{
				return getSituation().getImposedPassagePointX();
			}

			@Override
			public void setValue(double value)
			{
				getSituation().setImposedPassagePointX(value);
			}

			@Override
			public boolean isEntered()
			{
				return getSituation().isImposedPassagePointXEntered();
			}

			@Override
			public void setEntered(boolean entered)
			{
				getSituation().setImposedPassagePointXEntered(entered);
			}
		}, -1e100, 1e100, 1, PropertyPanel.METER_FORMATTER, Resource.getLabel(
			"modification_point_passage_impose_x"));
		pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointPassageXFieldPanel = new JPanel(new BorderLayout());
		pointPassageXFieldPanel.add(pointPassageXField);

		// Puts the label WEST and the field CENTER with a 2 px gap. The matte border of 1, 3, 1, 6
		// px in the background colour leaves space around the pair inside the grid cell.
		pointPassageXPanel = new JPanel(new BorderLayout(2, 0));
		pointPassageXPanel.setPreferredSize(new Dimension(40, getHeight()));
		pointPassageXPanel.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, getBackground()));
		pointPassageXPanel.add(pointPassageXFieldPanel, BorderLayout.CENTER);
		pointPassageXPanel.add(pointPassageX, BorderLayout.WEST);

		PJLabel pointPassageY = GUIFactory.createLabel2(Resource.getLabel("y_m",
			new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
			Resource.getLabel("point_passage_impose_y_m_tip"));

		pointPassageYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
		{
			@Override
			public double getValue()
			{
				return getSituation().getImposedPassagePointY();
			}

			@Override
			public void setValue(double value)
			{
				getSituation().setImposedPassagePointY(value);
			}

			@Override
			public boolean isEntered()
			{
				return getSituation().isImposedPassagePointYEntered();
			}

			@Override
			public void setEntered(boolean entered)
			{
				getSituation().setImposedPassagePointYEntered(entered);
			}
		}, -1e100, 1e100, 1, PropertyPanel.METER_FORMATTER, Resource.getLabel(
			"modification_point_passage_impose_y"));
		pointPassageXField.setNextComponent(pointPassageYField);
		// Y hands focus back to the interval count, which closes the imposed-point cycle among the
		// fields. The key dispatcher below does the same for the pointPassageButton.
		pointPassageYField.setNextComponent(nbDecoupagesField);
		pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		pointPassageYFieldPanel = new JPanel(new BorderLayout());
		pointPassageYFieldPanel.add(pointPassageYField);

		pointPassageYPanel = new JPanel(new BorderLayout(2, 0));
		pointPassageYPanel.setPreferredSize(new Dimension(40, getHeight()));
		pointPassageYPanel.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, getBackground()));
		pointPassageYPanel.add(pointPassageYFieldPanel, BorderLayout.CENTER);
		pointPassageYPanel.add(pointPassageY, BorderLayout.WEST);

		pointPassageButtonPanel = new JPanel(new BorderLayout());
		// The button has no text, only an icon, a tooltip and a 30 by 14 size. Clicking it selects
		// ImposedPassagePointModificationTool, so the point is placed on the drawing.
		pointPassageButton = GUIFactory.createButton(null, Image.getIcon(
			new String[] { "modify_imposed_passage_point_icon.png" }),
			Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointPassageButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
					ImposedPassagePointModificationTool.class);
			}
		});
		pointPassageButtonPanel.add(pointPassageButton, BorderLayout.WEST);

		PJLabel coucheSolAffecte = GUIFactory.createLabel2(Resource.getLabel("couche_sol_affecte"),
			Resource.getLabel("couche_sol_affecte_tip"));
		coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		coucheSolAffectePanel.add(coucheSolAffecte);

		substratumPanel = new JPanel(new BorderLayout());
		soilListPanel = new JPanel(new BorderLayout());

		UndoableRadioButton<SubstratumAssigned>[] radioButtons = UndoableRadioButton.createRadioButtons(
			new UndoableEnumComponent.EnumSource<SubstratumAssigned>()
			{
				@Override
				public SubstratumAssigned getValue()
				{
					// The situation stores a boolean. The source converts it to and from
					// SubstratumAssigned, so YES means true and any other value stores false.
					return (getSituation().isSubstratumAssigned()) ? SubstratumAssigned.YES
							: SubstratumAssigned.NO;
				}

				@Override
				public void setValue(SubstratumAssigned value)
				{
					getSituation().setSubstratumAssigned(value == SubstratumAssigned.YES);
				}
			}, SubstratumAssigned.class,
			Resource.getLabel("modification_type_couche_affecte"));

		substratumButton = radioButtons[0];
		substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		soilListButton = radioButtons[1];
		soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		substratumPanel.add(substratumButton, BorderLayout.WEST);
		soilListPanel.add(soilListButton, BorderLayout.WEST);

		// The combo lists the project's soil layers as they are when the panel is built.
		coucheSolAffecteComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<SoilLayer>()
		{
			@Override
			public SoilLayer getValue()
			{
				return getSituation().getAssignedSoilLayer();
			}

			@Override
			public void setValue(SoilLayer value)
			{
				// A null layer leaves the previous tooltip in place but is still passed to the
				// situation as the assigned layer.
				if (value != null)
				{
					coucheSolAffecteComboBox.setToolTipText(value.getName());
				}
				getSituation().setAssignedSoilLayer(value);
			}
		}, ProjectUtils.getProject().getSoilLayers(), SoilLayer.class,
				Resource.getLabel("modification_couche_sol_affecte_circulaire_automatique"));
		coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		coucheSolAffecteComboBox.setRenderer(new SoilLayerListRenderer(
			coucheSolAffecteComboBox.getRenderer()));
		coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));

		if (situation.getAssignedSoilLayer() != null)
		{
			coucheSolAffecteComboBox.setToolTipText(situation.getAssignedSoilLayer().getName());
		}
		// The soil-layer choice only makes sense when the substratum is not the assigned layer, so
		// the combo is disabled in that case. update() reapplies this rule after each change.
		coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
		coucheSolAffecteComboBoxPanel = new JPanel(new BorderLayout());
		coucheSolAffecteComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		coucheSolAffecteComboBoxPanel.add(coucheSolAffecteComboBox, BorderLayout.CENTER);

		// Each MeshZone is read as (column, row, width, height). For example, the label takes
		// columns 0 to 3 of row 0 and the field takes columns 4 to 5.
		meshLayoutMainPanel.add(nbDecoupage_panel, new MeshLayout.MeshZone(0, 0, 4, 1));
		meshLayoutMainPanel.add(nbDecoupagesFieldPanel, new MeshLayout.MeshZone(4, 0, 2, 1));

		meshLayoutMainPanel.add(incrementRayon_panel, new MeshLayout.MeshZone(0, 1, 4, 1));
		meshLayoutMainPanel.add(incrementRayonFieldPanel, new MeshLayout.MeshZone(4, 1, 2, 1));

		meshLayoutMainPanel.add(abscisse_limite_panel, new MeshLayout.MeshZone(0, 2, 4, 1));
		meshLayoutMainPanel.add(abscisseLimiteFieldPanel, new MeshLayout.MeshZone(4, 2, 2, 1));
		meshLayoutMainPanel.add(abscisse_limite_button, new MeshLayout.MeshZone(6, 2, 1, 1));

		meshLayoutMainPanel.add(autoCircularSearchType_panel, new MeshLayout.MeshZone(0, 3, 4, 1));
		// The search type combo spans five columns, from 4 to 8, which is wider than the
		// two-column numeric fields above it.
		meshLayoutMainPanel.add(circularSearchTypeComboBox_panel, new MeshLayout.MeshZone(4, 3, 5, 1));

		// The separator spans all 9 columns of row 7, below the rows that displaySearchTypeInput
		// changes.
		meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(
			0, 7, 9, 1));

		// Builds the variable rows once for the type shown at start. After this, only the combo's
		// setValue rebuilds them.
		displaySearchTypeInput(circularSearchTypeComboBox.getSelectedItem2());

		JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel,
			20, 30);
		jScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		jScrollPane.setBorder(null);

		autoCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);
		add(autoCircularSurfacePropPanel);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
			Resource.getLabel("propriete_situation")));
		// Colours the borders and tooltips right away, so errors already present in the loaded
		// situation show before any edit.
		updateBordersAndTooltips();


		// The fields are passed as suppliers, along with a callback that revalidates and repaints
		// mainPanel. SkinSurfacePanel can use this callback to resize the surrounding content when
		// it changes.
		skinSurfacePanel = new SkinSurfacePanel(situation, () -> abscisseLimiteField,
				() -> nbDecoupagesField, () -> {
			mainPanel.revalidate();
			mainPanel.repaint();
		});
		northPanel.add(skinSurfacePanel, BorderLayout.SOUTH);
		skinSurfacePanel.update();

		// The model builds the text each time it is asked, so the potential failure surface count
		// is read live from the stability result manager.
		PJLabel countLabel = new PJLabel(new ReadOnlyLabelModel()
		{
			@Override
			public String getText()
			{
				return Resource.getLabel("nombre_surfaces_susceptibles") + " : "
						+ AutomaticCircularSurfacePropertyPanel.this.situation.getStabilityResultManager()
						.getPotentialFailureSurfaceCount();
			}
		});

		countLabel.setVerticalAlignment(SwingConstants.NORTH);
		countLabel.setPreferredSize(new Dimension(320, 20));
		countLabel.setMinimumSize(new Dimension(320, 20));

		JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
		jPanel.add(countLabel);
		countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
		countLabel.setForeground(Color.GRAY);

		mainPanel.add(jPanel, BorderLayout.SOUTH);

		// Tab from the last input of the panel goes back to the first field
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
			new KeyEventDispatcher()
			{
				@Override
				public boolean dispatchKeyEvent(KeyEvent e)
				{
					// The project is compared by identity with the current project. Once another
					// project is open, the dispatcher unregisters itself on the next key event and
					// lets that event pass.
					if (project != ProjectUtils.getProject())
					{
						KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(
							this);
						return false;
					}
					
					// Returning false with Shift held leaves Shift+Tab to the normal backward
					// focus traversal.
					if (e.isShiftDown())
					{
						return false;
					}

					// Each branch below matches a component that is the last focusable input in
					// one layout. Returning true consumes the Tab, so the default traversal does
					// not also move the focus.
					if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
					{
						// In imposed-passage-point mode the passage point button is the last
						// input.
						if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == pointPassageButton)
						{
							nbDecoupagesField.requestFocusInWindow();
							return true;
						}
						else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == soilListButton
								&& !coucheSolAffecteComboBox.isEnabled())
						{
							nbDecoupagesField.requestFocusInWindow();
							return true;
						}
						else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == coucheSolAffecteComboBox)
						{
							nbDecoupagesField.requestFocusInWindow();
							return true;
						}
					}
					return false;
				}
			});
	}

	/**
	 * Expects a non-null type, because equals is called on it. The grid is always cleared first,
	 * so calling this twice in a row for the same type does not add duplicate panels.
	 */
	private void displaySearchTypeInput(CircularSearchType searchType)
	{
		if (searchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT))
		{
			clearLayout();

			// The X panel, Y panel and button fill columns 2 to 4, 5 to 7 and 8 of row 5, which
			// reaches the grid's ninth column.
			meshLayoutMainPanel.add(pointPassageXPanel, new MeshLayout.MeshZone(2, 5, 3, 1));
			meshLayoutMainPanel.add(pointPassageYPanel, new MeshLayout.MeshZone(5, 5, 3, 1));
			meshLayoutMainPanel.add(pointPassageButtonPanel, new MeshLayout.MeshZone(8, 5, 1, 1));
		}
		else
		{
			clearLayout();

			// For any other type, row 4 shows the layer label with the substratum radio, row 5
			// shows the soil list radio, and row 6 shows the layer combo under the radios.
			meshLayoutMainPanel.add(coucheSolAffectePanel, new MeshLayout.MeshZone(0, 4, 4, 1));
			meshLayoutMainPanel.add(substratumPanel, new MeshLayout.MeshZone(4, 4, 3, 1));

			meshLayoutMainPanel.add(soilListPanel, new MeshLayout.MeshZone(4, 5, 3, 1));

			meshLayoutMainPanel.add(coucheSolAffecteComboBoxPanel, new MeshLayout.MeshZone(4, 6, 5, 1));
		}

		// Revalidates after the panels are added, so the grid is laid out again with the new set
		// of children.
		meshLayoutMainPanel.revalidate();
	}

	/**
	 * Removes all seven switchable panels whichever layout is currently shown. Removing a
	 * component that is not a child of the container does nothing, so this works from either
	 * layout.
	 */
	private void clearLayout()
	{
		meshLayoutMainPanel.remove(pointPassageXPanel);
		meshLayoutMainPanel.remove(pointPassageYPanel);
		meshLayoutMainPanel.remove(pointPassageButtonPanel);
		meshLayoutMainPanel.remove(coucheSolAffectePanel);
		meshLayoutMainPanel.remove(substratumPanel);
		meshLayoutMainPanel.remove(soilListPanel);
		meshLayoutMainPanel.remove(coucheSolAffecteComboBoxPanel);

		meshLayoutMainPanel.revalidate();
	}

	@Override
	public void update()
	{
		// Reloads every bound component from the situation, for example after an undo or after an
		// edit made with a drawing tool.
		meshLayoutMainPanel.revalidate();

		nbDecoupagesField.updateValueFromSource();
		incrementRayonField.updateValueFromSource();
		abscisseLimiteField.updateValueFromSource();
		circularSearchTypeComboBox.updateValueFromSource();
		pointPassageXField.updateValueFromSource();
		pointPassageYField.updateValueFromSource();
		coucheSolAffecteComboBox.updateValueFromSource();
		// Only one of the two radio buttons is refreshed here; both share the same
		// SubstratumAssigned source.
		substratumButton.updateValueFromSource();

		// The enabled state is set after the radio button has been refreshed, so it follows the
		// substratum flag just loaded.
		coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());

		// When the soil list is active and the combo shows a layer, that layer is written straight
		// to the situation, not through the undoable combo source. This happens before the
		// controls are evaluated below.
		if (coucheSolAffecteComboBox.isEnabled() && coucheSolAffecteComboBox.getSelectedItem2() != null)
		{
			situation.setAssignedSoilLayer(coucheSolAffecteComboBox.getSelectedItem2());
		}
		// The skin surface panel is refreshed after the situation may have changed above.
		skinSurfacePanel.update();
		mainPanel.revalidate();
		mainPanel.repaint();
		// Borders and tooltips are updated last, so the controls see the assigned layer written
		// just before.
		updateBordersAndTooltips();
		repaint();
	}

	private void updateBordersAndTooltips()
	{
		// Builds the controls once into a fresh DefaultControlSet. Each pair of calls below then
		// colours a wrapper panel's border and sets the tooltip of the field inside it, using only
		// the control classes listed for that field.
		ControlSet controlSet = getSituation().getControls(new DefaultControlSet());

		PropertyPanelUtils.updateBorder(abscisseLimiteFieldPanel, getBackground(), controlSet,
			SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
			SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);

		PropertyPanelUtils.updateTooltip(abscisseLimiteField, controlSet,
			SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
			SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);

		// The X coordinate is checked against four controls: the point not being defined, X
		// outside the minimum, X outside the maximum, and X on the minimum, which is a warning.
		// The Y coordinate is only checked for the point not being defined.
		PropertyPanelUtils.updateBorder(pointPassageXFieldPanel, getBackground(), controlSet,
			SituationCircularImposedPassagePointNotDefinedError.class,
			SituationCircularImposedPassagePointXOutsideXMinError.class,
			SituationCircularImposedPassagePointXOutsideXMaxError.class,
			SituationCircularImposedPassagePointXOnXMinWarning.class);

		PropertyPanelUtils.updateTooltip(pointPassageXField, controlSet,
			SituationCircularImposedPassagePointNotDefinedError.class,
			SituationCircularImposedPassagePointXOutsideXMinError.class,
			SituationCircularImposedPassagePointXOutsideXMaxError.class,
			SituationCircularImposedPassagePointXOnXMinWarning.class);

		PropertyPanelUtils.updateBorder(pointPassageYFieldPanel, getBackground(), controlSet,
			SituationCircularImposedPassagePointNotDefinedError.class);

		PropertyPanelUtils.updateTooltip(pointPassageYField, controlSet,
			SituationCircularImposedPassagePointNotDefinedError.class);

		PropertyPanelUtils.updateBorder(incrementRayonFieldPanel, getBackground(), controlSet,
			SituationCircularIncrementOnRadiusNotDefinedError.class);

		PropertyPanelUtils.updateTooltip(incrementRayonField, controlSet,
			SituationCircularIncrementOnRadiusNotDefinedError.class);

		// The layer combo is flagged only by the tangent mode control for an undefined soil layer.
		PropertyPanelUtils.updateBorder(coucheSolAffecteComboBoxPanel, getBackground(), controlSet,
			SituationCircularTangentModeSoilLayerNotDefinedError.class);

		PropertyPanelUtils.updateTooltip(coucheSolAffecteComboBox, controlSet,
			SituationCircularTangentModeSoilLayerNotDefinedError.class);

		// Interval count problems are split into a warning when the count is too high and an error
		// when it is too low. The field itself accepts any int.
		PropertyPanelUtils.updateBorder(nbDecoupagesFieldPanel, getBackground(), controlSet,
			SituationAutomaticCircularIntervalCountTooHighWarning.class,
			SituationAutomaticCircularIntervalCountTooLowError.class);

		PropertyPanelUtils.updateTooltip(nbDecoupagesField, controlSet,
			SituationAutomaticCircularIntervalCountTooHighWarning.class,
			SituationAutomaticCircularIntervalCountTooLowError.class);
	}
}
