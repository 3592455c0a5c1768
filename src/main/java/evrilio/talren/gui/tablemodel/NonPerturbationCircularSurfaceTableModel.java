/*
 * Lists the failure surfaces of a situation's stability results read-only, one row per surface.
 * Each row shows the surface number, centre coordinates, radius, driving moment, and the soil,
 * load and total factors. Each cell reads the surface again from the result manager and casts it
 * to FailureCircle, so every listed surface must be a circle. The moment and factor columns are
 * formatted into text here, and a NaN value in them becomes the localized "peau" label.
 * getColumnClass and getFormatterFor follow that split.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class NonPerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel {

    private final Situation situation;

    /**
     * Headers in column order; getFormatterFor matches against these strings.
     */
    private final String[] columnNames = new String[]{Resource.getLabel("num_surf"),
            Resource.getLabel("x0_2"), Resource.getLabel("y0_2"), Resource.getLabel("rayon_sans_unite"),
            Resource.getLabel("mmot_sans_unite"), Resource.getLabel("f_sol"), Resource.getLabel("f_surch"),
            Resource.getLabel("f_total")};

    /**
     * Built once at construction with the current project's length and force unit strings.
     * ProjectUtils.getProject() must therefore already return a project, and later unit changes
     * are not reflected.
     */
    private final String[] tooltips = new String[]{Resource.getLabel("num_surf_tip"),
            Resource.getLabel("x0",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("y0",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("rayon_equivalent", new String[]{"%m", ProjectUtils.getProject().getUnitSystem()
                    .getLengthUnitString()}),
            Resource.getLabel("mmot_tip",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
            Resource.getLabel("f_sol_tip"), Resource.getLabel("f_surch_tip"),
            Resource.getLabel("f_total_tip")};

    public NonPerturbationCircularSurfaceTableModel(Situation situation) {
        this.situation = situation;
    }

    public int getRowCount() {
        // The row count is read live, so it follows the result manager as surfaces change.
        return situation.getStabilityResultManager().getFailureSurfaceCount();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getSurfaceNumber();
        }
        else if (columnIndex == 1) {
            return ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getCenter().getX();
        }
        else if (columnIndex == 2) {
            return ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getCenter().getY();
        }
        else if (columnIndex == 3) {
            return ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getRadius();
        }
        else if (columnIndex == 4) {
            // A NaN moment shows the "peau" label. Any other value is turned into text by the
            // integer formatter, so this cell is already a String.
            double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getDrivingMoment();
            if (Double.isNaN(value)) {
                return Resource.getLabel("peau");
            }
            return GUIFactory.INTEGER_FORMATTER.format(value);
        }
        else if (columnIndex == 5) {
            // Factor columns 5 to 7 follow the same NaN rule and are formatted through
            // formatSafetyCoefficient.
            double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getSoilF();
            if (Double.isNaN(value)) {
                return Resource.getLabel("peau");
            }
            return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else if (columnIndex == 6) {
            double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getLoadF();
            if (Double.isNaN(value)) {
                return Resource.getLabel("peau");
            }
            return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else if (columnIndex == 7) {
            double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex))
                    .getTotalF();
            if (Double.isNaN(value)) {
                return Resource.getLabel("peau");
            }
            return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        // Columns outside 0–7 fall through to this default.
        return 0.0;
    }

    /**
     * Coordinates and radius get the meter formatter, and columns 4 to 7 the safety coefficient
     * formatter. The surface-number header and any unknown name get null.
     */
    public Formatter getFormatterFor(String columnName) {
        if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])
                || columnName.equals(columnNames[3])) {
            return PropertyPanel.METER_FORMATTER;
        }
        if (columnName.equals(columnNames[4]) || columnName.equals(columnNames[5])
                || columnName.equals(columnNames[6]) || columnName.equals(columnNames[7])) {
            return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
        }
        return null;
    }

    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * Columns 4–7 are String because getValueAt returns them already formatted or as the label.
     * Column 0 is declared Integer and columns 1–3 Double.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex >= 4 && columnIndex <= 7) {
            return String.class;
        }
        return columnIndex == 0 ? Integer.class : Double.class;
    }

}
