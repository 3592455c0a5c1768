/*
 * Shows the soil layers of the situation returned by a supplier as an editable table with columns
 * for name, seismic behavior, upper and lower hydraulic potential, volumic weight and drained
 * volumic weight. The layer list is built only in update(), from the situation current at
 * construction. Each cell read or write asks the supplier again and passes that situation and the
 * row's layer to the definition function to reach the definition it reads or changes. Edits pass
 * through undo-manager edits, then the main frame is refreshed and a table event is fired. A null
 * situation at construction gives no rows, and a null situation at query time reduces headers,
 * tooltips and column count to the single name column.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWallWaterSoilLayerDefinition;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayerSeismicBehavior;
import evrilio.talren.business.WallWaterSoilLayerData;
import evrilio.talren.business.WallWaterSoilLayerDataBuilder;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

/**
 * Classe WallWaterSoilLayerTableModel.
 *
 */
public class WallWaterSoilLayerTableModel extends PassiveDirectTableModel {

  /**
   * Les propri?t?s.
   */
  private final Supplier<Situation> situationProvider;
  /**
   * Maps the current situation and one soil layer to the editable definition of that layer; every
   * value column reads and writes through its result.
   */
  private final BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> soilLayerDefinitionProvider;
  /**
   * Snapshot of the situation's soil layers; it stays null when no situation was available at
   * construction, which makes getRowCount return 0.
   */
  private WallWaterSoilLayerData data;

  /**
   * Les libell?s des colonnes.
   */
  private final String[] headers = {
    Resource.getLabel("couche"),
    Resource.getLabel("comportement"),
    Resource.getLabel("h_ref_sup"),
    Resource.getLabel("h_ref_inf"),
    Resource.getLabel(
        "gamma_unite",
        new String[]{"%u",ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()}
    ),
    Resource.getLabel(
        "gamma_d",
        new String[]{"%u",ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()}
    )
  };

  /**
   * Les infobulles.
   */
  private final String[] tooltips = {
    Resource.getLabel("nom_couche"),
    Resource.getLabel("comportement_tip"),
    Resource.getLabel("h_ref_sup_tip"),
    Resource.getLabel("h_ref_inf_tip"),
    Resource.getLabel("gamma_tip2"),
    Resource.getLabel("gamma_d_tip")
  };

  /**
   * Single-column variants used while the supplier returns null, so the table still shows a name
   * header and tooltip.
   */
  private final static String[] EMPTY_HEADERS = {
    Resource.getLabel("couche")
  };

  private final static String[] EMPTY_TOOLTIPS = {
    Resource.getLabel("nom_couche")
  };

  /**
   * Le mod?le de tableau.
   *
   * @param situationProvider  the situation provider.
   * @param soilLayerDefinitionProvider  the soil layer definition provider.
   */
  public WallWaterSoilLayerTableModel(
      Supplier<Situation> situationProvider,
      BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> soilLayerDefinitionProvider
  ) {
    super();
    this.situationProvider = situationProvider;
    this.soilLayerDefinitionProvider = soilLayerDefinitionProvider;
    this.data = null;
    // Fills data right away so that row count and cell access work as soon as the model is built.
    this.update();
  }

  /** {@inheritDoc} */
  public String[] getTooltips() {
    // The situation is queried on every call, so the tooltip set follows the supplier's current
    // state rather than the construction-time snapshot.
    Situation situation = this.situationProvider.get();
    if (situation == null)
      return EMPTY_TOOLTIPS;
    else
      return this.tooltips;
  }

  /** {@inheritDoc} */
  public Formatter getFormatterFor(final String columnName) {
    // Matching is by displayed name: the two volumic weight headers, which carry the unit string,
    // get the _0 formatter, and every other column, including the hydraulic potentials, gets the
    // _000 formatter.
    if (columnName.equals(this.headers[4]) || columnName.equals(this.headers[5]))
      return GUIFactory.DECIMAL_FORMATTER_0;
    else
      return GUIFactory.DECIMAL_FORMATTER_000;
  }

  /** {@inheritDoc} */
  public String getStringForRow(int rowIndex) {
    return "";
  }

