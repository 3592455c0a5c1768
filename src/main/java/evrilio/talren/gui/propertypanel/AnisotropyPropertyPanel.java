package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.curve.CurvePanel;

/**
 * The node property panel of an anisotropy value
 *
 */
public class AnisotropyPropertyPanel extends AbstractPropertyPanel {

	/** The preferred size of the curve panel */
	public static final Dimension CURVE_PANEL_DIMENSION = new Dimension(200, 150);
	
	/** The soil layer related to this panel */
	private final SoilLayer soilLayer;
	
	/** The panel containing the anisotropy curve */
	private final CurvePanel curvePanel;
	
	/** The objet defining the representation of the chart */
	private final ChartInfo chartInfo;
	
	/**
	 * Create a new AnisotropyPropertyPanel from a soil layer
	 * 
	 * @param soilLayer The soil layer related to this panel
	 */
	public AnisotropyPropertyPanel(SoilLayer soilLayer) {
		// The back button rebuilds a fresh SoilLayerPropertyPanel for the same layer, so returning
		// shows current layer values rather than a cached panel.
		this.soilLayer= soilLayer;
		
		// Create the panel that will contain the anisotropy curve
		JPanel assistantPropPanel= new BackButtonAndTitlePanel(
				GUIFactory.createLabel("courbe_anisotropie_titre", "courbe_anisotropie"),
				new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(soilLayer)));
		
		// Create the panel that will contain the assistant panels
		JPanel tablePanel= new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		// Create the anisotropy curve edition panel
		tablePanel.add(new AnisotropyCurvePanel(this), BorderLayout.NORTH);
		
		// Built before the curve panel because the CurvePanel constructor takes it; every point is
		// selectable through ALL_POINTS_SELECTOR.
		chartInfo= ChartInfoBuilder.builder()
				.setChartLayout(ChartLayout.CHART_WITH_TOP_MARGIN)
				.setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
				.build();
		
		// Create the assistant panel
		curvePanel= new CurvePanel(
				Resource.getLabel("anisotropie_assistant_courbe"),
				Resource.getLabel("angle_degree", new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
				Resource.getLabel("c_unite", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
				AnisotropyPropertyPanel.createCurveFromAnisotropyValues(soilLayer.getAnisotropyValues()),
				chartInfo
				);
		// A single curve on a small fixed-size chart needs neither title nor legend; the axis
		// labels already carry the units.
		curvePanel.setChartTitle(null);
		curvePanel.setPreferredSize(CURVE_PANEL_DIMENSION);
		curvePanel.getChart().removeLegend();
		tablePanel.add(curvePanel, BorderLayout.CENTER);
		
		// Thin 15-pixel scroll bars keep the narrow property area usable when the table and chart
		// exceed it.
		JScrollPane scrollPane= new JScrollPane(tablePanel);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		assistantPropPanel.add(scrollPane, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));		
	
		// Add the panels into the main panel
		add(assistantPropPanel);
	}
	
	/**
	 * Create the edit curve according to the anisotropy values
	 * 
	 * @param anisotropyValues The anisotropy values which define the curve points
	 * 
	 * @return The edit curve according to the anisotropy values
	 */
	public static Curve createCurveFromAnisotropyValues(Sequence<AnisotropyValue> anisotropyValues) {
		// Each anisotropy value becomes one point with the angle as x and the cohesion as y, kept
		// in sequence order; an empty sequence gives a curve with no points.
		List2<Point2D> anisotropyPoints= new SmartList<>();
		for (AnisotropyValue anisotropyValue : anisotropyValues) {
			anisotropyPoints.add(new Point2D.Double(anisotropyValue.getAngle(), anisotropyValue.getCohesion()));
		}
		// Axis labels are read from the project unit system at call time, so a curve built after a
		// unit change shows the new units.
		return new Curve("c", anisotropyPoints,
				Resource.getLabel("angle_degree", new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
				Resource.getLabel("c_unite", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}));
	}

	@Override
	public void update() {
	}
	
	@Override
	public boolean isCorrect() {
		// Nothing on this panel is validated, so it never blocks leaving the panel.
		return true;
	}

	/**
	 * @return the soilLayer
	 */
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	/**
	 * @return the curvePanel
	 */
	public CurvePanel getCurvePanel() {
		return curvePanel;
	}

	/**
	 * @return the chartInfo
	 */
	public ChartInfo getChartInfo() {
		return chartInfo;
	}
}
