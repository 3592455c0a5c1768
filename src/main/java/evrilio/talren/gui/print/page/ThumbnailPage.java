/*
 * Lays out a page of thumbnail blocks in rows three columns wide, under a title. The constructor
 * scales and positions the thumbnails, then resolves the title text and builds a title block.
 * Thumbnails and other blocks live in separate lists: draw paints thumbnails first, while
 * getBlockAt checks the other blocks first, so the title and any added blocks lie over the images
 * and are hit first.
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
import evrilio.talren.gui.print.block.ThumbnailBlock;
import evrilio.talren.gui.print.block.TitleBlock;

public class ThumbnailPage extends AbstractPage implements ModifiablePage {
	
	/**
	 * The caller's list is kept as given, and its blocks are rescaled and repositioned in place.
	 */
	private final List2<ThumbnailBlock> _imgs;
	private final String _titre;
	/**
	 * Title and any blocks added later; addBlock and removeBlock change only this list, never the
	 * thumbnails.
	 */
	private final List2<Block> _blocs;
	private final int orientation;
	
	public ThumbnailPage(final Printable<?> printable, final String titre, final List2<ThumbnailBlock> imgs, final int orientation) {
		super(printable);
		this._imgs = imgs;
		this.orientation = orientation;
		/**
		 * The width in which we can draw
		 */
		int printable_width;
		/**
		 * The height in which we can draw
		 */
		int printable_height;
		if (orientation == PageFormat.LANDSCAPE) {
			printable_width = PRINTABLE_WIDTH_LANDSCAPE;
			printable_height = PRINTABLE_HEIGHT_LANDSCAPE;
		} else {
			printable_width = PRINTABLE_WIDTH_PORTRAIT-2;
			printable_height =  PRINTABLE_HEIGHT_PORTRAIT-45-30;
		}

		int maxX = 1;
		int maxY = 1;

		//trouve la taille max
				maxX = (printable_width - 30)/3;
				maxY = printable_height-130;

				int decalage = 45;
				int yPosition = 82;
				for(int i = 0; i < this._imgs.size(); i++){
					//positionnement sur la page
					this._imgs.get(i).setScale(maxX, maxY);
					this._imgs.get(i).setX(decalage);
					this._imgs.get(i).setY(yPosition);
					decalage += this._imgs.get(i).getWidth();
					// Wraps to a new row, 30 below the thumbnail's height, once the next thumbnail
					// would pass printable_width+30.
					if (decalage + this._imgs.get(i).getWidth() > printable_width+30){
						yPosition += this._imgs.get(i).getHeight() + 30;
						decalage = 45;
					}
				}
		
		// A null title falls back to the "courbes" label; a title that is a defined resource key
		// is resolved to its label; any other text is used as it stands.
		if (titre != null) {
			if (Resource.isDefined(titre))
				this._titre = Resource.getLabel(titre);
			else
				this._titre = titre;
		} else
			this._titre = Resource.getLabel("courbes");
		this._blocs = new SmartList();
		final TitleBlock bTitre = new TitleBlock(this._titre, false, 28);
		bTitre.setX(40);
		bTitre.setY(40);
		this._blocs.add(bTitre);
	}
	
	/**
	 * The title and added blocks are checked before the thumbnails, each list from its end, and
	 * null is returned when nothing contains the point.
	 */
	public Block getBlockAt(int x, int y) {
		for(int i = this._blocs.size() - 1; i > -1; i--)
			if(this._blocs.get(i).contains(x, y))
				return this._blocs.get(i);
		
		for(int i = this._imgs.size() - 1; i > -1; i--)
			if(this._imgs.get(i).contains(x, y))
				return this._imgs.get(i);
		return null;
	}
	
	public void draw(final Graphics2D g2d, final StringDrawingMethod stringDrawingMethod) {
		for(int i = 0; i < this._imgs.size(); i++)
				this._imgs.get(i).drawBlock(g2d, stringDrawingMethod);
		for(int i = 0; i < this._blocs.size(); i++)
			this._blocs.get(i).drawBlock(g2d, stringDrawingMethod);
	}

	@Override
	public void addBlock(final Block bloc) {
		this._blocs.add(bloc);
	}

	@Override
	public void removeBlock(final Block bloc) {
		this._blocs.remove(bloc);
	}

	@Override
	public int getOrientation() {
		// Returns the orientation given at construction, which also chose the width and height
		// used in the layout.
		return this.orientation;
	}
}
