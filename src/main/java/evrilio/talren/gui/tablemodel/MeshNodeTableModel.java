/*
 * Lists the mesh nodes of one stage, one row per node. The columns are a number, x, y and pressure
 * u, plus a potential h column when withPotential is set. The node data lives in the stage, and
 * the model reads and writes it by node index. addRow and removeRow add or drop stage nodes and
 * fire insert or delete events. An edit to x, y or u changes the node, then opens a task dialog
 * for the interstitial pressure isovalue compilation task on the stage, refreshes the main frame
 * and fires a cell change.
 */
package evrilio.talren.gui.tablemodel;

import javax.swing.event.TableModelEvent;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.task.EndMode;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;

public class MeshNodeTableModel extends DirectTableModel {

    private final Stage stage;
    /**
     * Fixed at construction. It selects the four- or five-column headers and tooltips.
     */
    private final boolean withPotential;
    /**
     * The "%m" placeholder is replaced by the length unit and "%u" by the pressure unit. The
     * potential array below uses the length unit for h.
     */
    private final String[] columnNames = {Resource.getLabel("numero"),
            Resource.getLabel("x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("u_unite", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})};

    private final String[] columnNamesWithPotential = {Resource.getLabel("numero"),
            Resource.getLabel("x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("u_unite", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
            Resource.getLabel("h_unite2", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()})};

    private final String[] tooltips = {Resource.getLabel("numero_elements_noeuds_tip"),
            Resource.getLabel("x_noeud_tip"),
            Resource.getLabel("y_noeud_tip"),
            Resource.getLabel("u_noeud_tip")};

    private final String[] tooltipsWithPotential = {Resource.getLabel("numero_elements_noeuds_tip"),
                                                    Resource.getLabel("x_noeud_tip"),
                                                    Resource.getLabel("y_noeud_tip"),
                                                    Resource.getLabel("u_noeud_tip"),
                                                    Resource.getLabel("h_noeud_tip")};

    public MeshNodeTableModel(Stage stage, boolean withPotential) {
        // Passes one 0.0 per column to the parent, so the array is five long with the potential
        // column and four long without it.
        super(withPotential
              ? new Object[] {0.0, 0.0, 0.0, 0.0, 0.0}
              : new Object[] {0.0, 0.0, 0.0, 0.0});
        this.stage = stage;
        this.withPotential = withPotential;
    }

    /**
     * values[0], the row number, is ignored. Entries 1 to 3 become x, y and pressure, and entry 4
     * is read only when withPotential is set; otherwise the potential is 0. Each entry must be a
     * Double, or the cast fails.
     */
    public Object[] addRow(Object[] values) {
        MeshNode meshNode = new StandardMeshNode(stage,
                                                 (double) values[1],
                                                 (double) values[2],
                                                 (double) values[3],
                                                 withPotential ? (double) values[4] : 0d);
        stage.addMeshNode(meshNode);
        // The insert event names the last index after adding. With 3 nodes before the call, the
        // count becomes 4 and the event covers row 3.
        fireTableModelChanged(new int[] {getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT});
        return values;
    }

    @Override
    public Object[] removeRow(int rowIndex) {
        // The delete event goes out while the node is still in the stage. getRow then reads its
        // values before removeMeshNode drops it, so those values can be returned.
        fireTableModelChanged(new int[] {rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE});
        Object[] values = getRow(rowIndex);
        stage.removeMeshNode(rowIndex);
        return values;
    }

    @Override
    public String[] getTooltips() {
        return withPotential ? tooltipsWithPotential : tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Matching is by label. x, y and h use the meter formatter, u uses the three-decimal
        // formatter, and the number column gets null. columnNames and columnNamesWithPotential
        // build their first four labels the same way, so the four-column array matches in both
        // modes.
        if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName
                .equals(columnNamesWithPotential[4])) return PropertyPanel.METER_FORMATTER;
        else if (columnName.equals(columnNames[3])) return GUIFactory.DECIMAL_FORMATTER_000;

        return null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public Sorter<?>[] getAvailableSorters() {
        return new Sorter<?>[0];
    }

    @Override
    public int getRowCount() {
        return stage.getMeshNodeCount();
    }

    @Override
    public int getColumnCount() {
        return withPotential ? columnNamesWithPotential.length : columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return withPotential ? columnNamesWithPotential[columnIndex] : columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Integer for the number column, which getValueAt fills with rowIndex + 1.
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only x, y and u can be edited. The number and the potential are display-only.
        return columnIndex > 0 && columnIndex < 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) return rowIndex + 1;
        else if (columnIndex == 1) return stage.getMeshNode(rowIndex).getX();
        else if (columnIndex == 2) return stage.getMeshNode(rowIndex).getY();
        else if (columnIndex == 3) return stage.getMeshNode(rowIndex).getPressure();
        else if (columnIndex == 4) return stage.getMeshNode(rowIndex).getPotential();

        else
            return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // setLocation takes both coordinates, so each branch reads the unchanged coordinate
            // back from the node.
            double x = (double) aValue;
            stage.getMeshNode(rowIndex).setLocation(x, stage.getMeshNode(rowIndex).getY());
        } else if (columnIndex == 2) {
            stage.getMeshNode(rowIndex).setLocation(stage.getMeshNode(rowIndex).getX(), (double) aValue);
        } else if (columnIndex == 3) {
            stage.getMeshNode(rowIndex).setPressure((double) aValue);
        }
        // Runs after every call, even for a column index that matched no branch. It builds a
        // TaskDialog with ALWAYS_CLOSE around the isovalue compilation task for this stage; the
        // main frame is refreshed and the cell event fired after that.
        new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
        MainFrame.getMainFrame().updateAll();
        fireTableModelChanged(new int[] {rowIndex, rowIndex, columnIndex});
    }

}
