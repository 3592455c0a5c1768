/*
 * Builds the property form for an anchor, serving both a single RealAnchor and an AnchorFamily,
 * and lays its rows into the inherited mesh panel. Every control reads and writes the model
 * through a small anonymous source that branches on the reinforcement's runtime type. A RealAnchor
 * is changed directly, and a family through the initial value of the matching operator. Numeric
 * sources clamp negative input to zero and flash a fading red border; several then rerun
 * updateBordersAndTooltips, which asks the reinforcement for its controls and marks the fields
 * that have errors or warnings. update() reloads every control from the model, refreshes the
 * Eurocode wizard button and the help buttons, and then marks the borders again.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.propertypanel.AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.ANGLE_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.METER_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.VISIBILITY_FOCUS_LISTENER;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.Language;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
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
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.BlankableDoubleField.BlankableDoubleSource;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.DoubleField.DoubleSource;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent.PointOperatorPlugin;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.IntegerField.EditProvider;
import evrilio.talren.gui.undo.component.IntegerField.IntegerSource;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent.EnumSource;
import evrilio.talren.gui.undo.component.UndoableTextComponent.TextSource;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.EurocodeAnchorWizard;

/**
 * The reinforcement must be a RealAnchor or an AnchorFamily: every branch in this class tests for
 * RealAnchor and otherwise casts to AnchorFamily, so any other Anchor subtype would reach those
 * casts.
 */
public class AnchorFieldPanel extends AbstractReinforcementFieldPanel<Anchor> {
	/**
	 * The owning tab; the name source uses it to check for an existing database reinforcement and
	 * to enable or disable its export-to-database button.
	 */
	private final AnchorTabPanel anchorTabPanel;
	/**
	 * Stays null when the reinforcement is a RealAnchor, because only a family has a size, so
	 * update() checks it for null before refreshing it.
	 */
	private final IntegerField familySizeField;
	private final UndoableTextField nameTextField;
	private final BlankableDoubleField xField;
	private final BlankableDoubleField yField;
	/**
	 * The DoubleField fields hold different concrete types depending on the case: a
	 * VariabilityDoubleField for an editable RealAnchor where the constructor builds one, a plain
	 * DoubleField otherwise for a RealAnchor, and a FamilyDoubleField bound to the family's
	 * operator.
	 */
	private final DoubleField ungroutedLengthField; //spinner
	private final DoubleField groutedLengthField; //spinner
	private final DoubleField spacingField; //spinner
	private final DoubleField angleField; //spinner
	private final DoubleField spreadWidthField; //spinner
	private final DoubleField spreadAngleField; //spinner
	private final DoubleField rqsField; //spinner
	private final DoubleField trField; //spinner
	private final JButton trWizardButton;
	private final UndoableEnumComboBox<QsOrigin> qsComboBox;
	private final UndoableEnumComboBox<AnchorCalculationRule> calculationRuleComboBox;

	private final JCheckBox rqsCheckBox;

	/**
	 * Each spinner panel wraps one numeric field and carries its border. Both the negative-value
	 * flash and updateBordersAndTooltips paint on the panel, not on the field inside it.
	 */
	private final JPanel ungroutedLengthSpinnerPanel;
	private final JPanel groutedLengthSpinnerPanel;
	private final JPanel spacingSpinnerPanel;
	private final JPanel angleSpinnerPanel;
	private final JPanel spreadWidthSpinnerPanel;
	private final JPanel spreadAngleSpinnerPanel;
	private final JPanel rqsSpinnerPanel;
	private final JPanel trSpinnerPanel;

	/**
	 * The label panels are kept as fields so that the constructor can hide them together with
	 * their fields when the form is read-only.
	 */
	private final JPanel xLabelPanel;
	private final JPanel yLabelPanel;
	private final JPanel ungroutedLengthLabelPanel;
	private final JPanel groutedLengthLabelPanel;
	private final JPanel spacingLabelPanel;
	private final JPanel angleLabelPanel;
	private final JPanel spreadWidthLabelPanel;
	private final JPanel spreadAngleLabelPanel;
	private final JPanel qsTirantLabelPanel;
	private final JPanel calculationRuleLabelPanel;
	private final JPanel rqsLabelPanel;
	private final JPanel trLabelPanel;

	private final JPanel nameTextFieldPanel;
	private final JPanel xSpinnerPanel;
	private final JPanel ySpinnerPanel;

	/**
	 * configureHelpButtonForCalculationRule enables these two buttons according to the anchor's
	 * calculation rule.
	 */
	private final JButton helpButton_shearRuleProrata;
	private final JButton helpButton_shearRuleAllOrNothing;

