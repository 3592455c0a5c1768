package evrilio.talren.gui.tablemodel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Label renderer of the tables: the cell's text with the given horizontal alignment, on the
 * background colours of _tabColors, taken in turn by row, when the cell is not selected.
 */
public class FoxtaRenderer extends DefaultTableCellRenderer
{
	/**
	 * Background colours of the rows: row i uses _tabColors[i % _tabColors.length].
	 */
	protected final Color[] _tabColors = { TalrenSubstanceSkin.TRANSPARENT_WHITE };
	
	/**
	 * A renderer with the cells aligned on the left.
	 */
	public FoxtaRenderer()
	{
		this(SwingConstants.LEFT);
	}
	
	/**
	 * @param horizontalAlignment one of SwingConstants.LEFT, CENTER, RIGHT, LEADING or TRAILING
	 */
	public FoxtaRenderer(final int horizontalAlignment)
	{
		setHorizontalAlignment(horizontalAlignment);
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{
		// The superclass sets the text and the selection colours. The row colour is applied
		// afterwards, and only when unselected, so the selection highlight stays.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (!isSelected)
		{
			// Rows cycle through the colours. With two colours, rows 0 and 2 use the first and row
			// 1 the second. With one colour, every row uses it.
			setBackground(_tabColors[row % _tabColors.length]);
		}
		
		return this;
	}
}
