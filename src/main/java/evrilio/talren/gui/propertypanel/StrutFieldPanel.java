/*
 * Builds the Swing form that edits either one RealStrut or a StrutFamily, and lays its labelled
 * fields out on a mesh grid. Each field gets its own anonymous source object. The getter and
 * setter of that source test the reinforcement's type on every call: they read or write the strut
 * directly, or read or write the initial value of the matching family operator. The sources for
 * spacing, spread width, spread angle and Tr turn a negative entry into zero and flash a fading
 * red border. Border and tooltip state comes from updateBordersAndTooltips, which queries the
 * reinforcement's controls. update() pulls every field back from its source and then refreshes
 * those borders.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Strut;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * The panel for editing a Strut or StrutFamily.
 * 
 */
public class StrutFieldPanel extends AbstractReinforcementFieldPanel<Strut> {

	/**
	 * The parent StrutTabPanel.
	 */
	private final StrutTabPanel strutTabPanel;

	/**
	 * The spin box for selection of the size of a strut family.
	 */
	private final IntegerField familySizeField;

	/**
	 * The name text field.
	 */
	private final UndoableTextField nameTextField;

	/**
	 * The x spin box.
	 */
	private final BlankableDoubleField xField;

	/**
	 * The y spin box.
	 */
	private final BlankableDoubleField yField;

	/**
	 * The horizontal spacing spin box.
	 */
	private final DoubleField spacingField;

	/**
	 * The angle spin box.
	 */
	private final DoubleField angleField;

	/**
	 * The spread width spin box.
	 */
	private final DoubleField spreadWidthField;

	/**
	 * The spread angle spin box.
	 */
	private final DoubleField spreadAngleField;

	/**
	 * The Tr field.
	 */
	private final DoubleField trField;

	/**
	 * The panel containing the spacing spin box.
	 */
	private final JPanel spacingSpinnerPanel;

	/**
	 * The panel containing the spread width spin box.
	 */
	private final JPanel spreadWidthSpinnerPanel;

	/**
	 * The panel containing the spread angle spin box.
	 */
	private final JPanel spreadAngleSpinnerPanel;

	/**
	 * The panel containing the Tr spin box.
	 */
	private final JPanel trSpinnerPanel;

	/**
	 * The label panel containing the X label.
	 */
	private final JPanel xLabelPanel;

	/**
	 * The label panel containing the Y label.
	 */
	private final JPanel yLabelPanel;

	/**
	 * The label panel containing the spacing label.
	 */
	private final JPanel spacingLabelPanel;

	/**
	 * The label panel containing the angle label.
	 */
	private final JPanel angleLabelPanel;

	/**
	 * The label panel containing the spread width label.
	 */
	private final JPanel spreadWidthLabelPanel;

	/**
	 * The label panel containing the spread angle label.
	 */
	private final JPanel spreadAngleLabelPanel;

	/**
	 * The label panel containing the Tr label.
	 */
	private final JPanel trLabelPanel;

	/**
	 * The panel containing the name text field.
	 */
	private final JPanel nameTextFieldPanel;

	/**
	 * The panel containing the x spin box.
	 */
	private final JPanel xSpinnerPanel;

	/**
	 * The panel containing the y spin box.
	 */
	private final JPanel ySpinnerPanel;

