/*
 * Presents the project's compiled loads that are enabled in one stage as a table of name and q
 * multiplier, read from and written to that stage. No rows are stored. Each count, read and write
 * re-filters the compiled loads and keys each load by its group's signature when it has a group,
 * or by its own signature otherwise. A row index is therefore a position among the loads enabled
 * at that moment, and loads of one group share one multiplier.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Table model for a list of {@link CompiledLoad}
 */
public class QMultiplicatorForLoadsTableModel2 extends PassiveDirectTableModel {

    private final Stage stage;
    private final String[] columnNames = {
            Resource.getLabel("colonne_nom_charge"),
            Resource.getLabel("colonne_q")
    };

    protected final String[] toolTips =
            {
                    Resource.getLabel("colonne_nom_charge_tip"),
                    Resource.getLabel("colonne_q_tip"),
            };

    /**
     * Constructor.
     *
     * @param stage stage
     */
    public QMultiplicatorForLoadsTableModel2(Stage stage) {
        this.stage = stage;
    }

    @Override
    public int getRowCount() {
        // Must use the same filter and key as getValueAt and setValueAt, or row indices stop
        // matching loads.
        return (int) ProjectUtils.getProject().getCompiledLoads().stream().filter(load -> stage.isLoadEnabled(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature())).count();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Row 2 is the third enabled load at call time; an index at or past that count throws
        // ArrayIndexOutOfBoundsException.
        CompiledLoad load = ProjectUtils.getProject().getCompiledLoads().stream().filter(aLoad -> stage.isLoadEnabled(aLoad.getGroup() == null ? aLoad.getSignature() : aLoad.getGroup().getSignature())).toArray(CompiledLoad[]::new)[rowIndex];

        if (columnIndex == 0) {
            return load.getName();
        } else if (columnIndex == 1) {
            return stage.getQMultiplicatorForLoad(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature());
        }

        return 0.0;
    }


    @Override
    public boolean isCellEditable(int row, int col) {
        return col > 0;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        CompiledLoad load = ProjectUtils.getProject().getCompiledLoads().stream().filter(aLoad -> stage.isLoadEnabled(aLoad.getGroup() == null ? aLoad.getSignature() : aLoad.getGroup().getSignature())).toArray(CompiledLoad[]::new)[row];

        if (col > 0) {

            // The cast unboxes a Double, as getColumnClass declares for column 1; any other value
            // type throws ClassCastException. Writing one row of a group changes every row of that
            // group.
            double val = (double) value;
            stage.setQMultiplicatorForLoad(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature(), val);
        }
        // Runs even when col is 0 and nothing was written.
        MainFrame.getMainFrame().updateAll();
        fireTableModelChanged(new int[]{row, row, col});
    }

    @Override
    public String[] getTooltips() {
        return toolTips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Matched by header text, so the q column gets two decimals and the name column gets no
        // formatter.
        if (columnName.equals(columnNames[1])) {
            return GUIFactory.DECIMAL_FORMATTER_00;
        } else {
            return null;
        }
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter[0];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? String.class : Double.class;
    }
}
