/*
 * Lists the distinct soil layers of the situation's compiled earth pressure profile, one row per
 * layer, and lets the user edit the per-layer inclination factor and maximal step. update()
 * rebuilds the layer list and the top and bottom z maps from
 * EarthPressureUtils.compileEarthPressureProfile; the constructor calls it once after building the
 * labels. The column set, headers and tooltips are chosen on each call from the situation's earth
 * pressure type and whether its diagram shape needs a maximal step, giving eight or seven columns.
 * Edits are written to the situation's soil layer definition for the row's layer, not to the layer
 * itself.
 */
package evrilio.talren.gui.tablemodel;

import java.util.HashMap;
import java.util.Map;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.EarthPressureCompilationResult;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.EarthPressureUtils;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;

public class EarthPressureSoilTableModel extends PassiveDirectTableModel
    implements DynamicDirectTableModel {
  /** the owning situation */
  private final Situation situation;

  /** the shown soil layers, i.e. the distinct ones of the compiled earth pressure profile */
  private final List2<SoilLayer> soilLayers;

  /** map linking with the soil layers their top z */
  private final Map<ReadOnlySoilLayer, Double> zTopMap;

  /** map linking with the soil layers their bottom z */
  private final Map<ReadOnlySoilLayer, Double> zBottomMap;

  /** the headers for active case with maximum step definition*/
  private final String[] activeHeaders1;

  /** the headers for active case without maximum step definition*/
  private final String[] activeHeaders2;

  /** the tooltips for active case with maximum step definition*/
  private final String[] activeTooltips1;

  /** the tooltips for active case without maximum step definition*/
  private final String[] activeTooltips2;

  /** the headers for passive case with maximum step definition*/
  private final String[] passiveHeaders1;

  /** the headers for passive case without maximum step definition*/
  private final String[] passiveHeaders2;

  /** the tooltips for passive case with maximum step definition*/
  private final String[] passiveTooltips1;

  /** the tooltips for passive case without maximum step definition*/
  private final String[] passiveTooltips2;

  /**
   * 
   * @param situation the owning {@link Situation}
   */
  public EarthPressureSoilTableModel(final Situation situation) {
    this.situation = situation;
    // The list object is created once and refilled in place by update().
    this.soilLayers = new SmartList<SoilLayer>();
    // Keyed by ReadOnlySoilLayer to take the compilation result's maps as they are; lookups use
    // the SoilLayer entries of soilLayers.
    this.zTopMap = new HashMap<ReadOnlySoilLayer, Double>();
    this.zBottomMap = new HashMap<ReadOnlySoilLayer, Double>();
    // Header labels are resolved once here with the volumic weight and pressure units of the
    // situation's project in place of %u, so they keep the units of construction time. Columns 0
    // to 5 and 7 use the same label keys in all four header arrays; only column 6 differs between
    // active and passive.
    this.activeHeaders1 = new String[] {
        Resource.getLabel("couche"),
        Resource.getLabel("z_sup"),
        Resource.getLabel("z_inf"),
        Resource.getLabel("poids_volumique2",
            new String[] { "%u",
                situation.getStage().getProject().getUnitSystem()
                    .getVolumicWeightUnitString() }),
                    Resource.getLabel("cohesion2",
                        new String[] { "%u",
                            situation.getStage().getProject().getUnitSystem()
                                .getPressureUnitString() }),
                                Resource.getLabel("phi2"),
                                Resource.getLabel("rapport_delta_phi_poussee"),
                                Resource.getLabel("pas_maximal")
    };
    // Same as activeHeaders1 without the maximal step column, for diagram shapes that need no
    // step.
    this.activeHeaders2 = new String[] {
        Resource.getLabel("couche"),
        Resource.getLabel("z_sup"),
        Resource.getLabel("z_inf"),
        Resource.getLabel("poids_volumique2",
            new String[] { "%u",
                situation.getStage().getProject().getUnitSystem()
                    .getVolumicWeightUnitString() }),
                    Resource.getLabel("cohesion2",
                        new String[] { "%u",
                            situation.getStage().getProject().getUnitSystem()
                                .getPressureUnitString() }),
                                Resource.getLabel("phi2"),
                                Resource.getLabel("rapport_delta_phi_poussee")
    };
    // Each tooltip array lines up index by index with the header array of the same case.
    this.activeTooltips1 = new String[] {
        Resource.getLabel("nom_couche"),
        Resource.getLabel("z_sup_tip"),
        Resource.getLabel("z_inf_tip"),
        Resource.getLabel("poids_volumique_couche_tip"),
        Resource.getLabel("cohesion_couche_tip"),
        Resource.getLabel("angle_frottement_tip"),
        Resource.getLabel("rapport_delta_phi_poussee_tip"),
        Resource.getLabel("pas_maximal_tip")
    };
    this.activeTooltips2 = new String[] {
        Resource.getLabel("nom_couche"),
        Resource.getLabel("z_sup_tip"),
        Resource.getLabel("z_inf_tip"),
        Resource.getLabel("poids_volumique_couche_tip"),
        Resource.getLabel("cohesion_couche_tip"),
        Resource.getLabel("angle_frottement_tip"),
        Resource.getLabel("rapport_delta_phi_poussee_tip")
    };
    // The passive variants swap the column 6 ratio label for the passive one.
    this.passiveHeaders1 = new String[] {
        Resource.getLabel("couche"),
        Resource.getLabel("z_sup"),
        Resource.getLabel("z_inf"),
        Resource.getLabel("poids_volumique2",
            new String[] { "%u",
                situation.getStage().getProject().getUnitSystem()
                    .getVolumicWeightUnitString() }),
                    Resource.getLabel("cohesion2",
                        new String[] { "%u",
                            situation.getStage().getProject().getUnitSystem()
                                .getPressureUnitString() }),
                                Resource.getLabel("phi2"),
                                Resource.getLabel("rapport_delta_phi_butee"),
                                Resource.getLabel("pas_maximal")
    };
    this.passiveHeaders2 = new String[] {
        Resource.getLabel("couche"),
        Resource.getLabel("z_sup"),
        Resource.getLabel("z_inf"),
        Resource.getLabel("poids_volumique2",
            new String[] { "%u",
                situation.getStage().getProject().getUnitSystem()
                    .getVolumicWeightUnitString() }),
                    Resource.getLabel("cohesion2",
                        new String[] { "%u",
                            situation.getStage().getProject().getUnitSystem()
                                .getPressureUnitString() }),
                                Resource.getLabel("phi2"),
                                Resource.getLabel("rapport_delta_phi_butee")
    };
    this.passiveTooltips1 = new String[] {
        Resource.getLabel("nom_couche"),
        Resource.getLabel("z_sup_tip"),
        Resource.getLabel("z_inf_tip"),
        Resource.getLabel("poids_volumique_couche_tip"),
        Resource.getLabel("cohesion_couche_tip"),
        Resource.getLabel("angle_frottement_tip"),
        Resource.getLabel("rapport_delta_phi_butee_tip"),
        Resource.getLabel("pas_maximal_tip")
    };
    this.passiveTooltips2 = new String[] {
        Resource.getLabel("nom_couche"),
        Resource.getLabel("z_sup_tip"),
        Resource.getLabel("z_inf_tip"),
        Resource.getLabel("poids_volumique_couche_tip"),
        Resource.getLabel("cohesion_couche_tip"),
        Resource.getLabel("angle_frottement_tip"),
        Resource.getLabel("rapport_delta_phi_butee_tip")
    };
    // Called last so the list and maps it refills already exist; rows are ready when the
    // constructor returns.
    update();
  }

  @Override
  public int getRowCount() {
    // The row count is the size of the list last filled by update(), not a live read of the
    // profile.
    return this.soilLayers.size();
  }

  @Override
  public int getColumnCount() {
    // Any type other than ACTIVE_EARTH_PRESSURE is treated as passive. Example: passive with a
    // shape that needs a maximal step gives passiveHeaders1, so eight columns; without it seven,
    // and column 7 is then not shown.
    if (this.situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.activeHeaders1.length;
      } else {
        return this.activeHeaders2.length;
      }
    } else {
      // passive earth pressure
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.passiveHeaders1.length;
      } else {
        return this.passiveHeaders2.length;
      }
    }
  }

  @Override
  public String getColumnName(final int columnIndex) {
    // Chooses the same array as getColumnCount and getTooltips, so names, counts and tooltips stay
    // aligned.
    if (this.situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.activeHeaders1[columnIndex];
      } else {
        return this.activeHeaders2[columnIndex];
      }
    } else {
      // passive earth pressure
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.passiveHeaders1[columnIndex];
      } else {
        return this.passiveHeaders2[columnIndex];
      }
    }
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    // Only columns 6 and 7 can be edited; columns 0 to 5 come from the layer itself and the
    // compiled z maps.
    return columnIndex > 5;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if (columnIndex == 0) {
      return this.soilLayers.get(rowIndex).getName();
    } else if (columnIndex == 1) {
      // The map lookup returns null for a layer with no compiled top z.
      return this.zTopMap.get(this.soilLayers.get(rowIndex));
    } else if (columnIndex == 2) {
      return this.zBottomMap.get(this.soilLayers.get(rowIndex));
    } else if (columnIndex == 3) {
      return this.soilLayers.get(rowIndex).getVolumicWeight();
    } else if (columnIndex == 4) {
      return this.soilLayers.get(rowIndex).getCohesion();
    } else if (columnIndex == 5) {
      return this.soilLayers.get(rowIndex).getFrictionAngle();
    } else if (columnIndex == 6) {
      // Column 6 shows the active or passive inclination factor of the situation's per-layer
      // definition, following the current earth pressure type.
      if (this.situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        return this.situation
            .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
            .getActiveInclinationFactor();
      } else {
        return this.situation
            .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
            .getPassiveInclinationFactor();
      }
    } else if (columnIndex == 7) {
      return this.situation
          .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
          .getMaximalStep();
    } else {
      // Columns beyond 7 read as zero.
      return 0d;
    }
  }

  @Override
  public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    // aValue must be a Double, matching getColumnClass, or the cast throws ClassCastException.
    if (columnIndex == 6) {
      if (this.situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        this.situation
        .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
        .setActiveInclinationFactor((Double) aValue);
      } else {
        this.situation
        .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
        .setPassiveInclinationFactor((Double) aValue);
      }
    } else if (columnIndex == 7) {
      this.situation
      .getEarthPressureSoilLayerDefinitionForSoilLayer(this.soilLayers.get(rowIndex))
      .setMaximalStep((Double) aValue);
    }
    // The change is fired for the single edited cell as row, row, column, even when the column is
    // neither 6 nor 7 and nothing was written.
    fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
  }

  @Override
  public String[] getTooltips() {
    if (this.situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.activeTooltips1;
      } else {
        return this.activeTooltips2;
      }
    } else {
      // passive earth pressure
      if (this.situation.getDiagramShape().mustMaximalStepBeDefined()) {
        return this.passiveTooltips1;
      } else {
        return this.passiveTooltips2;
      }
    }
  }

  @Override
  public Formatter getFormatterFor(final String columnName) {
    // Formatters are matched by header text, using activeHeaders1 for the labels shared by every
    // case plus both column 6 labels. Example: a column named like passiveHeaders1[6] gets three
    // decimals, cohesion at index 4 gets one decimal and the friction angle at index 5 gets two.
    if (columnName.equals(this.activeHeaders1[1]) || columnName.equals(this.activeHeaders1[2])
        || columnName.equals(this.activeHeaders1[6])
        || columnName.equals(this.passiveHeaders1[6]) || columnName.equals(this.activeHeaders1[7])) {
      return GUIFactory.DECIMAL_FORMATTER_000;
    } else if (columnName.equals(this.activeHeaders1[3]) || columnName.equals(this.activeHeaders1[4])) {
      return GUIFactory.DECIMAL_FORMATTER_0;
    } else if (columnName.equals(this.activeHeaders1[5])) {
      return GUIFactory.DECIMAL_FORMATTER_00;
    }
    // Column 0, the layer name, and unknown names get no formatter.
    return null;
  }

  @Override
  public String getStringForRow(final int rowIndex) {
    return "";
  }

  @Override
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    // An empty array offers no sorting, so rows keep the order in which update() added them.
    return new DirectTableModel.Sorter<?>[] {};
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    // Column 0 is the layer name; all other columns, including the editable ones, are Double.
    return columnIndex == 0 ? String.class : Double.class;
  }

  /**
   * Synchronized on this model, so two update calls cannot interleave their clearing and
   * refilling; no change event is fired here.
   */
  public synchronized void update() {
    final EarthPressureCompilationResult compilationResult = EarthPressureUtils
        .compileEarthPressureProfile(this.situation);
    this.soilLayers.clear();
    // Distinct layers that are not SoilLayer instances are dropped, so they get no row even if
    // they have z entries.
    this.soilLayers
    .addAll(compilationResult.getDistinctSoilLayers().stream()
        .filter(sl -> sl instanceof SoilLayer)
        .map(sl -> (SoilLayer)sl)
        .toArray(SoilLayer[]::new));
    // Both maps are replaced wholesale, so layers absent from the new profile lose their z values.
    this.zTopMap.clear();
    this.zTopMap.putAll(compilationResult.getZTopMap());
    this.zBottomMap.clear();
    this.zBottomMap.putAll(compilationResult.getZBottomMap());
  }
}
