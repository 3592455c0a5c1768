/*
 * Index-based table model over the project's compiled distributed loads, one row per load and nine
 * fixed columns. Column names, tooltips, getValueAt and setValueAt all rely on the same column
 * order, 0 to 8, while getFormatterFor matches on the column's name. The load sequence is captured
 * once in the constructor. The project is looked up again through ProjectUtils.getProject()
 * whenever a formatter or an editability check needs it. Writes go through undoable edits that are
 * applied, recorded and followed by updateAll.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class DistributedLoadTableModel extends PassiveDirectTableModel {

    /**
     * Sequence captured at construction; the row count and every row lookup read from it by
     * position.
     */
    private final Sequence<CompiledDistributedLoad> compiledDistributedLoads;

    /**
     * Position in this array is the column index used by getValueAt, setValueAt and tooltips.
     * Reordering one without the others would show or write the wrong property.
     */
    private final String[] columnNames =
            {"",
                    Resource.getLabel("nom"), Resource.getLabel("x_gauche"),
                    Resource.getLabel("y_gauche"), Resource.getLabel("q_gauche"),
                    Resource.getLabel("x_droite"), Resource.getLabel("y_droite"),
                    Resource.getLabel("q_droite"), Resource.getLabel("angle_horizontale")};
    /**
     * Tooltip labels get "%s" plus a unit string. The units are read from the project when the
     * model is created, so a later change of unit system is not reflected here.
     */
    private final String[] tooltips =
            {null, Resource.getLabel("nom"),
                    Resource.getLabel("x_gauche_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("y_gauche_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("q_gauche_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
                    Resource.getLabel("x_droite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("y_droite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("q_droite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
                    Resource.getLabel("angle_horizontale_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})
            };

    public DistributedLoadTableModel() {
        // The project must be available through ProjectUtils when the model is built, since the
        // sequence is fetched only here.
        compiledDistributedLoads = ProjectUtils.getProject().getCompiledLoads(CompiledDistributedLoad.class);
    }

    /**
     * @return the column tooltips.
     */
    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * @param columnName column name
     * @return the formatter used for the given column.
     */
    @Override
    public Formatter getFormatterFor(String columnName) {
        // Columns 4 and 7 (the two intensities) get the unit-dependent formatter, column 0 gets
        // the integer formatter and column 8 the angle formatter. Any other name falls to the
        // meter formatter, the name column included. If two columns shared a label, the first
        // matching branch would win.
        if (columnName.equals(this.columnNames[4]) || columnName.equals(this.columnNames[7]))
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
        else if (columnName.equals(this.columnNames[0]))
            return GUIFactory.INTEGER_FORMATTER;
        else if (columnName.equals(this.columnNames[8]))
            return PropertyPanel.ANGLE_FORMATTER;
        else
            return PropertyPanel.METER_FORMATTER;
    }

    /**
     * @param rowIndex row index
     * @return an empty string.
     */
    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    /**
     * @return no sorters.
     */
    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // A new empty array is returned on each call, so no sort options are offered for this
        // table.
        return new DirectTableModel.Sorter<?>[0];
    }

    @Override
    public int getRowCount() {
        // Reads the size at call time, so loads added to or removed from the captured sequence
        // show up on the next repaint.
        return compiledDistributedLoads.size();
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
        // Only column 1 holds text; every other index is reported as Double.
        return (columnIndex == 1) ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // The row number is derived from the row's position, so row 0 shows 1.
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            // Columns 1 to 8 each fetch the row's load again and read one property. Columns 2 and
            // 3 read the left point, 5 and 6 the right point, and 4 and 7 the two intensities.
            return compiledDistributedLoads.get(rowIndex).getName();
        } else if (columnIndex == 2) {
            return compiledDistributedLoads.get(rowIndex).getPoint1X();
        } else if (columnIndex == 3) {
            return compiledDistributedLoads.get(rowIndex).getPoint1Y();
        } else if (columnIndex == 4) {
            return compiledDistributedLoads.get(rowIndex).getQ1();
        } else if (columnIndex == 5) {
            return compiledDistributedLoads.get(rowIndex).getPoint2X();
        } else if (columnIndex == 6) {
            return compiledDistributedLoads.get(rowIndex).getPoint2Y();
        } else if (columnIndex == 7) {
            return compiledDistributedLoads.get(rowIndex).getQ2();
        } else if (columnIndex == 8) {
            return compiledDistributedLoads.get(rowIndex).getAngle();
        }
        // Fallback for any index above 8.
        return 0D;
    }

    /**
     * @param rowIndex    line index
     * @param columnIndex column index
     * @return true if the specified cell is editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Under a slice method the angle column is always locked. With no default calculation
        // method set, the general rule below applies, as in the summary model.
        if (ProjectUtils.getProject().getDefaultCalculationMethod() != null
                && ProjectUtils.getProject().getDefaultCalculationMethod().isSliceMethod() && columnIndex == 8)
            return false;
        else
            return (columnIndex > 0) && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") &&
                    compiledDistributedLoads.get(rowIndex) instanceof RealDistributedLoad;
    }

    /**
     * @param aValue      new value
     * @param rowIndex    line index
     * @param columnIndex column index
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Each branch casts the row to RealDistributedLoad, relying on isCellEditable to admit
        // only that type. Column 0 and indices above 8 match no branch and create no edit.
        if (columnIndex == 1) {
            // doo() applies the rename and its return value is what the undo manager records.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (String) aValue,
                    RealLoad::getName,
                    RealLoad::setName,
                    Resource.getLabel("modification_nom_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 2) {
            // Column 2 writes the left point's x through the Point1X getter and setter pair.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getPoint1X,
                    RealDistributedLoad::setPoint1X,
                    Resource.getLabel("modification_point_gauche_x_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 3) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getPoint1Y,
                    RealDistributedLoad::setPoint1Y,
                    Resource.getLabel("modification_point_gauche_y_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 4) {
            // Column 4 writes the left intensity Q1; column 7 below writes Q2.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getQ1,
                    RealDistributedLoad::setQ1,
                    Resource.getLabel("modification_q_gauche_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 5) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getPoint2X,
                    RealDistributedLoad::setPoint2X,
                    Resource.getLabel("modification_point_droite_x_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 6) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getPoint2Y,
                    RealDistributedLoad::setPoint2Y,
                    Resource.getLabel("modification_point_droite_y_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 7) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getQ2,
                    RealDistributedLoad::setQ2,
                    Resource.getLabel("modification_q_droite_surcharge_repartie")
            ).doo());
        } else if (columnIndex == 8) {
            // Angle edit. Whether the cell reaches this point depends on isCellEditable, which
            // locks column 8 under a slice method.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) compiledDistributedLoads.get(rowIndex), (Double) aValue,
                    RealDistributedLoad::getAngle,
                    RealDistributedLoad::setAngle,
                    Resource.getLabel("modification_angle_horizontale_surcharge")
            ).doo());
        }
        // Runs after every call, even when no branch matched, so all views are refreshed
        // regardless of the column.
        MainFrame.getMainFrame().updateAll();
    }
}
