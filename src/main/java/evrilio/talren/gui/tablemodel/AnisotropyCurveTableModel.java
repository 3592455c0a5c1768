/*
 * Lets the user edit the angle and cohesion of each anisotropy point of the soil layer, which is
 * reached through the curve panel's property panel. Rows map one-to-one to anisotropy values, and
 * this model adds or removes none. Each edit writes straight to the layer's value and notifies
 * table listeners. The chart is then rebuilt from all values, and finally the main frame is
 * refreshed.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.propertypanel.AnisotropyCurvePanel;
import evrilio.talren.gui.propertypanel.AnisotropyPropertyPanel;

public class AnisotropyCurveTableModel extends DirectTableModel {

    /**
     * Every read and write goes from this panel to the soil layer again, so the model follows
     * whichever layer the property panel currently returns.
     */
    private final AnisotropyCurvePanel anisotropyCurvePanel;
    /**
     * Built at construction, with the project's angle and force unit strings passed to the labels.
     */
    private final String[]             columnNames = {
        Resource.getLabel("numero"),
        Resource.getLabel("angle_degree", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
        Resource.getLabel("c_unite", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()})
    };
    private final String []            tooltips = new String[]{
            Resource.getLabel("numero_elements_anisotropie_courbe_tip"),
            Resource.getLabel("angle_degree_anisotropie_tip"),
            Resource.getLabel("c_unite_tip")
    };

    public AnisotropyCurveTableModel(AnisotropyCurvePanel anisotropyCurvePanel) {
        super(new Object[]{0, 0, 0});
        this.anisotropyCurvePanel = anisotropyCurvePanel;
    }

    /**
     * not implemented for this model
     */
    public Object[] addRow(Object[] rowAttributes) {
        return null;
    }

    /**
     * not implemented for this model
     */
    @Override
    public Object[] removeRow(int row) {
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
    public String getStringForRow(int rowIndex) {
        return "";
    }

    /**
     * no sorting
     */
    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }

    public int getRowCount() {
        return anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValueCount();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 holds the 1-based point number; angle and cohesion are Double.
        return ( columnIndex == 0 ) ? Integer.class : Double.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The angle of the first and eighth points (row indices 0 and 7) cannot be edited, but
        // their cohesion can.
        if (columnIndex == 1){
            if (rowIndex == 0 || rowIndex == 7){
                return false;
            }
        }
        // Column 0, the point number, is never editable.
        return columnIndex > 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValue(rowIndex).getAngle();
        } else if (columnIndex == 2) {
            return anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValue(rowIndex).getCohesion();
        } else {
            return 0;
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1){
            anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValue(rowIndex).setAngle((Double) aValue);
        } else if (columnIndex == 2) {
            anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValue(rowIndex).setCohesion((Double) aValue);
        }
        // Table listeners are told about the edited row and column before the chart is redrawn.
        fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
        // The curve is rebuilt from the full list of anisotropy values, not just the edited point,
        // so it matches the layer after each edit.
        anisotropyCurvePanel.getAnisotropyPropertyPanel().getCurvePanel().setChart(
                Resource.getLabel("anisotropie_assistant_courbe"),
                new Curve[]{
                        AnisotropyPropertyPanel.createCurveFromAnisotropyValues(
                                anisotropyCurvePanel.getAnisotropyPropertyPanel().getSoilLayer().getAnisotropyValues()
                        )
                },
                anisotropyCurvePanel.getAnisotropyPropertyPanel().getChartInfo()
        );
        // The title and legend are cleared after setChart, so they apply to the chart it just
        // installed.
        anisotropyCurvePanel.getAnisotropyPropertyPanel().getCurvePanel().setChartTitle(null);
        anisotropyCurvePanel.getAnisotropyPropertyPanel().getCurvePanel().getChart().removeLegend();
        MainFrame.getMainFrame().updateAll();
    }

}
