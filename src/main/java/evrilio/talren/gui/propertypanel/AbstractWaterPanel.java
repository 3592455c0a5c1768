package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayerSeismicBehavior;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.chart.Chart;
import evrilio.talren.gui.chart.ChartPanel;
import evrilio.talren.gui.tablemodel.WallWaterSoilLayerTableModel;

/**
 * Composant de base des panneaux de l'eau.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractWaterPanel extends JPanel {

	/**
	 * Le fournisseur de la situation associée à l'onglet.
	 * 
	 */
	protected final Supplier<Situation> situationProvider;

	/**
	 * Le panneau principal de l'onglet.
	 * 
	 */
	private final JPanel mainPanel;

	/**
	 * Le panneau des graphiques.
	 * 
	 */
	private final ChartPanel chartPanel;

	/**
	 * Le tableau de la définition des couches du sol sous le bas du mur.
	 * 
	 */
	private final XTable soilTable;

	/**
	 * La barre de défilement du tableau de la définition des couches du sol sous le bas du mur.
	 * 
	 */
	private final JScrollPane soilTableScrollPane;

	/**
	 * Construit un composant de base des panneaux de l'eau.
	 * 
	 * @param situationProvider
	 *            Le fournisseur de la situation associée à l'onglet.
	 */
	protected AbstractWaterPanel(Supplier<Situation> situationProvider) {
		// getChart and getSoilLayerDefinitionProvider are called from this constructor, before
		// subclass fields are set, so they must not rely on those fields.
		super(new BorderLayout());
		this.situationProvider = situationProvider;

		// Panneau principal.
		mainPanel = new JPanel(new GridLayout(1, 1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Graphique.
		chartPanel = new ChartPanel(getChart());

		// Tableau des couches du sol.
		WallWaterSoilLayerTableModel wallWaterSoilLayerTableModel = new WallWaterSoilLayerTableModel(situationProvider, getSoilLayerDefinitionProvider());
		soilTable = new XTable(wallWaterSoilLayerTableModel);
		// Touches de changement automatique de la ligne de la cellule sélectionnée.
		new EditableCellFocusAction(soilTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(soilTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Rendu des cellules.
		soilTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(wallWaterSoilLayerTableModel));
		// Éditeur de cellule intelligent.
		soilTable.setDefaultEditor(Double.class, new SmartCellEditor());
		// Éditeur de cellule du comportement sismique du sol.
		soilTable.setDefaultEditor(SoilLayerSeismicBehavior.class, new DefaultCellEditor(GUIFactory.createComboBox(SoilLayerSeismicBehavior.values())));
		// Barre de défilement.
		soilTableScrollPane = new JScrollPane(soilTable);
		soilTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_sols_sous_base_mur")));
		// A small preferred viewport of 50 by 70 lets the table shrink while fillsViewportHeight
		// stretches it to the space actually given.
		soilTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		// Caractéristiques du tableau.
		soilTable.setFillsViewportHeight(true);
		// Column reordering is disabled so the renderer set on column 0 stays on the first column.
		soilTable.getTableHeader().setReorderingAllowed(false);
		soilTable.getTableHeader().setResizingAllowed(true);
		soilTable.setRowHeight(20);
		// Centrage de la première colonne.
		DefaultTableCellRenderer soilTableCellRenderer = new DefaultTableCellRenderer();
		soilTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		soilTable.getColumnModel().getColumn(0).setCellRenderer(soilTableCellRenderer);
		// Gestion du focus.
		soilTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				try {
					// When focus arrives with no selection, the cell at row 0, column 1 is
					// selected so typing edits a value and not the centred first column; an empty
					// table is left alone.
					if (soilTable.getSelectionModel().isSelectionEmpty() && soilTable.getModel().getRowCount() > 0)
						soilTable.changeSelection(0, 1, true, false);
				} catch (Exception e1) {}
			}

		});
		// Widths are sized once here; update replaces the model, so widths are not recomputed for
		// the new model.
		initColumnWidth(soilTable);

		// Assemblage.
		mainPanel.add(chartPanel);
		mainPanel.add(soilTableScrollPane);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Mise à jour de l'onglet en tenant compte des propriétés possiblement modifiées de la situation de l'onglet.
	 */
	public void update() {
		chartPanel.repaint();
		// A fresh model is built each time so it rereads the situation from the provider, picking
		// up layers added or removed since.
		soilTable.setModel(new WallWaterSoilLayerTableModel(situationProvider, getSoilLayerDefinitionProvider()));
		// Réactualiser la barre de défilement.
		soilTableScrollPane.revalidate();
		soilTableScrollPane.repaint();
	}

	/**
	 * Redimensionner les colonnes du tableau passé en paramètre à la bonne taille.
	 *
	 * @param table
	 *            Le tableau passé en paramètre
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		// sizeWidthToFit sizes each column from its header.
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}

	/**
	 * Envoie le graphique d'une pression de l'eau sur le mur.
	 * 
	 * @return Le graphique d'une pression de l'eau sur le mur.
	 */
	protected abstract Chart getChart();

	/**
	 * Envoie le fournisseur de la définition des couches du sol sous le bas du mur d'une situation.
	 * 
	 * @return Le fournisseur de la définition des couches du sol sous le bas du mur d'une situation.
	 */
	protected abstract BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider();
	
}
