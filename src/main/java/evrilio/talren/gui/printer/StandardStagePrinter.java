/*
 * Builds the printable data sheet for one standard stage. It collects a flat, ordered list of
 * text, title and table blocks describing the stage, then passes them to the page layout helper
 * under a numbered title. A running height counter, started at the page title height, is updated
 * after every block so that each table can be split against the whole lines still free on the
 * current portrait page. Sections follow a fixed order: name and segments, active elements by
 * category, hydraulic condition and its dependent tables, interstitial pressure profiles, nail
 * shear wizard settings, then the Ru and Q multiplicator tables. Which sections appear depends on
 * the stage's hydraulic condition type and on its boolean flags.
 */
package evrilio.talren.gui.printer;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StagePrintType;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.tablemodel.ExternalGroundwaterTableModel;
import evrilio.talren.gui.tablemodel.FlowSpeedVectorTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterBottomTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterTableModel;
import evrilio.talren.gui.tablemodel.InterstitialPressureDiagramTableModel;
import evrilio.talren.gui.tablemodel.InterstitialPressureRangeTableModel;
import evrilio.talren.gui.tablemodel.MeshNodeTableModel;
import evrilio.talren.gui.tablemodel.MeshTriangleTableModel;
import evrilio.talren.gui.tablemodel.NailSoilInteractionTableModel;
import evrilio.talren.gui.tablemodel.QMultiplicatorTableModel;
import evrilio.talren.gui.tablemodel.RuValueTableModel;
import evrilio.talren.gui.tablemodel.SegmentOfStageTableModel;

/**
 * Printer bound to a StandardStage; the stage data printed below is read through the printable
 * field and its project.
 */
public class StandardStagePrinter extends AbstractPrinter<StandardStage, StagePrintType> {
	public StandardStagePrinter(StandardStage printable) {
		super(printable);
	}

