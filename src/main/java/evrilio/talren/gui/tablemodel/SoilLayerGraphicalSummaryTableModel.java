/*
 * Presents the project's soil layers transposed. Column 0 holds property labels, and each further
 * column holds one layer, numbered from 1, with rows for volumic weight, friction angle, cohesion,
 * cohesion variation and qs. The column count is fixed from the layer count when the model is
 * built, while cell values are fetched from the project on every read.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;

public class SoilLayerGraphicalSummaryTableModel extends ReadOnlyDirectTableModel {
	private final String[] columns;
	private final String[] columnNames;

	public SoilLayerGraphicalSummaryTableModel() {
		// One extra slot holds the label column: three layers give the headers label, "1", "2" and
		// "3".
		columns = new String[ProjectUtils.getProject().getSoilLayerCount() + 1];
		columns[0] = Resource.getLabel("sol_numero");
		for (int i=1; i<columns.length; i++)
			columns[i] = Integer.toString(i);
		// The same array serves as header names and, through getTooltips, as tooltips.
		this.columnNames = columns;
	}

	public String[] getTooltips() {
		return columnNames;
	}

	public Formatter getFormatterFor(String columnName) {
		return GUIFactory.DECIMAL_FORMATTER_00;
	}

	public String getStringForRow (int rowIndex) {
		return "";
	}

	public int getRowCount() {
		// One row per soil property, rows 0 to 4.
		return 5;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Rows 0 and 2 receive the current unit system's unit string for the %u placeholder,
			// looked up on each read.
			if (rowIndex == 0)
				return Resource.getLabel("poids_volumique_eau", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()});
			else if (rowIndex == 1)
				return Resource.getLabel("angle_frottement");
			else if (rowIndex == 2)
				return Resource.getLabel("cohesion_couche", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()});
			else if (rowIndex == 3)
				return Resource.getLabel(SoilLayerPropertyPanel.getCohesionVariationLabel());
			else if (rowIndex == 4)
				return Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
		} else {
			// Column c reads soil layer c-1, so header "1" maps to the project's first layer, and
			// the layer is looked up anew for each cell.
			if (rowIndex == 0)
				return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getVolumicWeight();
			else if (rowIndex == 1)
				return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getFrictionAngle();
			else if (rowIndex == 2)
				return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getCohesion();
			else if (rowIndex == 3)
				return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getCohesionVariation();
			else if (rowIndex == 4)
				return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getQs();
		}
		// Fallback for a row index beyond the five rows that getRowCount reports.
		return 0;
	}
}
