package evrilio.talren.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.kernel.KernelManager;

/**
 * Test support: the program started as the README starts it, the launcher's licence state set by the test
 * itself (as a licence would), and small helpers to drive its windows.
 */
public final class ProgramFixture {

    private ProgramFixture() {}

    /**
     * Starts the program through its launcher (once per JVM) and waits for its main window.
     */
    public static MainFrame startProgram() throws Exception {
        if (!MainFrame.isMainFrameInitialized()) {
            // Started aside, so that a dialog of the start cannot hold the test.
            final Thread start = new Thread(() -> Launcher.main(new String[0]));
            start.setDaemon(true);
            start.start();
        }
        waitFor(MainFrame::isMainFrameInitialized);
        onEdt(() -> { });
        return MainFrame.getMainFrame();
    }

    /**
     * Sets the launcher's licence state, as its licence check does with a key. To be called before any class
     * that copies the state loads (each test class runs in a JVM of its own).
     */
    public static void setLicence(final VersionType versionType, final String companyName) throws Exception {
        final Field type = Launcher.class.getDeclaredField("lastGoodVersionType");
        type.setAccessible(true);
        type.set(null, versionType);
        final Field company = Launcher.class.getDeclaredField("lastGoodCompanyName");
        company.setAccessible(true);
        company.set(null, companyName);
    }

    /**
     * Sets a complete licence and the kernel it names, for a calculation through the kernel's stand-in (the kernel
     * name was copied from the licence when its class loaded); returns the former kernel name.
     */
    public static String setLicenceWithKernel() throws Exception {
        final String previousKernelName = KernelManager.KERNEL_NAME;
        setLicence(VersionType.COMPLETE, "");
        KernelManager.KERNEL_NAME = "kernel_ldk.exe";
        return previousKernelName;
    }

    /** Stops the kernel, puts the former kernel name back and takes the licence back. */
    public static void removeLicenceWithKernel(final String previousKernelName) throws Exception {
        if (KernelTask.getKernelManager() != null)
            KernelTask.getKernelManager().killKernel();
        KernelManager.KERNEL_NAME = previousKernelName;
        setLicence(null, "");
    }

    /**
     * A new project, set as the console calculation sets one beside the start page of the main window: one soil
     * layer (unit weight, cohesion, friction angle) over the outline, x from the outline's first point to its second,
     * a stage and a situation.
     */
    public static StandardSituation newSituation(final double[][] outline, final double volumicWeight,
            final double cohesion, final double frictionAngle) throws Exception {
        final StandardSituation[] situation = new StandardSituation[1];
        onEdt(() -> {
            final Project project = new StandardProject();
            ProjectUtils.setProject(project);
            project.setXMin(outline[0][0]);
            project.setXMax(outline[1][0]);
            final SoilLayer soil = new StandardSoilLayer(project, "Soil");
            soil.setVolumicWeight(volumicWeight);
            soil.setCohesion(cohesion);
            soil.setFrictionAngle(frictionAngle);
            addSoilPolygon(project, outline, soil);
            final Stage stage = new StandardStage(project, "Phase 1");
            project.addStage(stage);
            project.setCurrentStage(stage);
            situation[0] = new StandardSituation(stage, "Situation 1", project.generateNextSerial());
            stage.addSituation(situation[0]);
            stage.setCurrentSituation(situation[0]);
        });
        return situation[0];
    }

