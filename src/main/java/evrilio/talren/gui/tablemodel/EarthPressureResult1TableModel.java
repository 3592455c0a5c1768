/*
 * Presents the stability results of a situation as a read-only table of ten columns, with two rows
 * per leg of its result manager. Even rows give the leg's top point and pressures, and odd rows
 * give its bottom ones. Whether raw or smoothed soil and total values are shown is read from the
 * situation on each cell request, so the display follows the smoothing flag without rebuilding the
 * model. Formatters are picked by matching the header text, which holds unit strings fixed when
 * the model is built.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class EarthPressureResult1TableModel extends ReadOnlyDirectTableModel
{
    /**
     * Every cell is read live from this situation's stability result manager.
     */
    private final Situation situation;

    /**
     * Labels built per instance from the current project's unit system, with each "%u" placeholder
     * replaced by a length, pressure or angle unit. The last label, for the soil layer, carries no
     * unit.
     */
    private final String[] HEADERS =
        {
            Resource.getLabel("numero_troncon"), Resource.getLabel(
                "x_troncon", new String[] {
                    "%u", ProjectUtils.getProject().getUnitSystem().
                    getLengthUnitString() }),
                    Resource.getLabel(
                    "y_troncon", new String[] {
                        "%u", ProjectUtils.getProject().getUnitSystem().
                        getLengthUnitString() }),
                        Resource.getLabel(
                        "pression_horizontale_sol_seul_troncon", new String[] {
                            "%u", ProjectUtils.getProject().getUnitSystem().
                            getPressureUnitString() }),
                            Resource.getLabel(
                            "pression_verticale_sol_seul_troncon", new String[] {
                                "%u", ProjectUtils.getProject().getUnitSystem().
                                getPressureUnitString() }),
                                Resource.getLabel(
                                "pression_horizontale_eau_troncon", new String[] {
                                    "%u", ProjectUtils.getProject().getUnitSystem().
                                    getPressureUnitString() }),
                                    Resource.getLabel(
                                    "pression_horizontale_totale_troncon", new String[] {
                                        "%u", ProjectUtils.getProject().getUnitSystem().
                                        getPressureUnitString() }),
                                        Resource.getLabel(
                                        "pression_verticale_totale_troncon", new String[] {
                                            "%u", ProjectUtils.getProject().getUnitSystem().
                                            getPressureUnitString() }),
                                            Resource.getLabel(
                                            "angle_horizontale2_sol_seul", new String[] {
                                                "%u", ProjectUtils.getProject().getUnitSystem().
                                                getAngleUnitString() }),
                                                Resource.getLabel("couche") };

    /**
     * Ten entries in the same order as HEADERS, one per column.
     */
    private static final String[] TOOLTIPS =
        { Resource.getLabel("numero_troncon_tip"),
          Resource.getLabel("x_troncon_tip"),
          Resource.getLabel("y_troncon_tip"),
          Resource.getLabel("pression_horizontale_sol_seul_troncon_tip"),
          Resource.getLabel("pression_verticale_sol_seul_troncon_tip"),
          Resource.getLabel("pression_horizontale_eau_troncon_tip"),
          Resource.getLabel("pression_horizontale_totale_troncon_tip"),
          Resource.getLabel("pression_verticale_totale_troncon_tip"),
          Resource.getLabel("angle_horizontale2_sol_seul_tip"),
          Resource.getLabel("couche_tip2") };

    public EarthPressureResult1TableModel(Situation situation) {
        this.situation = situation;
    }

    // FORMELS D'AbstractTableModel
    @Override
    public int getRowCount() {
        // Two rows per leg: 4 legs give 8 rows.
        return (2 * situation.getStabilityResultManager().getLegCount());
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int col) {
        return HEADERS[col];
    }

    @Override
    public Object getValueAt(int rowIndex,
                             int columnIndex) {
        // Row decoding example: row 7 gives sectorIndex 3 with bottom true, and row 6 is the top
        // of the same leg.
        int sectorIndex = rowIndex / 2;
        boolean bottom = (rowIndex % 2 == 1);

        // Read once per call, so every smoothed-or-raw choice within one cell agrees.
        boolean smoothed = situation.isDiagramSmoothed();

        if (columnIndex == 0) {
            return (sectorIndex + 1);
        } else if (columnIndex == 1) // x
        {
            if (bottom) {
                return situation.getStabilityResultManager().getLeg(sectorIndex).
                            getBottomPoint().getX();
            } else {
                return situation.getStabilityResultManager().getLeg(sectorIndex).
                            getTopPoint().getX();
            }
        } else if (columnIndex == 2) // y
        {
            if (bottom) {
                return situation.getStabilityResultManager().getLeg(sectorIndex).
                            getBottomPoint().getY();
            } else {
                return situation.getStabilityResultManager().getLeg(sectorIndex).
                            getTopPoint().getY();
            }
        } else if (columnIndex == 3) // pression horizontale sol seul
        {
            if (bottom) {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomSmoothedSoilHorizontalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomRawSoilHorizontalPressure();
            } else {
                return smoothed
                       ? situation.getStabilityResultManager().getLeg(sectorIndex).
                       getTopSmoothedSoilHorizontalPressure()
                       : situation.getStabilityResultManager().getLeg(sectorIndex).
                       getTopRawSoilHorizontalPressure();
            }
        } else if (columnIndex == 4) // pression verticale sol seul
        {
            if (bottom) {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomSmoothedSoilVerticalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomRawSoilVerticalPressure();
            } else {
                return smoothed
                       ? situation.getStabilityResultManager().getLeg(sectorIndex).
                       getTopSmoothedSoilVerticalPressure()
                       : situation.getStabilityResultManager().getLeg(sectorIndex).
                       getTopRawSoilVerticalPressure();
            }
        } else if (columnIndex == 5) // pression horizontale eau
        {
            // Water pressure has a single value per end, so the smoothing flag does not apply to
            // it.
            if (bottom) {
                return
                    situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomWaterHorizontalPressure();
            } else {
                return situation.getStabilityResultManager().getLeg(sectorIndex).
                            getTopWaterHorizontalPressure();
            }
        } else if (columnIndex == 6) // pression horizontale totale
        {
            if (bottom) {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomSmoothedTotalHorizontalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomRawTotalHorizontalPressure();
            } else {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getTopSmoothedTotalHorizontalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getTopRawTotalHorizontalPressure();
            }
        } else if (columnIndex == 7) // pression verticale totale
        {
            if (bottom) {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomSmoothedTotalVerticalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getBottomRawTotalVerticalPressure();
            } else {
                return
                    smoothed
                    ? situation.getStabilityResultManager().getLeg(sectorIndex).
                    getTopSmoothedTotalVerticalPressure()
                    : situation.getStabilityResultManager().getLeg(sectorIndex).
                    getTopRawTotalVerticalPressure();
            }
        } else if (columnIndex == 8) // angle horizontale sol seul
        {
            // One inclination per leg, identical on its top and bottom rows, chosen raw or
            // smoothed like the pressures.
            return
                smoothed
                ? situation.getStabilityResultManager().getLeg(sectorIndex).
                getSmoothedSoilInclination()
                : situation.getStabilityResultManager().getLeg(sectorIndex).
                getRawSoilInclination();
        } else if (columnIndex == 9) // couche
        {
            // A leg without a soil layer shows a dash instead of a name.
            return
                situation.getStabilityResultManager().getLeg(sectorIndex).
                getSoilLayer() == null ? "-" : situation.
                getStabilityResultManager().getLeg(sectorIndex).
                getSoilLayer().getName();
        }
        // Reached only for column indexes above 9.
        return 0.0;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Coordinate columns use the meter formatter. The five pressure columns use a
        // unit-dependent formatter built from the project of the situation's stage, not from the
        // global project used for the headers. The angle column uses the angle formatter, and the
        // number and layer columns get null.
        if (columnName.equals(HEADERS[1]) || columnName.equals(HEADERS[2])) {
            return PropertyPanel.METER_FORMATTER;
        } else if (columnName.equals(HEADERS[3]) || columnName.equals(HEADERS[4])
                   || columnName.equals(HEADERS[5])
                   || columnName.equals(HEADERS[6])
                   || columnName.equals(HEADERS[7])) {
            return PropertyPanelUtils.
                getSystemUnitDependantFormatter(situation.getStage().getProject());
        } else if (columnName.equals(HEADERS[8])) // angle
        {
            return PropertyPanel.ANGLE_FORMATTER;
        }
        return null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the layer column is text; column 0 is the leg number and every other column is a
        // double.
        if (columnIndex == 9) {
            return String.class;
        }

        return columnIndex == 0 ? Integer.class : Double.class;
    }

    // FIN DES FORMELS D'AbstractTableModel
}
