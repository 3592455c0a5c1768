/*
 * Property panel for editing the variable shear of a nail. A table sits above a chart of the shear
 * points inside a scrollable area, under a title with a back button leading to the reinforcement
 * panel. The constructor builds the chart once from the nail's variable shear points and gives
 * both the nail and this panel to the table panel. getChartInfo and getCurvePanel expose the chart
 * pieces, while update does nothing and isCorrect always returns true.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.curve.CurvePanel;

/**
 * Panneau qui permet l'interaction avec les donnes de cisaillement variable.
 */
public class VariableShearPropertyPanel extends AbstractPropertyPanel {

	/**
	 * The nail whose variable shear is shown; it is also given to the table panel and to the back
	 * action's reinforcement panel.
	 */
	private final Nail nail;
	private final ChartInfo chartInfo;
	private final CurvePanel curvePanel;

	/**
	 * Constructeur.
	 */
	public VariableShearPropertyPanel(Nail nail) {
		this.nail = nail;
		// Chart settings use a layout with a top margin and a point selector that selects all
		// points.
		chartInfo = ChartInfoBuilder.builder().setChartLayout(ChartLayout.CHART_WITH_TOP_MARGIN).
				setPointSelector(CurvePanel.ALL_POINTS_SELECTOR).build();

		// Construction du panneau propriete Assistant (partie droite de la demi-page).
		JPanel assistantPropPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("cisaillement_variable_titre", "cisaillement_variable"),
				new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(nail)));

		// Constuire la zone des boutons : bouton retour.
		JButton back_bt = GUIFactory.createButton("<--", null, Resource.getLabel("retour"), new Dimension(50,14));
		// Lays out the back button on the left, a title with a separator in the centre, and 10
		// pixels of empty space below.
		JPanel back_bt_panel = new JPanel(new BorderLayout());
		back_bt_panel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
		back_bt_panel.add(back_bt, BorderLayout.WEST);

		JPanel title = new JPanel(new FlowLayout(FlowLayout.CENTER));
		title.add(GUIFactory.createLabel("cisaillement_variable_titre", "cisaillement_variable"));

		JPanel  titleLayout = new JPanel(new BorderLayout());
		titleLayout.add(title, BorderLayout.WEST);
		titleLayout.add(new JSeparator(JSeparator.HORIZONTAL));

		back_bt_panel.add(titleLayout, BorderLayout.CENTER);

		// Creation de la table et du graphique.
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		// The curve points are taken from the nail's variable shear at construction time. The axis
		// labels come from the resource keys points and tc.
		Curve curve = new Curve("", VariableShearTableModel.getPointsFromVariableShear(nail), Resource.getLabel("points"), Resource.getLabel("tc"));
		curvePanel = new CurvePanel("", Resource.getLabel("points"), Resource.getLabel("tc"), curve, chartInfo);
		// The chart title and legend are removed, and the preferred size is the one shared with
		// the anisotropy panel's curve panel.
		curvePanel.setChartTitle(null);
		curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);
		curvePanel.getChart().removeLegend();

		// Assemblage de la table et du graphique.
		tablePanel.add(new VariableShearTablePanel(nail, this), BorderLayout.NORTH);
		// The table goes at the top and the chart fills the remaining space; the table panel
		// receives this panel as well as the nail.
		tablePanel.add(curvePanel, BorderLayout.CENTER);

		// Ajout d'une barre de defilement.
		JScrollPane scrollPane = new JScrollPane(tablePanel);
		// Both scroll bars are 15 pixels thick.
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// Ajout de la table dans le panel proprietes.
		assistantPropPanel.add(scrollPane, BorderLayout.CENTER);

		// Ajout de ce panel au panel Englobant.
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
		this.add(assistantPropPanel);

		// Action du bouton back.
		back_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel()));
			}
		});
	}

	/**
	 * Returns the chart settings built in the constructor, the same object handed to the curve
	 * panel.
	 */
	public ChartInfo getChartInfo() {
		return chartInfo;
	}

	public CurvePanel getCurvePanel() {
		return curvePanel;
	}

	@Override
	public boolean isCorrect() {
		// Always valid, and update below has nothing to refresh.
		return true;
	}

	@Override
	public void update() {
	}
}
