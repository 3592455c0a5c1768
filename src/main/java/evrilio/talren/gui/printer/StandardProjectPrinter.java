/*
 * Builds the data print item for a standard project as a flat list of text, title and table blocks
 * in a fixed reading order, which PageUtils.layoutDataPageBlocks then places onto pages. General
 * fields come first, then points, segments and soil layers, per-layer anisotropy and intrinsic
 * curve tables, each wall, loads and moments, and the nail, anchor, strip and strut tables. A
 * running totalHeight is advanced after every block through PageUtils.incrementTotalHeight against
 * the portrait page height. It tells each table how much room is left, and
 * TableBlock.truncateTableBlocks uses that to size the table's first piece.
 */
package evrilio.talren.gui.printer;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ProjectPrintType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.tablemodel.AnchorTableModel1;
import evrilio.talren.gui.tablemodel.AnchorTableModel2;
import evrilio.talren.gui.tablemodel.AnisotropyTableModel;
import evrilio.talren.gui.tablemodel.DistributedLoadTableModel;
import evrilio.talren.gui.tablemodel.LinearLoadTableModel;
import evrilio.talren.gui.tablemodel.MomentTableModel;
import evrilio.talren.gui.tablemodel.NailTableModel1;
import evrilio.talren.gui.tablemodel.NailTableModel2;
import evrilio.talren.gui.tablemodel.NailTableModel3;
import evrilio.talren.gui.tablemodel.NailTableModel4;
import evrilio.talren.gui.tablemodel.NonLinearCurveTableModel;
import evrilio.talren.gui.tablemodel.PointMulticolumnTableModel;
import evrilio.talren.gui.tablemodel.SegmentTableModel;
import evrilio.talren.gui.tablemodel.SoilLayerTableModel1;
import evrilio.talren.gui.tablemodel.SoilLayerTableModel2;
import evrilio.talren.gui.tablemodel.StripTableModel1;
import evrilio.talren.gui.tablemodel.StripTableModel2;
import evrilio.talren.gui.tablemodel.StrutTableModel;
import evrilio.talren.gui.tablemodel.WallGeometryTableModel;

/**
 * Printer for StandardProject data, typed by ProjectPrintType.
 */
public class StandardProjectPrinter extends AbstractPrinter<StandardProject, ProjectPrintType>{
    public StandardProjectPrinter(StandardProject printable){
        super(printable);
    }

