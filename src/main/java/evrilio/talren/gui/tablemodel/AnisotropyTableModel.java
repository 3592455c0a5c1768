/*
 * Shows a soil layer's anisotropy points read-only, seven per table row. Each point takes a group
 * of four columns: number, angle, cohesion and a blank spacer. The last group has no spacer, which
 * gives 27 columns.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.SoilLayer;

public class AnisotropyTableModel extends ReadOnlyDirectTableModel{

    public static final int ITEMS_PER_COLUMN = 4;
    public static final int ITEMS_PER_ROW    = 7;

    private final SoilLayer soilLayer;
    private final String [] columnNames = {"",
            Resource.getLabel("angle"),"c","",
            "", Resource.getLabel("angle"),"c","",
            "", Resource.getLabel("angle"),"c","",
            "", Resource.getLabel("angle"), "c","",
            "",Resource.getLabel("angle"), "c","",
            "", Resource.getLabel("angle"), "c","",
            "", Resource.getLabel("angle"), "c" };

    //take the soilLayer to get the data
    public AnisotropyTableModel(SoilLayer soilLayer){
        this.soilLayer = soilLayer;
    }

    @Override
    public String[] getTooltips() {
        // The tooltips reuse the header texts.
        return columnNames;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    public int getRowCount() {
        int pointCount = soilLayer.getAnisotropyValueCount();
        // This is the ceiling of count / 7: 16 points give 2 + 1 = 3 rows, and 14 points give
        // exactly 2.
        return pointCount / ITEMS_PER_ROW + (pointCount % ITEMS_PER_ROW == 0 ? 0 : 1);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 0)
                ? Integer.class
                : Double.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // mod picks the field within a group and columnIndex / 4 picks the group. For row 1,
        // column 9: mod is 1 and index is 1*7 + 2 = 9, so the cell shows the angle of point 9,
        // labelled number 10.
        int mod = columnIndex % 4;
        int index = rowIndex * ITEMS_PER_ROW + columnIndex / 4;

        // Slots past the last point in the final row are shown blank.
        if (index >= soilLayer.getAnisotropyValueCount()) {
            return "";
        } else if (mod == 0) {
            return index + 1;
        } else if(mod == 1){
            return soilLayer.getAnisotropyValue(index).getAngle();
        } else if (mod == 2) {
            return soilLayer.getAnisotropyValue(index).getCohesion();
        } else {
            return "";
        }
    }
}
