/*
 * Draws a Pattern cell as a 16 by 16 icon scaled with area averaging and, unless built with false,
 * frames it with a border picked for each cell.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.Border;

import evrilio.talren.business.Pattern;

public class PatternRenderer extends FoxtaRenderer
{
	/**
	 * This border is kept between calls, so whatever the previous cell left here decides whether
	 * the black border can be chosen.
	 */
	private Border	selectedBorder	= null;
	private boolean	isBordered		= true;
	
	public PatternRenderer()
	{
		this(true);
	}
	
	public PatternRenderer(final boolean isBordered)
	{
		this.isBordered = isBordered;
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object pattern, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{
		final Pattern newPattern = (Pattern) pattern;
		setIcon(new ImageIcon(newPattern.getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING)));
		if (isBordered)
		{
			// A black line border is used only when the cell is focused and selected and an
			// earlier call left a border set. Every other case gets a matte border, one pixel at
			// the top and bottom and two at the sides, whose colour cycles through _tabColors by
			// row index.
			if (selectedBorder != null && hasFocus && isSelected)
			{
				if (hasFocus && isSelected)
				{
					selectedBorder = BorderFactory.createLineBorder(Color.BLACK);
				} else
				{
					selectedBorder = null;
				}
			} else
			{
				selectedBorder = BorderFactory.createMatteBorder(1, 2, 1, 2, _tabColors[row % _tabColors.length]);
			}
			setBorder(selectedBorder);
		}
		return this;
	}
}