    /** Runs on the event thread and waits; rethrows what it throws. */
    public static void onEdt(final ThrowingRunnable runnable) throws Exception {
        final Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                runnable.run();
            } catch (final Exception e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null)
            throw thrown[0];
    }

    /** Waits up to a minute for the condition. */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }

    /**
     * Runs the main class in a process of its own from the folder, its working directory (where the program reads its
     * databases), its output in {@code log.txt} of the folder; waits up to two minutes and returns its exit status.
     */
    public static int runInFolder(final Class<?> main, final java.nio.file.Path folder) throws Exception {
        final Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), main.getName())
                .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(folder.resolve("log.txt").toFile()).start();
        if (!process.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
            throw new AssertionError("timed out");
        return process.exitValue();
    }

    /** Waits for a showing window of the given type and returns it. */
    public static <W extends Window> W waitForWindow(final Class<W> type) throws Exception {
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (final Window window : Window.getWindows())
                if (window.isShowing() && type.isInstance(window))
                    found[0] = window;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The first component of the given type under the container whose text is the given one (any text if null). */
    public static <C extends Component> C find(final Container container, final Class<C> type, final String text) {
        for (final Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            if (component instanceof Container) {
                final C found = find((Container) component, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first button under the container whose tool tip is the given one. */
    public static AbstractButton findByToolTip(final Container container, final String toolTip) {
        for (final Component component : container.getComponents()) {
            if (component instanceof AbstractButton && toolTip.equals(((AbstractButton) component).getToolTipText()))
                return (AbstractButton) component;
            if (component instanceof Container) {
                final AbstractButton found = findByToolTip((Container) component, toolTip);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Waits for the program's file chooser and chooses the file in it, as a user who went to its
     * folder, selected it in the list and clicked the chooser's open or save button.
     */
    public static void chooseFile(final File file) throws Exception {
        final FileChooser chooser = waitForWindow(FileChooser.class);
        onEdt(() -> {
            @SuppressWarnings("unchecked")
            final JList<File> list = find(chooser, JList.class, null);
            list.setListData(new File[] { file });
            list.setSelectedIndex(0);
            JButton button = find(chooser, JButton.class, Resource.getLabel("ouvrir"));
            if (button == null)
                button = find(chooser, JButton.class, Resource.getLabel("enregistrer"));
            button.doClick(0);
        });
    }

    /**
     * Waits for a message or question box of the program and closes it with the given answer
     * ({@code JOptionPane.YES_OPTION}...).
     *
     * @return its message
     */
    public static Object answer(final int option) throws Exception {
        final JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (final Window window : Window.getWindows())
                if (window.isShowing() && window instanceof JDialog)
                    pane[0] = find((JDialog) window, JOptionPane.class, null);
            return pane[0] != null;
        });
        onEdt(() -> pane[0].setValue(option));
        return pane[0].getMessage();
    }

    /** Every component of the given type under the container, in the order of the component tree. */
    public static <C extends Component> java.util.List<C> findAll(final Container container, final Class<C> type) {
        final java.util.List<C> found = new java.util.ArrayList<>();
        for (final Component component : container.getComponents()) {
            if (type.isInstance(component))
                found.add(type.cast(component));
            if (component instanceof Container)
                found.addAll(findAll((Container) component, type));
        }
        return found;
    }

    /**
     * Draws a cross-section of one soil in the project: points at the coordinates (named 1, 2...),
     * segments joining them in order and back to the first, the polygon they bound, and the soil
     * layer, added to the project and given to the polygon.
     */
    public static Polygon addSoilPolygon(final Project project, final double[][] coordinates, final SoilLayer soilLayer) {
        final SmartList<Segment> segments = new SmartList<>();
        final Point[] points = new Point[coordinates.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new StandardPoint(project, "" + (i + 1), coordinates[i][0], coordinates[i][1]);
            project.addPoint(points[i]);
        }
        for (int i = 0; i < points.length; i++) {
            final Segment segment = new StandardSegment(project, "" + (i + 1), points[i], points[(i + 1) % points.length]);
            project.addSegment(segment);
            segments.add(segment);
        }
        final Polygon polygon = new StandardPolygon(project, "1", segments, new SmartList<>());
        project.addPolygon(polygon);
        project.addSoilLayer(soilLayer);
        project.setAffectedSoilLayerForPolygon(polygon, soilLayer);
        return polygon;
    }

    /**
     * Calculates the current situation with the calculation button of the main window (behind the licence), as a
     * user who waits for the end of the tasks and closes their dialog; the project is then saved. A project that has
     * no file yet (new, or an example) is saved first as the given file.
     */
    public static void calculateCurrentSituation(final File saveAs) throws Exception {
        final AbstractButton button = findAll(MainFrame.getMainFrame(), AbstractButton.class).stream()
                .filter(b -> Resource.getLabel("calcule_situation_courante").equals(b.getToolTipText()))
                .findFirst().orElseThrow();
        SwingUtilities.invokeLater(button::doClick);
        if (saveAs != null)
            chooseFile(saveAs);
        final evrilio.talren.gui.task.TaskDialog dialog = waitForWindow(evrilio.talren.gui.task.TaskDialog.class);
        final JButton close = find(dialog, JButton.class, Resource.getLabel("fermer"));
        waitFor(close::isEnabled);
        onEdt(close::doClick);
        onEdt(() -> { });
    }

    /**
     * Clicks the drawing at the given real coordinates (once, or twice for a double click) with the left button, as
     * the mouse does: pressed, released and clicked, once the view has stopped moving.
     */
    public static void clickDrawing(final double x, final double y, final int clickCount) throws Exception {
        final java.awt.Point at = drawingPixel(x, y);
        onEdt(() -> {
            for (int count = 1; count <= clickCount; count++) {
                mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, at, count, java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
                mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, at, count, 0);
                mouse(java.awt.event.MouseEvent.MOUSE_CLICKED, at, count, 0);
            }
        });
    }

    /** Drags the mouse on the drawing with the left button, from and to the given real coordinates. */
    public static void dragDrawing(final double x1, final double y1, final double x2, final double y2) throws Exception {
        final java.awt.Point from = drawingPixel(x1, y1);
        final java.awt.Point to = drawingPixel(x2, y2);
        onEdt(() -> {
            mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, from, 1, java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            for (int step = 1; step <= 10; step++)
                mouse(java.awt.event.MouseEvent.MOUSE_DRAGGED, new java.awt.Point(from.x + (to.x - from.x) * step / 10,
                        from.y + (to.y - from.y) * step / 10), 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, to, 1, 0);
        });
    }

    /** The pixel of the drawing showing the real point, once the view has reached its zoom (the inverse of Renderer.getRealCoordinates). */
    private static java.awt.Point drawingPixel(final double x, final double y) throws Exception {
        final GraphicalPanel panel = MainFrame.getMainFrame().getGraphicalPanel();
        waitFor(() -> {
            final java.awt.geom.AffineTransform target = panel.getAffineTransform();
            final java.awt.geom.AffineTransform shown = panel.getCurrentAffineTransform();
            return Math.abs(target.getScaleX() - shown.getScaleX()) < 1e-9 * target.getScaleX()
                    && Math.abs(target.getTranslateX() - shown.getTranslateX()) < 0.01
                    && Math.abs(target.getTranslateY() - shown.getTranslateY()) < 0.01;
        });
        final javax.swing.JComponent paintPanel = panel.getPaintPanelAsJComponent();
        final java.awt.geom.Point2D pixel = panel.getCurrentAffineTransform().transform(
                new java.awt.geom.Point2D.Double(x + paintPanel.getWidth() / 2d, paintPanel.getHeight() / 2d - y), null);
        return new java.awt.Point((int) Math.round(pixel.getX() + 6.75), (int) Math.round(pixel.getY() + 6.75));
    }

    private static void mouse(final int id, final java.awt.Point at, final int clickCount, final int modifiers) {
        final javax.swing.JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        paintPanel.dispatchEvent(new java.awt.event.MouseEvent(paintPanel, id, System.currentTimeMillis(), modifiers, at.x, at.y,
                clickCount, false, java.awt.event.MouseEvent.BUTTON1));
    }

    /** A piece of work that may throw. */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
