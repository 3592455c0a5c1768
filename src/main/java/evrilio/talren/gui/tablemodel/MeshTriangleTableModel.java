/*
 * Shows a stage's mesh triangles as a table of four integer columns: a 1-based row number, then
 * the 1-based numbers of the triangle's three corner nodes. Rows are read straight from the stage
 * on every call, so the row count and cell values follow its current triangle list. addRow and
 * removeRow change that list and then notify listeners. Cells report as not editable, yet
 * setValueAt rewires a corner node, creates the isovalue compilation task dialog, refreshes the
 * main frame and then fires a cell change, in that order.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.task.EndMode;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;

public class MeshTriangleTableModel extends DirectTableModel {
    private final Stage stage;

    /**
     * Node columns reuse one label with the corner number appended, giving " 1", " 2" and " 3".
     */
    private final String[] columnNames = {Resource.getLabel("numero"), Resource.getLabel("noeud") + " 1", Resource.getLabel("noeud") + " 2", Resource.getLabel("noeud") + " 3"};

    private final String[] tooltips = {Resource.getLabel("numero_elements_triangles_tip"), Resource.getLabel("noeud_tip") + " 1", Resource.getLabel("noeud_tip") + " 2", Resource.getLabel("noeud_tip") + " 3"};

    public MeshTriangleTableModel(Stage stage) {
        // The base model receives a row of four zeros, one entry per integer column.
        super(new Object[] {0, 0, 0, 0});
        this.stage = stage;
    }

    /**
     * Values 1 to 3 are 1-based node numbers; a number outside the stage's node range
     * leaves that corner null instead of failing the whole row.
     */
    public Object[] addRow(Object...values) {
        MeshNode[] meshNodes = new MeshNode[3];
        for (int i = 0; i < 3; i++)
            try { meshNodes[i] = stage.getMeshNode((Integer)values[i+1]-1); } catch(IndexOutOfBoundsException e) { meshNodes[i] = null; }
        stage.addMeshTriangle(new StandardMeshTriangle(stage, meshNodes[0], meshNodes[1], meshNodes[2]));

        // The new triangle is appended, so it now sits in the last row, at getRowCount()-1.
        fireTableModelChanged(getRowCount()-1, getRowCount()-1, -1, 1);
        return values;
    }

    @Override
    public Object[] removeRow(int rowIndex) {
        // Listeners are notified and the row is captured while the triangle is still in the stage;
        // the removal comes last.
        fireTableModelChanged(rowIndex, rowIndex, -1, -1);
        Object[] values = getRow(rowIndex);
        stage.removeMeshTriangle(rowIndex);
        return values;
    }
    



    @Override
    public String[] getTooltips() {
        return tooltips;
    }


    @Override
    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.INTEGER_FORMATTER;
    }
    
    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // No sorters are offered, so rows keep the stage's triangle order, and column 0 is
        // computed from the row index.
        return new DirectTableModel.Sorter<?>[0];
    }
    

    @Override
    public int getRowCount() {
        return stage.getMeshTriangleCount();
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
        return Integer.class;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
       
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 is the row index plus one. Node columns look up the corner's position in the
        // stage's node list and add one.
        if (columnIndex == 0)
            return rowIndex+1;
        else if (columnIndex == 1)
            return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode1())+1;
        else if (columnIndex == 2)
            return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode2())+1;
        else if (columnIndex == 3)
            return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode3())+1;
        else
            return null;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // An entered value of 0 (index -1), or a value above the node count, clears the
            // corner. With 10 nodes, 11 gives index 10 and a null node, while 3 gives the node at
            // index 2.
            int index = (Integer)aValue-1;
            if (index == -1 || index >= stage.getMeshNodeCount())
                stage.getMeshTriangle(rowIndex).setNode1(null);
            else
                stage.getMeshTriangle(rowIndex).setNode1(stage.getMeshNode(index));
        }
        else if (columnIndex == 2) {
            int index = (Integer)aValue-1;
            if (index == -1 || index >= stage.getMeshNodeCount())
                stage.getMeshTriangle(rowIndex).setNode2(null);
            else
                stage.getMeshTriangle(rowIndex).setNode2(stage.getMeshNode(index));
        }
        else if (columnIndex == 3) {
            int index = (Integer)aValue-1;
            if (index == -1 || index >= stage.getMeshNodeCount())
                stage.getMeshTriangle(rowIndex).setNode3(null);
            else
                stage.getMeshTriangle(rowIndex).setNode3(stage.getMeshNode(index));
        }

        // The pressure isovalues are rebuilt for the stage after its geometry changes, before the
        // frame refresh and the cell event.
        new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
        MainFrame.getMainFrame().updateAll();
        fireTableModelChanged(rowIndex, rowIndex, columnIndex);
    }
    
}
