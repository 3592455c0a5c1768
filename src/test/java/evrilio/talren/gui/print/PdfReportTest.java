package evrilio.talren.gui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.task.TaskDialog;

/**
 * The PDF report, behind the licence: the example project calculated, then printed with its
 * results into a PDF of the pages chosen in the print wizard.
 */
class PdfReportTest {

	@TempDir
	Path folder;

	@Test
	void calculatedProjectIsSavedAsPdfOfTheChosenPages() throws Exception {
		// The complete licence is set before start-up; in demonstration mode the PDF button is
		// disabled.
		ProgramFixture.setLicence(VersionType.COMPLETE, "Test");
		final MainFrame mainFrame = ProgramFixture.startProgram();
		ProgramFixture.onEdt(() -> mainFrame.openProject(new File("examples/embankment.t6p")));

		// All stages calculated; the example is first saved as a project of its own.
		SwingUtilities.invokeLater(MenuPanel::calculateAllStagesAction);
		// The calculation first asks where to save the example. The project goes into its own
		// subfolder, so the last-folder check at the end can only match the report's folder.
		ProgramFixture.chooseFile(Files.createDirectory(folder.resolve("project")).resolve("embankment.t6p").toFile());
		final TaskDialog taskDialog = ProgramFixture.waitForWindow(TaskDialog.class);
		// The task dialog stays open after the work ends, so it is closed only once its title
		// reads as finished.
		ProgramFixture.waitFor(() -> Resource.getLabel("taches_terminees").equals(((Dialog) taskDialog).getTitle()));
		ProgramFixture.onEdt(taskDialog::dispose);

		final JMenuItem printItem = ProgramFixture.find(mainFrame.getMenuPanel().getPopupMenus()[0], JMenuItem.class,
				Resource.getLabel("imprimer_projet") + "...");
		SwingUtilities.invokeLater(() -> printItem.doClick(0));
		final PrintWizard wizard = ProgramFixture.waitForWindow(PrintWizard.class);
		// This empty event-thread task lets the wizard finish being shown before it is searched.
		ProgramFixture.onEdt(() -> { });

		// The results by failure surface are offered; left out, their pages leave the report.
		final JCheckBox results = ProgramFixture.find(wizard, JCheckBox.class, "  " + Resource.getLabel("par_surface_rupture"));
		assertNotNull(results);
		final int allPages = wizard.getTotalPageCount();
		ProgramFixture.onEdt(() -> results.setSelected(false));
		final int pageCount = wizard.getTotalPageCount();
		assertTrue(pageCount < allPages);
		// Landscape pages are counted over the pages kept, to match the PDF pages turned by 90
		// degrees below.
		int landscapePages = 0;
		for (int i = 0; i < pageCount; i++)
			if (wizard.getPages().get(i).getOrientation() == PageFormat.LANDSCAPE)
				landscapePages++;

		final AbstractButton pdfButton = ProgramFixture.find(wizard, AbstractButton.class, Resource.getLabel("enregistrement_pdf"));
		SwingUtilities.invokeLater(() -> pdfButton.doClick(0));
		// The name is given without an extension, so the report must be found as "report.pdf".
		ProgramFixture.chooseFile(folder.resolve("report").toFile());
		// The save ends with a message box, closed with OK. Its text must be the completion label
		// followed by a full stop.
		assertEquals(Resource.getLabel("enregistrement_termine") + ".", ProgramFixture.answer(JOptionPane.OK_OPTION));

		// The ".pdf" is added; landscape pages are turned on their A4 sheets.
		try (PDDocument document = PDDocument.load(folder.resolve("report.pdf").toFile())) {
			assertEquals(pageCount, document.getNumberOfPages());
			int turnedPages = 0;
			for (int i = 0; i < pageCount; i++)
				if (document.getPage(i).getRotation() == 90)
					turnedPages++;
			assertEquals(landscapePages, turnedPages);
		}
		// The folder of the report is the one the next file chooser opens.
		assertEquals(folder.toFile().getAbsolutePath(), Config.getConfig().getLastDirectoryUsed());
	}
}
