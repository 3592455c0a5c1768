package evrilio.talren.gui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;
import evrilio.talren.gui.print.printshot.PrintShot;
import evrilio.talren.gui.task.PrintingPreparationTask;

/**
 * The print of the example project in demonstration mode: File > Print prepares the report and
 * previews its pages, without its PDF; print shots of the drawing take the place of the default
 * graphics.
 */
class PrintPreviewTest {

	private static MainFrame mainFrame;

	/**
	 * The program is started once and shared by every test of the class.
	 */
	@BeforeAll
	static void startProgram() throws Exception {
		mainFrame = ProgramFixture.startProgram();
	}

	/** The example, freshly opened: closing the project before dropped its print shots. */
	@BeforeEach
	void openExample() throws Exception {
		ProgramFixture.onEdt(() -> {
			// The previous test's edits are marked unmodified before the example is opened again
			// over them.
			ProjectUtils.getProject().resetModified();
			mainFrame.openProject(new File("examples/embankment.t6p"));
		});
	}

	/**
	 * A wizard left open could be found by waitForWindow in place of the next test's own wizard.
	 */
	@AfterEach
	void closeWizard() throws Exception {
		ProgramFixture.onEdt(() -> {
			for (final Window window : Window.getWindows())
				if (window instanceof PrintWizard)
					window.dispose();
		});
	}

	@Test
	void everyPageIsPreviewedAndThePdfIsRefusedInDemonstrationMode() throws Exception {
		final PrintWizard wizard = print();
		final Sheet sheet = ProgramFixture.find(wizard, Sheet.class, null);
		final AbstractButton next = ProgramFixture.findByToolTip(wizard, Resource.getLabel("page_suivante"));
		// Project data and graphics, stage data, situation data and graphics, staging maps.
		final int pageCount = wizard.getTotalPageCount();
		// The six kinds of page listed above each give at least one page.
		assertTrue(pageCount >= 6, "pages: " + pageCount);

		// The default shot of a situation shows the drawing of its stage at a scale.
		final Stage stage = ProjectUtils.getProject().getStage(0);
		final GraphicsPrintShot[] situationShots = PrintingPreparationTask.getGraphicsPrintShotsForPrintable(stage.getSituation(0));
		assertEquals(1, situationShots.length);
		// A zero, infinite or NaN scale would not draw the situation to any usable size.
		assertTrue(situationShots[0].getAppliedScale() > 0 && Double.isFinite(situationShots[0].getAppliedScale()));

		// Page after page, each drawn in the preview.
		for (int i = 0; i < pageCount; i++) {
			// Each page is painted off screen and must hold at least one pixel that is not white.
			assertTrue(hasInk(paint(sheet)), "page " + (i + 1) + " is blank");
			// There is no click after the last page, so the index ends at pageCount - 1 with the
			// next button disabled.
			if (i < pageCount - 1)
				ProgramFixture.onEdt(() -> next.doClick(0));
		}
		assertEquals(pageCount - 1, wizard.getCurrentPageIndex());
		assertFalse(next.isEnabled());
		// Demonstration mode refuses the PDF by disabling its button.
		assertFalse(ProgramFixture.find(wizard, AbstractButton.class, Resource.getLabel("enregistrement_pdf")).isEnabled());

		// The fields of the project data are named by their labels, not by the keys of the labels.
		final Page projectData = wizard.getPages().get(0);
		boolean applicationTypeFound = false;
		// The column at x = 45 is scanned down the whole portrait height. Every block found there
		// must be named by its label text, never by the raw key.
		for (int y = 0; y < Page.TOTAL_HEIGHT_PORTRAIT; y++) {
			final Block block = projectData.getBlockAt(45, y);
			if (block != null) {
				assertFalse(block.getName().equals("type_application"));
				applicationTypeFound |= block.getName().equals(Resource.getLabel("type_application"));
			}
		}
		assertTrue(applicationTypeFound);
	}

