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
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.VersionType;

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

    /** A piece of work that may throw. */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
