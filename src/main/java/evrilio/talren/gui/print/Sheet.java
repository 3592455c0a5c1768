package evrilio.talren.gui.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import evrilio.common.Resource;
import evrilio.talren.file.Config;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.ModifiableTextBlock;
import evrilio.talren.gui.print.block.TextBlockModificationWizard;
import evrilio.talren.gui.print.page.ModifiablePage;
import evrilio.talren.gui.print.page.Page;

/**
 * The print wizard's preview of its current page, drawn at the wizard's scale. A click selects
 * the block under the mouse (a comment selected can then be modified from the wizard) and a drag
 * moves the selected block on its page.
 */
public class Sheet extends JPanel
{
	private final PrintWizard printWizard;
	private double scale = 1;
	private Block currentBlock = null;
	/**
	 * Distance from the mouse to the top left corner of the dragged block, in page units.
	 */
	private int dragOffsetX, dragOffsetY;
	
	public Sheet(final PrintWizard printWizard)
	{
		// No layout manager: the page and its blocks are painted rather than added as child
		// components.
		super(null);
		this.printWizard = printWizard;
		
		final MouseAdapter mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				// A press selects the block under the mouse as a side effect, so the block found
				// here becomes the currentBlock that mouseDragged moves.
				final Block block = getBlockAt(e.getX(), e.getY());
				
				if (block != null)
				{
					// The offset keeps the grab point fixed under the mouse. For example, at scale
					// 2 a press at pixel 100 is unit 50, so a block at x 40 gets offset 10, and a
					// drag to pixel 120 puts the block at 60 - 10 = 50.
					dragOffsetX = (int) (e.getX() / scale) - block.getX();
					dragOffsetY = (int) (e.getY() / scale) - block.getY();
				}
			}
			
			@Override
			public void mouseDragged(final MouseEvent e)
			{
				// A press that hit no block leaves currentBlock null, so the drag does nothing.
				if (currentBlock != null)
				{
					currentBlock.setX((int) (e.getX() / scale) - dragOffsetX);
					currentBlock.setY((int) (e.getY() / scale) - dragOffsetY);
					repaint();
				}
			}
		};
		
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}
	
	/**
	 * Returns the page shown, null when the wizard has no page.
	 */
	private Page getCurrentPage()
	{
		// Checked before indexing the page list, which would fail when it is empty.
		if (printWizard.getTotalPageCount() <= 0)
		{
			return null;
		}
		
		return printWizard.getPages().get(printWizard.getCurrentPageIndex());
	}
	
	/**
	 * Sets the size of a page unit, in pixels of the sheet.
	 */
	public void setScale(final double scale)
	{
		this.scale = scale;
		repaint();
	}
	
	public Block getCurrentBlock()
	{
		return currentBlock;
	}
	
	public void setCurrentBlock(final Block block)
	{
		currentBlock = block;
	}
	
	/**
	 * Selects the block of the current page under a point of the sheet, as a click does: the
	 * block selected before is unselected, the one found (if any) becomes the selected and
	 * current block, and the wizard's button to modify a comment is shown only for a comment.
	 *
	 * @param x abscissa on the sheet, in pixels
	 * @param y ordinate on the sheet, in pixels
	 * @return the block found, null when there is none
	 */
	public Block getBlockAt(final int x, final int y)
	{
		if (currentBlock != null)
		{
			currentBlock.setSelected(false);
		}
		
		final Page page = getCurrentPage();
		// Pixels are turned into page units, truncated to whole units, before asking the page.
		currentBlock = page == null ? null : page.getBlockAt((int) (x / scale), (int) (y / scale));
		
		if (currentBlock != null)
		{
			currentBlock.setSelected(true);
		}
		
		// instanceof is false for null, so the button is hidden when nothing is under the mouse.
		printWizard.getModifyCommentButton().setVisible(currentBlock instanceof ModifiableTextBlock);
		repaint();
		
		return currentBlock;
	}
	
	/**
	 * Adds a comment to the current page, with the text the user types in; nothing is added when
	 * the text is left blank.
	 */
	public void addComment()
	{
		final Page page = getCurrentPage();
		
		if (!(page instanceof ModifiablePage))
		{
			return;
		}
		
		final ModifiableTextBlock comment = new ModifiableTextBlock(Resource.getLabel("commentaire"));
		new TextBlockModificationWizard(printWizard, comment);
		
		// trim makes a text made only of spaces count as blank, so no empty comment is added.
		if (comment.getText().trim().isEmpty())
		{
			return;
		}
		
		((ModifiablePage) page).addBlock(comment);
		
		// Only one block is highlighted at a time: the one selected before is cleared first.
		if (currentBlock != null)
		{
			currentBlock.setSelected(false);
		}
		
		currentBlock = comment;
		comment.setSelected(true);
		printWizard.getModifyCommentButton().setVisible(true);
		repaint();
	}
	
	/**
	 * Takes a comment off the current page.
	 */
	public void removeComment(final ModifiableTextBlock comment)
	{
		final Page page = getCurrentPage();
		
		if (page instanceof ModifiablePage)
		{
			((ModifiablePage) page).removeBlock(comment);
		}
		
		// Identity check. Clearing the reference keeps a later drag from moving a block that is no
		// longer on the page.
		if (currentBlock == comment)
		{
			currentBlock = null;
			printWizard.getModifyCommentButton().setVisible(false);
		}
		
		repaint();
	}
	
	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		
		// The copy takes the scale and hints, so they do not reach the rest of Swing's painting.
		// It is disposed in finally.
		final Graphics2D g2d = (Graphics2D) g.create();
		
		try
		{
			// The sheet is not opaque: its white paper is painted here.
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, getWidth(), getHeight());
			
			final Page page = getCurrentPage();
			
			if (page != null)
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// The scale is set after the background fill, which therefore covers the whole
				// panel in pixels.
				g2d.scale(scale, scale);
				g2d.setColor(java.awt.Color.BLACK);
				page.draw(g2d, Config.getConfig().isPrintNativeFont() ? StringDrawingMethod.NATIVE_FONT : StringDrawingMethod.GLYPH_DRAWING);
			}
		}
		finally
		{
			g2d.dispose();
		}
	}
}
