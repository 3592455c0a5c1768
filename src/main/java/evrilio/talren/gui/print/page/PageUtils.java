/*
 * Splits lists of blocks into pages: data blocks into DataPage instances by accumulated height,
 * and thumbnails into ThumbnailPage instances by a three-column grid. Each pass adds blocks to a
 * temporary list and closes a page whenever the running height goes past the limit for the
 * orientation. Whatever is left at the end becomes one last page.
 */
package evrilio.talren.gui.print.page;

import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.ThumbnailBlock;

/**
 * 
 * <p>Offers utilities for page layout</p>
 *
 */
public final class PageUtils {
	
	/**
	 * Static helpers only; not to be instantiated.
	 */
	private PageUtils() {}
	
	/**
	 * <p>Increments the total height, restarting from a new page when it exceeds the available height</p>
	 * @param totalHeight
	 * @return
	 */
	public static int incrementTotalHeight(int totalHeight, int blockHeight, int totalLinesHeightAvailable) {
		// Each block costs a 5-unit gap plus its height. On overflow the count restarts as if the
		// block opened a new page under the title: total 900, block 60 and available 945 give 965,
		// which exceeds 945, so the result is 5+60+42 = 107.
		totalHeight += 5 + blockHeight;
		if(totalHeight > totalLinesHeightAvailable) {
			totalHeight = 5 + blockHeight + Page.TITLE_HEIGHT;
		}
		return totalHeight;
	}
	
	public static DataPage[] layoutDataPageBlocks(final Printable<?> printable, final List2<Block> blocks, final int orientation) {
		// Counting starts at the title height because each DataPage puts its own title block
		// first.
		int totalHeight = Page.TITLE_HEIGHT;
		List2<Block> tempList = new SmartList();
		List2<DataPage> pages = new SmartList();
		for(int i = 0; i < blocks.size(); i++){
			totalHeight += 5 + blocks.get(i).getHeight();
			// The limit is 620 in landscape and 945 in portrait.
			if(totalHeight > (orientation==PageFormat.LANDSCAPE?Page.HEIGHT_ALL_LINES_LANDSCAPE:Page.HEIGHT_ALL_LINES_PORTRAIT)){
				// The current page is closed before the overflowing block is added, so that block
				// opens the next page and its height seeds the new count.
				pages.add(new DataPage(printable, tempList));
				totalHeight = 5 + blocks.get(i).getHeight() + Page.TITLE_HEIGHT;
				tempList = new SmartList();
			}
			tempList.add(blocks.get(i));
		}
		// Adds the last partial page; an empty input gives an empty array.
		if(!tempList.isEmpty())
			pages.add(new DataPage(printable, tempList));
		return pages.toArray(new DataPage[pages.size()]);
	}
	
	/**
	 * Same split as above, but each page carries the given title text.
	 */
	public static DataPage[] layoutDataPageBlocks(final Printable<?> printable, final List2<Block> blocks, final int orientation, final String title) {
		int totalHeight = Page.TITLE_HEIGHT;
		List2<Block> tempList = new SmartList();
		List2<DataPage> pages = new SmartList();
		for(int i = 0; i < blocks.size(); i++){
			totalHeight += 5 + blocks.get(i).getHeight();
			if(totalHeight > (orientation==PageFormat.LANDSCAPE?Page.HEIGHT_ALL_LINES_LANDSCAPE:Page.HEIGHT_ALL_LINES_PORTRAIT)){
				pages.add(new DataPage(printable, tempList, title));
				totalHeight = 5 + blocks.get(i).getHeight() + Page.TITLE_HEIGHT;
				tempList = new SmartList();
			}
			tempList.add(blocks.get(i));
		}
		if(!tempList.isEmpty())
			pages.add(new DataPage(printable, tempList, title));
		return pages.toArray(new DataPage[pages.size()]);
	}

	/**
	 * Computes positions here only to decide page breaks; ThumbnailPage assigns the final
	 * positions again for its own sublist.
	 */
	public static ThumbnailPage[] layoutThumbnailsPageBlocks(final Printable<?> printable, final List2<ThumbnailBlock> blocks, final int orientation, final String title) {
		List2<ThumbnailBlock> tempList = new SmartList();
		List2<ThumbnailPage> pages = new SmartList();
		/**
		 * The width in which we can draw
		 */
		int printable_width;
		/**
		 * The height in which we can draw
		 */
		int printable_height;
		if (orientation == PageFormat.LANDSCAPE) {
			printable_width = AbstractPage.PRINTABLE_WIDTH_LANDSCAPE;
			printable_height = AbstractPage.PRINTABLE_HEIGHT_LANDSCAPE;
		} else {
			printable_width = AbstractPage.PRINTABLE_WIDTH_PORTRAIT-2;
			printable_height =  AbstractPage.PRINTABLE_HEIGHT_PORTRAIT-45-30;
		}

		int maxX = 1;
		int maxY = 1;

		//trouve la taille max
				maxX = (printable_width - 30)/3;
				maxY = printable_height-130;

				int decalage = 45;
				int yPosition = 82;
				int totalHeight=0;
				for(int i = 0; i < blocks.size(); i++){
					//positionnement sur la page
					tempList.add(blocks.get(i));
					blocks.get(i).setScale(maxX, maxY);
					blocks.get(i).setX(decalage);
					blocks.get(i).setY(yPosition);
					decalage += blocks.get(i).getWidth();
					totalHeight = yPosition + blocks.get(i).getHeight();
					// Starts a new row at x=45, 30 below the current one, once the next thumbnail
					// of this width would pass printable_width+30.
					if (decalage + blocks.get(i).getWidth() > printable_width+30){
						yPosition += blocks.get(i).getHeight() + 30;
						decalage = 45;
						totalHeight = yPosition + blocks.get(i).getHeight();
					}
					// The block that triggers the break has already been added, so it ends the
					// page being closed, and the next page restarts at (45,82).
					if (totalHeight > printable_height +30){
						pages.add(new ThumbnailPage(printable, title, tempList, orientation));
						tempList = new SmartList();
						yPosition = 82;
						decalage = 45;
					}
				}
				if(!tempList.isEmpty())
					pages.add(new ThumbnailPage(printable, title, tempList, orientation));
				return pages.toArray(new ThumbnailPage[pages.size()]);
	}
}