	/**
	 * super must have stored the reinforcement before the first getReinforcement() call below. The
	 * anonymous sources refer to final fields such as groutedLengthSpinnerPanel that are assigned
	 * only later in this constructor. This compiles because inner classes reach those fields
	 * through the enclosing instance, and the timer listeners test the panels for null before
	 * using them.
	 */
	public AnchorFieldPanel(final AnchorTabPanel anchorTabPanel, Anchor anchor, boolean editable, Color background) {
		//----------------------------------------
		// INIT
		//----------------------------------------

		super(anchor, editable, background);
		this.anchorTabPanel = anchorTabPanel;

		// Every MeshZone added below lies within columns 0 to 8 and rows 0 to 19, which matches
		// the 9 by 20 grid given here. Full-width separators on rows 8 and 13 split the header and
		// geometry rows, the spread rows, and the resistance rows.
		meshPanel.setLayout(new MeshLayout(9, 20));

		//----------------------------------------
		// ACTIONS
		//----------------------------------------

		helpButton_shearRuleProrata = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_prorata"));
		helpButton_shearRuleAllOrNothing = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tout_ou_rien"));

		// The help figure is chosen once, when the panel is built: a French configuration gets the
		// French image and any other language gets the _en variant.
		helpButton_shearRuleProrata.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_prorata", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_tirants_methode2.jpg" : "renforcement_tirants_methode2_en.jpg")));
		helpButton_shearRuleAllOrNothing.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tout_ou_rien", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_tirants_methode1.jpg" : "renforcement_tirants_methode1_en.jpg")));

		// Most focusable controls on this form receive this same shared listener instance.
		helpButton_shearRuleProrata.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		helpButton_shearRuleAllOrNothing.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		helpButtonsPanel.add(helpButton_shearRuleProrata);
		helpButtonsPanel.add(helpButton_shearRuleAllOrNothing);

		//----------------------------------------------------------------------------
		// Projet Selection Authorized : only if editable
		//----------------------------------------------------------------------------

		final SelectionAuthorizer projectSelectionAuthorizer = new SelectionAuthorizer() {
			@Override
			public boolean shouldAuthorizeSelection() {
				return AnchorFieldPanel.this.editable;
			}
		};

		//----------------------------------------
		// TOP PANEL
		//----------------------------------------

		final JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		introductionLabelPanel.setOpaque(false);
		// The bold header reads as a single anchor or as an anchor family, depending on the
		// runtime type of the reinforcement.
		final JLabel label = new JLabel(Resource.getLabel(getReinforcement() instanceof RealAnchor ? "tirant_seul" : "famille_tirants"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		introductionLabelPanel.add(label);
		meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 4, 1));

		// A family gets an extra size row in columns 4 to 6 of row 0, beside the header. For a
		// RealAnchor, the else branch sets the final field to null instead.
		if (getReinforcement() instanceof AnchorFamily) {
			final JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
			familySizeLabelPanel.setOpaque(false);
			final JPanel familySizeFieldPanel = new JPanel(new BorderLayout());

			// The field's bounds run from 1 to Integer.MAX_VALUE, so a size below one is outside
			// its range. Each change is recorded through the EditProvider as a FamilySizeEdit
			// carrying the old value, the new value and the source, so that undo can restore the
			// previous size through the same source.
			familySizeField = new IntegerField(new IntegerSource() {
				@Override
				public int getValue() {
					return ((AnchorFamily) getReinforcement()).getSize();
				}

				@Override
				public void setValue(int value) {
					((AnchorFamily) getReinforcement()).setSize(value);
				}
			}, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new EditProvider() {
				@Override
				public TalrenEdit getEdit(int oldValue, int value, IntegerSource source, String editPresentationName) {
					return new FamilySizeEdit(oldValue, value, source, editPresentationName);
				}
			});

			familySizeField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
			familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
			familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
			meshPanel.add(familySizeLabelPanel, new MeshZone(4, 0, 1, 1));
			meshPanel.add(familySizeFieldPanel, new MeshZone(5, 0, 2, 1));

		} else
			familySizeField = null;

		final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
		namePanel.setOpaque(false);

		nameTextField = new UndoableTextField(new TextSource() {
			@Override
			public String getText() {
				// A family has no single name, so the field shows and edits the name operator's
				// schema; a RealAnchor edits its own name.
				return (getReinforcement() instanceof RealAnchor) ? getReinforcement().getName() : ((AnchorFamily) getReinforcement()).getNameOperator().getSchema();
			}

			@Override
			public void setText(String text) {
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setName(text);
				else
					((AnchorFamily) getReinforcement()).getNameOperator().setSchema(text);
				// The stored text is then checked against the database: when a database
				// reinforcement with that text already exists, export is disabled, and otherwise
				// it is enabled. The check runs on every call to setText, not only when the name
				// is typed.
				if (anchorTabPanel.databaseReinforcementAlreadyExists(text))
					anchorTabPanel.getExport2DatabaseButton().setEnabled( false);
				else
					anchorTabPanel.getExport2DatabaseButton().setEnabled( true);
			}

		}, Resource.getLabel("modification_nom_tirant"));

		if (getReinforcement() instanceof AnchorFamily)
			familySizeField.setNextComponent(nameTextField);

		nameTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nameTextField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

		nameTextFieldPanel = new JPanel(new BorderLayout());
		nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);

		xLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("x_m",
				new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("abcisse_tirant")));
		xLabelPanel.setOpaque(false);

		xSpinnerPanel = new JPanel(new BorderLayout());

		// The blankable source lets the X field be empty. isEntered and setEntered map to the
		// reinforcement's pointXEntered flag, which both kinds share through Anchor. The value
		// itself goes to the point X of a RealAnchor or to the initial point X of a family's point
		// operator.
		BlankableDoubleSource blankableDoubleSource = new BlankableDoubleSource() {
			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getPointX() : ((AnchorFamily) getReinforcement()).getPointOperator().getInitialPointX();
			}

			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setPointX(value);
				else
					((AnchorFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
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
		// A RealAnchor gets a plain blankable field, and a family gets a FamilyBlankablePointField
		// bound to the X coordinate of its point operator. Bounds of plus or minus 1E100 leave the
		// coordinate effectively unbounded, while the controls later report points outside the
		// allowed X range.
		if (getReinforcement() instanceof RealAnchor)
			xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5, METER_FORMATTER, Resource.getLabel("modification_x_tirant"));
		else
			xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 0.5, METER_FORMATTER, Resource.getLabel("modification_x_tirant"), ((AnchorFamily) getReinforcement()).getPointOperator(), PointOperatorPlugin.Coordinate.X);

		xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		xSpinnerPanel.add(xField, BorderLayout.CENTER);
		xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		yLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		yLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("y_m",
				new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("cote_tirant")));
		yLabelPanel.setOpaque(false);

		ySpinnerPanel = new JPanel(new BorderLayout());

		// The variable is reused for Y, with the same pattern as X but reading and writing pointY,
		// the initial point Y and the pointYEntered flag.
		blankableDoubleSource = new BlankableDoubleSource() {
			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getPointY() : ((AnchorFamily) getReinforcement()).getPointOperator().getInitialPointY();
			}

			@Override
			public void setValue(double value) {
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setPointY(value);
				else
					((AnchorFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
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
		if (getReinforcement() instanceof RealAnchor)
			yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_y_tirant"));
		else
			yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_y_tirant"), ((AnchorFamily) getReinforcement()).getPointOperator(), PointOperatorPlugin.Coordinate.Y);

		// Builds one step of the next-component chain, which runs x, y, grouted length, ungrouted
		// length, spacing, angle, spread width, spread angle and then the calculation rule combo.
		// A separate chain runs rqs, tr and then name.
		xField.setNextComponent(yField);
		yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		ySpinnerPanel.add(yField, BorderLayout.CENTER);
		ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		groutedLengthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		groutedLengthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_scellee_m",
				new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("longueur_scellee_m_tip")));

		// This is the first of the numeric sources that share one pattern. Each keeps its own
		// timer field so that repeated negative entries in the same field can find and stop the
		// previous fade.
		DoubleSource doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getGroutedLength() : ((AnchorFamily) getReinforcement()).getGroutedLengthOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				// Negative input is replaced by 0.0 before it is stored, so entering -3 stores a
				// grouted length of 0. Any fade still running from an earlier negative entry is
				// stopped first, so that two timers never repaint the same border.
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					// The timer ticks every 200 ms. Each tick builds a red DropShadowBorder at the
					// current opacity and then lowers the opacity by 0.1, so the shadow fades from
					// 1.0 in about ten ticks, roughly two seconds. Once the opacity is no longer
					// above zero, the timer stops and updateBordersAndTooltips restores whatever
					// border the controls call for.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (groutedLengthSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								groutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								updateBordersAndTooltips();
							}
						}
					});
					// The static error border is shown at once; the first fading tick arrives 200
					// ms later.
					groutedLengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setGroutedLength(value);
				else
					((AnchorFamily) getReinforcement()).getGroutedLengthOperator().setInitialValue(value);
				// The controls are recomputed right after the model changes. Both length panels
				// check the same length error classes, so changing either length can re-mark both
				// panels.
				updateBordersAndTooltips();
			}
		};
		// An editable RealAnchor gets a VariabilityDoubleField tied to the AvailableParameter
		// found for this anchor and ANCHOR_GROUTED_LENGTH. A read-only RealAnchor gets a plain
		// DoubleField for the same descriptor, and a family gets a FamilyDoubleField bound to its
		// grouted length operator.
		if (getReinforcement() instanceof RealAnchor) {
			if (editable)
				groutedLengthField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealAnchor) anchor, ParameterDescriptor.ANCHOR_GROUTED_LENGTH));
			else
				groutedLengthField = new DoubleField(doubleSource, ParameterDescriptor.ANCHOR_GROUTED_LENGTH);
		} else
			groutedLengthField = new FamilyDoubleField(doubleSource, ParameterDescriptor.ANCHOR_GROUTED_LENGTH, ((AnchorFamily) getReinforcement()).getGroutedLengthOperator());

		yField.setNextComponent(groutedLengthField);
		groutedLengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		groutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		// The panel is created only here, after the source that refers to it. This is why the
		// timer listener tests it for null.
		groutedLengthSpinnerPanel = new JPanel(new BorderLayout());
		groutedLengthSpinnerPanel.add(groutedLengthField, BorderLayout.CENTER);
		groutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		ungroutedLengthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ungroutedLengthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_libre_m",
				new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("longueur_libre_m_tip")));

		// The ungrouted length source follows the same clamp, fade and re-mark pattern as the
		// grouted length, writing the ungrouted length or its operator's initial value.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getUngroutedLength() : ((AnchorFamily) getReinforcement()).getUngroutedLengthOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (ungroutedLengthSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								ungroutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								updateBordersAndTooltips();
							}
						}
					});
					ungroutedLengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setUngroutedLength(value);
				else
					((AnchorFamily) getReinforcement()).getUngroutedLengthOperator().setInitialValue(value);
				updateBordersAndTooltips();
			}
		};
		// The field type is chosen exactly as for the grouted length, using the
		// ANCHOR_UNGROUTED_LENGTH descriptor and the ungrouted length operator.
		if (getReinforcement() instanceof RealAnchor) {
			if (editable)
				ungroutedLengthField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealAnchor) anchor, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH));
			else
				ungroutedLengthField = new DoubleField(doubleSource, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH);

		} else
			ungroutedLengthField = new FamilyDoubleField(doubleSource, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH, ((AnchorFamily) getReinforcement()).getUngroutedLengthOperator());

		groutedLengthField.setNextComponent(ungroutedLengthField);
		ungroutedLengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		ungroutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		ungroutedLengthSpinnerPanel = new JPanel(new BorderLayout());
		ungroutedLengthSpinnerPanel.add(ungroutedLengthField, BorderLayout.CENTER);
		ungroutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		spacingLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spacingLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m",
				new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("espace_horizontale_clou")));
		spacingLabelPanel.setOpaque(false);

		// The horizontal spacing source uses the same clamp and fade pattern. A value of zero can
		// then show the null-spacing warning once the borders are recomputed.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getHorizontalSpacing() : ((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spacingSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spacingSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								updateBordersAndTooltips();
							}
						}
					});
					spacingSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setHorizontalSpacing(value);
				else
					((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
				updateBordersAndTooltips();
			}
		};
		// Explicit bounds from 0.0 to 1E100 are used here, with METER_FORMATTER. Unlike the
		// lengths, spacing never uses a variability field, even for an editable RealAnchor.
		if (getReinforcement() instanceof RealAnchor)
			spacingField = new DoubleField(doubleSource, 0.0, 1E100, 0.5, METER_FORMATTER, Resource.getLabel("modification_espace_horizontale_tirant"));
		else
			spacingField = new FamilyDoubleField(doubleSource, 0.0, 1E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_espace_horizontale_tirant"), ((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator());

		ungroutedLengthField.setNextComponent(spacingField);
		spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spacingSpinnerPanel = new JPanel(new BorderLayout());
		spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
		spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		angleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
				new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }), Resource.getLabel("angle_horizontale_clou")));
		angleLabelPanel.setOpaque(false);

		// The angle source also clamps a negative angle to 0.0. A zero angle can then show the
		// null-angle warning checked in updateBordersAndTooltips.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getAngle() : ((AnchorFamily) getReinforcement()).getAngleOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (angleSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								angleSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								updateBordersAndTooltips();
							}
						}
					});
					angleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setAngle(value);
				else
					((AnchorFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
				updateBordersAndTooltips();
			}
		};
		// The angle field takes a lower bound of 0.0 and ANGLE_FORMATTER, and the family variant
		// is bound to the angle operator.
		if (getReinforcement() instanceof RealAnchor)
			angleField = new DoubleField(doubleSource, 0.0, 1E100, 1, ANGLE_FORMATTER, Resource.getLabel("modification_angle_tirant"));
		else
			angleField = new FamilyDoubleField(doubleSource, 0.0, 1E100, 1, ANGLE_FORMATTER, Resource.getLabel("modification_angle_tirant"),
					((AnchorFamily) getReinforcement()).getAngleOperator());

		spacingField.setNextComponent(angleField);
		angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		angleSpinnerPanel = new JPanel(new BorderLayout());
		angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
		angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Each row puts its label in columns 0 to 2 and its field in columns 3 and 4. The name
		// field is wider, spanning columns 3 to 8.
		meshPanel.add(namePanel, new MeshZone(0, 1, 3, 1));
		meshPanel.add(nameTextFieldPanel, new MeshZone(3, 1, 6, 1));
		meshPanel.add(xLabelPanel, new MeshZone(0, 2, 3, 1));
		meshPanel.add(xSpinnerPanel, new MeshZone(3, 2, 2, 1));
		meshPanel.add(yLabelPanel, new MeshZone(0, 3, 3, 1));
		meshPanel.add(ySpinnerPanel, new MeshZone(3, 3, 2, 1));
		meshPanel.add(groutedLengthLabelPanel, new MeshZone(0, 4, 3, 1));
		meshPanel.add(groutedLengthSpinnerPanel, new MeshZone(3, 4, 2, 1));
		meshPanel.add(ungroutedLengthLabelPanel, new MeshZone(0, 5, 3, 1));
		meshPanel.add(ungroutedLengthSpinnerPanel, new MeshZone(3, 5, 2, 1));
		meshPanel.add(spacingLabelPanel, new MeshZone(0, 6, 3, 1));
		meshPanel.add(spacingSpinnerPanel, new MeshZone(3, 6, 2, 1));
		meshPanel.add(angleLabelPanel, new MeshZone(0, 7, 3, 1));
		meshPanel.add(angleSpinnerPanel, new MeshZone(3, 7, 2, 1));
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshZone(0, 8, 9, 1));

		//----------------------------------------
		// SPREAD PANEL
		//----------------------------------------

		spreadLabelPanel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

		spreadWidthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadWidthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m",
				new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
				Resource.getLabel("largeur_base_diffusion_m_tip")));

		// The spread width source clamps and fades like the others, but it does not call
		// updateBordersAndTooltips. When the fade ends, it resets its panel to the plain
		// background-coloured line border, because no control marks this panel.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getSpreadBaseWidth() : ((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spreadWidthSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								// This restores the same invisible one-pixel border that the panel
								// received when it was built.
								spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					spreadWidthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setSpreadBaseWidth(value);
				else
				((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
			}
		};
		// Bounds run from 0.0 to 1E100; the family variant is bound to the spread base width
		// operator.
		if (getReinforcement() instanceof RealAnchor)
			spreadWidthField = new DoubleField(doubleSource, 0.0, 1E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_largeur_base_diffusion_tirant"));
		else
			spreadWidthField = new FamilyDoubleField(doubleSource, 0.0, 1E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_largeur_base_diffusion_tirant"), ((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator());

		angleField.setNextComponent(spreadWidthField);
		spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
		spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
		spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		spreadAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadAngleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
				new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }), Resource.getLabel("angle_diffusion_unite_tip")));

		// The spread angle uses the same pattern as the spread width: it clamps, fades and then
		// resets to the plain border, without re-checking the controls.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getSpreadAngle() : ((AnchorFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (spreadAngleSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					spreadAngleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setSpreadAngle(value);
				else
					((AnchorFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
			}
		};
		if (getReinforcement() instanceof RealAnchor)
			spreadAngleField = new DoubleField(doubleSource, 0.0, 1E100, 1, ANGLE_FORMATTER, Resource.getLabel("modification_angle_diffusion_tirant"));
		else
			spreadAngleField = new FamilyDoubleField(doubleSource, 0.0, 1E100, 1, ANGLE_FORMATTER,
					Resource.getLabel("modification_angle_diffusion_tirant"), ((AnchorFamily) getReinforcement()).getSpreadAngleOperator());

		spreadWidthField.setNextComponent(spreadAngleField);
		spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
		spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
		spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Italic note shown under the spread rows; its text comes from the
		// diffusion_pas_calcul_rupture resource key.
		final JLabel spreadWarningLabel = new JLabel(Resource.getLabel("diffusion_pas_calcul_rupture"));
		spreadWarningLabel.setFont(spreadWarningLabel.getFont().deriveFont(Font.ITALIC));
		spreadWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// The spread section fills rows 9 to 12, with a heading spanning the full width, and a
		// separator follows on row 13.
		meshPanel.add(spreadLabelPanel, new MeshZone(0, 9, 9, 1));
		meshPanel.add(spreadWidthLabelPanel, new MeshZone(0, 10, 3, 1));
		meshPanel.add(spreadWidthSpinnerPanel, new MeshZone(3, 10, 2, 1));
		meshPanel.add(spreadAngleLabelPanel, new MeshZone(0, 11, 3, 1));
		meshPanel.add(spreadAngleSpinnerPanel, new MeshZone(3, 11, 2, 1));
		meshPanel.add(spreadWarningLabel, new MeshZone(0, 12, 9, 1));
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshZone(0, 13, 9, 1));

		//----------------------------------------
		// TR PANEL
		//----------------------------------------
		calculationRuleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		calculationRuleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tirant_tip")));

		// Whenever a non-null rule is set, the combo tooltip is updated to that rule's text. The
		// source refers to calculationRuleComboBox, which is assigned just below, through the
		// enclosing instance.
		final EnumSource<AnchorCalculationRule> calculationRuleEnumSource = new EnumSource<AnchorCalculationRule>() {
			@Override
			public AnchorCalculationRule getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getCalculationRule() : ((AnchorFamily) getReinforcement()).getCalculationRuleOperator().getInitialValue();
			}

			@Override
			public void setValue(AnchorCalculationRule value) {
				if (value != null)
					calculationRuleComboBox.setToolTipText(value.toString());
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setCalculationRule(value);
				else
				((AnchorFamily) getReinforcement()).getCalculationRuleOperator().setInitialValue(value);
			}
		};

		// A family gets a FamilyComboBox bound to its calculation rule operator, and a RealAnchor
		// gets a plain undoable enum combo.
		if (getReinforcement() instanceof RealAnchor)
			calculationRuleComboBox = new UndoableEnumComboBox<AnchorCalculationRule>(calculationRuleEnumSource, AnchorCalculationRule.class,
					Resource.getLabel("modification_regle_calcul"));
		else
			calculationRuleComboBox = new FamilyComboBox<AnchorCalculationRule>(calculationRuleEnumSource, AnchorCalculationRule.class,
					Resource.getLabel("modification_regle_calcul"), ((AnchorFamily) getReinforcement()).getCalculationRuleOperator());

		spreadAngleField.setNextComponent(calculationRuleComboBox);
		calculationRuleComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		// The existing renderer is wrapped so that list items can show tooltips as well as the
		// closed combo.
		calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer<AnchorCalculationRule>(calculationRuleComboBox.getRenderer()));

		final JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
		calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
		calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
		// The initial tooltip is taken from the current selection, because the source only updates
		// the tooltip when a value is set.
		if (calculationRuleComboBox.getSelectedItem2() != null)
			calculationRuleComboBox.setToolTipText(calculationRuleComboBox.getSelectedItem2().toString());

		qsTirantLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		qsTirantLabelPanel.add(GUIFactory.createLabel("qstirant_issue_de", "qstirant_issue_de_tip"));
		// The negative bottom inset shrinks this label panel's preferred height by ten pixels.
		qsTirantLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

		// The Qs origin is a single property on Anchor, so this source does not branch on the type
		// and has no family variant.
		qsComboBox = new UndoableEnumComboBox<QsOrigin>(new EnumSource<QsOrigin>() {
			@Override
			public QsOrigin getValue() {
				return getReinforcement().getQsOrigin();
			}

			@Override
			public void setValue(QsOrigin value) {
				if (value != null)
					qsComboBox.setToolTipText(value.toString());
				getReinforcement().setQsOrigin(value);
			}

		}, QsOrigin.class, Resource.getLabel("modification_qstirant_issue_de"));
		qsComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		qsComboBox.setRenderer(new ComboBoxToolTipRenderer<QsOrigin>(qsComboBox.getRenderer()));
		final JPanel qsComboBox_panel = new JPanel(new BorderLayout());
		qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
		qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);

		if (qsComboBox.getSelectedItem2() != null)
			qsComboBox.setToolTipText(qsComboBox.getSelectedItem2().toString());

		final JPanel trTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel trTitleLabel = new JLabel(Resource.getLabel("tr_titre_tirant"));
		trTitleLabel.setFont(trTitleLabel.getFont().deriveFont(Font.ITALIC));
		trTitleLabelPanel.add(trTitleLabel);

		// The resistance section places an italic title on row 14, the calculation rule on row 15
		// and the Qs origin on row 16. Labels span columns 0 to 4 and combos span columns 5 to 8.
		meshPanel.add(trTitleLabelPanel, new MeshZone(0, 14, 9, 1));
		meshPanel.add(calculationRuleLabelPanel, new MeshZone(0, 15, 5, 1));
		meshPanel.add(calculationRuleComboBox_panel, new MeshZone(5, 15, 4, 1));
		meshPanel.add(qsTirantLabelPanel, new MeshZone(0, 16, 5, 1));
		meshPanel.add(qsComboBox_panel, new MeshZone(5, 16, 4, 1));

		// Initialised from the anchor's rqs-calculated flag. Further down it is disabled whatever
		// the editable flag, so the user cannot toggle it on this form.
		rqsCheckBox = GUIFactory.createCheckBox("rqs_calculee_a_partir_qs_alpha", null, anchor.isRqsCalculatedFromQsAndAlpha(),
				"rqs_calculee_a_partir_qs_alpha_tip");
		rqsCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		rqsCheckBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

		final JPanel rqs_checkbox_panel = new JPanel(new BorderLayout());
		rqs_checkbox_panel.add(rqsCheckBox, BorderLayout.WEST);

		rqsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rqsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("rqs_unite",
				new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }), Resource.getLabel("rqs_unite_tip")));

		rqsSpinnerPanel = new JPanel(new BorderLayout());
		rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// The rqs source clamps and fades like the spread sources and resets to the plain border
		// at the end, because updateBordersAndTooltips does not check rqs.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getRqs() : ((AnchorFamily) getReinforcement()).getRqsOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (rqsSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								rqsSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					rqsSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setRqs(value);
				else
					((AnchorFamily) getReinforcement()).getRqsOperator().setInitialValue(value);
			}
		};
		// The field type is chosen as for the lengths, using the ANCHOR_GROUT_RESISTANCE
		// descriptor and the rqs operator.
		if (getReinforcement() instanceof RealAnchor) {
			if (editable)
				rqsField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealAnchor) anchor, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE));
			else
				rqsField = new DoubleField(doubleSource, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE);
		} else
			rqsField = new FamilyDoubleField(doubleSource, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE, ((AnchorFamily) getReinforcement()).getRqsOperator());

		rqsField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		rqsField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		rqsSpinnerPanel.add(rqsField, BorderLayout.CENTER);
		// Row 18 holds rqs; its field spans columns 5 and 6.
		meshPanel.add(rqsLabelPanel, new MeshZone(0, 18, 5, 1));
		meshPanel.add(rqsSpinnerPanel, new MeshZone(5, 18, 2, 1));

		trLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		trLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite_tirant",
				new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }), Resource.getLabel("tr_unite_tirant_tip")));

		trSpinnerPanel = new JPanel(new BorderLayout());
		trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// The tr source follows the length pattern and re-checks the controls, both after storing
		// and when the fade ends, because tr has a null-tr warning.
		doubleSource = new DoubleSource() {
			private Timer timer;

			@Override
			public double getValue() {
				return (getReinforcement() instanceof RealAnchor) ? ((RealAnchor) getReinforcement()).getTr() : ((AnchorFamily) getReinforcement()).getTrOperator().getInitialValue();
			}

			@Override
			public void setValue(double value) {
				if (value < 0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (trSpinnerPanel != null) {
								final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								trSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								updateBordersAndTooltips();
							}
						}
					});
					trSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				if (getReinforcement() instanceof RealAnchor)
					((RealAnchor) getReinforcement()).setTr(value);
				else
					((AnchorFamily) getReinforcement()).getTrOperator().setInitialValue(value);
				updateBordersAndTooltips();
			}
		};
		// The field type is chosen as for rqs, using the ANCHOR_MAXIMAL_RESISTANCE descriptor and
		// the tr operator.
		if (getReinforcement() instanceof RealAnchor) {
			if (editable)
				trField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealAnchor) anchor, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
			else
				trField = new DoubleField(doubleSource, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE);
		} else
			trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE, ((AnchorFamily) getReinforcement()).getTrOperator());

		// After rqs, focus moves to tr, and tr hands it back to the name field.
		rqsField.setNextComponent(trField);
		trField.setNextComponent(nameTextField);
		trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		trSpinnerPanel.add(trField, BorderLayout.CENTER);

		trWizardButton = new JButton(Image.getIcon("question_mark_special_icon.png"));
		trWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		trWizardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The wizard is constructed with the inherited reinforcement and the tr field, and
				// the new instance is not stored.
				new EurocodeAnchorWizard(reinforcement, trField);
			}
		});

		// The button is visible only when the project has a default safety factor set whose type
		// reports Eurocode or Eurocode2020. update() recomputes the same condition.
		trWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null
				&& (ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode() || ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));

		meshPanel.add(trLabelPanel, new MeshZone(0, 19, 5, 1));
		meshPanel.add(trSpinnerPanel, new MeshZone(5, 19, 2, 1));

		final JPanel trWizardButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		trWizardButtonPanel.add(trWizardButton);
		// Row 19 holds the tr label, the field in columns 5 and 6, and the wizard button in
		// columns 7 and 8.
		meshPanel.add(trWizardButtonPanel, new MeshZone(7, 19, 2, 1));

		//----------------------------------------
		// EDITABLE
		//----------------------------------------

		nameTextField.setEditable(editable);
		// Every value control is enabled exactly when the panel is editable, while the rqs
		// checkbox is disabled in both cases.
		xField.setEnabled(editable);
		yField.setEnabled(editable);
		ungroutedLengthField.setEnabled(editable);
		groutedLengthField.setEnabled(editable);
		spacingField.setEnabled(editable);
		angleField.setEnabled(editable);
		spreadWidthField.setEnabled(editable);
		spreadAngleField.setEnabled(editable);
		qsComboBox.setEnabled(editable);
		calculationRuleComboBox.setEnabled(editable);
		rqsField.setEnabled(editable);
		trField.setEnabled(editable);
		rqsCheckBox.setEnabled(false);

		// A read-only form hides the label panels and fields of every row except tr. The name row,
		// the spinner panels themselves, the wizard button and the help buttons are not touched
		// here.
		if (!editable) {
			xLabelPanel.setVisible(false);
			xField.setVisible(false);
			yLabelPanel.setVisible(false);
			yField.setVisible(false);
			ungroutedLengthLabelPanel.setVisible(false);
			ungroutedLengthField.setVisible(false);
			groutedLengthLabelPanel.setVisible(false);
			groutedLengthField.setVisible(false);
			spacingLabelPanel.setVisible(false);
			spacingField.setVisible(false);
			angleLabelPanel.setVisible(false);
			angleField.setVisible(false);
			spreadWidthLabelPanel.setVisible(false);
			spreadWidthField.setVisible(false);
			spreadAngleLabelPanel.setVisible(false);
			spreadAngleField.setVisible(false);
			qsTirantLabelPanel.setVisible(false);
			qsComboBox.setVisible(false);
			calculationRuleLabelPanel.setVisible(false);
			calculationRuleComboBox.setVisible(false);
			rqsLabelPanel.setVisible(false);
			rqsField.setVisible(false);
			trLabelPanel.setVisible(true);
			trField.setVisible(true);
			rqsCheckBox.setVisible(false);

		} else {
			// An editable form shows every row explicitly, including the rqs checkbox.
			xLabelPanel.setVisible(true);
			xField.setVisible(true);
			yLabelPanel.setVisible(true);
			yField.setVisible(true);
			ungroutedLengthLabelPanel.setVisible(true);
			ungroutedLengthField.setVisible(true);
			groutedLengthLabelPanel.setVisible(true);
			groutedLengthField.setVisible(true);
			spacingLabelPanel.setVisible(true);
			spacingField.setVisible(true);
			angleLabelPanel.setVisible(true);
			angleField.setVisible(true);
			spreadWidthLabelPanel.setVisible(true);
			spreadWidthField.setVisible(true);
			spreadAngleLabelPanel.setVisible(true);
			spreadAngleField.setVisible(true);
			qsTirantLabelPanel.setVisible(true);
			qsComboBox.setVisible(true);
			calculationRuleLabelPanel.setVisible(true);
			calculationRuleComboBox.setVisible(true);
			rqsLabelPanel.setVisible(true);
			rqsField.setVisible(true);
			trLabelPanel.setVisible(true);
			trField.setVisible(true);
			rqsCheckBox.setVisible(true);
		}

		// This first pass marks errors and warnings as soon as the form appears, before any edit.
		updateBordersAndTooltips();
	}

	//----------------------------------------
	// METHODS
	//----------------------------------------

	@Override
	protected void update() {
		// Recomputed on every update with the same rule as in the constructor, so a change of the
		// project's default safety factor set shows or hides the wizard button.
		trWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null
				&& (ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode() || ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()));

		// Null for a RealAnchor, which has no size row.
		if (familySizeField != null)
			familySizeField.updateValueFromSource();
		// Each control reloads from its source, so changes made elsewhere, such as undo or another
		// panel, reach the form.
		nameTextField.updateTextFromSource();
		xField.updateValueFromSource();
		yField.updateValueFromSource();
		ungroutedLengthField.updateValueFromSource();
		groutedLengthField.updateValueFromSource();
		spacingField.updateValueFromSource();
		angleField.updateValueFromSource();
		spreadWidthField.updateValueFromSource();
		spreadAngleField.updateValueFromSource();
		qsComboBox.updateValueFromSource();
		calculationRuleComboBox.updateValueFromSource();
		rqsField.updateValueFromSource();
		trField.updateValueFromSource();

		// For a family, null is passed, which enables both help buttons; for a RealAnchor, its
		// current rule decides which button is enabled.
		configureHelpButtonForCalculationRule(getReinforcement() instanceof RealAnchor ? ((RealAnchor) getReinforcement()).getCalculationRule() : null);
		updateBordersAndTooltips();
	}

	/**
	 * Builds a fresh ControlSet from getControls(new DefaultControlSet()) and then updates the
	 * border and tooltip of each checked field. Each call lists both the RealAnchor and the family
	 * class of a check, because the same panel serves both kinds. The checked fields are name, x,
	 * y, angle, spacing, both lengths and tr; spread, rqs and the combos are not checked.
	 */
	private void updateBordersAndTooltips() {

		final ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());

		PropertyPanelUtils.updateBorder(nameTextFieldPanel, getBackground(), controlSet, RealReinforcementEmptyNameError.class,
				ReinforcementFamilyEmptyNameError.class);
		PropertyPanelUtils.updateTooltip(nameTextField, controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
		// X is checked against both lower and upper range errors, for single anchors and families,
		// and against an empty value.
		PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet, RealReinforcementPointXOutsideXMinError.class,
				ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class,
				ReinforcementEmptyPointXError.class);
		PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class,
				RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ReinforcementEmptyPointXError.class);
		PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet, ReinforcementEmptyPointYError.class);
		PropertyPanelUtils.updateTooltip(yField, controlSet, ReinforcementEmptyPointYError.class);
		PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet, RealAnchorNullAngleWarning.class, AnchorFamilyNullAngleWarning.class);
		PropertyPanelUtils.updateTooltip(angleField, controlSet, RealAnchorNullAngleWarning.class, AnchorFamilyNullAngleWarning.class);
		PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet, RealReinforcementNullHorizontalSpacingWarning.class,
				ReinforcementFamilyNullHorizontalSpacingWarning.class);
		PropertyPanelUtils.updateTooltip(spacingField, controlSet, RealReinforcementNullHorizontalSpacingWarning.class,
				ReinforcementFamilyNullHorizontalSpacingWarning.class);
		// Both lengths use the same length error classes, so a single length error marks both
		// panels.
		PropertyPanelUtils.updateBorder(ungroutedLengthSpinnerPanel, getBackground(), controlSet, RealAnchorNullLengthError.class, AnchorFamilyNullLengthError.class);
		PropertyPanelUtils.updateTooltip(ungroutedLengthField, controlSet, RealAnchorNullLengthError.class, AnchorFamilyNullLengthError.class);
		PropertyPanelUtils.updateBorder(groutedLengthSpinnerPanel, getBackground(), controlSet, RealAnchorNullLengthError.class, AnchorFamilyNullLengthError.class);
		PropertyPanelUtils.updateTooltip(groutedLengthField, controlSet, RealAnchorNullLengthError.class, AnchorFamilyNullLengthError.class);
		PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet, RealAnchorNullTrWarning.class, AnchorFamilyNullTrWarning.class);
		PropertyPanelUtils.updateTooltip(trField, controlSet, RealAnchorNullTrWarning.class, AnchorFamilyNullTrWarning.class);
	}

	@Override
	public String getReinforcementString() {
		// Label naming one anchor, used wherever the inherited panel refers to the reinforcement
		// kind.
		return Resource.getLabel("un_tirant");
	}

	/**
	 * A null rule enables both buttons. ALL_OR_NOTHING enables only the all-or-nothing figure, and
	 * LENGTH_GROUT_PRORATA enables only the prorata figure. A rule that matches neither case
	 * leaves both buttons as they were.
	 */
	private void configureHelpButtonForCalculationRule(AnchorCalculationRule calculationRule) {
		if (calculationRule == null) {
			helpButton_shearRuleAllOrNothing.setEnabled(true);
			helpButton_shearRuleProrata.setEnabled(true);
		} else {
			switch (calculationRule) {
			case ALL_OR_NOTHING:
				helpButton_shearRuleAllOrNothing.setEnabled(true);
				helpButton_shearRuleProrata.setEnabled(false);
				break;
			case LENGTH_GROUT_PRORATA:
				helpButton_shearRuleAllOrNothing.setEnabled(false);
				helpButton_shearRuleProrata.setEnabled(true);
				break;
			}
		}
	}
}
