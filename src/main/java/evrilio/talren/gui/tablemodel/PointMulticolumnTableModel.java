/*
 * Lays out the project's points six to a table row, each point in a group of four columns: name,
 * x, y and an empty spacer. The last spacer is dropped, which leaves 23 columns. The row count and
 * every cell are computed from the live point count, and cells past the last point are blank.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class PointMulticolumnTableModel extends ReadOnlyDirectTableModel
{
	/**
	 * The number of columns in each point's group, spacer included; getValueAt divides and takes
	 * the remainder by this value.
	 */
	private static final int		ITEMS_PER_COLUMN	= 4;
	/**
	 * The number of points on each table row. Six groups of four columns, less the final spacer,
	 * give the 23 headers below.
	 */
	private static final int		ITEMS_PER_ROW		= 6;
	
	private final String[]			columnNames			= new String[]
														{ "", Resource.getLabel("x"), Resource.getLabel("y"), "", "",
																Resource.getLabel("x"), Resource.getLabel("y"), "", "",
																Resource.getLabel("x"), Resource.getLabel("y"), "", "",
																Resource.getLabel("x"), Resource.getLabel("y"), "", "",
																Resource.getLabel("x"), Resource.getLabel("y"), "", "",
																Resource.getLabel("x"), Resource.getLabel("y") };
	
	private final String[]			tooltips			= { "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"), "",
																"", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
																"", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
																"", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
																"", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
																"", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip") };
	
	@Override
	public String[] getTooltips()
	{
		return tooltips;
	}
	
	@Override
	public Formatter getFormatterFor(final String columnName)
	{
		// Name and spacer headers are all empty strings, so any column titled "" gets the integer
		// formatter. Only the x and y columns reach the meter formatter.
		if (columnName.equals(columnNames[0]) || columnName.equals(columnNames[4]) || columnName.equals(columnNames[8])
				|| columnName.equals(columnNames[12]) || columnName.equals(columnNames[16]) || columnName.equals(columnNames[20]))
		{
			return GUIFactory.INTEGER_FORMATTER;
		} else
		{
			return PropertyPanel.METER_FORMATTER;
		}
	}
	
	@Override
	public String getStringForRow(final int rowIndex)
	{
		return "";
	}
	
	@Override
	public int getRowCount()
	{
		final int pointCount = ProjectUtils.getProject().getPointCount();
		// Ceiling division: 13 points give 2 + 1 = 3 rows, 12 points give exactly 2, and no points
		// give 0.
		return pointCount / ITEMS_PER_ROW + (pointCount % ITEMS_PER_ROW == 0 ? 0 : 1);
	}
	
	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(final int columnIndex)
	{
		return columnNames[columnIndex];
	}
	
	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return Double.class;
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		// Each point occupies a group of ITEMS_PER_COLUMN columns: name, x, y and a spacer
		final int mod = columnIndex % ITEMS_PER_COLUMN;
		// For example, row 1 and column 9 give mod 1 and index 6 + 2 = 8, so the cell shows the x
		// of point 8.
		final int index = rowIndex * ITEMS_PER_ROW + columnIndex / ITEMS_PER_COLUMN;
		
		// On the last row, cells for slots past the final point come back blank instead of reading
		// a point that does not exist.
		if (index >= ProjectUtils.getProject().getPointCount())
		{
			return "";
		} else if (mod == 0)
		{
			return ProjectUtils.getProject().getPoint(index).getName();
		} else if (mod == 1)
		{
			return ProjectUtils.getProject().getPoint(index).getX();
		} else if (mod == 2)
		{
			return ProjectUtils.getProject().getPoint(index).getY();
		} else
		{
			return "";
		}
		
	}
	
}
