/*
 * Shows every segment of the current project in a grid of seven segments per row, each as its name
 * and its two points. No copy is kept: getRowCount and getValueAt query ProjectUtils.getProject()
 * on each call. The table therefore reflects the project's segment list as it stands whenever
 * cells are read.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;

public class SegmentTableModel extends ReadOnlyDirectTableModel {
	/**
	 * Four columns per segment: name, point 1, point 2 and a blank spacer. Seven blocks with the
	 * last spacer dropped make the 27 header entries.
	 */
	private static final int ITEMS_PER_COLUMN = 4;
	private static final int ITEMS_PER_ROW = 7;
	private final String[] columnNames = new String[]{ "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2" };
	private final String[] tooltips = new String[] { "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2" };

	public SegmentTableModel() {}

	public String[] getTooltips() {
		return tooltips;
	}

	public Formatter getFormatterFor(String columnName) {
		return GUIFactory.INTEGER_FORMATTER;
	}

	public String getStringForRow (int rowIndex) {
		return "";
	}

	public int getRowCount() {
		final int segmentCount = ProjectUtils.getProject().getSegmentCount();
		// Ceiling of segmentCount / 7: 15 segments give 2 + 1 = 3 rows.
		return (segmentCount / ITEMS_PER_ROW) + ( segmentCount % ITEMS_PER_ROW == 0 ? 0 : 1);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Integer.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		final int mod = columnIndex % ITEMS_PER_COLUMN;
		// Example: row 2, column 13 gives mod 1 and index 2*7 + 13/4 = 17, the first point of
		// segment 17.
		final int index = rowIndex * ITEMS_PER_ROW + columnIndex / ITEMS_PER_COLUMN;
		// Blank cells fill the end of the last row when the segment count is not a multiple of
		// seven.
		if (index >= ProjectUtils.getProject().getSegmentCount()) return "";
		if (mod == 0)
			return ProjectUtils.getProject().getSegment(index).getName();
		// Unlike the name column, this returns the point object itself, not its name.
		if (mod == 1)
			return ProjectUtils.getProject().getSegment(index).getPoint1();
		if (mod == 2)
			return ProjectUtils.getProject().getSegment(index).getPoint2();
		// Reached for mod 3, the spacer column.
		return "";
	}
}
