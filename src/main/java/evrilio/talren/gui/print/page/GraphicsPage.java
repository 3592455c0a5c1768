/*
 * Lays out one landscape page around a full-size graph image. It places a picture block, a soil
 * layer table, a scale caption in the top right corner, a stage and situation caption only when
 * the printable is a Situation, and a key legend anchored near the bottom. Blocks are drawn in
 * insertion order, so the picture lies underneath, while hit-testing scans in reverse so the top
 * block wins.
 */
package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.KeyLegendBlock;
import evrilio.talren.gui.print.block.PictureBlock;
import evrilio.talren.gui.print.block.SoilLayerTableBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;

public class GraphicsPage extends AbstractPage implements ModifiablePage {
	private final double scaleVal;
	private final List2<Block> blocks;

	private final static int OFFSET_X_FOR_DATA_ITEMS = 63;
	
	public GraphicsPage(GraphicsPrintShot printShot) {
		// Takes the printable, the full-size image and the applied scale from the print shot.
		this(printShot.getPrintable(), printShot.getFullSizeImage(), printShot.getAppliedScale());
	}
	
	public GraphicsPage(final Printable<?> printable, final Image image, final double scale) {
		super(printable);
		this.scaleVal = scale;
		// Blocks are collected in a local list and stored in the field only once the layout is
		// complete.
		final List2<Block> bs = new SmartList();
		int offset_y = 0;

		//Image
		PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("graphique"), image);
		// The picture is sized with the bounds 1000 by 640 and placed at (45,45), so the blocks
		// added after it are drawn over it.
		pictureBlock.setScale(1000, 640);
		pictureBlock.setX(45);
		pictureBlock.setY(45);
		bs.add(pictureBlock);
		
		//Stages de type SoilLayerTable
		SoilLayerTableBlock soilLayerTableBlock = new SoilLayerTableBlock();
		soilLayerTableBlock.setX(59);
		soilLayerTableBlock.setY(59);
		bs.add(soilLayerTableBlock);
		// offset_y is the first free y below the soil table: for a table 100 high it becomes
		// 59+100+6 = 165, where the stage caption goes.
		offset_y = 59;
		offset_y += soilLayerTableBlock.getHeight() + 6;
		
		//Echelle graphique
		TitleBlock scaleBlock = new TitleBlock(Resource.getLabel("echelle_graphique", 
			new String[]{"%s", GUIFactory.INTEGER_FORMATTER.format(scaleVal)}), false, 9, true);
		// Anchored 80 units left of the right edge of the landscape printable width.
		scaleBlock.setX(PRINTABLE_WIDTH_LANDSCAPE - 80);
		scaleBlock.setY(28);
		bs.add(scaleBlock);
		
		//Nom de la phase et de la situation
		if(printable instanceof Situation) {
			Situation situation = (Situation) printable;
			TitleBlock stageAndSituation = new TitleBlock(Resource.getLabel("nom_phase_et_nom_situation", 
				new String[]{"%s1", situation.getStage().getName(), "%s2", situation.getName()}), false, 10, true);
			// Uses the shared x offset for data captions, slightly right of the table's x of 59.
			stageAndSituation.setX(OFFSET_X_FOR_DATA_ITEMS);
			stageAndSituation.setY(offset_y);
			bs.add(stageAndSituation);
		}
		
		//Legende
		KeyLegendBlock keyLegendBlock = new KeyLegendBlock();
		keyLegendBlock.setX(59);
		// Bottom-anchored: the legend ends 50 above the printable height, and sits 70 higher still
		// for a Situation.
		keyLegendBlock.setY(PRINTABLE_HEIGHT_LANDSCAPE - keyLegendBlock.getHeight() - 50 - (printable instanceof Situation ? 70 : 0));
		bs.add(keyLegendBlock);

		this.blocks = bs;
	}

	@Override
	public void draw(final Graphics2D g2d, final StringDrawingMethod stringDrawingMethod) {
		for(int i = 0; i < blocks.size(); i++)
			blocks.get(i).drawBlock(g2d, stringDrawingMethod);
	}

	@Override
	public Block getBlockAt(final int x, final int y) {
		for(int i = blocks.size() - 1; i > -1; i--)
			if(blocks.get(i).contains(x, y))
				return blocks.get(i);
		return null;
	}

	@Override
	public int getOrientation() {
		// Always landscape, whatever the printable.
		return PageFormat.LANDSCAPE;
	}

	@Override
	public void addBlock(final Block bloc) {
		this.blocks.add(bloc);
	}

	@Override
	public void removeBlock(final Block bloc) {
		this.blocks.remove(bloc);
	}
}
