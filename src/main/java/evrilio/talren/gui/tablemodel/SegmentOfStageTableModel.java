/*
 * Lays out the segments drawn at one stage, three per table row, showing for each its name, both
 * point names and the name of the soil layer beneath it. The segment list is filtered and frozen
 * in the constructor, so an existing instance does not see later project changes. getRowCount and
 * getValueAt both map cells onto that array with the same ITEMS_PER_ROW and ITEMS_PER_COLUMN
 * arithmetic, so the two constants and the header arrays must change together.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

public class SegmentOfStageTableModel extends ReadOnlyDirectTableModel {
	/**
	 * Columns per segment block: name, point 1, point 2, underlying soil and a blank spacer. The
	 * header arrays hold three blocks with the final spacer dropped, which gives 14 columns.
	 */
	public static final int ITEMS_PER_COLUMN = 5;
	public static final int ITEMS_PER_ROW = 3;
	private final Stage stage;
	private final Segment[] activatedSegments;
	private final String[] columnNames = new String[]{ "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent"), "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent"), "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent") };
	private final String[] tooltips = new String[] { "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent"), "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent"), "", "", Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2", Resource.getLabel("sol_sous_jacent") };

	public SegmentOfStageTableModel(Stage stage) {
		this.stage = stage;
		// Keeps only segments for which shouldActuallyPaint holds at this stage under the null
		// situation, in project order.
		final List2<Segment> segments = new SmartList<Segment>();
		for (final Segment segment : ProjectUtils.getProject().getSegments())
			if (segment.shouldActuallyPaint(stage, SituationUtils.NULL_SITUATION))
				segments.add(segment);
		activatedSegments = segments.toArray(new Segment[segments.size()]);
	}

	public String[] getTooltips() { return tooltips; }
	public Formatter getFormatterFor(String columnName) { return GUIFactory.INTEGER_FORMATTER; }
	public String getStringForRow(int rowIndex) { return ""; }

	public int getRowCount() {
		final int segmentCount = activatedSegments.length;
		// Ceiling division: 7 segments give 7/3 = 2 full rows plus 1 for the remainder, so 3 rows;
		// 0 segments give 0 rows.
		return (segmentCount / ITEMS_PER_ROW) + ( segmentCount % ITEMS_PER_ROW == 0 ? 0 : 1);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		final int mod = columnIndex % ITEMS_PER_COLUMN;
		// Row-major mapping: row 1, column 8 gives mod 3 and index 1*3 + 8/5 = 4, which is the
		// soil cell of the fifth segment.
		final int index = rowIndex * ITEMS_PER_ROW + columnIndex / ITEMS_PER_COLUMN;
		// Cells at the end of the last row, past the final segment, show as empty.
		if (index >= activatedSegments.length) return "";
		if (mod == 0)
			return activatedSegments[index].getName();
		if (mod == 1)
			return activatedSegments[index].getPoint1().getName();
		if (mod == 2)
			return activatedSegments[index].getPoint2().getName();
		if (mod == 3) {
			final ReadOnlyPolygon underPolygon = activatedSegments[index].getUnderPolygon(stage);
			// A dash stands both for no polygon under the segment at this stage and for a polygon
			// with no soil layer assigned.
			if (underPolygon == null)
				return "-";
			final SoilLayer affectedSoilLayer = stage.getAffectedSoilLayerForPolygon(underPolygon);
			if (affectedSoilLayer == null)
				return "-";
			else
				return affectedSoilLayer.getName();
		}
		// Reached only for mod 4, the spacer column.
		return "";
	}
}
