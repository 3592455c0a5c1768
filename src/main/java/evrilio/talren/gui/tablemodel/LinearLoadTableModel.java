/*
 * Presents the project's compiled linear loads as a table, one row per load, with eight columns: a
 * row number, then name, point x and y, q, angle, spread base width and spread angle. Reads go
 * straight to the sequence obtained in the constructor. Writes are accepted only on RealLinearLoad
 * rows. Each write is wrapped in a StringEdit or DoubleEdit that is handed to the main frame's
 * undo manager, and the whole main frame is refreshed afterwards. Column labels and unit-bearing
 * tooltips are resolved once, when the model is built, and formatters are picked by matching a
 * column's display name against the same label array.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class LinearLoadTableModel extends PassiveDirectTableModel {

    /**
     * Every row count, read and write indexes into this sequence, so a row index is only
     * meaningful while the sequence keeps the same loads in the same order.
     */
    private final Sequence<CompiledLinearLoad> compiledLinearLoads;
    /**
     * The array index is the column index used by getValueAt, setValueAt and getFormatterFor.
     * Column 0 has an empty header because it only shows the row number.
     */
    private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource
            .getLabel("y"), Resource.getLabel("q"), Resource.getLabel("angle_horizontale"), Resource
            .getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion")};

    /**
     * Each label gets the pair {"%s", unit}, so the placeholder is replaced by the project's
     * current unit: length for x, y and spread base width, force per length for q, and angle for
     * both angles. The field is final and filled at construction, so a unit change made later does
     * not show here. Entry 0 is null, which gives the row-number column no tooltip.
     */
    private final String[] tooltips = {null, Resource.getLabel("nom"), Resource
            .getLabel("x_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource
            .getLabel("y_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource
            .getLabel("q_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()}), Resource
            .getLabel("angle_horizontale_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource
            .getLabel("largeur_base_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource
            .getLabel("angle_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})};

    public LinearLoadTableModel() {
        // Asks the project for its compiled loads of the linear type. The model keeps this
        // reference for its whole life.
        compiledLinearLoads = ProjectUtils.getProject().getCompiledLoads(CompiledLinearLoad.class);
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // The choice is made by display name, not by index. q uses the formatter that depends on
        // the unit system, the row number uses the integer formatter, and both angles use the
        // angle formatter. Every other name falls through to the meter formatter, the name column
        // included. If two columns had identical labels, they would both get the formatter of the
        // first test that matches.
        if (columnName.equals(columnNames[4])) return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
        if (columnName.equals(columnNames[0])) return GUIFactory.INTEGER_FORMATTER;
        if (columnName.equals(columnNames[5]) || columnName.equals(columnNames[7])) return PropertyPanel.ANGLE_FORMATTER;
        else
            return PropertyPanel.METER_FORMATTER;

    }

    @Override
    public String getStringForRow(int rowIndex) {
        // Every row gets the same empty string.
        return "";
    }

    @Override
    public int getRowCount() {
        return compiledLinearLoads.size();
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
        // Only the name column reports String. Every other column reports Double, the row-number
        // column included.
        return columnIndex == 1 ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 shows the 1-based position, so row index 0 displays 1. Any column index above 7
        // yields 0.0.
        if (columnIndex == 0) return rowIndex + 1;
        else if (columnIndex == 1) return compiledLinearLoads.get(rowIndex).getName();
        else if (columnIndex == 2) return compiledLinearLoads.get(rowIndex).getPointX();
        else if (columnIndex == 3) return compiledLinearLoads.get(rowIndex).getPointY();
        else if (columnIndex == 4) return compiledLinearLoads.get(rowIndex).getQ();
        else if (columnIndex == 5) return compiledLinearLoads.get(rowIndex).getAngle();
        else if (columnIndex == 6) return compiledLinearLoads.get(rowIndex).getSpreadBaseWidth();
        else if (columnIndex == 7) return compiledLinearLoads.get(rowIndex).getSpreadAngle();
        else
            return 0d;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Three tests are applied in order: the column is not the row number, the displayed value
        // does not print as "-", and the row's load is a RealLinearLoad. Because the value goes
        // through String.valueOf, a null value prints as "null" and does not block editing by
        // itself.
        return columnIndex > 0 && !String.valueOf(getValueAt(rowIndex, columnIndex))
                .equals("-") && compiledLinearLoads.get(rowIndex) instanceof RealLinearLoad;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Each branch casts the row's load to RealLinearLoad, which only holds when isCellEditable
        // has let the edit through. The branch builds an edit from the load, the new value, a
        // getter and setter pair and a label, calls doo() on it, and registers the result with the
        // undo manager.
        if (columnIndex == 1) {
            // The name is read and written through the RealLoad accessors, not through
            // RealLinearLoad ones like the numeric columns.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (String) aValue,
                                                                               RealLoad::getName,
                                                                               RealLoad::setName,
                                                                               Resource.getLabel("modification_nom_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 2) {
            // aValue must be a Double. Any other type throws ClassCastException before the edit is
            // created.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getPointX,
                                                                               RealLinearLoad::setPointX,
                                                                               Resource.getLabel("modification_x_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 3) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getPointY,
                                                                               RealLinearLoad::setPointY,
                                                                               Resource.getLabel("modification_y_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 4) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getQ,
                                                                               RealLinearLoad::setQ,
                                                                               Resource.getLabel("modification_q_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 5) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getAngle,
                                                                               RealLinearLoad::setAngle,
                                                                               Resource.getLabel("modification_angle_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 6) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getSpreadBaseWidth,
                                                                               RealLinearLoad::setSpreadBaseWidth,
                                                                               Resource.getLabel("modification_largeur_base_surcharge_lineaire"))
                                                                      .doo());
        } else if (columnIndex == 7) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealLinearLoad) compiledLinearLoads.get(rowIndex),
                                                                               (Double) aValue,
                                                                               RealLinearLoad::getSpreadAngle,
                                                                               RealLinearLoad::setSpreadAngle,
                                                                               Resource.getLabel("modification_angle_diffusion_surcharge_lineaire"))
                                                                      .doo());
        }
        // This refresh runs after every call, including a column index that matched no branch,
        // such as 0. In that case nothing changed, yet the main frame is still refreshed.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sorter<?>[] getAvailableSorters() {
        // An empty array, so this table offers no sort choices.
        return new Sorter<?>[0];
    }

}
