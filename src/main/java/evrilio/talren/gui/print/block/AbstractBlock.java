package evrilio.talren.gui.print.block;

import evrilio.common.Resource;

/**
 * Base of the blocks: a named rectangle whose top left corner is (_x, _y) in page units and which
 * can be selected in the print preview. The subclasses give its size and draw it.
 */
public abstract class AbstractBlock implements Block
{
	/**
	 * Left side of the block, in page units.
	 */
	protected int _x;
	/**
	 * Top side of the block, in page units.
	 */
	protected int _y;
	/**
	 * Name of the block: its title, or its text for a text block, read from the labels when it is
	 * a label key.
	 */
	protected String _nom;
	/**
	 * Whether the block is selected in the print preview (the blocks then draw a highlight).
	 */
	protected boolean _selected;
	
	protected AbstractBlock(final String nom)
	{
		// The label lookup happens once, here, so _nom holds the text shown and not the key.
		_nom = Resource.getLabel(nom);
	}
	
	@Override
	public int getX()
	{
		return _x;
	}
	
	@Override
	public void setX(final int x)
	{
		_x = x;
	}
	
	@Override
	public int getY()
	{
		return _y;
	}
	
	@Override
	public void setY(final int y)
	{
		_y = y;
	}
	
	@Override
	public boolean isSelected()
	{
		return _selected;
	}
	
	@Override
	public void setSelected(final boolean sel)
	{
		_selected = sel;
	}
	
	/**
	 * Tells whether the point lies in the block, borders included. A block not drawn yet may
	 * have a width of -1 and then contains no point.
	 */
	@Override
	public boolean contains(final int x, final int y)
	{
		// Both ends are included. For example, a block at (10, 20) of size 30 by 5 holds (40, 25)
		// but not (41, 25).
		return x >= _x && x <= _x + getWidth() && y >= _y && y <= _y + getHeight();
	}
	
	@Override
	public String getName()
	{
		return _nom;
	}
}
