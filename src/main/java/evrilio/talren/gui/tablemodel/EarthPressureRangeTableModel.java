/*
 * Shows the situation's earth-pressure range points as a three-column table, one row per point,
 * with a 1-based number and the point's x and y. Coordinate cells are editable. A changed value is
 * applied through an undoable point-modification edit that keeps the other coordinate, after which
 * the main frame's updateAll is called and a table change event is fired.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.EarthPressureRangePointModificationEdit;

public class EarthPressureRangeTableModel extends PassiveDirectTableModel
{
    /**
     * Every row count and cell value is read live from this situation; nothing is cached.
     */
    private final Situation situation;

    private final String[] headers = { Resource.getLabel("numero"),
                                       Resource.getLabel("x_point"),
                                       Resource.getLabel("y_point") };

    /**
     * The number column has no tooltip, hence the null first entry.
     */
    private final String[] tooltips = { null,
                                        Resource.getLabel("x_point_tip"),
                                        Resource.getLabel("y_point_tip") };

    public EarthPressureRangeTableModel(Situation situation) {
        this.situation = situation;
    }

    @Override
    public int getRowCount() {
        return situation.getEarthPressureRangePointCount();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return headers[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex,
                                  int columnIndex) {
        // Only the number column is read-only; the row plays no part.
        return columnIndex > 0;
    }

    @Override
    public Object getValueAt(int rowIndex,
                             int columnIndex) {
        if (columnIndex == 0) {
            // Rows are numbered from 1, so row 0 shows 1.
            return (rowIndex+1);
        } else if (columnIndex == 1) {
            return situation.getEarthPressureRangePoint(rowIndex).getX();
        } else if (columnIndex == 2) {
            return situation.getEarthPressureRangePoint(rowIndex).getY();
        } else {
            // Fallback for column indexes above 2.
            return 0.0;
        }
    }

    @Override
    public void setValueAt(Object aValue,
                           int rowIndex,
                           int columnIndex) {
        if (columnIndex == 1) {
            double x = (Double) aValue;
            // Skipped when the value equals the current one, so re-entering the same number adds
            // no undo step.
            if (x != situation.getEarthPressureRangePoint(rowIndex).getX()) {
                // The replacement point takes x from the cell and keeps the point's current y; the
                // edit receives both the existing point object and the replacement.
                MainFrame.getMainFrame().getUndoManager().
                    addEdit(new EarthPressureRangePointModificationEdit(situation.
                        getEarthPressureRangePoint(rowIndex),
                                                                        new Point2D.
                                                                        Double(x, situation.
                                                                        getEarthPressureRangePoint(rowIndex).
                                                                        getY())).
                    doo());
                MainFrame.getMainFrame().updateAll();
            }
        } else if (columnIndex == 2) {
            double y = (Double) aValue;
            // Mirror of the x branch: y comes from the cell and x is kept.
            if (y != situation.getEarthPressureRangePoint(rowIndex).getY()) {
                MainFrame.getMainFrame().getUndoManager().
                    addEdit(new EarthPressureRangePointModificationEdit(situation.
                        getEarthPressureRangePoint(rowIndex),
                                                                        new Point2D.
                                                                        Double(situation.
                                                                        getEarthPressureRangePoint(rowIndex).
                                                                        getX(), y)).
                    doo());
                MainFrame.getMainFrame().updateAll();
            }
        }
        // Fired on every call, including calls that changed nothing or targeted column 0, with the
        // row given twice followed by the column.
        fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // One formatter for every column, the number column included.
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return Integer.class;
        } else {
            return Double.class;
        }
    }

}
