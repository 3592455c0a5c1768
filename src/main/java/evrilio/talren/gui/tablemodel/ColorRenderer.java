package evrilio.talren.gui.tablemodel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * Renders a Color cell as a swatch: the cell is filled with the colour, framed by the table's
 * background, or by its selection background when the cell is selected.
 */
public class ColorRenderer extends FoxtaRenderer
{
	public ColorRenderer()
	{
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object color, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{
		// The swatch is the whole cell, so text and icon are cleared. The value must be a Color,
		// or the cast fails.
		setText(null);
		setIcon(null);
		setBackground((Color) color);
		// A border of 2 pixels at top and bottom and 4 at the sides, in the table's colours, keeps
		// neighbouring swatches apart.
		setBorder(BorderFactory.createMatteBorder(2, 4, 2, 4, isSelected ? table.getSelectionBackground() : table.getBackground()));
		return this;
	}
}