  /** {@inheritDoc} */
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    return new DirectTableModel.Sorter<?>[0];
  }

  public int getRowCount() {
    // Rows come from the snapshot built in update(), one per soil layer, in the builder's order.
    if (this.data == null)
      return 0;
    else
      return this.data.getSoilLayers().size();
  }

  public int getColumnCount() {
    // Six columns with a situation and one without it, matching the header array that
    // getColumnName indexes.
    Situation situation = this.situationProvider.get();
    if (situation == null)
      return EMPTY_HEADERS.length;
    else
      return this.headers.length;
  }

  public String getColumnName(int columnIndex) {
    Situation situation = this.situationProvider.get();
    if (situation == null)
      return EMPTY_HEADERS[columnIndex];
    else
      return this.headers[columnIndex];
  }

  public Class<?> getColumnClass(int columnIndex) {
    // Column 1 is typed as the behavior enum so the table can offer an enum-aware editor, and
    // columns 2 to 5 are numeric.
    if (columnIndex == 0)
      return String.class;
    else if (columnIndex == 1)
      return SoilLayerSeismicBehavior.class;
    else
      return Double.class;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Only the layer name in column 0 is read-only; every value column can be edited.
    return (columnIndex >= 1);
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      // The name comes from the layer itself, while columns 1 to 5 come from the definition that
      // the provider returns for the current situation.
      return this.data.getSoilLayers().get(rowIndex).getName();
    } else if (columnIndex == 1) {
      // The definition is looked up again on every cell read, so a change made through setValueAt
      // shows up without rebuilding data.
      return this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)).getSoilLayerSeismicBehavior();
    } else if (columnIndex == 2) {
      return this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)).getUpperHydraulicPotential();
    } else if (columnIndex == 3) {
      return this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)).getLowerHydraulicPotential();
    } else if (columnIndex == 4) {
      return this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)).getVolumicWeight();
    } else if (columnIndex == 5) {
      return this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)).getDrainedVolumicWeight();
    } else {
      // Reached only for indices above 5, which lie outside both header arrays.
      return "";
    }
  }

  public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    // Columns 1 to 5 each wrap the new value in an edit holding a getter and a setter on the layer
    // definition. doo() applies the change, its result goes to the undo manager, and updateAll
    // refreshes the other views. aValue must be a SoilLayerSeismicBehavior for column 1 and a
    // Double for columns 2 to 5, or the cast throws.
    if (columnIndex == 1) {
      // comportement au seisme
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new EnumEdit<>(
              this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)),
              (SoilLayerSeismicBehavior) aValue,
              ReadOnlyWallWaterSoilLayerDefinition::getSoilLayerSeismicBehavior,
              WallWaterSoilLayerDefinition::setSoilLayerSeismicBehavior,
              Resource.getLabel("modification_comportement")
          ).doo()
      );
      // The refresh follows addEdit, so other views redraw from the definition after the change
      // has been applied.
      MainFrame.getMainFrame().updateAll();
    } else if (columnIndex == 2) {
      // potentiel hydraulique
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>(
              this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)),
              (Double) aValue,
              ReadOnlyWallWaterSoilLayerDefinition::getUpperHydraulicPotential,
              WallWaterSoilLayerDefinition::setUpperHydraulicPotential,
              Resource.getLabel("modification_potentiel_hydraulique_borne_sup")
          ).doo()
      );
      MainFrame.getMainFrame().updateAll();
    } else if (columnIndex == 3) {
      // potentiel hydraulique
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>(
              this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)),
              (Double) aValue,
              ReadOnlyWallWaterSoilLayerDefinition::getLowerHydraulicPotential,
              WallWaterSoilLayerDefinition::setLowerHydraulicPotential,
              Resource.getLabel("modification_potentiel_hydraulique_borne_inf")
          ).doo()
      );
      MainFrame.getMainFrame().updateAll();
    } else if (columnIndex == 4) {
      // poids volumique
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>(
              this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)),
              (Double) aValue,
              ReadOnlyWallWaterSoilLayerDefinition::getVolumicWeight,
              WallWaterSoilLayerDefinition::setVolumicWeight,
              Resource.getLabel("modification_poids_volumique")
          ).doo()
      );
      MainFrame.getMainFrame().updateAll();
    } else if (columnIndex == 5) {
      // poids volumique draine
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>(
              this.soilLayerDefinitionProvider.apply(this.situationProvider.get(), this.data.getSoilLayers().get(rowIndex)),
              (Double) aValue,
              ReadOnlyWallWaterSoilLayerDefinition::getDrainedVolumicWeight,
              WallWaterSoilLayerDefinition::setDrainedVolumicWeight,
              Resource.getLabel("modification_poids_volumique_draine")
          ).doo()
      );
      MainFrame.getMainFrame().updateAll();
    }
    // Fires for every column index, including column 0 where nothing was changed; the array
    // carries the first row, last row and column of the change.
    this.fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
  }

  /**
   * Rebuilds the layer snapshot from the supplier's current situation, or clears it to null when
   * there is none.
   */
  private synchronized void update() {
    Situation situation = this.situationProvider.get();
    if (situation != null) {
      this.data = WallWaterSoilLayerDataBuilder.builder(situation).build();
    } else {
      this.data = null;
    }
  }

}