    /**
     * Every table section follows the same three steps: compute the space left, split the table by
     * that space, then add each resulting block and advance totalHeight by its height. The order
     * of sections matters, because each later section reads the totalHeight left by the one before
     * it.
     */
    @Override
    public PrintItem getPrintItem(ProjectPrintType argument){
        // The height budget starts with the title height already spent, so the first block is
        // measured from below the title.
        int totalHeight = Page.TITLE_HEIGHT;
        List2<Block> blocks = new SmartList<>();
        // Each TextBlock pairs a label key with its value; these seven general fields are added
        // unconditionally, before any table.
        TextBlock textBlock = new TextBlock("type_application", printable.getStabilityCalculationType().toString());
        blocks.add(textBlock);
        // totalHeight only moves through PageUtils.incrementTotalHeight with the portrait page
        // height, so the position it tracks follows the same page limit that the remaining-space
        // computations below subtract from.
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        textBlock = new TextBlock("numero_affaire", printable.getBusinessNumber());
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        textBlock = new TextBlock("titre_calcul", printable.getCalculationTitle());
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        textBlock = new TextBlock("lieu", printable.getLocation());
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        textBlock = new TextBlock("commentaire", printable.getUserComments());
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        // Lists the force, pressure and volumic weight units on one line, separated by commas.
        textBlock = new TextBlock("systeme_unite", printable.getUnitSystem().getForceUnitString() + ", " + printable.getUnitSystem().getPressureUnitString() + ", " + printable.getUnitSystem().getVolumicWeightUnitString());
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        // Double.toString prints the raw value without locale formatting, for example 9.81 as
        // "9.81" and 10 as "10.0".
        textBlock = new TextBlock("gamma_w", Double.toString(printable.getWaterVolumicWeight()));
        blocks.add(textBlock);
        totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

        int pointSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        // The table may come back as several blocks, each capped at
        // ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT rows, and every block is added in the
        // order returned.
        TableBlock[] pointBlocks = TableBlock.truncateTableBlocks("points", new PointMulticolumnTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, pointSpace / Page.HEIGHT_PER_LINE);
        for(Block block : pointBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Each remaining space is computed fresh after the previous table's blocks were counted,
        // so moving a section changes the space every later table sees.
        int segmentSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] segmentBlocks = TableBlock.truncateTableBlocks("segments", new SegmentTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, segmentSpace / Page.HEIGHT_PER_LINE);
        for(Block block : segmentBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int soilLayerSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] soilLayerBlocks = TableBlock.truncateTableBlocks("couches_de_sol", new SoilLayerTableModel1(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, soilLayerSpace / Page.HEIGHT_PER_LINE);
        for(Block block : soilLayerBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int soilLayerContinueSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        // Second soil layer table, printed straight after the first under its continuation key.
        TableBlock[] soilLayerContinueBlocks = TableBlock.truncateTableBlocks("couches_de_sol_continue", new SoilLayerTableModel2(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, soilLayerContinueSpace / Page.HEIGHT_PER_LINE);
        for(Block block : soilLayerContinueBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Every anisotropic layer gets its own table. If no layer is anisotropic, nothing is added.
        Sequence<SoilLayer> soilLayers = printable.getSoilLayers();
        // Skips layers without anisotropy; the remaining space is recomputed inside the loop
        // because each added table uses up room.
        for(SoilLayer soilLayer : soilLayers){
            if(!soilLayer.isAnisotropy()){
                continue;
            }
            int anisotropySpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
            // The title here is the result of Resource.getLabel filled with the layer's name,
            // whereas the fixed tables pass a bare key.
            TableBlock[] anisotropyBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("anisotropie_de_la_couche", new String[]{"%s", soilLayer.getName()}), new AnisotropyTableModel(soilLayer), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, anisotropySpace / Page.HEIGHT_PER_LINE);
            for(Block block : anisotropyBlocks){
                blocks.add(block);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            }
        }
        // As for anisotropy, every layer with a nonlinear intrinsic curve gets its own table.
        for(SoilLayer soilLayer : soilLayers){
            // This second pass over the same layers puts all curve tables after all anisotropy
            // tables instead of interleaving them layer by layer.
            if(soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR){
                int curveSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
                TableBlock[] curveBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("courbe_intrinseque_de_la_couche", new String[]{"%s", soilLayer.getName()}), new NonLinearCurveTableModel(soilLayer), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, curveSpace / Page.HEIGHT_PER_LINE);
                for(Block block : curveBlocks){
                    blocks.add(block);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
                }
            }
        }
        // One section per wall, in the project's wall order; with no walls nothing is added here
        // and the load tables follow directly.
        for(Wall wall : printable.getWalls()){
            TitleBlock titleBlock = new TitleBlock("mur", false, 10);
            blocks.add(titleBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("name", wall.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("type_mur", wall.getWallType().toString());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("poids_propre_tip", Double.toString(wall.getProperWeight()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("x_a_tip", Double.toString(wall.getReferencePointX()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("y_a_tip", Double.toString(wall.getReferencePointY()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            // Block count and locking elements are printed only for cellular wall types.
            if(wall.getWallType().isCellular()){
                // Double.toString shows a whole count with a decimal part, for example 4 as "4.0".
                textBlock = new TextBlock("nombre_blocs", Double.toString(wall.getBlockCount()));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
                // The flag is shown as the localized yes or no label.
                textBlock = new TextBlock("presence_elements_blocage", wall.isLockElementPresent() ? Resource.getLabel("oui") : Resource.getLabel("non"));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            }
            int wallGeometrySpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
            // Geometry table of this wall, sized to the space left after its text fields.
            TableBlock[] wallGeometryBlocks = TableBlock.truncateTableBlocks("definition_geometrie", new WallGeometryTableModel(wall), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, wallGeometrySpace / Page.HEIGHT_PER_LINE, true);
            for(Block block : wallGeometryBlocks){
                blocks.add(block);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            }
            // Weight, section and gravity centre come after the geometry table, so their heights
            // count against the space of the next wall or table.
            textBlock = new TextBlock("poids_mur_tip", Double.toString(wall.getWeight()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            textBlock = new TextBlock("section_mur_tip", Double.toString(wall.getSection()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
            Point2D gravityCenter = wall.getGravityCenter();
            // Coordinates are joined as x / y, for example "2.5 / 1.0".
            textBlock = new TextBlock("centre_gravite_tip", Double.toString(gravityCenter.getX()) + " / " + Double.toString(gravityCenter.getY()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Distributed loads, linear loads and moments follow all walls, each sized by the space
        // left after the last wall section.
        int distributedLoadSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] distributedLoadBlocks = TableBlock.truncateTableBlocks("surcharges_reparties", new DistributedLoadTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, distributedLoadSpace / Page.HEIGHT_PER_LINE);
        for(Block block : distributedLoadBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int linearLoadSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] linearLoadBlocks = TableBlock.truncateTableBlocks("surcharges_lineaires", new LinearLoadTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, linearLoadSpace / Page.HEIGHT_PER_LINE);
        for(Block block : linearLoadBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int momentSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] momentBlocks = TableBlock.truncateTableBlocks("moments", new MomentTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, momentSpace / Page.HEIGHT_PER_LINE);
        for(Block block : momentBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Nails are fetched once and shared by four table models; the first table uses the "clous"
        // key and the other three all use "clous_continue".
        Sequence<CompiledNail> compiledNails = printable.getCompiledReinforcements(CompiledNail.class);
        int nailSpace1 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] nailBlocks1 = TableBlock.truncateTableBlocks("clous", new NailTableModel1(compiledNails), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, nailSpace1 / Page.HEIGHT_PER_LINE);
        for(Block block : nailBlocks1){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int nailSpace2 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] nailBlocks2 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel2(compiledNails), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, nailSpace2 / Page.HEIGHT_PER_LINE);
        for(Block block : nailBlocks2){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int nailSpace3 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] nailBlocks3 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel3(compiledNails), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, nailSpace3 / Page.HEIGHT_PER_LINE);
        for(Block block : nailBlocks3){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int nailSpace4 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] nailBlocks4 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel4(compiledNails), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, nailSpace4 / Page.HEIGHT_PER_LINE);
        for(Block block : nailBlocks4){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Anchors follow the same pattern with two tables sharing one fetched sequence, the second
        // under "tirants_continue".
        Sequence<CompiledAnchor> compiledAnchors = printable.getCompiledReinforcements(CompiledAnchor.class);
        int anchorSpace1 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] anchorBlocks1 = TableBlock.truncateTableBlocks("tirants", new AnchorTableModel1(compiledAnchors), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, anchorSpace1 / Page.HEIGHT_PER_LINE);
        for(Block block : anchorBlocks1){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int anchorSpace2 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] anchorBlocks2 = TableBlock.truncateTableBlocks("tirants_continue", new AnchorTableModel2(compiledAnchors), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, anchorSpace2 / Page.HEIGHT_PER_LINE);
        for(Block block : anchorBlocks2){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Strips use two tables in the same way, the second under "bandes_continue".
        Sequence<CompiledStrip> compiledStrips = printable.getCompiledReinforcements(CompiledStrip.class);
        int stripSpace1 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] stripBlocks1 = TableBlock.truncateTableBlocks("bandes", new StripTableModel1(compiledStrips), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, stripSpace1 / Page.HEIGHT_PER_LINE);
        for(Block block : stripBlocks1){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        int stripSpace2 = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] stripBlocks2 = TableBlock.truncateTableBlocks("bandes_continue", new StripTableModel2(compiledStrips), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, stripSpace2 / Page.HEIGHT_PER_LINE);
        for(Block block : stripBlocks2){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // Struts close the block list with a single table.
        int strutSpace = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
        TableBlock[] strutBlocks = TableBlock.truncateTableBlocks("butons", new StrutTableModel(), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, strutSpace / Page.HEIGHT_PER_LINE);
        for(Block block : strutBlocks){
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
        }
        // The collected blocks are laid out into pages by PageUtils.layoutDataPageBlocks, and the
        // same "donnees_projet" label names both the print item and the layout.
        return new DataPrintItem(printable, Resource.getLabel("donnees_projet"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("donnees_projet")));
    }
}
