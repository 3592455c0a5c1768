package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyMeshTriangle;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Table of the flow speed vectors of the stage's mesh: one row per mesh triangle, with its
 * 1-based number, its gravity centre and the flow speed there (the mean of the flows at its three
 * nodes).
 */
public class FlowSpeedVectorTableModel extends ReadOnlyDirectTableModel {

    private final Stage stage;

    /**
     * Labels carry the project length unit as it is when the model is built.
     */
    private final String[] columnNames = {
            Resource.getLabel("numero"),
            Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
            Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
            Resource.getLabel("vitesse_x"),
            Resource.getLabel("vitesse_y")};

    /**
     * The tooltips are in column order, one for each of the five columns.
     */
    private final String[] tooltips = {
            Resource.getLabel("numero_elements_triangles_tip"),
            Resource.getLabel("x_point_tip"),
            Resource.getLabel("y_point_tip"),
            Resource.getLabel("vitesse_x_tip"),
            Resource.getLabel("vitesse_y_tip")};

    public FlowSpeedVectorTableModel(final Stage stage) {
        this.stage = stage;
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
    public String getColumnName(final int col) {
        return columnNames[col];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // The 1-based number is an Integer. Coordinates and speeds are Double.
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // The triangle is fetched even for column 0. rowIndex must be below getMeshTriangleCount.
        final ReadOnlyMeshTriangle triangle = stage.getMeshTriangle(rowIndex);
        switch (columnIndex) {
            case 0:
                // The number is 1-based: row 0 shows 1.
                return rowIndex + 1;
            case 1:
                return triangle.getGravityCenterX();
            case 2:
                return triangle.getGravityCenterY();
            case 3:
                return triangle.getGravityCenterFlowX();
            case 4:
                return triangle.getGravityCenterFlowY();
            default:
                return null;
        }
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * Coordinates in metres, speeds in scientific notation (they are often very small).
     */
    @Override
    public Formatter getFormatterFor(final String columnName) {
        // Columns are matched by their label text. The X and Y labels carry the length unit, so
        // they differ from the speed labels.
        if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
            return PropertyPanel.METER_FORMATTER;
        } else if (columnName.equals(columnNames[3]) || columnName.equals(columnNames[4])) {
            return GUIFactory.SCIENTIFIC_FORMATTER_000E00;
        }
        // The number column gets no formatter.
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        return "";
    }
}
