/*
 * Builds a printable page whose blocks are stacked top to bottom in one column, with an optional
 * title block first. Each constructor copies the given blocks into a new list, inserts the title
 * at index 0 when asked, then assigns each block its coordinates in one pass. Drawing and
 * hit-testing walk that same list in opposite directions, so the block drawn last is the one found
 * first.
 */
package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TitleBlock;

public class DataPage extends AbstractPage implements ModifiablePage {
	/**
	 * Owned copy of the caller's blocks, so later adds and removes do not touch the list passed
	 * in.
	 */
	private final List2<Block> blocks;
	private final int orientation;
	
	public DataPage(final Printable<?> printable, final Block[] blocs) {
		// Public constructors always add a title and use portrait orientation.
		this(printable, blocs, true, PageFormat.PORTRAIT);	
	}
	
	public DataPage(final Printable<?> printable, final List2<Block> blocs) {
		this(printable, blocs, true, PageFormat.PORTRAIT);	
	}
	
	/**
	 * Same as the list constructor, but the title block shows the given text instead of the
	 * "donnees" label.
	 */
	public DataPage(final Printable<?> printable, final List2<Block> blocs, final String title) {
		this(printable, blocs, true, PageFormat.PORTRAIT, title);	
	}
	
	public DataPage(final Printable<?> printable, final Block[] blocs, final boolean withTitle, final int orientation) {
		this(printable, new SmartList(blocs), withTitle, orientation);
	}
	
	private DataPage(final Printable<?> printable, final List2<Block> blocs, final boolean withTitle, final int orientation) {
		super(printable);
		this.blocks = new SmartList(blocs);
		this.orientation = orientation;
		//titre
		if(withTitle)
			this.blocks.add(0, new TitleBlock(Resource.getLabel("donnees"), false, 30));
		//positionnement sur la page
		int decalage=5;
		// Every block gets x=40 and y=35+offset, where the offset starts at 5 and grows by 5 plus
		// the block height: a first block 30 high sits at y=40, so the next sits at y=75.
		for(Block bloc:this.blocks) {
			bloc.setX(40);
			bloc.setY(35 + decalage);
			decalage += 5 + bloc.getHeight();
		}
	}
	
	private DataPage(final Printable<?> printable, final List2<Block> blocs, final boolean withTitle, final int orientation, final String title) {
		super(printable);
		this.blocks = new SmartList(blocs);
		this.orientation = orientation;
		//titre
		if(withTitle)
			this.blocks.add(0, new TitleBlock(title, false, 30));
		//positionnement sur la page
		int decalage=5;
		for(Block bloc:this.blocks) {
			bloc.setX(40);
			bloc.setY(35 + decalage);
			decalage += 5 + bloc.getHeight();
		}
	}
	
	/**
	 * Scans from the end so that, where blocks overlap, the one drawn last (on top) is returned;
	 * returns null when no block contains the point.
	 */
	public Block getBlockAt(int x, int y) {
		for(int i = blocks.size() - 1; i > -1; i--)
			if(blocks.get(i).contains(x, y))
				return blocks.get(i);
		return null;
	}
	
	public void draw(final Graphics2D g2d, final StringDrawingMethod stringDrawingMethod) {
		for(Block bloc:blocks)
			bloc.drawBlock(g2d, stringDrawingMethod);
	}
	
	@Override
	public void addBlock(final Block bloc) {
		// Appends without setting coordinates, so the block keeps whatever position it already
		// has.
		this.blocks.add(bloc);
	}
	
	@Override
	public void removeBlock(final Block bloc) {
		this.blocks.remove(bloc);
	}

	@Override
	public int getOrientation() {
		return orientation;
	}
}