	@Test
	void printShotsOfTheViewTakeThePlaceOfTheDefaultGraphics() throws Exception {
		final GraphicalPanel graphicalPanel = mainFrame.getGraphicalPanel();
		final AbstractButton shotButton = ProgramFixture.findByToolTip(graphicalPanel, Resource.getLabel("prend_cliche_impression"));
		final Project project = ProjectUtils.getProject();
		// Once the view has glided to the fitted drawing, the shot is taken of what it shows.
		ProgramFixture.waitFor(() -> Math.abs(graphicalPanel.getCurrentGraphicalBounds().getXMin() - graphicalPanel.getGraphicalBounds().getXMin()) < 1e-3);
		// The view read on the event thread with the click, so that no later layout comes between them.
		final GraphicalBounds[] shown = new GraphicalBounds[1];
		ProgramFixture.onEdt(() -> {
			shown[0] = graphicalPanel.getCurrentGraphicalBounds();
			shotButton.doClick(0);
		});
		final GraphicalBounds view = shown[0];
		final PrintShot[] shots = mainFrame.getPrintShotManager().getPrintShots();
		assertEquals(1, shots.length);
		final GraphicsPrintShot projectShot = (GraphicsPrintShot) shots[0];
		assertSame(project, projectShot.getPrintable());
		assertFalse(projectShot.isDefaultPrintShot());
		// The bounds of the shot must match the view that was shown when the button was clicked,
		// to within 0.01.
		assertEquals(view.getXMin(), projectShot.getXMinBound(), 1e-2);
		assertEquals(view.getYMax(), projectShot.getYMaxBound(), 1e-2);

		// With a situation shown, the shot is of the situation.
		final Stage stage = project.getStage(0);
		final Situation situation = stage.getSituation(0);
		ProgramFixture.onEdt(() -> {
			project.setCurrentStage(stage);
			stage.setCurrentSituation(situation);
			shotButton.doClick(0);
		});
		// The situation shot is added next to the project shot; neither one replaces the other.
		assertEquals(2, mainFrame.getPrintShotManager().getPrintShots().length);
		final GraphicsPrintShot[] situationShots = PrintingPreparationTask.getGraphicsPrintShotsForPrintable(situation);
		assertEquals(1, situationShots.length);

		// The print lays out these shots and adds no default one.
		print();
		// Printing keeps the count at two and reuses the same shot objects, so no default shot is
		// made.
		assertEquals(2, mainFrame.getPrintShotManager().getPrintShots().length);
		assertSame(projectShot, PrintingPreparationTask.getGraphicsPrintShotsForPrintable(project)[0]);
		assertSame(situationShots[0], PrintingPreparationTask.getGraphicsPrintShotsForPrintable(situation)[0]);
	}

	/** File > Print, as the user chooses it; waits for the print wizard. */
	private static PrintWizard print() throws Exception {
		final JMenuItem printItem = ProgramFixture.find(mainFrame.getMenuPanel().getPopupMenus()[0], JMenuItem.class,
				Resource.getLabel("imprimer_projet") + "...");
		SwingUtilities.invokeLater(() -> printItem.doClick(0));
		final PrintWizard wizard = ProgramFixture.waitForWindow(PrintWizard.class);
		// Seen while still being built: waits until it is shown and its preview laid out.
		ProgramFixture.onEdt(() -> { });
		final Sheet sheet = ProgramFixture.find(wizard, Sheet.class, null);
		// A zero width would make the BufferedImage in paint throw, so the layout is awaited
		// first.
		ProgramFixture.waitFor(() -> sheet.getWidth() > 0);
		return wizard;
	}

	/** The sheet painted as the preview paints it; a page that fails to draw fails here. */
	private static BufferedImage paint(final Sheet sheet) throws Exception {
		final BufferedImage image = new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_INT_RGB);
		ProgramFixture.onEdt(() -> {
			final Graphics2D g2d = image.createGraphics();
			// The sheet is painted on the event thread, as Swing painting requires.
			sheet.paint(g2d);
			g2d.dispose();
		});
		return image;
	}

	/**
	 * Any pixel that is not pure white counts as ink. The mask drops the alpha byte that getRGB
	 * returns.
	 */
	private static boolean hasInk(final BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					return true;
		return false;
	}
}