	/**
	 * Constructs a new StrutFieldPanel for editing a Strut.
	 * 
	 * @param strutTabPanel
	 *            the parent StrutTabPanel
	 * @param strut
	 *            the Strut to edit
	 * @param editable
	 *            if true, the panel is user-editable; otherwise, it is display
	 *            only
	 * @param background
	 *            the background color
	 */
	public StrutFieldPanel(StrutTabPanel strutTabPanel, Strut strut, boolean editable, Color background) {
		// After this call the inherited meshPanel, spreadLabelPanel, editable flag and
		// getReinforcement() are used throughout, so nothing below may run before it.
		super(strut, editable, background);

		// Every zone added below lies within columns 0 to 8 and rows 0 to 13, which matches the 9
		// by 14 grid given here.
		meshPanel.setLayout(new MeshLayout(9, 14));

		this.strutTabPanel = strutTabPanel;

		// Shared by every field's PaintableSelectorFocusListener. It reads the editable flag each
		// time it is asked rather than copying it, and answers true only for an editable panel.
		SelectionAuthorizer projectSelectionAuthorizer = new SelectionAuthorizer() {
			public boolean shouldAuthorizeSelection() {
				return StrutFieldPanel.this.editable;
			}
		};

		JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		introductionLabelPanel.setOpaque(false);
		// The bold heading key depends on the type: a RealStrut shows the single-strut label, and
		// anything else shows the family label.
		JLabel label = new JLabel(Resource.getLabel(getReinforcement() instanceof RealStrut ? "buton_seul"
				: "famille_butons"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		introductionLabelPanel.add(label);

		meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 4, 1));

		// The family-size row exists only for a StrutFamily. In the other case the field stays
		// null, which is why update() checks it before refreshing.
		if (getReinforcement() instanceof StrutFamily) {

			// Construct the spin box and label for the family size.
			JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// createLabel2 takes the already resolved text plus a tooltip text, unlike createLabel
			// further down, which is given resource keys.
			familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource
					.getLabel("tip_taille_famille")));
			familySizeLabelPanel.setOpaque(false);
			JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
			// The source casts on every call, and that cast holds because this branch runs only
			// for a StrutFamily. The accepted size is bounded below by 1, so a family can never be
			// set to zero members through this field.
			familySizeField = new IntegerField(new IntegerField.IntegerSource() {
				public int getValue() {
					return ((StrutFamily) getReinforcement()).getSize();
				}

				public void setValue(int value) {
					((StrutFamily) getReinforcement()).setSize(value);
				}
			}, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"),
					new IntegerField.EditProvider() {
						// Each committed size change becomes a FamilySizeEdit that carries the old
						// and new values together with the source, so the undo machinery can write
						// either value back through the same source.
						public TalrenEdit getEdit(int oldValue, int value, IntegerField.IntegerSource source,
								String editPresentationName) {
							return new FamilySizeEdit(oldValue, value, source, editPresentationName);
						}
					});
			familySizeField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
					projectSelectionAuthorizer));
			familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
			// The line border uses the panel's own background colour, so the frame is invisible
			// while still taking up border space. The other field panels repeat this pattern.
			familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

			// Note: Setup of familySizeField.setNextComponent(nameTextField)
			// is postponed as nameTextField is not yet instantiated.

			meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(4, 0, 1, 1));
			meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(5, 0, 2, 1));
		} else {
			// The field is final, so both branches must assign it exactly once, and null marks the
			// single-strut case.
			familySizeField = null;
		}

		// Construct the text field and label for the name.
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
		namePanel.setOpaque(false);

		// A RealStrut stores a plain name, while a family stores a naming schema in its name
		// operator. Both are shown and edited through this one text field.
		nameTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {
			public String getText() {
				if (getReinforcement() instanceof RealStrut)
					return getReinforcement().getName();
				else
					return ((StrutFamily) getReinforcement()).getNameOperator().getSchema();
			}

			public void setText(String text) {
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setName(text);
				else
					((StrutFamily) getReinforcement()).getNameOperator().setSchema(text);

				// After every write, the export button's state is recomputed from the new text. If
				// strutTabPanel reports that a database reinforcement already exists under that
				// name, the button is disabled; any other text enables it.
				if (strutTabPanel.databaseReinforcementAlreadyExists(text))
					strutTabPanel.getExport2DatabaseButton().setEnabled(false);
				else
					strutTabPanel.getExport2DatabaseButton().setEnabled(true);

			}
		}, Resource.getLabel("modification_nom_buton"));

		// Set up the next component for the compound family size/name
		// component.
		if (getReinforcement() instanceof StrutFamily) {
			// The family-size field can only point to the name field here, because the name field
			// did not yet exist when the family-size field was built.
			familySizeField.setNextComponent(nameTextField);
		}

		nameTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Each field registers the visibility listener and a selector listener bound to this
		// reinforcement. The selector consults projectSelectionAuthorizer, so selection is tied to
		// the editable flag.
		nameTextField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
				projectSelectionAuthorizer));
		nameTextFieldPanel = new JPanel(new BorderLayout());
		nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);

		// Construct the spin box and label for the X abcissa.
		xLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The %m placeholder in the label text is replaced by the project's current length unit
		// string. The unit is read once, so the label keeps that text for the life of the panel.
		xLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("abcisse_buton")));
		xLabelPanel.setOpaque(false);
		xSpinnerPanel = new JPanel(new BorderLayout());
		// The entered flag is kept apart from the numeric value, so a coordinate can be shown as
		// blank. Both flag methods go to the reinforcement itself, even for a family, while the
		// value methods go to the point operator when the reinforcement is a family.
		BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getPointX();
				else
					return ((StrutFamily) getReinforcement()).getPointOperator().getInitialPointX();
			}

			public void setValue(double value) {
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setPointX(value);
				else
					((StrutFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
			}

			public boolean isEntered() {
				return getReinforcement().isPointXEntered();
			}

			public void setEntered(boolean entered) {
				getReinforcement().setPointXEntered(entered);
			}
		};

		// A single strut gets a plain blankable field. A family gets a point field that also holds
		// the family's point operator and is told it edits the X coordinate. Both accept plus or
		// minus 1.0E100 and step by 0.5.
		if (getReinforcement() instanceof RealStrut)
			xField = new BlankableDoubleField(blankableDoubleSource, -1.0E100, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_x_buton"));
		else
			xField = new FamilyBlankablePointField(blankableDoubleSource, -1.0E100, 1.0E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_x_buton"), ((StrutFamily) getReinforcement()).getPointOperator(),
					FamilyComponent.PointOperatorPlugin.Coordinate.X);
		xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

		xSpinnerPanel.add(xField, BorderLayout.CENTER);
		xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Construct the spin box and label for the Y coordinate.
		yLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		yLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("cote_buton")));
		yLabelPanel.setOpaque(false);
		ySpinnerPanel = new JPanel(new BorderLayout());

		// The variable is reused here, and xField keeps the earlier source object it was
		// constructed with.
		blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getPointY();
				else
					return ((StrutFamily) getReinforcement()).getPointOperator().getInitialPointY();
			}

			public void setValue(double value) {
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setPointY(value);
				else
					((StrutFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
			}

			public boolean isEntered() {
				return getReinforcement().isPointYEntered();
			}

			public void setEntered(boolean entered) {
				getReinforcement().setPointYEntered(entered);
			}
		};

		// This is the same choice as for X, but the family variant is bound to the Y coordinate of
		// the same point operator.
		if (getReinforcement() instanceof RealStrut)
			yField = new BlankableDoubleField(blankableDoubleSource, -1.0E100, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_y_buton"));
		else
			yField = new FamilyBlankablePointField(blankableDoubleSource, -1.0E100, 1.0E100, 0.5, METER_FORMATTER,
					Resource.getLabel("modification_y_buton"), ((StrutFamily) getReinforcement()).getPointOperator(),
					FamilyComponent.PointOperatorPlugin.Coordinate.Y);

		// Set up the next component for the compound X/Y component.
		xField.setNextComponent(yField);

		yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Y follows the same focus wiring as X, and its panel is framed in the background colour
		// until updateBordersAndTooltips reports an empty Y.
		yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		ySpinnerPanel.add(yField, BorderLayout.CENTER);
		ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Construct the spin box and label for the horizontal spacing.
		spacingLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spacingLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource
				.getLabel("espace_horizontale_clou")));
		spacingLabelPanel.setOpaque(false);
		spacingSpinnerPanel = new JPanel(new BorderLayout());

		// This source for horizontal spacing forces negative writes up to zero and shows a fading
		// red border when it does.
		DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
			// This timer belongs to this source instance alone. Keeping it in a field lets a
			// second negative entry stop an animation that is still running before it starts a new
			// one, so two fades never fight over the same border.
			private Timer timer;

			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getHorizontalSpacing();
				else
					return ((StrutFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
			}

			public void setValue(double value) {
				// For example, an entry of -2.5 is replaced by 0.0, the red notification starts,
				// and 0.0 is what reaches the strut or operator below.
				if (value < 0.0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					// Every 200 ms a new red drop-shadow border is installed at the current
					// opacity, and the opacity then drops by 0.1. After about ten ticks, roughly
					// two seconds, the opacity is no longer above zero. The timer then stops and
					// the normal border is restored from the control results.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						public void actionPerformed(ActionEvent evt) {
							// The timer's callbacks run after the constructor has finished, by
							// which time this final field has already been assigned.
							if (spacingSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f,
										2, true, true, true, true);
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
					// The static error border appears at once, so the notification shows before
					// the first 200 ms tick fires.
					spacingSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				// The value written here has already been clamped. For a family, only the
				// operator's initial value changes.
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setHorizontalSpacing(value);
				else
					((StrutFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);

				// The border and tooltip are recomputed after every write, because a spacing of
				// zero, including one forced by the clamp, can raise the null-spacing warning
				// checked in updateBordersAndTooltips.
				updateBordersAndTooltips();
			}
		};

		// Both variants reject negatives at the field level with a minimum of 0.0. The family
		// variant also receives the spacing operator.
		if (getReinforcement() instanceof RealStrut)
			spacingField = new DoubleField(doubleSource, 0.0, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_espace_horizontal_buton"));
		else
			spacingField = new FamilyDoubleField(doubleSource, 0.0, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_espace_horizontal_buton"), ((StrutFamily) getReinforcement())
					.getHorizontalSpacingOperator());

		// Set up the next component for the compound Y component.
		yField.setNextComponent(spacingField);

		spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
		spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Construct the spin box and label for the angle.
		angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		angleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[] { "%d",
				ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }), Resource
				.getLabel("angle_horizontale_clou")));
		angleLabelPanel.setOpaque(false);
		JPanel angleSpinnerPanel = new JPanel(new BorderLayout());

		// The angle source has no clamp, timer or border refresh. Any value is written straight
		// through, and updateBordersAndTooltips checks nothing for the angle.
		doubleSource = new DoubleField.DoubleSource() {
			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getAngle();
				else
					return ((StrutFamily) getReinforcement()).getAngleOperator().getInitialValue();
			}

			public void setValue(double value) {
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setAngle(value);
				else
					((StrutFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
			}
		};

		// The angle accepts plus or minus 1.0E100 with a step of 1.0 and uses the angle formatter
		// instead of the meter formatter.
		if (getReinforcement() instanceof RealStrut)
			angleField = new DoubleField(doubleSource, -1.0E100, 1.0E100, 1.0, ANGLE_FORMATTER, Resource
					.getLabel("modification_angle_buton"));
		else
			angleField = new FamilyDoubleField(doubleSource, -1.0E100, 1.0E100, 1.0, ANGLE_FORMATTER, Resource
					.getLabel("modification_angle_buton"), ((StrutFamily) getReinforcement()).getAngleOperator());

		// Set up the next component for the compound horizontal spacing
		// component.
		spacingField.setNextComponent(angleField);

		angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
		angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Add the name and coordinate components to the mesh layout.
		meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 1, 3, 1));
		// The name row spans six columns, from column 3 to column 8, while each numeric field
		// spans only two columns after its three-column label.
		meshPanel.add(nameTextFieldPanel, new MeshLayout.MeshZone(3, 1, 6, 1));
		meshPanel.add(xLabelPanel, new MeshLayout.MeshZone(0, 2, 3, 1));
		meshPanel.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
		meshPanel.add(yLabelPanel, new MeshLayout.MeshZone(0, 3, 3, 1));
		meshPanel.add(ySpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
		meshPanel.add(spacingLabelPanel, new MeshLayout.MeshZone(0, 4, 3, 1));
		meshPanel.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 4, 2, 1));
		meshPanel.add(angleLabelPanel, new MeshLayout.MeshZone(0, 5, 3, 1));
		meshPanel.add(angleSpinnerPanel, new MeshLayout.MeshZone(3, 5, 2, 1));

		// The separator spans all nine columns on row 6, between the geometry rows and the spread
		// rows.
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 9, 1));

		// Construct the spin boxes and labels for the spreading data.

		spreadLabelPanel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

		spreadWidthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadWidthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[] {
				"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource
				.getLabel("largeur_base_diffusion_m_tip")));

		spreadWidthSpinnerPanel = new JPanel(new BorderLayout());

		// Spread width is clamped and animated like spacing. When the fade ends, it puts back the
		// plain background-coloured border directly instead of calling updateBordersAndTooltips,
		// which has no check for this panel.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;

			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getSpreadBaseWidth();
				else
					return ((StrutFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
			}

			public void setValue(double value) {
				if (value < 0.0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					// Apart from the panel it paints and the border it restores at the end, this
					// timer works the same way as the spacing one.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						public void actionPerformed(ActionEvent evt) {
							if (spreadWidthSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f,
										2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0.0f)
								opacity -= 0.1f;
							else {
								timer.stop();
								spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
							}
						}
					});
					spreadWidthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}

				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setSpreadBaseWidth(value);
				else
					((StrutFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
			}
		};

		// Spread width has the same 0.0 lower bound and 0.5 step as spacing. The family variant
		// edits the spread base width operator.
		if (getReinforcement() instanceof RealStrut)
			spreadWidthField = new DoubleField(doubleSource, 0.0, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_largeur_base_diffusion_buton"));
		else
			spreadWidthField = new FamilyDoubleField(doubleSource, 0.0, 1.0E100, 0.5, METER_FORMATTER, Resource
					.getLabel("modification_largeur_base_diffusion_buton"), ((StrutFamily) getReinforcement())
					.getSpreadBaseWidthOperator());

		// Set up the next component for the compound angle component.
		angleField.setNextComponent(spreadWidthField);

		spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
				projectSelectionAuthorizer));
		spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
		spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Construct the spin box and label for the spread angle.
		spreadAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spreadAngleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[] { "%d",
				ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }), Resource
				.getLabel("angle_diffusion_unite_tip")));
		spreadAngleSpinnerPanel = new JPanel(new BorderLayout());

		// Spread angle follows the spread-width pattern: a negative entry becomes zero, the border
		// fades, and the plain border returns at the end. There is no control check afterwards.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;

			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getSpreadAngle();
				else
					return ((StrutFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
			}

			public void setValue(double value) {
				if (value < 0.0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						public void actionPerformed(ActionEvent evt) {
							if (spreadAngleSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f,
										2, true, true, true, true);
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

				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setSpreadAngle(value);
				else
					((StrutFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
			}
		};

		// Spread angle is bounded below by 0.0 and steps by 1.0 with the angle formatter. Unlike
		// the main angle, it cannot go negative.
		if (getReinforcement() instanceof RealStrut)
			spreadAngleField = new DoubleField(doubleSource, 0.0, 1.0E100, 1.0, ANGLE_FORMATTER, Resource
					.getLabel("modification_angle_diffusion_buton"));
		else
			spreadAngleField = new FamilyDoubleField(doubleSource, 0.0, 1.0E100, 1.0, ANGLE_FORMATTER, Resource
					.getLabel("modification_angle_diffusion_buton"), ((StrutFamily) getReinforcement())
					.getSpreadAngleOperator());

		// Set up the next component for the compound spread width component.
		spreadWidthField.setNextComponent(spreadAngleField);

		spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
				projectSelectionAuthorizer));
		spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
		spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Construct the spread data warning.
		JLabel spreadWarningLabel = new JLabel(Resource.getLabel("diffusion_pas_calcul_rupture"));
		spreadWarningLabel.setFont(spreadWarningLabel.getFont().deriveFont(Font.ITALIC));
		spreadWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Add the spread data to the mesh layout.
		meshPanel.add(spreadLabelPanel, new MeshLayout.MeshZone(0, 7, 9, 1));
		meshPanel.add(spreadWidthLabelPanel, new MeshLayout.MeshZone(0, 8, 3, 1));
		meshPanel.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 8, 2, 1));
		meshPanel.add(spreadAngleLabelPanel, new MeshLayout.MeshZone(0, 9, 3, 1));
		meshPanel.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));
		meshPanel.add(spreadWarningLabel, new MeshLayout.MeshZone(0, 10, 9, 1));

		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 9, 1));

		// Construct the spin box and label for Tr.
		trLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The %u placeholder is filled with the project's force unit, in the same way the length
		// and angle labels fill theirs.
		trLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite_buton", new String[] { "%u",
				ProjectUtils.getProject().getUnitSystem().getForceUnitString() }), Resource
				.getLabel("tr_unite_buton_tip")));

		trSpinnerPanel = new JPanel(new BorderLayout());
		trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// The Tr source repeats the spacing pattern exactly. It clamps negatives to zero, fades
		// the red border, and refreshes borders after the fade and after every write, because a
		// zero Tr can raise the null-Tr warning.
		doubleSource = new DoubleField.DoubleSource() {
			private Timer timer;

			public double getValue() {
				if (getReinforcement() instanceof RealStrut)
					return ((RealStrut) getReinforcement()).getTr();
				else
					return ((StrutFamily) getReinforcement()).getTrOperator().getInitialValue();
			}

			public void setValue(double value) {
				if (value < 0.0) {
					value = 0.0;
					if (timer != null && timer.isRunning())
						timer.stop();
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						public void actionPerformed(ActionEvent evt) {
							if (trSpinnerPanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f,
										2, true, true, true, true);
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
				if (getReinforcement() instanceof RealStrut)
					((RealStrut) getReinforcement()).setTr(value);
				else
					((StrutFamily) getReinforcement()).getTrOperator().setInitialValue(value);

				updateBordersAndTooltips();
			}
		};

		// There are three cases. An editable single strut gets a variability field for the strut
		// maximal resistance parameter found for this strut. A read-only single strut gets a plain
		// field built from the same descriptor. A family gets a family field tied to its Tr
		// operator.
		if (getReinforcement() instanceof RealStrut)
			if (editable)
				trField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
						(RealStrut) strut, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
			else
				trField = new DoubleField(doubleSource, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE);
		else
			trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE,
					((StrutFamily) getReinforcement()).getTrOperator());

		// Chain the spread angle field to the Tr field, and the Tr field back
		// to the name field.
		spreadAngleField.setNextComponent(trField);
		// Pointing Tr back to the name field closes the chain into a loop: name, X, Y, spacing,
		// angle, spread width, spread angle, Tr, then name again.
		trField.setNextComponent(nameTextField);

		trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
		trSpinnerPanel.add(trField, BorderLayout.CENTER);

		// Construct the Tr title.
		JPanel trTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel trTitleLabel = new JLabel(Resource.getLabel("tr_titre_buton"));
		trTitleLabel.setFont(trTitleLabel.getFont().deriveFont(Font.ITALIC));
		trTitleLabelPanel.add(trTitleLabel);

		// The Tr section has an italic title on row 12 and its field on row 13. Its label spans
		// five columns, so the Tr field starts at column 5 instead of column 3.
		meshPanel.add(trTitleLabelPanel, new MeshLayout.MeshZone(0, 12, 9, 1));
		meshPanel.add(trLabelPanel, new MeshLayout.MeshZone(0, 13, 5, 1));
		meshPanel.add(trSpinnerPanel, new MeshLayout.MeshZone(5, 13, 2, 1));

		// The name field is made read-only through setEditable, while every numeric field is
		// disabled through setEnabled.
		nameTextField.setEditable(editable);
		xField.setEnabled(editable);
		yField.setEnabled(editable);
		spacingField.setEnabled(editable);
		angleField.setEnabled(editable);
		spreadWidthField.setEnabled(editable);
		spreadAngleField.setEnabled(editable);
		trField.setEnabled(editable);

		// When the panel is not editable, hide all fields and labels except
		// the angle and Tr ones.
		if (!editable) {
			// The calls below set visibility on the label panels and fields only. Their spinner
			// panels, the spread header and warning, the separators, the name row and the
			// family-size row are left untouched.
			xLabelPanel.setVisible(false);
			xField.setVisible(false);
			yLabelPanel.setVisible(false);
			yField.setVisible(false);
			spacingLabelPanel.setVisible(false);
			spacingField.setVisible(false);
			angleLabelPanel.setVisible(true);
			angleField.setVisible(true);
			spreadWidthLabelPanel.setVisible(false);
			spreadWidthField.setVisible(false);
			spreadAngleLabelPanel.setVisible(false);
			spreadAngleField.setVisible(false);
			trLabelPanel.setVisible(true);
			trField.setVisible(true);
		}

		// Otherwise, show all fields and labels.
		else {
			// Every label and field is set visible explicitly here, so both branches leave each
			// component in a known state.
			xLabelPanel.setVisible(true);
			xField.setVisible(true);
			yLabelPanel.setVisible(true);
			yField.setVisible(true);
			spacingLabelPanel.setVisible(true);
			spacingField.setVisible(true);
			angleLabelPanel.setVisible(true);
			angleField.setVisible(true);
			spreadWidthLabelPanel.setVisible(true);
			spreadWidthField.setVisible(true);
			spreadAngleLabelPanel.setVisible(true);
			spreadAngleField.setVisible(true);
			trLabelPanel.setVisible(true);
			trField.setVisible(true);
		}
		// The first border and tooltip pass runs only after every field and panel exists, because
		// updateBordersAndTooltips touches the name, X, Y, spacing and Tr components.
		updateBordersAndTooltips();
	}

	/**
	 * Updates the display of the entire panel based upon the data encoded in
	 * the Strut or StrutFamily.
	 */
	protected void update() {
		// Each field is re-read from its source, so the display catches up with changes made
		// outside this panel, such as undo. Borders are refreshed last, once all values are
		// current.
		if (familySizeField != null)
			familySizeField.updateValueFromSource();
		nameTextField.updateTextFromSource();
		xField.updateValueFromSource();
		yField.updateValueFromSource();
		spacingField.updateValueFromSource();
		angleField.updateValueFromSource();
		spreadWidthField.updateValueFromSource();
		spreadAngleField.updateValueFromSource();
		trField.updateValueFromSource();
		updateBordersAndTooltips();
	}

	/**
	 * Updates the borders and tooltips associated with Strut or StrutFamily
	 * errors and warnings.
	 */
	private void updateBordersAndTooltips() {
		// The reinforcement fills a new DefaultControlSet, and the returned set is the one every
		// border and tooltip call below inspects. Angle, spread width and spread angle are not
		// checked.
		ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());

		// Update the border and tooltip of the name text field.
		PropertyPanelUtils.updateBorder(nameTextFieldPanel, getBackground(), controlSet,
				evrilio.talren.business.control.RealReinforcementEmptyNameError.class,
				evrilio.talren.business.control.ReinforcementFamilyEmptyNameError.class);
		PropertyPanelUtils.updateTooltip(nameTextField, controlSet,
				evrilio.talren.business.control.RealReinforcementEmptyNameError.class,
				evrilio.talren.business.control.ReinforcementFamilyEmptyNameError.class);

		// X is checked against being below its minimum, above its maximum or left blank, in both
		// the real and the family form.
		PropertyPanelUtils
				.updateBorder(
						xSpinnerPanel,
						getBackground(),
						controlSet,
						evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError.class,
						evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError.class,
						evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError.class,
						evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError.class,
						evrilio.talren.business.control.ReinforcementEmptyPointXError.class);
		PropertyPanelUtils
				.updateTooltip(
						xField,
						controlSet,
						evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError.class,
						evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError.class,
						evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError.class,
						evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError.class,
						evrilio.talren.business.control.ReinforcementEmptyPointXError.class);

		// Y has only the blank check; no range classes are passed for it.
		PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet,
				evrilio.talren.business.control.ReinforcementEmptyPointYError.class);
		PropertyPanelUtils.updateTooltip(yField, controlSet,
				evrilio.talren.business.control.ReinforcementEmptyPointYError.class);

		// Spacing reports warnings rather than errors, and only when the spacing is null.
		PropertyPanelUtils
				.updateBorder(
						spacingSpinnerPanel,
						getBackground(),
						controlSet,
						evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning.class,
						evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning.class);
		PropertyPanelUtils
				.updateTooltip(
						spacingField,
						controlSet,
						evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning.class,
						evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning.class);

		// Tr is checked only for the null-Tr warning, with one class for a single strut and one
		// for a family.
		PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet,
				evrilio.talren.business.control.RealStrutNullTrWarning.class,
				evrilio.talren.business.control.StrutFamilyNullTrWarning.class);
		PropertyPanelUtils.updateTooltip(trField, controlSet,
				evrilio.talren.business.control.RealStrutNullTrWarning.class,
				evrilio.talren.business.control.StrutFamilyNullTrWarning.class);
	}

	/**
	 * Returns the localized label for "un_buton".
	 * 
	 * @return the localized label for "un_buton"
	 */
	@Override
	public String getReinforcementString() {
		// The returned text is the localized label for one strut, and it is the same whether the
		// panel edits a single strut or a family.
		return Resource.getLabel("un_buton");
	}
}
