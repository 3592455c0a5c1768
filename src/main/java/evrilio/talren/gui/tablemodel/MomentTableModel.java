/*
 * Shows the project's compiled moments in a fixed five-column table: row number, name, x, y and
 * moment value. The moment sequence, column labels and tooltips are all taken from the current
 * project at construction, so the tooltip units reflect the unit system at that moment. Edits to
 * RealMoment rows go through undoable edits on the main frame's undo manager, followed by a full
 * frame refresh. setValueAt fires no table event itself.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class MomentTableModel extends PassiveDirectTableModel {
    private final Sequence<CompiledMoment> compiledMoments;
    
    private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("m")};
    /**
     * Tooltip units are resolved once here. The moment column uses the plain moment unit string.
     */
    private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("x_tip", "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("y_tip", "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("m_tip", "%s", ProjectUtils.getProject().getUnitSystem().getMomentUnitString())}; 
    
    public MomentTableModel() {
        // The sequence is captured once, and every row lookup reads it.
        compiledMoments = ProjectUtils.getProject().getCompiledLoads(CompiledMoment.class);
    }
    
    @Override
    public String[] getTooltips() {
        return tooltips;
    }
    
    @Override
    public Formatter getFormatterFor(String columnName) {
        // The formatter is chosen by matching the column name against the labels, and the first
        // match wins. The moment column gets the unit-dependent formatter, the row number column
        // gets the integer formatter, and every other column, name included, falls through to the
        // meter formatter.
        if (columnName.equals(columnNames[4]))
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
        if (columnName.equals(columnNames[0]))
            return GUIFactory.INTEGER_FORMATTER;
        return PropertyPanel.METER_FORMATTER;
    }
    
    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
    
    @Override
    public int getRowCount() {
        return compiledMoments.size();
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
        // Only the name column is declared as String; every other column is declared Double.
        return columnIndex == 1 ? String.class : Double.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return rowIndex+1;
        if (columnIndex == 1)
            return compiledMoments.get(rowIndex).getName();
        if (columnIndex == 2)
            return compiledMoments.get(rowIndex).getPointX();
        if (columnIndex == 3)
            return compiledMoments.get(rowIndex).getPointY();
        if (columnIndex == 4)
            return compiledMoments.get(rowIndex).getM();
        // Column indices outside 0..4 read as 0.0.
        return 0.0;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A cell is editable only if three conditions hold: it is not the row number column, its
        // value does not print as "-", and its moment is a RealMoment. So a compiled moment of any
        // other type is read-only across the whole row. A null value prints as "null" and passes
        // the "-" test.
        return columnIndex > 0 && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") && compiledMoments.get(rowIndex) instanceof RealMoment;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The RealMoment casts rely on isCellEditable having admitted only RealMoment rows.
        if (columnIndex == 1)
            MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealMoment)compiledMoments.get(rowIndex), (String)aValue, RealLoad::getName, RealLoad::setName, Resource.getLabel("modification_nom_moment")).doo());
        else if (columnIndex == 2)
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)compiledMoments.get(rowIndex), (Double)aValue, RealMoment::getPointX, RealMoment::setPointX, Resource.getLabel("modification_x_moment")).doo());
        else if (columnIndex == 3)
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)compiledMoments.get(rowIndex), (Double)aValue, RealMoment::getPointY, RealMoment::setPointY, Resource.getLabel("modification_y_moment")).doo());
        else if (columnIndex == 4)
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)compiledMoments.get(rowIndex), (Double)aValue, RealMoment::getM, RealMoment::setM, Resource.getLabel("modification_m_moment")).doo());
        
        // The refresh runs after every call, including column indices that changed nothing.
        MainFrame.getMainFrame().updateAll();
    }
    
    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }
    
}
