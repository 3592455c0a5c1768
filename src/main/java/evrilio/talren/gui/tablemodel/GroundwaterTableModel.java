/*
 * Shows a stage's groundwater points in a read-only grid that packs five points into each row.
 * Each point takes a block of columns for its number, x, y and angle, and a blank column separates
 * the blocks. Row count, cell values and column classes are recomputed from the stage on every
 * call, so the table follows the stage with no refresh step. When the stage uses the calculated
 * interstitial pressure mesh, angle cells show a dash instead of a number.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class GroundwaterTableModel extends ReadOnlyDirectTableModel {

	/*
	 *  Model data
	 */
	private final Stage stage;
	
	/**
	 * Both constants are 5 and are used interchangeably: as the number of points per row and as
	 * the width of one point's column block.
	 */
	public static final int ITEMS_PER_COLUMN = 5;
	public static final int ITEMS_PER_ROW = 5;
	
	/**
	 * There are twenty-four headers: five blocks of number, x, y, angle and blank, with the last
	 * block having no blank. Because the x, y and angle labels repeat, getFormatterFor matches a
	 * column of any block by name.
	 */
	private final String[] columnNames = 
	{Resource.getLabel(""), Resource.getLabel("x"),
	 Resource.getLabel("y"),Resource.getLabel("angle"),
	 Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"),
	 Resource.getLabel("y"),Resource.getLabel("angle"),
	 Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"),
	 Resource.getLabel("y"),Resource.getLabel("angle"),
	 Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"),
	 Resource.getLabel("y"),Resource.getLabel("angle"),
	 Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"),
	 Resource.getLabel("y"),Resource.getLabel("angle")};

	/**
	 * Builds a Model for the Groundwater table
	 */
	public GroundwaterTableModel(Stage stage) {
		this.stage = stage;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		int pointCount = stage.getGroundwaterPointCount();
		// Ceiling division: 12 points give 12 / 5 = 2 full rows, plus 1 row for the two left over,
		// so 3 rows. 10 points give exactly 2 rows.
		return  (pointCount / ITEMS_PER_COLUMN) +
				(pointCount % ITEMS_PER_ROW == 0 ? 0 : 1);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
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
		// mod picks the field inside a block, and the block number picks the point within the row.
		// For example, row 1 and column 7 give mod 2 and index 1 * 5 + 1 = 6, which is the y of
		// the seventh point.
		int mod = columnIndex % ITEMS_PER_COLUMN;
		int index = rowIndex * ITEMS_PER_COLUMN + columnIndex / ITEMS_PER_COLUMN;
		// In the last row, blocks after the final point stay empty.
		if (index >= stage.getGroundwaterPointCount())
			return null;
		if (mod == 0)
			return (index + 1);
		if (mod == 1)
			return stage.getGroundwaterPoint(index).getX();
		if (mod == 2)
			return stage.getGroundwaterPoint(index).getY();
		if (mod == 3)
			if (stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
				return "-";
			else
				return stage.getGroundwaterPoint(index).getAngle();
		return "";
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]))
			return PropertyPanel.METER_FORMATTER;
		if (columnName.equals(columnNames[3]))
			return PropertyPanel.ANGLE_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public String[] getTooltips() {
		return columnNames ;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every angle column is switched to String in the mesh case, and blank columns are String.
		int mod = columnIndex % ITEMS_PER_COLUMN;
		if (mod == 0)
			return Integer.class;
		else if (mod == 4 || ((mod == 3) &&
				(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)))
			return String.class;
		else
			return Double.class;
	}
}
