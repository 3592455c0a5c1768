package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.projectinvestigator.ProjectCacheFacade;

/**
 * The project life cycle of the main window, through its File menu, its shortcut buttons, its
 * file chooser and its drawing: new, open, example, recent, revert, close, save, save as, quit
 * and dropped files.
 */
class MainFrameTest {

    private static MainFrame mainFrame;

    @TempDir
    Path folder;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @BeforeEach
    void closeProject() throws Exception {
        ProgramFixture.onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.closeProject();
        });
    }

    @Test
    void newProjectCreatedAndSavedThroughMainWindow() throws Exception {
        final File file = folder.resolve("new.t6p").toFile();
        ProgramFixture.onEdt(() -> fileMenuItem(Resource.getLabel("nouveau_projet") + "...").doClick(0));
        final Project project = ProjectUtils.getProject();
        assertFalse(project.isNull());
        assertTrue(mainFrame.getStagingPanel().isShowing());
        // Saving is offered once the project is changed.
        ProgramFixture.onEdt(MainFrameTest::addPoint);

        final AtomicBoolean saved = clickLater(Resource.getLabel("enregistrer_projet"));
        ProgramFixture.chooseFile(file);
        ProgramFixture.waitFor(saved::get);

        ProgramFixture.onEdt(() -> {
            assertEquals(file.getAbsoluteFile(), project.getFile());
            assertFalse(project.isModified());
            assertEquals("Talren v" + Launcher.VERSION + " - new.t6p", mainFrame.getTitle());
            assertEquals(file.getAbsoluteFile(), lastRecentFile());
        });
        // The file reads back as the same project, with its picture for the previews.
        final SmartElement element = read(file);
        final Project read = XMLUtils.importFromXML(StandardProject.class, element, new DefaultReferenceContainer());
        assertEquals(project.getSerial(), read.getSerial());
        assertTrue(element.childExists2("thumbnail"));
    }

    @Test
    void saveAsReplacesAnExistingFileOnlyWithConsent() throws Exception {
        final File file = copyExample("site.t6p");
        final File other = Files.writeString(folder.resolve("other.t6p"), "kept").toFile();
        ProgramFixture.onEdt(() -> mainFrame.openProject(file));

        final AtomicBoolean refused = clickLater(Resource.getLabel("enregistrer_projet_sous") + "...");
        ProgramFixture.chooseFile(other);
        ProgramFixture.answer(JOptionPane.NO_OPTION);
        ProgramFixture.waitFor(refused::get);
        ProgramFixture.onEdt(() -> assertEquals(file.getAbsoluteFile(), ProjectUtils.getProject().getFile()));
        assertEquals("kept", Files.readString(other.toPath()));

        final AtomicBoolean saved = clickLater(Resource.getLabel("enregistrer_projet_sous") + "...");
        ProgramFixture.chooseFile(other);
        ProgramFixture.answer(JOptionPane.YES_OPTION);
        ProgramFixture.waitFor(saved::get);
        assertEquals(other.getAbsoluteFile(), ProjectUtils.getProject().getFile());
        assertEquals(ProjectUtils.getProject().getSerial(), read(other).getAttributeValue2("serial"));
    }

    @Test
    void openedProjectWithChooserAndSavedHasThumbnailOnStartPage() throws Exception {
        final File file = copyExample("site.t6p");
        final AtomicBoolean opened = clickLater(Resource.getLabel("ouvrir_projet") + "...");
        ProgramFixture.chooseFile(file);
        ProgramFixture.waitFor(opened::get);

        ProgramFixture.onEdt(() -> {
            assertEquals(file.getAbsoluteFile(), ProjectUtils.getProject().getFile());
            assertTrue(ProjectUtils.getProject().getSoilLayerCount() > 0);
            mainFrame.saveProject();
            mainFrame.closeProject();
            assertTrue(mainFrame.getProjectInvestigator().isShowing());
        });
        final String path = file.getAbsolutePath();
        ProgramFixture.waitFor(() -> {
            final java.awt.Image thumbnail = ProjectCacheFacade.getThumbnailFor(path, mainFrame.getProjectInvestigator());
            return thumbnail != Image.NULL_IMAGE && thumbnail != Image.MONOPIXEL_NULL_IMAGE;
        });
    }

    @Test
    void exampleIsOpenedFromItsFolderAndSavedElsewhere() throws Exception {
        final File example = new File("examples", "embankment.t6p").getAbsoluteFile();
        final byte[] exampleBytes = Files.readAllBytes(example.toPath());
        final File copy = folder.resolve("copy.t6p").toFile();

        final AtomicBoolean opened = clickLater(Resource.getLabel("ouvrir_projet_exemple") + "...");
        ProgramFixture.chooseFile(example);
        ProgramFixture.waitFor(opened::get);
        ProgramFixture.onEdt(() -> {
            assertTrue(ProjectUtils.getProject().isExampleFile());
            addPoint();
        });

        // Saving an example asks for another file.
        final AtomicBoolean saved = clickLater(Resource.getLabel("enregistrer_projet"));
        ProgramFixture.chooseFile(copy);
        ProgramFixture.waitFor(saved::get);
        ProgramFixture.onEdt(() -> {
            assertFalse(ProjectUtils.getProject().isExampleFile());
            assertEquals(copy.getAbsoluteFile(), ProjectUtils.getProject().getFile());
        });
        assertArrayEquals(exampleBytes, Files.readAllBytes(example.toPath()));
        assertFalse(read(copy).getAttributeValue2(Boolean.class, "exampleFile"));
    }

    @Test
    void recentProjectsAndLastProjectReopen() throws Exception {
        final File first = copyExample("first.t6p");
        final File second = copyExample("second.t6p");
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(first);
            mainFrame.openProject(second);
            mainFrame.closeProject();
            // The last opened project is first in the recent menu, and reopened by the shortcut.
            final JMenu recent = (JMenu) fileMenuItem(Resource.getLabel("ouvrir_projet_recent"));
            assertEquals(second.getAbsolutePath(), recent.getItem(0).getText());
            assertEquals(first.getAbsolutePath(), recent.getItem(1).getText());
            shortcut("ouvre_dernier_projet").doClick(0);
            assertEquals(second.getAbsoluteFile(), ProjectUtils.getProject().getFile());
            recent.getItem(1).doClick(0);
            assertEquals(first.getAbsoluteFile(), ProjectUtils.getProject().getFile());
            assertEquals(first.getAbsoluteFile(), lastRecentFile());
        });
    }

    @Test
    void revertLosesChangesAndCloseWithoutSavingKeepsFile() throws Exception {
        final File file = copyExample("site.t6p");
        final byte[] bytes = Files.readAllBytes(file.toPath());
        final int[] pointCount = new int[1];
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(file);
            pointCount[0] = ProjectUtils.getProject().getPointCount();
            addPoint();
        });
        final AtomicBoolean reverted = clickLater(Resource.getLabel("restaurer_projet"));
        ProgramFixture.answer(JOptionPane.YES_OPTION);
        ProgramFixture.waitFor(reverted::get);
        ProgramFixture.onEdt(() -> {
            assertEquals(pointCount[0], ProjectUtils.getProject().getPointCount());
            assertFalse(ProjectUtils.getProject().isModified());
            addPoint();
        });

        final AtomicBoolean closed = clickLater(Resource.getLabel("fermer_projet"));
        ProgramFixture.answer(JOptionPane.NO_OPTION);
        ProgramFixture.waitFor(closed::get);
        ProgramFixture.onEdt(() -> {
            assertTrue(ProjectUtils.getProject().isNull());
            assertTrue(mainFrame.getProjectInvestigator().isShowing());
        });
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    void quitSavesModifiedProjectWhenAskedAndExits() throws Exception {
        final File file = copyExample("site.t6p");
        final int[] pointCount = new int[1];
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(file);
            addPoint();
            pointCount[0] = ProjectUtils.getProject().getPointCount();
        });
        final Integer[] exitStatus = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final Permission permission) {
            }

            @Override
            public void checkExit(final int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SwingUtilities.invokeLater(() -> {
                try {
                    fileMenuItem(Resource.getLabel("quitter")).doClick(0);
                } catch (final SecurityException e) {
                    exitStatus[0] = Integer.valueOf(e.getMessage().substring(5));
                }
            });
            ProgramFixture.answer(JOptionPane.YES_OPTION);
            ProgramFixture.waitFor(() -> exitStatus[0] != null);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        final Project saved = XMLUtils.importFromXML(StandardProject.class, read(file), new DefaultReferenceContainer());
        assertEquals(pointCount[0], saved.getPointCount());
    }

    @Test
    void projectOfPreviousVersionIsGivenFileOfThisVersionBeside() throws Exception {
        final File file = Files.copy(copyExample("site.t6p").toPath(), folder.resolve("old.t5p")).toFile();
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(file);
            assertEquals(folder.resolve("old.t6p").toFile().getAbsoluteFile(), ProjectUtils.getProject().getFile());
        });
    }

    @Test
    void importedDrawingIsSavedAsProjectBesideIt() throws Exception {
        final File file = Files.writeString(folder.resolve("plan.dxf"), String.join("\n", "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "10", "0.0", "20", "0.0", "11", "20.0", "21", "5.0", "0", "ENDSEC", "0", "EOF", "")).toFile();
        final File projectFile = folder.resolve("plan.t6p").toFile();
        ProgramFixture.onEdt(() -> {
            // The import tells what it kept.
            assertEquals(1, mainFrame.openProject(file, true).size());
            assertEquals(2, ProjectUtils.getProject().getPointCount());
            addPoint();
            mainFrame.saveProject();
        });
        assertEquals(3, ((Project) XMLUtils.importFromXML(StandardProject.class, read(projectFile), new DefaultReferenceContainer()))
                .getPointCount());
    }

    @Test
    void unreadableFileOpensNothingAndSaysWhy() throws Exception {
        final File file = Files.writeString(folder.resolve("broken.t6p"), "<project").toFile();
        ProgramFixture.onEdt(() -> {
            final int recentCount = Config.getConfig().getRecentProjectFileCount();
            assertEquals(1, mainFrame.openProject(file, true).size());
            assertTrue(ProjectUtils.getProject().isNull());
            assertEquals(recentCount, Config.getConfig().getRecentProjectFileCount());
        });
    }

    @Test
    void importRefusedByItsDecoderTellsTheUserWhyInAMessage() throws Exception {
        // A file of the previous text format whose two segments join the same two points.
        final File file = Files.writeString(folder.resolve("site.prj"), String.join("\n", "<--- fin --->", "NAF=\"A12\"", "#",
                "TITRE=\"Cutting\"", "#", "LIEU=\"Lyon\"", "#", "COM=null", "#", "IMAGE_FOND=null", "#", "FILL_TYPE=0", "#", "XMIN=0", "#",
                "XMAX=20", "#", "SYSUNIT=1", "HPV=9.81", "#", "IIDFS= com.talren.data.enums.MethodeCalcul 1", "#",
                "IDEXPP= com.talren.data.Projet$OneOrTwo 1", "#", "JEUXCOEFF= size 0", "CARAC_SOLS= size 0", "POLYS= size 0",
                "XY= size 2", "  Point 1@1 {", "    X=0.0", "    Y=0.0", "  }", "  Point 2@2 {", "    X=20.0", "    Y=0.0", "  }",
                "#", "SEGS= size 2", "  SEG 1@3 {", "    NOP1=1", "    NOP2=2", "  }", "  SEG 2@4 {", "    NOP1=2", "    NOP2=1",
                "  }", "")).toFile();
        SwingUtilities.invokeLater(() -> mainFrame.openProject(file));
        final String message = (String) ProgramFixture.answer(JOptionPane.OK_OPTION);
        assertTrue(message.startsWith("<html>" + Resource.getLabel("il_existe_segments_superposes") + "<ul>"), message);
        assertTrue(ProjectUtils.getProject().isNull());
    }

    @Test
    void fileDroppedOnDrawingReplacesProject() throws Exception {
        final File first = copyExample("first.t6p");
        final File second = copyExample("second.t6p");
        final File notes = Files.writeString(folder.resolve("notes.txt"), "notes").toFile();
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(first);
            final Project firstProject = ProjectUtils.getProject();
            drop(List.of(notes, second));
            assertEquals(second.getAbsoluteFile(), ProjectUtils.getProject().getFile());
            assertNotSame(firstProject, ProjectUtils.getProject());
        });
    }

    @Test
    void cancelledFileChooserLeavesNoKeyDispatcherBehind() throws Exception {
        // A focus manager that shows its key dispatchers, in place of the program's for the time of the test.
        final KeyboardFocusManager previous = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final DispatcherShowingFocusManager manager = new DispatcherShowingFocusManager();
        ProgramFixture.onEdt(() -> KeyboardFocusManager.setCurrentKeyboardFocusManager(manager));
        try {
            final AtomicBoolean cancelled = clickLater(Resource.getLabel("ouvrir_projet") + "...");
            final FileChooser chooser = ProgramFixture.waitForWindow(FileChooser.class);
            ProgramFixture.onEdt(() -> ProgramFixture.find(chooser, JButton.class, Resource.getLabel("annuler")).doClick(0));
            ProgramFixture.waitFor(cancelled::get);
            assertTrue(manager.dispatchers().stream().noneMatch(d -> d.getClass().getName().startsWith(FileChooser.class.getName())));
        } finally {
            ProgramFixture.onEdt(() -> KeyboardFocusManager.setCurrentKeyboardFocusManager(previous));
        }
    }

    @Test
    void fileChooserWithoutPreviewTellsItsListenersOfTheSelectedFile() throws Exception {
        Files.writeString(folder.resolve("notes.txt"), "notes");
        final List<File> selected = new CopyOnWriteArrayList<>();
        final FileSelectionListener listener = selected::add;
        SwingUtilities.invokeLater(() -> new FileChooser(mainFrame, "", FileChooserType.OPEN_DIALOG, folder.toFile(),
                new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER, listener));
        final FileChooser chooser = ProgramFixture.waitForWindow(FileChooser.class);
        ProgramFixture.onEdt(() -> {
            ProgramFixture.find(chooser, JList.class, null).setSelectedIndex(0);
            chooser.dispose();
        });
        assertEquals(List.of("notes.txt"), selected.stream().map(File::getName).toList());
    }

    /** The keyboard focus manager of Java, which tells the key dispatchers added to it. */
    private static final class DispatcherShowingFocusManager extends DefaultKeyboardFocusManager {
        List<KeyEventDispatcher> dispatchers() {
            final List<KeyEventDispatcher> dispatchers = getKeyEventDispatchers();
            return dispatchers == null ? List.of() : dispatchers;
        }
    }

    /** Drags the files over the drawing and drops them there, as the drag and drop of the system does. */
    private static void drop(final List<File> files) {
        final DropTarget target = mainFrame.getGraphicalPanel().getPaintPanelAsJComponent().getDropTarget();
        final Transferable transferable = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(final DataFlavor flavor) {
                return files;
            }
        };
        target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return transferable;
            }

            @Override
            public DataFlavor[] getCurrentDataFlavors() {
                return transferable.getTransferDataFlavors();
            }

            @Override
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return transferable.isDataFlavorSupported(flavor);
            }

            @Override
            public void acceptDrag(final int dragOperation) {
            }

            @Override
            public void rejectDrag() {
            }
        });
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return transferable;
            }

            @Override
            public DataFlavor[] getCurrentDataFlavors() {
                return transferable.getTransferDataFlavors();
            }

            @Override
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return transferable.isDataFlavorSupported(flavor);
            }

            @Override
            public void acceptDrop(final int dropAction) {
            }

            @Override
            public void rejectDrop() {
            }

            @Override
            public void dropComplete(final boolean success) {
            }
        });
    }

    /** Clicks the item of the File menu later, as the user does, and tells when its action is over. */
    private static AtomicBoolean clickLater(final String text) {
        final AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            fileMenuItem(text).doClick(0);
            done.set(true);
        });
        return done;
    }

    private static JMenuItem fileMenuItem(final String text) {
        return ProgramFixture.find(mainFrame.getMenuPanel().getPopupMenus()[0], JMenuItem.class, text);
    }

    private static AbstractButton shortcut(final String toolTipKey) {
        return ProgramFixture.findByToolTip(mainFrame.getMenuPanel(), Resource.getLabel(toolTipKey));
    }

    private static File lastRecentFile() {
        return Config.getConfig().getRecentProjectFile(Config.getConfig().getRecentProjectFileCount() - 1);
    }

    private static void addPoint() {
        final Project project = ProjectUtils.getProject();
        project.addPoint(new StandardPoint(project, "99", 1.5, 2.5));
        mainFrame.updateAll();
    }

    /** A copy of the example project, as a project of the user's. */
    private File copyExample(final String name) throws Exception {
        final String text = Files.readString(Path.of("examples", "embankment.t6p"), StandardCharsets.UTF_8);
        return Files.writeString(folder.resolve(name), text.replace("exampleFile=\"true\"", "exampleFile=\"false\""),
                StandardCharsets.UTF_8).toFile();
    }

    private static SmartElement read(final File file) throws Exception {
        return XMLUtils.convertXMLTree(new SAXBuilder().build(file).getRootElement());
    }
}
