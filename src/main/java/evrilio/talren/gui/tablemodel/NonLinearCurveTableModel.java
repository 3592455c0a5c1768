/*
 * Shows a soil layer's intrinsic curve points read-only, seven points per table row. Each point
 * takes four columns: its 1-based index, sigma, tau and an empty separator. getValueAt maps a row
 * and column back to a point index, and cells past the last point show empty strings.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class NonLinearCurveTableModel extends ReadOnlyDirectTableModel {

    public static final int ITEMS_PER_COLUMN = 4;

    public static final int ITEMS_PER_ROW = 7;

    private final SoilLayer soilLayer;

    /**
     * 27 headers: seven groups of index, sigma, tau and separator, with no separator after the
     * last group.
     */
    private final String[] columnNames = new String[]{"", Resource.getLabel("sigma_html"),
            Resource.getLabel("tau_html"), "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
            "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"), "", "",
            Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"), "", "", Resource
                    .getLabel("sigma_html"), Resource.getLabel("tau_html"), "", "", Resource
                    .getLabel("sigma_html"), Resource.getLabel("tau_html"), "", "", Resource
                    .getLabel("sigma_html"), Resource.getLabel("tau_html")};

    public NonLinearCurveTableModel(SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
    }

    /**
     * The headers also serve as tooltips.
     */
    public String[] getTooltips() {
        return columnNames;
    }

    public Formatter getFormatterFor(String columnName) {
        return PropertyPanelUtils.getSystemUnitDependantFormatter(soilLayer.getProject());
    }

    public String getStringForRow(int rowIndex) {
        return "";
    }

    public int getRowCount() {
        int pointCount = soilLayer.getIntrinsicCurveValueCount();
        // Rounds up so a partial last row is kept: 10 points give 10 / 7 = 1 plus 1 for the
        // remainder, so 2 rows, while 14 points give exactly 2.
        return pointCount / ITEMS_PER_ROW + (pointCount % ITEMS_PER_ROW == 0 ? 0 : 1);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        // mod picks the field within a point's four-column group, and columnIndex / 4 picks the
        // point within the row. For example, row 1, column 9 gives mod 1 and index 7 + 2 = 9,
        // which is the sigma of the tenth point.
        int mod = columnIndex % ITEMS_PER_COLUMN;
        int index = rowIndex * ITEMS_PER_ROW + columnIndex / ITEMS_PER_COLUMN;

        // With 10 points, row 1, column 13 gives index 10, which is past the last point, so the
        // cell is empty.
        if (index >= soilLayer.getIntrinsicCurveValueCount()) {
            return "";
        }

        if (mod == 0) {
            return index + 1;
        }
        else if (mod == 1) {
            return soilLayer.getIntrinsicCurveValue(index).getSigma();
        }
        else if (mod == 2) {
            return soilLayer.getIntrinsicCurveValue(index).getTau();
        }
        // mod 3 is the separator column.
        return "";
    }

}