	/**
	 * Produces a single DataPrintItem whose page content is the block list built here, in order.
	 * Each optional section is skipped entirely when its condition fails, so the list only holds
	 * sections relevant to this stage's configuration.
	 */
	@Override
	public PrintItem getPrintItem(StagePrintType argument) {
		
		// The counter starts at the title height rather than zero, so the page title is counted
		// before the first block; every spaceLeft value below depends on this starting point.
		int totalHeight = Page.TITLE_HEIGHT;
		// Every block is appended here in output order; the layout call at the end receives this
		// list unchanged, so the order of the add calls is the order on paper.
		List2<Block> blocks = new SmartList();
		TextBlock textBlock;
		
		//Write stage name
		textBlock = new TextBlock("nom_de_la_phase", printable.getName());
		blocks.add(textBlock);
		// The same increment call follows every added block in this method; leaving one out would
		// overstate spaceLeft for every table that comes after it.
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		
		// Whole lines left on the page, found by integer division: with 100 units left and 12
		// units per line the table gets 8 lines, and the remainder of 4 is dropped.
		int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// The table may come back as several blocks, sized from the portrait row maximum and the
		// lines left here, so each returned block is added and counted separately.
		TableBlock[] segmentBlocks = TableBlock.truncateTableBlocks("segments_de_la_phase", new SegmentOfStageTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
		for (Block block : segmentBlocks) {
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		}

		//loads and reinforcement
		TitleBlock titleBlock = new TitleBlock("liste_elements_actives", true,10);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		//Distributed loads
		String activeElementsListString =  "";		
		Sequence<CompiledDistributedLoad> distributedLoadSequence = printable.getProject().getCompiledLoads(CompiledDistributedLoad.class);
		CompiledDistributedLoad[] compiledDistributedLoads = distributedLoadSequence.toArray(new CompiledDistributedLoad[distributedLoadSequence.size()]);
		for (int i = 0; i < compiledDistributedLoads.length; i++) {
			// A load that belongs to a group is tested with the group's signature, otherwise with
			// its own; all members of an enabled group are therefore listed together.
			if (printable.isLoadEnabled(compiledDistributedLoads[i].getGroup() == null ? compiledDistributedLoads[i].getSignature(): compiledDistributedLoads[i].getGroup().getSignature())){
				// The separator goes only between names: with loads A and B enabled the string
				// becomes "A§B", never "§A§B".
				if (activeElementsListString.isEmpty()){
					activeElementsListString = activeElementsListString.concat(compiledDistributedLoads[i].getName());
				}else{
					activeElementsListString = activeElementsListString.concat("§"+compiledDistributedLoads[i].getName());
				}
			}
		}
		// A category with no enabled element adds no block at all, so empty categories do not
		// appear on the sheet.
		if(!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_reparties", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		
		}
		//Linear loads
		
		activeElementsListString =  "";		
		// Linear loads follow the same collect-and-join pattern as distributed loads, including
		// the group signature rule.
		Sequence<CompiledLinearLoad> linearLoadSequence = printable.getProject().getCompiledLoads(CompiledLinearLoad.class);
		CompiledLinearLoad[] compiledLinearLoads = linearLoadSequence.toArray(new CompiledLinearLoad[linearLoadSequence.size()]);
		for (int i = 0; i < compiledLinearLoads.length; i++) {
			if (printable.isLoadEnabled(compiledLinearLoads[i].getGroup() == null ? compiledLinearLoads[i].getSignature(): compiledLinearLoads[i].getGroup().getSignature())){
				if (activeElementsListString.isEmpty()){
					activeElementsListString = activeElementsListString.concat(compiledLinearLoads[i].getName());
				}else{
					activeElementsListString = activeElementsListString.concat("§"+compiledLinearLoads[i].getName());
				}
			}
		}
		if(!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_lineaires", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}

		//Moments
		
		activeElementsListString =  "";		
		// Moments are gathered in the same way, through getCompiledLoads with the CompiledMoment
		// class.
		Sequence<CompiledMoment> momentSequence = printable.getProject().getCompiledLoads(CompiledMoment.class);
		CompiledMoment[] compiledMoments = momentSequence.toArray(new CompiledMoment[momentSequence.size()]);
		for (int i = 0; i < compiledMoments.length; i++) {
			if (printable.isLoadEnabled(compiledMoments[i].getGroup() == null ? compiledMoments[i].getSignature(): compiledMoments[i].getGroup().getSignature())){
				if (activeElementsListString.isEmpty()){
					activeElementsListString = activeElementsListString.concat(compiledMoments[i].getName());
				}else{
					activeElementsListString = activeElementsListString.concat("§"+compiledMoments[i].getName());
				}
			}
		}
		if(!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("moments", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Walls
		activeElementsListString = "";
		// Walls have no group lookup; each wall object is passed directly to isWallEnabled.
		Sequence<Wall> walls = printable.getProject().getWalls();
		Wall[] wallsArray = walls.toArray(new Wall[walls.size()]);
		for (int i = 0; i < wallsArray.length; i++) {
			if (printable.isWallEnabled(wallsArray[i])) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(wallsArray[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + wallsArray[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("murs", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Nail
		
		activeElementsListString = "";
		// Nails, and the anchors, strips and struts below, are tested with isReinforcementEnabled
		// instead of isLoadEnabled, again using the group signature when a group is set.
		Sequence<CompiledNail> nails = printable.getProject().getCompiledReinforcements(CompiledNail.class);
		CompiledNail[] nailsArray = nails.toArray(new CompiledNail[nails.size()]);
		for (int i = 0; i < nailsArray.length; i++) {
			if (printable.isReinforcementEnabled(nailsArray[i].getGroup() == null? nailsArray[i].getSignature(): nailsArray[i].getGroup().getSignature())) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(nailsArray[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + nailsArray[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("clous", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Anchor
		activeElementsListString = "";
		Sequence<CompiledAnchor> anchors = printable.getProject().getCompiledReinforcements(CompiledAnchor.class);
		CompiledAnchor[] anchorsArray = anchors.toArray(new CompiledAnchor[anchors.size()]);
		for (int i = 0; i < anchorsArray.length; i++) {
			if (printable.isReinforcementEnabled(anchorsArray[i].getGroup() == null? anchorsArray[i].getSignature(): anchorsArray[i].getGroup().getSignature())) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(anchorsArray[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + anchorsArray[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("tirants", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		
		//Strip
		activeElementsListString = "";
		Sequence<CompiledStrip> strips = printable.getProject().getCompiledReinforcements(CompiledStrip.class);
		CompiledStrip[] stripsArray = strips.toArray(new CompiledStrip[strips.size()]);
		for (int i = 0; i < stripsArray.length; i++) {
			if (printable.isReinforcementEnabled(stripsArray[i].getGroup() == null? stripsArray[i].getSignature(): stripsArray[i].getGroup().getSignature())) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(stripsArray[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + stripsArray[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("bandes", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Strut
		activeElementsListString = "";
		Sequence<CompiledStrut> struts = printable.getProject().getCompiledReinforcements(CompiledStrut.class);
		CompiledStrut[] strutsArray = struts.toArray(new CompiledStrut[struts.size()]);
		for (int i = 0; i < strutsArray.length; i++) {
			if (printable.isReinforcementEnabled(strutsArray[i].getGroup() == null? strutsArray[i].getSignature(): strutsArray[i].getGroup().getSignature())) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(strutsArray[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + strutsArray[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("butons", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Polygon
		activeElementsListString = "";
		// Polygons are tested by object like walls, and listed by getActivableName rather than
		// getName.
		Sequence<Polygon> polygons = printable.getProject().getPolygons();
		Polygon[] polygonsArray = polygons.toArray(new Polygon[polygons.size()]);
		for (int i = 0; i < polygonsArray.length; i++) {
			if (printable.isPolygonEnabled(polygonsArray[i])) {
				if (activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(polygonsArray[i].getActivableName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + polygonsArray[i].getActivableName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("polygones", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			
		}		
		
		//Hydraulic conditions
		textBlock = new TextBlock("condition_hydraulique", printable.getHydraulicConditionType().toString());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		//Groundwater table
		if(printable.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER || printable.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
		{
			// spaceLeft is recomputed before each table because earlier blocks have consumed
			// lines; reusing the old value would oversize the first piece of this table.
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] groundwaterBlocks = TableBlock.truncateTableBlocks("nappe_toit", new GroundwaterTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : groundwaterBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			
			// The bottom table is nested, so it is only considered when the top table was printed
			// and a bottom is defined.
			if(printable.isGroundwaterBottomDefined())
			{
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				TableBlock[] groundwaterBottomBlocks = TableBlock.truncateTableBlocks("nappe_fond", new GroundwaterBottomTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : groundwaterBottomBlocks) {
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				
			}
			
		}
		
		//External Groundwater table
		if(printable.isExternalGroundwaterManuallyDefined() && printable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
		{
    		spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
    		TableBlock[] externalGroundwaterBlocks = TableBlock.truncateTableBlocks("nappe_exterieure", new ExternalGroundwaterTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
    		for (Block block : externalGroundwaterBlocks) {
    			blocks.add(block);
    			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		}
		}
		
		
		//Mesh fineness
		if(printable.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
		{
			// Mesh fineness is meaningful only for the calculated mesh type, so it is printed only
			// there.
			textBlock = new TextBlock("raffinement_maillage", printable.getMeshFineness().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);

		}
		
		//Mesh table
		if(printable.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH)
		{
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] meshNodeBlocks = TableBlock.truncateTableBlocks("noeuds", new MeshNodeTableModel(printable, false), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );			
			for (Block block : meshNodeBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}

			// Recomputed after the node table so the triangle table is split against what the
			// nodes left free.
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] meshTriangleBlocks = TableBlock.truncateTableBlocks("triangles", new MeshTriangleTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );
			for (Block block : meshTriangleBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		
		// Flow speed vectors need both the calculated mesh type and the visibility flag.
		if(printable.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH && printable.isFlowSpeedVectorsVisible())
		{
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] flowSpeedVectorBlocks = TableBlock.truncateTableBlocks("vecteurs_vitesse", new FlowSpeedVectorTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : flowSpeedVectorBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		
		//Calculation subdivision used for zoning
		if(printable.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || printable.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
    		{
			//subdivision count
			textBlock = new TextBlock("decoupage_pour_zonage", Integer.toString(printable.getCalculationSubdivisionCount()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		}
		
		//Interstitial water 
		for(final InterstitialPressureProfile interstitialPressureProfile : this.printable.getInterstitialPressureProfiles())
		{
    		titleBlock = new TitleBlock("profil_eau", true, 10);
    		blocks.add(titleBlock);
    		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		
    		textBlock = new TextBlock("nom", interstitialPressureProfile.getName());
    		blocks.add(textBlock);
    		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		
    		// The yes and no wording comes from Resource labels rather than a literal boolean.
    		textBlock = new TextBlock("active", interstitialPressureProfile.isEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
    		blocks.add(textBlock);
    		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		
    		// The range table is split against the space left after this profile's title and two
    		// text lines.
    		spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
    		TableBlock[] pressureRangeBlocks = TableBlock.truncateTableBlocks("definition_intervalle_diagramme", new InterstitialPressureRangeTableModel(interstitialPressureProfile), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );
    		for (Block block : pressureRangeBlocks) {
    			blocks.add(block);
    			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		}
    		
    		textBlock = new TextBlock("pas_maximal2", GUIFactory.DECIMAL_FORMATTER_000.format(interstitialPressureProfile.getMaximalStep()));
    		blocks.add(textBlock);
    		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    		
    		// A disabled profile skips its pressure diagram but keeps the other lines printed
    		// above.
    		if(interstitialPressureProfile.isEnabled())
    		{
    			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
    			TableBlock[] pressureDiagramBlocks = TableBlock.truncateTableBlocks("diagramme_pression_interstitielle", new InterstitialPressureDiagramTableModel(interstitialPressureProfile), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );
    			for (Block block : pressureDiagramBlocks) {
    				blocks.add(block);
    				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
    			}
    		}
		}

		//nail/soil interaction
		if (printable.getProject().getCompiledReinforcements(CompiledNail.class).stream().filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
					.anyMatch(nail -> printable.isReinforcementEnabled(nail.getGroup() == null? nail.getSignature(): nail.getGroup().getSignature()))) {
			titleBlock = new TitleBlock("assistant_cisaillement_clou", true, 10);
			blocks.add(titleBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			
			//STEP 1 Soil layers used by the enabled wizard nails
			Sequence<CompiledNail> usedNails = new SmartList<>(printable.getProject().getCompiledReinforcements(CompiledNail.class).stream()
					.filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
					.filter(reinforcement -> printable.isReinforcementEnabled(reinforcement.getGroup() == null? reinforcement.getSignature(): reinforcement.getGroup().getSignature())).toArray(CompiledNail[]::new));
			List2<SoilLayer> usedSoilLayers = new SmartList<>();
			// Collects the distinct soil layers referenced by the shear profiles of the used
			// nails; contains2 prevents a layer shared by two nails from being added twice.
			// Profiles are looked up by the nail's own signature, not its group's.
			usedNails.stream()
				.map(CompiledReinforcement::getSignature)
				.map(this.printable::getNailShearProfileForReinforcement)
				.map(NailShearProfile::getNailSoilInteractions)
				.forEach(nsis -> nsis.stream()
						.map(NailSoilInteraction::getSoilLayer)
						.filter(soilLayer -> !usedSoilLayers.contains2(soilLayer))
						.forEach(usedSoilLayers::add));
			
			//step 1.1 interaction law parameters per soil layer
			for (SoilLayer soilLayer : printable.getProject().getSoilLayers().stream().filter(soilLayer -> usedSoilLayers.contains2(soilLayer)).toArray(SoilLayer[]::new)) {
				final NailSoilInteractionSoilLayerDefinition soilLayerDefinition  = this.printable.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer);
				// A used layer with no interaction definition is skipped entirely, title included.
				if(soilLayerDefinition != null) {
					titleBlock = new TitleBlock(soilLayer.getName(), false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					
					
					textBlock = new TextBlock("type_donnees_tip", soilLayerDefinition.getLawType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);					
					// The parameters printed depend on the law type: CUSTOMIZED adds two lines,
					// PMT three and CPT two; any other type shows only the type line above.
					if(soilLayerDefinition.getLawType() == NailSoilInteractionLawType.CUSTOMIZED) {
						textBlock = new TextBlock("module_horizontal_tip", GUIFactory.DECIMAL_FORMATTER_0.format(soilLayerDefinition.getHorizontalModulus()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);					
						
						
						textBlock = new TextBlock("pression_maximale_tip", GUIFactory.DECIMAL_FORMATTER_0.format(soilLayerDefinition.getMaximalPressure()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);				
					}
					else if (soilLayerDefinition.getLawType() == NailSoilInteractionLawType.PMT){
						textBlock = new TextBlock("em_tip", GUIFactory.INTEGER_FORMATTER.format(soilLayerDefinition.getEm()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);					
						
						
						textBlock = new TextBlock("pf_tip", GUIFactory.INTEGER_FORMATTER.format(soilLayerDefinition.getPf()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						
						textBlock = new TextBlock("alpha_tip", GUIFactory.DECIMAL_FORMATTER_00.format(soilLayerDefinition.getAlpha()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);				
					}else if(soilLayerDefinition.getLawType() == NailSoilInteractionLawType.CPT){
						textBlock = new TextBlock("qc_tip", GUIFactory.DECIMAL_FORMATTER_000.format(soilLayerDefinition.getQc()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);					
						
						textBlock = new TextBlock("type_sol_tip", soilLayerDefinition.getSoilType().toString());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);					
						
					}
				}
			}		
			
			//step 1.3 Safety factor set
			textBlock = new TextBlock("jeu_coefficients_phase", this.printable.getSelectedSafetyFactorSet() == null ?  "-" : this.printable.getSelectedSafetyFactorSet().getName());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
			
			//nail shear profiles
			for (CompiledNail cNail : printable.getProject().getCompiledReinforcements(CompiledNail.class)) {
				final NailShearProfile nailShearProfile = this.printable.getNailShearProfileForReinforcement(cNail.getSignature());
				if(nailShearProfile != null) {
					titleBlock = new TitleBlock(cNail.getName(), false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					
					
					// Recomputed per nail since the previous nail's lines have consumed space on
					// the page.
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// One table per nail listing the interactions of its shear profile, split
					// against the remaining lines.
					TableBlock[] nailSoilInteractionBlocks = TableBlock.truncateTableBlocks("loi_comportement_frontal", new NailSoilInteractionTableModel(nailShearProfile), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );		
					for (Block block : nailSoilInteractionBlocks) {
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}

					
					textBlock = new TextBlock("prendre_compte_plastification_sol", nailShearProfile.isSoilPlasticizing() ?  Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);	
					
					textBlock = new TextBlock("prendre_compte_plastification_clou", nailShearProfile.isNailPlasticizing() ? Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					//loading parameters
					textBlock = new TextBlock("nombre_increments_chargement", Integer.toString(nailShearProfile.getLoadIncrementCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					textBlock = new TextBlock("pas_chargement", GUIFactory.DECIMAL_FORMATTER_00.format(nailShearProfile.getInitialLoadStep()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					textBlock = new TextBlock("pas_calcul_maximal", GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getMaximalNailStep()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					textBlock = new TextBlock("nombre_points_calcul", Integer.toString(nailShearProfile.getCalculationPointCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					textBlock = new TextBlock("nombre_iterations_max", Integer.toString(nailShearProfile.getMaximalIterationCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
					textBlock = new TextBlock("tolerance_relative", GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getRelativeTolerance()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);						
					
				}
			}
		}
		
		//coefficient Ru by stratums
		if(printable.isRuValueByLayer() && printable.getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH && printable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
		{
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] ruValueBlocks = TableBlock.truncateTableBlocks("tableau_coefficient_ru", new RuValueTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );		
			for (Block block : ruValueBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		
		//Q Multiplicator Table
		if(printable.isQMultiplicatorEnabled())
		{
			// The Q multiplicator table is the last section, shown only when the stage enables it.
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			TableBlock[] qMultiplicatorBlocks = TableBlock.truncateTableBlocks("tableau_multiplicateurs_q", new QMultiplicatorTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE );		
			for (Block block : qMultiplicatorBlocks) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}

		
		
		// Stages are numbered from one by their position in the project's stage list: a stage at
		// index 2 gets the number 3.
		String title = Resource.getLabel("donnees_phase") + " " + (printable.getProject().getStages().indexOf2(printable)+1);
		// The finished block list and the same title are handed to the layout helper, which builds
		// the pages wrapped in the returned print item.
		return new DataPrintItem(printable, title, PageUtils.layoutDataPageBlocks(printable, blocks, 1, title));
	}
	
}
