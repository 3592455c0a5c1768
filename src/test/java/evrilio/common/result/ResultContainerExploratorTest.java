package evrilio.common.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.gui.ProgramFixture;

/**
 * The result container explorer: a record extracted from the command line, and the records of a
 * container listed and extracted in its window.
 */
class ResultContainerExploratorTest {

	@TempDir
	Path folder;

	@Test
	void recordExtractedFromTheCommandLineIntoAFolder() throws Exception {
		final File container = container("1.out", "results of situation 1", "1.in", "data of situation 1");
		final Path destination = Files.createDirectory(folder.resolve("extracted"));
		// The arguments are container, record name and destination folder. Only the named record
		// is written.
		ResultContainerExplorator.main(new String[] { container.getPath(), "1.out", destination.toString() });
		assertEquals("results of situation 1", Files.readString(destination.resolve("1.out")));
		assertFalse(Files.exists(destination.resolve("1.in")));
	}

	@Test
	void windowListsTheRecordsAndExtractsThemAllInsideTheChosenFolder() throws Exception {
		final File container = container("inside.txt", "inside", "../outside.txt", "outside");
		final Path destination = Files.createDirectory(folder.resolve("all"));
		ResultContainerExplorator.main(new String[0]);
		final ResultContainerExplorator window = ProgramFixture.waitForWindow(ResultContainerExplorator.class);
		// Seen while it is still being built on the event thread: waits for the end of it.
		ProgramFixture.onEdt(() -> { });
		try {
			final JButton open = ProgramFixture.find(window, JButton.class, "Ouvrir un conteneur...");
			// invokeLater keeps the test thread free, because the click opens a file chooser that
			// blocks until closed. The test thread then finds and drives that chooser.
			SwingUtilities.invokeLater(() -> open.doClick(0));
			choose(container);
			// Six lines of header, then a line for each record.
			final ListModel<?> lines = ProgramFixture.find(window, JList.class, null).getModel();
			// 6 header lines + 2 records = 8. Index 5 is the record count and index 7 is the
			// second record.
			assertEquals(8, lines.getSize());
			assertEquals("Nombre d'enregistrements : 2", lines.getElementAt(5).toString());
			assertTrue(lines.getElementAt(7).toString().contains("\"../outside.txt\""));

			// A record whose name leads out of the chosen folder is left in the container.
			final JButton extractAll = ProgramFixture.find(window, JButton.class, "Extraire tout...");
			SwingUtilities.invokeLater(() -> extractAll.doClick(0));
			choose(destination.toFile());
			assertEquals("inside", Files.readString(destination.resolve("inside.txt")));
			// "../outside.txt" would have landed in the parent of the destination.
			assertFalse(Files.exists(folder.resolve("outside.txt")));
		} finally {
			// Disposed on the event thread even if an assertion fails, so no window outlives the
			// test.
			ProgramFixture.onEdt(window::dispose);
		}
	}

	/** Waits for the window's file chooser, chooses the file in it and waits for the action. */
	private static void choose(final File file) throws Exception {
		final JFileChooser[] chooser = new JFileChooser[1];
		// Polls until a showing dialog holds a file chooser.
		ProgramFixture.waitFor(() -> {
			for (final Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog)
					chooser[0] = ProgramFixture.find((JDialog) window, JFileChooser.class, null);
			return chooser[0] != null;
		});
		ProgramFixture.onEdt(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
		// An empty task queued after the approval returns once the events queued before it are
		// handled.
		ProgramFixture.onEdt(() -> { });
	}

	/** Writes a container of format 1.3 holding the given files (name, content...), stored as they are. */
	private File container(final String... namesAndContents) throws IOException {
		final File file = folder.resolve("results.t6r").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// A 16-byte header: "1.3", "t6p", and "6.0" padded with spaces to 10 characters.
			out.writeBytes("1.3" + "t6p" + "6.0       ");
			out.writeInt(namesAndContents.length / 2);
			for (int i = 0; i < namesAndContents.length; i += 2) {
				final byte[] content = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
				// Type 3 is a record stored as it is.
				out.writeByte(3);
				// The name length fits one byte and counts chars, and writeChars writes two bytes
				// per char. So names stay within 255 chars.
				out.writeByte(namesAndContents[i].length());
				out.writeChars(namesAndContents[i]);
				// Stored and original sizes are equal because nothing is compressed.
				out.writeLong(content.length);
				out.writeLong(content.length);
				// The modification time, in milliseconds.
				out.writeLong(1_000_000L);
				out.writeInt(0);
				out.write(content);
			}
		}
		return file;
	}
}
