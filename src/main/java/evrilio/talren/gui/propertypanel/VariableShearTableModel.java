/*
 * Shows a nail's variable shear values as a three-column Swing table: a one-based row number, then
 * editable point and shear columns. Cells are read straight from the nail on every call, so the
 * model holds no row copy of its own. An edit runs in a fixed order: it writes into the nail,
 * re-sorts the nail's values by ascending point, rebuilds the single curve on the owning property
 * panel from the sorted values, refreshes the main frame and only then notifies table listeners.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;
import java.util.Comparator;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.Nail;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.VariableShearValue;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.curve.Curve;

public class VariableShearTableModel extends DirectTableModel {
   
    private final Nail nail;
    private final VariableShearPropertyPanel variableShearPropertyPanel;
       
    /**
     * The third header fills its %u placeholder with the project's force unit string, read once
     * when the model is built, so the header keeps the unit in force at construction.
     */
    private final String[] columnNames = {
            Resource.getLabel("numero"),
            Resource.getLabel("points"),
            Resource.getLabel("tc_unite", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()})
    };
    
    private final String[] tooltips = {
            Resource.getLabel("numero_elements_cisaillement_variable_tip"),
            Resource.getLabel("points"),
            Resource.getLabel("tc_unite_tip")
    };
    
    /**
     * Orders values by point alone, ascending; two values with equal points compare as 0 whatever
     * their shear.
     */
    private static final Comparator<VariableShearValue> VARIABLE_SHEAR_VALUE_COMPARATOR = new Comparator<VariableShearValue>() {
        @Override
        public int compare(VariableShearValue o1, VariableShearValue o2) {
            if (o1.getPoint() > o2.getPoint()) {
                return 1;
            } else if (o1.getPoint() < o2.getPoint()) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    
    
    public VariableShearTableModel(Nail nail, VariableShearPropertyPanel variableShearPropertyPanel) {
        super(new Object[] { 0, 0, 0 });
        this.nail = nail;
        this.variableShearPropertyPanel = variableShearPropertyPanel;
    }
    
    public Object[] addRow(Object[] object) {
        return null;
    }
    
    @Override
    public Object[] removeRow(int i) {
        return null;
    }
    
    @Override
    public String[] getTooltips() {
        return tooltips;
    }
    
    @Override
    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.DECIMAL_FORMATTER_000;
    }
    
    @Override
    public String getStringForRow(int i) {
        return "";
    }
    
    @Override
    public Sorter<?>[] getAvailableSorters() {
        return new Sorter[0];
    }

    @Override
    public int getRowCount() {
        return nail.getVariableShearValueCount();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 holds the Integer row number; point and shear are Double, which is also the
        // type setValueAt casts incoming values to.
        return (columnIndex == 0 ? Integer.class : Double.class);
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the row-number column is read-only.
        return (columnIndex > 0);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Row numbers are one-based, so row index 0 shows 1.
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return nail.getVariableShearValue(rowIndex).getPoint();
        } else if (columnIndex == 2) {
            return nail.getVariableShearValue(rowIndex).getShear();
        }
        return 0d;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // value change
        if (columnIndex == 1) {
            // The cast assumes the editor delivers a Double, matching getColumnClass for columns 1
            // and 2.
            nail.getVariableShearValue(rowIndex).setPoint((Double)aValue);
        } else if (columnIndex == 2) {
            nail.getVariableShearValue(rowIndex).setShear((Double)aValue);
        }
        
        // sort points
        for (int i=0; i<nail.getVariableShearValueCount()-1; i++) {
            // Selection sort in place: for each position i, find the smallest point from i onward,
            // then walk it down to i with neighbour swaps so the others keep their relative order.
            // Because the test is strictly less than, the first of several equal points is chosen.
            // Example: points 5, 2, 8; at i=0 the minimum is 2 at index 1, one swap gives 2, 5, 8;
            // at i=1 5 is already smallest and nothing moves.
            VariableShearValue min = nail.getVariableShearValue(i);
            for (int j=i+1; j<nail.getVariableShearValueCount(); j++) {
                if (VARIABLE_SHEAR_VALUE_COMPARATOR.compare(nail.getVariableShearValue(j), min) < 0) {
                    min = nail.getVariableShearValue(j);
                }
            }
            // Finds where min sits in the nail's list so the swaps below can move it down to
            // position i.
            int indexOfMin = nail.getVariableShearValues().indexOf2(min);
            for (int j=indexOfMin; j>i; j--) {
                nail.switchVariableShearValues(nail.getVariableShearValue(j), nail.getVariableShearValue(j-1));
            }
        }
        
        // chart update
        Curve curve = new Curve("", getPointsFromVariableShear(nail), Resource.getLabel("points"), Resource.getLabel("tc"));
        // The curve was built from the already sorted values, so the plot follows ascending
        // points; the title is cleared and the legend dropped after the chart is set.
        variableShearPropertyPanel.getCurvePanel().setChart("", new Curve[] {curve}, variableShearPropertyPanel.getChartInfo());
        variableShearPropertyPanel.getCurvePanel().setChartTitle(null);
        variableShearPropertyPanel.getCurvePanel().getChart().removeLegend();
        MainFrame.getMainFrame().updateAll();
        // Listeners are told last, once the nail, chart and main frame are current; the array
        // carries the edited row twice and then the column.
        this.fireTableModelChanged(new int[] {rowIndex, rowIndex, columnIndex});
    }
    
    /**
     * Builds one Point2D per value, x from the point and y from the shear, in the nail's current
     * order; a nail with no values yields an empty array.
     */
    public static Point2D[] getPointsFromVariableShear(Nail nail) {
        Point2D[] points = new Point2D[nail.getVariableShearValueCount()];
        for (int i=0; i<points.length; i++) {
            points[i] = new Point2D.Double(nail.getVariableShearValue(i).getPoint(), nail.getVariableShearValue(i).getShear());
        }
        return points;
    }
    
}
