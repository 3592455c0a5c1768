/*
 * Presents a sequence of compiled anchors as a six-column table: row number, name, ungrouted
 * length, calculation rule, Qs origin and Rqs. Each cell is read from the anchor at that row index
 * when the cell is asked for. An edit is allowed only on a RealAnchor whose cell does not show
 * "-". It is wrapped in a DoubleEdit or EnumEdit, applied with doo(), and registered with the main
 * frame's undo manager. The whole frame is then refreshed. Sorting is disabled.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

@SuppressWarnings("serial")
public class AnchorTableModel2 extends PassiveDirectTableModel {

    /**
     * Holds a reference to the caller's sequence, so the row count and cell values follow any
     * later change to it.
     */
    private final Sequence<CompiledAnchor> compiledAnchors;
    /**
     * The position of each header sets the column index used by getValueAt, setValueAt,
     * getColumnClass and isCellEditable, so reordering it means changing all of them.
     */
    private final String []                columnNames = {
            "",
            Resource.getLabel("nom"),
            Resource.getLabel("longueur_libre"),
            Resource.getLabel("regle_calcul"),
            Resource.getLabel("qs_tirants_issus_de"),
            Resource.getLabel("rqs")
    };
    /**
     * Built once when the model is constructed, so the length and force unit strings come from the
     * project's unit system at that moment. The entries line up with columnNames, and the
     * row-number column has no tooltip.
     */
    private final String[] tooltips = {
            null,
            Resource.getLabel("nom"),
            Resource.getLabel("longueur_libre_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("regle_calcul_tirant_tip"),
            Resource.getLabel("qs_tirants_issus_de_tip"),
            Resource.getLabel("rqs_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()})
    };

    public AnchorTableModel2(Sequence<CompiledAnchor> compiledAnchors) {
        this.compiledAnchors = compiledAnchors;
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // The formatter is picked by header text rather than index: the row-number header gets the
        // integer formatter, Rqs gets three decimals, and every other header falls through to the
        // meter formatter.
        if (columnName.equals(columnNames[0])){
            return GUIFactory.INTEGER_FORMATTER;
        } else if (columnName.equals(columnNames[5])) {
            return GUIFactory.DECIMAL_FORMATTER_000;
        }else{
            return PropertyPanel.METER_FORMATTER;
        }
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }



    public int getRowCount() {
        return compiledAnchors.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Name, calculation rule and Qs origin report String.class; every other column reports
        // Double.class.
        return (columnIndex != 1 && columnIndex != 3 && columnIndex != 4)
                ? Double.class
                : String.class
                ;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row numbers are 1-based, so row index 0 shows 1. A column index past 5 yields 0.0.
        if (columnIndex == 0) {
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return compiledAnchors.get(rowIndex).getName();
        } else if (columnIndex == 2) {
            return (compiledAnchors.get(rowIndex).getUngroutedLength());
        } else if (columnIndex == 3) {
            return (compiledAnchors.get(rowIndex).getCalculationRule());
        } else if (columnIndex == 4){
            return (compiledAnchors.get(rowIndex).getQsOrigin());
        } else if (columnIndex == 5){
            return (compiledAnchors.get(rowIndex).getRqs());
        } else {
            return 0.0d;
        }
    }

    @Override
    public boolean  isCellEditable(int rowIndex, int columnIndex) {
        // All three conditions must hold: the column is not the row number, the value's text is
        // not "-", and the anchor is a RealAnchor. The RealAnchor check is what the casts in
        // setValueAt rely on.
        return columnIndex > 0 && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") && (compiledAnchors.get(rowIndex) instanceof RealAnchor);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The getter and setter references let the edit read the ungrouted length and write it on
        // that anchor. doo() runs before the result is handed to the undo manager.
        if (columnIndex == 2){
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex),
                            (Double) aValue,
                            RealAnchor::getUngroutedLength,
                            RealAnchor::setUngroutedLength,
                            Resource.getLabel("modification_longueur_libre"))
                            .doo()
            );
        } else if (columnIndex == 3){
            // aValue must already be an AnchorCalculationRule, and for column 4 a QsOrigin, or the
            // cast fails.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new EnumEdit<>((RealAnchor) compiledAnchors.get(rowIndex),
                            (AnchorCalculationRule) aValue,
                            RealAnchor::getCalculationRule,
                            RealAnchor::setCalculationRule,
                            Resource.getLabel("modification_regle_calcul"))
                            .doo()
            );
        } else if(columnIndex==4){
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new EnumEdit<>((RealAnchor) compiledAnchors.get(rowIndex),
                            (QsOrigin) aValue,
                            RealAnchor::getQsOrigin,
                            RealAnchor::setQsOrigin,
                            Resource.getLabel("modification_qstirant_issue_de"))
                            .doo()
            );
        } else if (columnIndex==5){
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex),
                            (Double) aValue,
                            RealAnchor::getRqs,
                            RealAnchor::setRqs,
                            Resource.getLabel("modification_rqs_tirant"))
                            .doo()
            );
        }
        // Runs after every call, including columns where nothing was edited.
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * no sorting
     */
    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }
}
