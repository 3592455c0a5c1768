package evrilio.talren.gui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectPrintType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StagePrintType;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.DataPage;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.pdf.PDFDocument;
import evrilio.talren.gui.printer.StandardProjectPrinter;
import evrilio.talren.gui.printer.StandardStagePrinter;
import evrilio.talren.gui.tablemodel.SoilLayerGraphicalSummaryTableModel;

/**
 * The report: a phase of a small project laid out on pages and written into a PDF.
 */
class ReportTest {

	/**
	 * A phase with 400 groundwater points (80 rows of five): their table does not fit on one page.
	 */
	@Test
	void phaseDataIsLaidOutOnPagesWrittenIntoAPdf(@TempDir Path dir) throws Exception {
		StandardProject project = new StandardProject();
		ProjectUtils.setProject(project);
		StandardStage stage = new StandardStage(project, "Phase 1");
		project.addStage(stage);
		stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
		for (int i = 0; i < 400; i++) {
			stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, i, 3, 0));
		}

		Page[] pages = new StandardStagePrinter(stage).getPrintItem(StagePrintType.DATA).getPages();
		assertTrue(pages.length >= 2, "80 table rows need more than one page");

		// Written as the print wizard writes its PDF.
		File file = dir.resolve("report.pdf").toFile();
		try (PDFDocument document = new PDFDocument()) {
			for (int i = 0; i < pages.length; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				PdfBoxGraphics2D g2d = new PdfBoxGraphics2D(document, page.getMediaBox().getHeight(), page.getMediaBox().getWidth());
				pages[i].drawContent(g2d, i, pages.length, false, StringDrawingMethod.GLYPH_DRAWING);
				g2d.dispose();
				try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
					contentStream.drawForm(g2d.getXFormObject());
				}
			}
			document.save(file);
		}
		try (PDDocument document = PDDocument.load(file)) {
			assertEquals(pages.length, document.getNumberOfPages());
		}
	}

	/**
	 * Each anisotropic soil layer has its anisotropy table in the project data.
	 */
	@Test
	void projectDataHasTheAnisotropyOfEveryAnisotropicLayer() throws Exception {
		StandardProject project = new StandardProject();
		ProjectUtils.setProject(project);
		for (String name : new String[] { "Sand", "Clay" }) {
			StandardSoilLayer layer = new StandardSoilLayer(project, name);
			layer.setAnisotropy(true);
			project.addSoilLayer(layer);
		}

		Set<String> titles = new HashSet<>(Arrays.asList(Resource.getLabel("anisotropie_de_la_couche", "%s", "Sand"),
				Resource.getLabel("anisotropie_de_la_couche", "%s", "Clay")));
		Set<Block> anisotropyTables = new HashSet<>();
		for (Page page : new StandardProjectPrinter(project).getPrintItem(ProjectPrintType.DATA).getPages()) {
			for (int y = 0; y < Page.TOTAL_HEIGHT_PORTRAIT; y++) {
				Block block = page.getBlockAt(41, y);
				if (block != null && titles.contains(block.getName())) anisotropyTables.add(block);
			}
		}
		assertEquals(2, anisotropyTables.size());
	}

	/**
	 * The soil summary printed beside the drawing lists the five soil properties of each layer,
	 * Qs the last.
	 */
	@Test
	void soilSummaryOfTheDrawingListsQs() throws Exception {
		StandardProject project = new StandardProject();
		ProjectUtils.setProject(project);
		StandardSoilLayer layer = new StandardSoilLayer(project, "Sand");
		layer.setQs(123);
		project.addSoilLayer(layer);

		SoilLayerGraphicalSummaryTableModel summary = new SoilLayerGraphicalSummaryTableModel();
		assertEquals(5, summary.getRowCount());
		assertEquals(123, (Double) summary.getValueAt(4, 1), 1E-9);
	}

	/**
	 * Without the fonts in the class path, the document falls back on the standard fonts instead
	 * of failing.
	 */
	@Test
	void missingFontsFallBackOnStandardFonts() throws Exception {
		try (PDFDocument document = new PDFDocument()) {
			assertNotNull(document.getArial());
			if (PDFDocument.class.getResource("arial.ttf") == null) {
				assertEquals(PDType1Font.HELVETICA, document.getArial());
			}
		}
	}

	/**
	 * A landscape page is printed as it is; a portrait one, printed onto a device turned as a
	 * landscape sheet, is turned a quarter turn clockwise: its top left corner (the title) goes to
	 * the device's top right corner.
	 */
	@Test
	void portraitPageIsTurnedOntoALandscapeDevice() {
		Block[] title = { new TitleBlock("Title", false, 30) };
		assertEquals(Corner.TOP_LEFT, inkCorner(new DataPage(null, title, false, PageFormat.LANDSCAPE)));
		Block[] title2 = { new TitleBlock("Title", false, 30) };
		assertEquals(Corner.TOP_RIGHT, inkCorner(new DataPage(null, title2, false, PageFormat.PORTRAIT)));
	}

	private enum Corner { TOP_LEFT, TOP_RIGHT, OTHER }

	/**
	 * Prints the page onto an A4 landscape device in points and tells in which corner the ink of
	 * the title lies (the page number at the bottom is left out).
	 */
	private static Corner inkCorner(Page page) {
		BufferedImage image = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, 842, 595);
		page.drawContent(g2d, 0, 1, false, StringDrawingMethod.GLYPH_DRAWING);
		g2d.dispose();
		boolean topLeft = hasInk(image, 0, 0, 200, 100);
		boolean topRight = hasInk(image, 742, 0, 100, 200);
		if (topLeft && !topRight) return Corner.TOP_LEFT;
		if (topRight && !topLeft) return Corner.TOP_RIGHT;
		return Corner.OTHER;
	}

	private static boolean hasInk(BufferedImage image, int x0, int y0, int width, int height) {
		for (int x = x0; x < x0 + width; x++) {
			for (int y = y0; y < y0 + height; y++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) return true;
			}
		}
		return false;
	}
}
