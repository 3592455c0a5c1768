/*
 * Lets the user choose one of the QsCurve soil categories and a pl value, then reads the matching
 * qs off a chart and writes it into the soil layer's qs field. The chart holds all eight category
 * curves plus a dashed marker at the current pl. Changing the category resets pl to that curve's
 * lower bound. Changing pl clamps it into the curve's range, flashing a fading red border when it
 * clamps. Both paths redraw through createQsCurves, then selectCurve, then clear the title, the
 * same order the constructor uses. OK converts qs to the project's unit system, commits it and
 * returns to SoilLayerPropertyPanel.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.util.function.DoubleUnaryOperator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;
import org.jfree.data.Range;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsCurve;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.curve.CurvePanel;
import evrilio.talren.gui.undo.component.AbstractDoubleField;

public class QsNailPropertyPanel extends AbstractPropertyPanel {

	private final SoilLayer soilLayer;
	private final AbstractDoubleField qsField;
	private final ChartInfo chartInfo;
	private final GUIFactory.PJComboBox<QsCurve> soilType;
	private final GUIFactory.PJSpinner plTempValue;
	private final CurvePanel curvePanel;
	private final GUIFactory.PJLabel qsValueLabel;

	/**
	 * Each category has a translucent colour (alpha 140) for unselected curves and an opaque one
	 * for the selected curve; selectCurve picks between them by series position.
	 */
	private static final Color A1_COLOR = new Color(255, 0, 0, 140);
	private static final Color SELECTED_A1_COLOR = new Color(255, 0, 0);
	private static final Color G1_COLOR = new Color(255, 159, 0, 140);
	private static final Color SELECTED_G1_COLOR = new Color(255, 159, 0);
	private static final Color M1_COLOR = new Color(223, 255, 0, 140);
	private static final Color SELECTED_M1_COLOR = new Color(223, 255, 0);
	private static final Color R1_COLOR = new Color(128, 255, 0, 140);
	private static final Color SELECTED_R1_COLOR = new Color(128, 255, 0);
	private static final Color S1_COLOR = new Color(0, 255, 255, 140);
	private static final Color SELECTED_S1_COLOR = new Color(0, 255, 255);
	private static final Color S3_COLOR = new Color(0, 159, 255, 140);
	private static final Color SELECTED_S3_COLOR = new Color(0, 159, 255);
	private static final Color G2_COLOR = new Color(0, 32, 255, 140);
	private static final Color SELECTED_G2_COLOR = new Color(0, 32, 255);
	private static final Color G3_COLOR = new Color(191, 0, 255, 140);
	private static final Color SELECTED_G3_COLOR = new Color(191, 0, 255);

	/**
	 * Used only for series 0, the marker curve that traces the current pl and its qs.
	 */
	public static final BasicStroke DASHED = new BasicStroke(
			2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 3.0f }, 0.0f);

	/**
	 * STROKE_3_5 marks the selected category and STROKE_2 draws every other category curve.
	 */
	private static final BasicStroke STROKE_2 = new BasicStroke(2f);
	private static final BasicStroke STROKE_3_5 = new BasicStroke(3.5f);

	public QsNailPropertyPanel(SoilLayer soilLayer, AbstractDoubleField qsField) {
		this.soilLayer = soilLayer;
		this.qsField = qsField;
		this.soilType = GUIFactory.createComboBox(QsCurve.class);

		// The chart, spinner and label all start on A1, at the low end of its pl range.
		double plMin = QsCurve.A1.getPlRange().getLowerBound();
		// The spinner's own bounds are deliberately wide; the real clamp to the selected curve's
		// pl range happens in the change listener below.
		plTempValue = GUIFactory.createSpinnerNum(plMin, 0.0, 1.0e100, 0.1, 1, GUIFactory.DECIMAL_FORMATTER_0);
		JPanel assistantPropPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("qs_assistant_titre", "qs_assistant"),
				new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(getSoilLayer())));

		// Raw function output, not yet passed through convertQsValue.
		double defaultQsValue = QsCurve.A1.getQsFunction(
				soilLayer.getProject().getQsCalculationMethod()).applyAsDouble(plMin);

		String qs_non_html_code = Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
		try {
			// Strips a six-character prefix (the length of "<html>") and the closing tag so the
			// text can be nested in another html wrapper. If the label has no "</html>",
			// lastIndexOf gives -1, substring throws, and the full label is kept with no value
			// appended. This text is replaced at once by updateQsValueLabel.
			qs_non_html_code = qs_non_html_code.substring(6, qs_non_html_code.lastIndexOf("</html>"));
			qs_non_html_code = qs_non_html_code + "= " + defaultQsValue;
		} catch (Exception E) {
		}
		
		qsValueLabel = GUIFactory.createLabel2(
				"<html><small>" + qs_non_html_code + "</small></html>",
				Resource.getLabel("qs_clou_unite_tip"));
		qsValueLabel.setForeground(Color.GRAY);
		updateQsValueLabel(qsValueLabel, defaultQsValue);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		chartInfo = ChartInfoBuilder.builder()
				.setChartLayout(ChartLayout.CHART_WITH_TOP_MARGIN)
				.setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
				.build();
		// Built with the A1 curves and the marker at plMin, matching the initial spinner value.
		curvePanel = new CurvePanel(Resource.getLabel("qs_assistant_titre"), "pl (MPa)", "qs (MPa)",
				createQsCurves(QsCurve.A1, plMin), chartInfo);
		curvePanel.setChartTitle(null);
		selectCurve(curvePanel, QsCurve.A1);

		JButton okButton = new JButton("OK");
		JPanel okButtonPanel = new JPanel(new BorderLayout());
		okButtonPanel.add(okButton, BorderLayout.EAST);

		JPanel soilTypePanel = new JPanel(new BorderLayout());
		// The border is drawn in the background colour, so it stays invisible but still takes up a
		// one-pixel outline.
		soilTypePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		soilTypePanel.add(soilType, BorderLayout.CENTER);
		JPanel plTempValuePanel = new JPanel(new BorderLayout());
		// The fade timer rebuilds this same combination when it finishes, so the spinner panel
		// ends up looking as it did at start.
		final CompoundBorder defaultBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(1, 1, 1, 1),
				BorderFactory.createLineBorder(getBackground()));
		plTempValuePanel.setBorder(defaultBorder);
		plTempValuePanel.add(plTempValue, BorderLayout.CENTER);
		JPanel qsTempValueOKPanel = new JPanel(new BorderLayout());
		qsTempValueOKPanel.add(plTempValuePanel, BorderLayout.CENTER);
		qsTempValueOKPanel.add(okButtonPanel, BorderLayout.EAST);
		GUIFactory.PJLabel plLabel = GUIFactory.createLabel2("pl (MPa)", Resource.getLabel("pl_courant_tip"));
		plLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 5));
		qsTempValueOKPanel.add(plLabel, BorderLayout.WEST);
		JPanel qsValuePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		qsValuePanel.add(qsValueLabel, BorderLayout.EAST);
		JPanel qsModificationPanel = new JPanel(new BorderLayout());
		qsModificationPanel.add(qsTempValueOKPanel, BorderLayout.NORTH);
		qsModificationPanel.add(qsValuePanel, BorderLayout.CENTER);
		qsModificationPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), Resource.getLabel("qs_modification_titre_panel"),
				TitledBorder.LEFT, TitledBorder.TOP));
		JPanel soilTypeQsPanel = new JPanel(new BorderLayout());
		soilTypeQsPanel.add(soilTypePanel, BorderLayout.NORTH);
		soilTypeQsPanel.add(qsModificationPanel, BorderLayout.CENTER);
		tablePanel.add(soilTypeQsPanel, BorderLayout.NORTH);
		tablePanel.add(curvePanel, BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane(tablePanel);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(new EmptyBorder(1, 1, 1, 1));
		assistantPropPanel.add(scrollPane, BorderLayout.CENTER);
		assistantPropPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));

		add(assistantPropPanel);

		// Parses the spinner's text form and evaluates the selected category's function with the
		// project's calculation method. It converts the result to the unit system, commits it,
		// then swaps back to the soil layer panel for the same layer.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				QsCurve currentCurve = soilType.getSelectedItem2();
				double qs = convertQsValue(currentCurve.getQsFunction(
						soilLayer.getProject().getQsCalculationMethod()).applyAsDouble(
								GraphicalPanel.smartParseDouble(plTempValue.getValue().toString())));
				// String concatenation writes qs in Double.toString form.
				getQsField().setTextAndCommit("" + qs);
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(
								new SoilLayerPropertyPanel(getSoilLayer())));
			}
		});
		// Swing sends one event for the deselected item and one for the selected item. This body
		// can therefore run twice per change, but both runs read the current selection and give
		// the same result.
		soilType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				QsCurve currentCurve = soilType.getSelectedItem2();
				double plMin = currentCurve.getPlRange().getLowerBound();
				curvePanel.setChart("", "pl (MPa)", "qs (MPa)",
						createQsCurves(currentCurve, plMin), chartInfo);
				selectCurve(curvePanel, currentCurve);
				curvePanel.setChartTitle(null);
				// When plMin differs from the current value, the spinner's change listener also
				// fires and redraws once more at the same pl.
				plTempValue.setValue(plMin);
				updateQsValueLabel(qsValueLabel, currentCurve.getQsFunction(
						soilLayer.getProject().getQsCalculationMethod()).applyAsDouble(plMin));
			}
		});
		// The timer field lives across events, so a new clamp can stop a fade that is still
		// running.
		plTempValue.addChangeListener(new ChangeListener() {
			private Timer timer;

			@Override
			public void stateChanged(ChangeEvent e) {
				double value = GraphicalPanel.smartParseDouble(plTempValue.getValue().toString());
				QsCurve currentCurve = soilType.getSelectedItem2();
				Range plRange = currentCurve.getPlRange();
				double plMin = plRange.getLowerBound();
				double plMax = plRange.getUpperBound();
				// Out-of-range input snaps to the nearer bound. For a range of say [0.5, 3],
				// entering 4 gives 3 and entering 0.2 gives 0.5.
				if ((value < plMin) || (value > plMax)) {
					value = (value < plMin) ? plMin : plMax;

					// Stopping the old timer keeps two fades from writing the same border at once.
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}

					// Every 200 ms the border is rebuilt with the current shadow opacity, which
					// then drops by 0.1. After about ten ticks it reaches zero or below, and the
					// timer stops and restores the plain border.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1f;

						@Override
						public void actionPerformed(ActionEvent evt) {
							if (plTempValuePanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(
										Color.RED, 2, 1.0f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								plTempValuePanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0) {
								opacity -= 0.1f;
							} else {
								// Refers to the listener's field. Any newer clamp stops this timer
								// before replacing the field, so a running tick always stops
								// itself here.
								timer.stop();
								plTempValuePanel.setBorder(BorderFactory.createCompoundBorder(
										BorderFactory.createEmptyBorder(1, 1, 1, 1),
										BorderFactory.createLineBorder(getBackground())));
							}
						}
					});
					// Shown at once, because the first fade tick only arrives after 200 ms.
					plTempValuePanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				// Writes the clamped value back. When that changes the value, the spinner fires
				// again; the second run finds the value in range and redraws without flashing.
				plTempValue.setValue(value);
				curvePanel.setChart("", "pl (MPa)", "qs (MPa)",
						createQsCurves(currentCurve, value), chartInfo);
				selectCurve(curvePanel, currentCurve);
				curvePanel.setChartTitle(null);
				updateQsValueLabel(qsValueLabel, currentCurve.getQsFunction(
						soilLayer.getProject().getQsCalculationMethod()).applyAsDouble(value));
			}
		});
	}

	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	public AbstractDoubleField getQsField() {
		return qsField;
	}

	/**
	 * Converts qs to the unit system and formats it with the project's unit-dependent formatter.
	 * If the label has no "</html>", the bare label text is shown with no value.
	 */
	private void updateQsValueLabel(GUIFactory.PJLabel qsLabel, double qsValue) {
		qsValue = convertQsValue(qsValue);

		String qs_non_html_code = Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
		try {
			qs_non_html_code = qs_non_html_code.substring(6, qs_non_html_code.lastIndexOf("</html>"));
			qs_non_html_code = qs_non_html_code + "= ";
			qs_non_html_code = qs_non_html_code + Tools.formatValue(qsValue,
					PropertyPanelUtils.getSystemUnitDependantFormatter(soilLayer.getProject()));
		} catch (Exception E) {
		}
		
		qsLabel.setText("<html><small>" + qs_non_html_code + "</small></html>");
	}

	/**
	 * Index 0 is always the marker, and 1 to 8 hold the categories in the order A1, G1, M1, R1,
	 * S1, S3, G2, G3. selectCurve's stroke and paint lists depend on exactly this order.
	 */
	private Curve[] createQsCurves(QsCurve currentCurve, double currentPlValue) {
		final Curve[] curves = new Curve[9];
		curves[1] = createCurve(QsCurve.A1);
		curves[2] = createCurve(QsCurve.G1);
		curves[3] = createCurve(QsCurve.M1);
		curves[4] = createCurve(QsCurve.R1);
		curves[5] = createCurve(QsCurve.S1);
		curves[6] = createCurve(QsCurve.S3);
		curves[7] = createCurve(QsCurve.G2);
		curves[8] = createCurve(QsCurve.G3);
		curves[0] = createQsModifierCurve(currentCurve, currentPlValue);
		return curves;
	}

	@Override
	public void update() {
	}

	/**
	 * The series is named by the enum constant's toString.
	 */
	private Curve createCurve(QsCurve curve) {
		return new Curve(curve.toString(), getPoints(curve), "pl", "qs");
	}

	/**
	 * Three points form an L-shape: from (pl, 0) up to (pl, qs(pl)), then across to (0, qs(pl)),
	 * so the reading shows on both axes. Values stay unconverted to match the other curves.
	 */
	private Curve createQsModifierCurve(QsCurve curve, double currentPlValue) {
		List2<Point2D> points = new SmartList<Point2D>();

		points.add(new Point2D.Double(currentPlValue, 0d));

		DoubleUnaryOperator qsFunction = curve.getQsFunction(
				soilLayer.getProject().getQsCalculationMethod());

		points.add(new Point2D.Double(currentPlValue, qsFunction.applyAsDouble(currentPlValue)));

		points.add(new Point2D.Double(0d, qsFunction.applyAsDouble(currentPlValue)));

		return new Curve(Resource.getLabel("qs_modification_titre"), points, "", "");
	}

	private void selectCurve(CurvePanel curvePanel, QsCurve curve) {
		// Series 0 always gets the dashed dark grey style. The selected category gets the thick
		// stroke and opaque colour, and all others get the 2-pixel stroke and translucent colour.
		// There is no default branch, so an unlisted constant leaves the styling unchanged.
		switch (curve) {
			case A1:
				curvePanel.setSeriesStrokes(DASHED, STROKE_3_5, STROKE_2, STROKE_2, STROKE_2, STROKE_2,
						STROKE_2, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, SELECTED_A1_COLOR, G1_COLOR, M1_COLOR, R1_COLOR,
						S1_COLOR, S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case G1:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_3_5, STROKE_2, STROKE_2, STROKE_2,
						STROKE_2, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, SELECTED_G1_COLOR, M1_COLOR, R1_COLOR,
						S1_COLOR, S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case M1:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_3_5, STROKE_2, STROKE_2,
						STROKE_2, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, SELECTED_M1_COLOR, R1_COLOR,
						S1_COLOR, S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case R1:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_2, STROKE_3_5, STROKE_2,
						STROKE_2, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, M1_COLOR, SELECTED_R1_COLOR,
						S1_COLOR, S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case S1:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_2, STROKE_2, STROKE_3_5,
						STROKE_2, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, M1_COLOR, R1_COLOR,
						SELECTED_S1_COLOR, S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case S3:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_2, STROKE_2, STROKE_2,
						STROKE_3_5, STROKE_2, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, M1_COLOR, R1_COLOR,
						S1_COLOR, SELECTED_S3_COLOR, G2_COLOR, G3_COLOR);
				break;
			case G2:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_2, STROKE_2, STROKE_2,
						STROKE_2, STROKE_3_5, STROKE_2);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, M1_COLOR, R1_COLOR,
						S1_COLOR, S3_COLOR, SELECTED_G2_COLOR, G3_COLOR);
				break;
			case G3:
				curvePanel.setSeriesStrokes(DASHED, STROKE_2, STROKE_2, STROKE_2, STROKE_2, STROKE_2,
						STROKE_2, STROKE_2, STROKE_3_5);
				curvePanel.setSeriesPaints(Color.DARK_GRAY, A1_COLOR, G1_COLOR, M1_COLOR, R1_COLOR,
						S1_COLOR, S3_COLOR, G2_COLOR, SELECTED_G3_COLOR);
				break;
		}
	}

	/**
	 * Samples the function from the range's lower bound in steps of getDeltaPl, which must be
	 * positive or the loop never ends.
	 */
	private Sequence<Point2D> getPoints(QsCurve curve) {
		List2<Point2D> points = new SmartList<Point2D>();

		Range plRange = curve.getPlRange();

		DoubleUnaryOperator qsFunction = curve.getQsFunction(soilLayer.getProject().getQsCalculationMethod());

		// The tolerance keeps the upper endpoint when summed steps overshoot it slightly. For
		// example, 0.1 added three times from 0 gives 0.30000000000000004, which is above 0.3 but
		// is still included.
		for (double pl = plRange.getLowerBound(); pl <= plRange.getUpperBound()
				|| Tools.areApproximatelyEqual(pl, plRange.getUpperBound(), 1e-6); pl += curve.getDeltaPl()) {
			points.add(new Point2D.Double(pl, qsFunction.applyAsDouble(pl)));
		}

		return points;
	}

	/**
	 * KN multiplies by 1000 and T by 100; any other unit system returns the value unchanged. The
	 * unit system comes from ProjectUtils.getProject(), not from the soil layer's project.
	 */
	private double convertQsValue(double qsValue) {
		switch (ProjectUtils.getProject().getUnitSystem()) {
			case KN:
				qsValue *= 1000d;
				break;
			case T:
				qsValue *= 100d;
				break;
		}
		return qsValue;
	}

	@Override
	public boolean isCorrect() {
		return true;
	}

}
