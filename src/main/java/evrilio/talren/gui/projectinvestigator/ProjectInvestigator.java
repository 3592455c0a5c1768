package evrilio.talren.gui.projectinvestigator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.Bullet;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;

/**
 * Panel showing links to create or open a project, as well as the recently opened projects
 */
public class ProjectInvestigator extends JPanel implements ImageObserver {

    /**
     * Bullets are read from the event thread and written by UpdateBulletThread, so every access
     * locks this list or works on a snapshot taken under the lock.
     */
    private final List2<Bullet> bullets = new SmartList();
    /**
     * Null while the pointer is outside the panel; bullets are painted with whatever value this
     * holds when painting starts.
     */
    private Point mouseCoordinates = null;
    /**
     * Only the most recently started thread may rebuild the bullets; older threads see they were
     * superseded and do nothing.
     */
    private UpdateBulletThread updateBulletThread = null;

    protected static final int X_SPACING = 10;
    protected static final int Y_SPACING = 3;
    private static final long UPDATE_BULLET_THREAD_DELAY = 200L;

    private static final Color BACKGROUND_COLOR = new Color(52, 67, 108);
    private static final Color ACTION_BULLET_COLOR = new Color(32, 48, 90);
    private static final Color SELECTED_BULLET_COLOR = new Color(102, 191, 255);
    private static final Color GROUP_BACKGROUND_COLOR = new Color(223, 223, 223);

    /**
     * Constructor of the ProjectInvestigator class
     */
    public ProjectInvestigator() {
        super();
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                mouseCoordinates = e.getPoint();
                try {
                    boolean cursorSet = false;
                    // The first bullet that returns a cursor wins, so list order decides which
                    // bullet takes the pointer when bullets overlap.
                    for (Bullet bullet : getSynchronizedBullets()) {
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if (cursor != null) {
                            setCursor(cursor);
                            cursorSet = true;
                            break;
                        }
                    }
                    if (!cursorSet) {
                        setCursor(Cursor.getDefaultCursor());
                    }
                } catch (Throwable e1) {
                }
                // Repaint even if the cursor could not be set, so hover highlighting follows the
                // pointer.
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                mouseCoordinates = null;
                try {
                    setCursor(Cursor.getDefaultCursor());
                } catch (Throwable e1) {
                }
                repaint();
            }

            public void mouseEntered(MouseEvent e) {
                mouseCoordinates = e.getPoint();
                try {
                    boolean cursorSet = false;
                    for (Bullet bullet : getSynchronizedBullets()) {
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if (cursor != null) {
                            setCursor(cursor);
                            cursorSet = true;
                            break;
                        }
                    }
                    if (!cursorSet) {
                        setCursor(Cursor.getDefaultCursor());
                    }
                } catch (Throwable e1) {
                }
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                Point point = e.getPoint();
                if (point == null) {
                    return;
                }
                // Stops at the first bullet that handles the click, so one release never triggers
                // two actions.
                for (Bullet bullet : getSynchronizedBullets()) {
                    if (bullet.mouseClicked(point)) {
                        break;
                    }
                }
            }
        };
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
    }

    /**
     * Returns an array of synchronized bullets
     *
     * @return An array of Bullet
     */
    private Bullet[] getSynchronizedBullets() {
        Bullet[] bullets;
        synchronized (this.bullets) {
            // Copying under the lock lets callers iterate while another thread clears and refills
            // the list.
            bullets = this.bullets.toArray(new Bullet[this.bullets.size()]);
        }
        return bullets;
    }

    /**
     * Updates bullets in a separate thread, which starts only after a delay
     */
    public void updateBulletsLater() {
        // Replacing the field makes any thread still sleeping from an earlier call skip its
        // update, so a burst of calls gives a single rebuild after the last one.
        synchronized (bullets) {
            updateBulletThread = new UpdateBulletThread();
            updateBulletThread.start();
        }
    }

    /**
     * Calculates the bullet composition to be displayed in the ProjectInvestigator Panel
     */
    public void updateBullets() {
        synchronized (bullets) {
            // Bullets displayed in the ProjectInvestigator Panel are reinitialized.
            bullets.clear();
            // Static bullets are displayed ("New project", "Open project" and, when the history is shown, "Delete history" and "Recent projects")
            NewProjectBullet newProjectBullet = new NewProjectBullet(this);
            // These positions are relative; the centering pass at the end shifts every bullet by
            // the same offset.
            newProjectBullet.setLocation(new Point(40, 0));
            bullets.add(newProjectBullet);

            OpenProjectBullet openProjectBullet = new OpenProjectBullet(this);
            openProjectBullet.setLocation(new Point(150, 0));
            bullets.add(openProjectBullet);

            if (Config.getConfig().isShowHistory()) {
                DeleteHistoryBullet deleteHistoryBullet = new DeleteHistoryBullet(this);
                deleteHistoryBullet.setLocation(new Point(260, 0));
                bullets.add(deleteHistoryBullet);

                // Bullet array containing recently opened projects is calculated
                int ordinate = 80;
                RecentBullet recentBullet = new RecentBullet(this);
                recentBullet.setLocation(new Point(0, ordinate + 20));
                bullets.add(recentBullet);
                int abscissa = 40;
                int count = 0;
                // Walks the history from its last entry down to index 0, and stops once another
                // 160 px bullet would pass the panel width. Example: with a width of 500, columns
                // start at 40, 190 and 340, then stop because 490 + 160 > 500.
                for (int i = Config.getConfig().getRecentProjectFileCount() - 1; i >= 0 && (abscissa + Math.max(140, 160)) <= getWidth(); i--) {
                    File mainProjectFile = Config.getConfig().getRecentProjectFile(i);
                    // Files that no longer exist are skipped without taking a column or an index.
                    boolean exists = mainProjectFile.exists();
                    if (exists) {
                        // The other project files of the same directory are gathered into selectedFiles. A project with such files is displayed as a "favorite" one.
                        File[] projectFiles = mainProjectFile.getParentFile().listFiles(new FileFilter() {
                            public boolean accept(File pathname) {
                                if (pathname.isDirectory()) {
                                    return false;
                                }
                                // Case-insensitive match, so ".T6P" is accepted as well.
                                if (pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p".toLowerCase(Locale.ROOT))) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        List2<File> selectedFiles = new SmartList();
                        // listFiles returns null when the directory cannot be read; the main file
                        // then shows as a plain ProjectBullet.
                        if (projectFiles != null && projectFiles.length > 0) {
                            Comparator<File> projectFileComparator1 = (o1, o2) -> {
                                // Negated comparison puts the most recent files first.
                                return -Long.compare(ProjectCacheFacade.getLastModifiedFor(o1.getAbsolutePath(), ProjectInvestigator.this),
                                        ProjectCacheFacade.getLastModifiedFor(o2.getAbsolutePath(), ProjectInvestigator.this));
                            };
                            Comparator<File> projectFileComparator2 = (o1, o2) -> {
                                // Fallback ordering using the file system's modification time,
                                // also newest first.
                                return -Long.compare(o1.lastModified(), o2.lastModified());
                            };
                            boolean ok = false;
                            // Arrays.sort may intermittently throw an IllegalArgumentException: the sort is retried up to 10 times,
                            // waiting 10 ms. each time, before sorting on the file dates instead.
                            int anomalyCount = 0;
                            do {
                                try {
                                    // If the cached dates change while sorting, the comparator can
                                    // break its contract and the sort throws; that is the failure
                                    // retried here.
                                    Arrays.sort(projectFiles, projectFileComparator1);
                                    ok = true;
                                } catch (IllegalArgumentException e) {
                                    anomalyCount++;
                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e1) {
                                    }
                                }
                            } while (!ok && anomalyCount < 10);
                            // If both loops fail, the files are used in whatever order the last
                            // attempt left them.
                            if (!ok) {
                                anomalyCount = 0;
                                do {
                                    try {
                                        Arrays.sort(projectFiles, projectFileComparator2);
                                        ok = true;
                                    } catch (IllegalArgumentException e) {
                                        anomalyCount++;
                                        try {
                                            Thread.sleep(10L);
                                        } catch (InterruptedException e1) {
                                        }
                                    }
                                } while (!ok && anomalyCount < 10);
                            }
                            
                            for (File projectFile : projectFiles) {
                                // Stops adding associated files once a group one entry larger
                                // would no longer fit in the panel height.
                                if ((ordinate + FavoriteBulletGroup.getEstimatedHeight(selectedFiles.size() + 1)) > getHeight()) {
                                    break;
                                }
                                // The main file is the group's own head, so it is never listed as
                                // its own associated file.
                                if (!projectFile.equals(mainProjectFile)) {
                                    // Check if projectFile (an associated file) is already displayed in the "Recent projects" array. If so, it is skipped
                                    boolean alreadyDisplayed = false;
                                    search:
                                    for (Bullet bullet : bullets) {
                                        if (bullet instanceof ProjectBullet) {
                                            if (((ProjectBullet) bullet).getProjectFile().equals(projectFile)) {
                                                alreadyDisplayed = true;
                                                break;
                                            }
                                        } else if (bullet instanceof FavoriteBulletGroup) {
                                            FavoriteBulletGroup favoriteBulletGroup = (FavoriteBulletGroup) bullet;
                                            if (favoriteBulletGroup.getFavoriteProjectFile().equals(projectFile)) {
                                                alreadyDisplayed = true;
                                                break;
                                            }
                                            for (File associatedProjectFile : favoriteBulletGroup.getAssociatedProjectFiles()) {
                                                if (associatedProjectFile.equals(projectFile)) {
                                                    alreadyDisplayed = true;
                                                    // Leaves both loops at once; a plain break would
                                                    // only leave the inner loop.
                                                    break search;
                                                }
                                            }
                                        }
                                    }
                                    // ProjectFile is an associated file, not already displayed, and projectFile is put in selectedFiles array
                                    if (!alreadyDisplayed) {
                                        selectedFiles.add(projectFile);
                                    }
                                }
                            }
                        }
                        // Plain project bullets advance 150 px and groups advance 170 px, which is
                        // where the 20 px shift further down comes from.
                        if (selectedFiles.isEmpty()) {
                            ProjectBullet projectBullet = new ProjectBullet(this, mainProjectFile, count++);
                            // X_SPACING is added to the y coordinate here; the group-to-bullet
                            // conversion below uses the same 10 px drop.
                            projectBullet.setLocation(new Point(abscissa, ordinate + ProjectInvestigator.this.X_SPACING));
                            bullets.add(projectBullet);
                            abscissa += 150;
                        } else {
                            // For a "favorite" project, a FavoriteBulletGroup is defined.
                            FavoriteBulletGroup favoriteBulletGroup = new FavoriteBulletGroup(this, mainProjectFile, count++, selectedFiles.toArray(new File[selectedFiles.size()]));
                            favoriteBulletGroup.setLocation(new Point(abscissa, ordinate));
                            bullets.add(favoriteBulletGroup);
                            abscissa += 170;
                        }
                    }
                }
                // When a project, connected as an associated project of a "favorite" project, is opened before "favorite" project, the "favorite" project must be displayed alone.
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet currentBullet = bullets.get(i);
                    // Check if the current project bullet is a "favorite" project (FavoriteBulletGroup is instanciated for such project)
                    if (currentBullet instanceof FavoriteBulletGroup) {
                        FavoriteBulletGroup favoriteBulletGroup = (FavoriteBulletGroup) currentBullet;
                        // For each associated file of this "favorite" project, the corresponding project is checked to see if it's displayed in the "recent projects" array, before the "favorite" project.
                        for (File associatedProjectFile : favoriteBulletGroup.getAssociatedProjectFiles()) {
                            // Only bullets after this group are checked. Earlier ones were already
                            // excluded while the selectedFiles list was being built.
                            for (int j = i + 1; j < bullets.size(); j++) {
                                Bullet anotherBullet = bullets.get(j);
                                if (anotherBullet instanceof ProjectBullet) {
                                    ProjectBullet aBullet = (ProjectBullet) anotherBullet;
                                    if (associatedProjectFile.equals(aBullet.getProjectFile())) {
                                        // Yes it's the case. This associated file should not be displayed as an associated file, with the "favorite" project.
                                        favoriteBulletGroup.removeAssociatedProjectFile(associatedProjectFile);
                                        break;
                                    }
                                } else if (anotherBullet instanceof FavoriteBulletGroup) {
                                    FavoriteBulletGroup aGroup = (FavoriteBulletGroup) anotherBullet;
                                    if (associatedProjectFile.equals(aGroup.getFavoriteProjectFile())) {
                                        // Yes it's also the case, with another "favorite" project. This associated file should not be displayed as an associated file, with the current "favorite" project.
                                        favoriteBulletGroup.removeAssociatedProjectFile(associatedProjectFile);
                                        break;
                                    }
                                }
                            }
                        }
                        // If the "favorite bullet group" has no associated file, it shouldn't be displayed as a "favorite" one. Thus, a "ProjectBullet" is displayed, instead of the "FavoriteBulletGroup".
                        if (favoriteBulletGroup.getAssociatedProjectFiles().length == 0) {
                            ProjectBullet newBullet = new ProjectBullet(this, favoriteBulletGroup.getFavoriteProjectFile(), favoriteBulletGroup.getFavoriteIndex());
                            // Replaced in place so the history index and row order stay the same.
                            bullets.set(i, newBullet);
                            Point location = favoriteBulletGroup.getLocation();
                            // The 10 px drop matches the X_SPACING offset of bullets created
                            // directly as ProjectBullet.
                            location.setLocation(location.x, location.y + 10);
                            newBullet.setLocation(location);
                            // The other bullets are shifted, since the new bullet is smaller than the "FavoriteBulletGroup" it replaces.
                            for (int j = i + 1; j < bullets.size(); j++) {
                                Point aLocation = bullets.get(j).getLocation();
                                // Moves the bullet's own Point in place, relying on getLocation
                                // returning the stored object; a copy would leave the bullet where
                                // it was.
                                aLocation.move(aLocation.x - 20, aLocation.y);
                            }
                        }
                    }
                }
            }
            // Bullets are shifted to be centered horizontally and vertically
            int xMax = 0;
            int yMax = 0;
            for (Bullet bullet : bullets) {
                Dimension bulletDimension = bullet.getDimensions();
                if ((bullet.getLocation().x + bulletDimension.width) > xMax) {
                    xMax = bullet.getLocation().x + bulletDimension.width;
                }
                if ((bullet.getLocation().y + bulletDimension.height) > yMax) {
                    yMax = bullet.getLocation().y + bulletDimension.height;
                }
            }
            // The offset can be negative when the content is wider or taller than the panel; the
            // content then overflows equally on both sides.
            int xOffset = (getWidth() - xMax) / 2;
            int yOffset = (getHeight() - yMax) / 2;
            for (Bullet bullet : bullets) {
                Point currentLocation = bullet.getLocation();
                bullet.setLocation(new Point(currentLocation.x + xOffset, currentLocation.y + yOffset));
            }
            repaint();
        }
    }

    /**
     * Paints the ProjectInvestigator panel
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setColor(BACKGROUND_COLOR);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        for (Bullet bullet : getSynchronizedBullets()) {
            // The field is copied once per bullet; the mouse listener may change it between
            // bullets.
            Point tempMouseCoordinates = mouseCoordinates;
            bullet.paint(g2d, tempMouseCoordinates);
        }
    }

    /**
     * Gets the most recent opened project at given index, as parameter. 0 <= index < getRecentProjectFileCount()
     *
     * @param index
     * @return The file at given index
     */
    public File getRecentProjectFile(int index) {
        return Config.getConfig().getRecentProjectFile(index);
    }

    /**
     * Gets the count of recent opened projects.
     *
     * @return The count of recent opened projects
     */
    public int getRecentProjectFileCount() {
        return Config.getConfig().getRecentProjectFileCount();
    }

    /**
     * Gets linked file, if linkFile is Windows shortcut or *.lnk file.
     *
     * @param linkFile the *.lnk file
     * @return the linked file
     */
    public File getLinkedFile(File linkFile) {
        return FileChooser.getLinkedFile(linkFile);
    }

    /**
     * Gets the extension of project file (.t6p)
     *
     * @return The extension of project file
     */
    public String getProjectFileExtension() {
        return ".t6p";
    }

    /**
     * Creates a new empty project
     *
     * @throws VetoException
     */
    public void newProject() throws VetoException {
        MainFrame.getMainFrame().newProject();
    }

    /**
     * Opens a project
     *
     * @throws VetoException
     */
    public void openProject() throws VetoException {
        MainFrame.getMainFrame().openProject();
    }

    /**
     * Opens the project (including an associated file)
     *
     * @param projectFile
     */
    public void openProject(File projectFile) {
        MainFrame.getMainFrame().openProject(projectFile);
    }

    /**
     * @return True if a project is opened
     */
    public boolean isProjectOpened() {
        return !ProjectUtils.getProject().isNull();
    }

    public void addProjectOpenedHistoryLine() {
        File file = ProjectUtils.getProject().getFile();
        if (file != null) {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", file.getName()}));
        } else {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", Resource.getLabel("nouveau_projet")}));
        }
    }

    public void addProjectCreatedHistoryLine() {
        File file = ProjectUtils.getProject().getFile();
        if (file != null) {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p", file.getName()}));
        } else {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p", Resource.getLabel("nouveau_projet")}));
        }
    }

    /**
     * Deletes the current project opening history
     */
    public void deleteHistory() {
        int result = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("voulez_vous_supprimer_historique"), Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            Config.getConfig().deleteHistory();
            MainFrame.getMainFrame().getProjectInvestigator().updateBullets();
            MainFrame.getMainFrame().updateAll();
        }
    }

    /**
     * Gets the image at type in parameter
     *
     * @param imageType
     * @return the image corresponding to the parameters
     */
    public Image getImage(ImageType imageType) {
        if (imageType == ImageType.CLOCK1_ICON) {
            return evrilio.talren.gui.image.Image.getImage("stage1_icon.png");
        } else if (imageType == ImageType.CLOCK2_ICON) {
            return evrilio.talren.gui.image.Image.getImage("stage2_icon.png");
        } else if (imageType == ImageType.CLOCK3_ICON) {
            return evrilio.talren.gui.image.Image.getImage("stage3_icon.png");
        } else if (imageType == ImageType.CLOCK4_ICON) {
            return evrilio.talren.gui.image.Image.getImage("stage4_icon.png");
        } else if (imageType == ImageType.FEELING_LUCKY_ICON) {
            return evrilio.talren.gui.image.Image.getImage("feeling_lucky_icon.png");
        } else if (imageType == ImageType.NEW_PROJECT_ICON) {
            return evrilio.talren.gui.image.Image.getImage("new_icon.png");
        } else if (imageType == ImageType.OPEN_PROJECT_ICON) {
            return evrilio.talren.gui.image.Image.getImage("open_icon.png");
        } else if (imageType == ImageType.DELETE_HISTORY_ICON) {
            return evrilio.talren.gui.image.Image.getImage("delete_trashes_icon.png");
        }
        return null;
    }

    /**
     * Gets the message at type in parameter
     *
     * @param messageType
     * @return the message
     */
    public String getMessage(MessageType messageType) {
        if (messageType == MessageType.NEW_PROJECT_LABEL) {
            return Resource.getLabel("nouveau_projet") + "...";
        } else if (messageType == MessageType.OPEN_PROJECT_LABEL) {
            return Resource.getLabel("ouvrir_projet") + "...";
        } else if (messageType == MessageType.DELETE_HISTORY_LABEL) {
            return Resource.getLabel("supprimer_historique");
        }
        return null;
    }

    /**
     * The background color of the panel
     *
     * @return The background color
     */
    public Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    /**
     * The color of the project bullets
     *
     * @return The project bullet color
     */
    public Color getProjectBulletColor() {
        return Color.WHITE;
    }

    public Color getProjectBulletTextColor() {
        return Color.BLACK;
    }

    public Color getActionBulletColor() {
        return ACTION_BULLET_COLOR;
    }

    public Color getActionBulletTextColor() {
        return Color.WHITE;
    }

    public Color getSelectedActionBulletTextColor() {
        return Color.BLACK;
    }

    public Color getGroupBackgroundColor() {
        return GROUP_BACKGROUND_COLOR;
    }

    public Color getSelectedBulletColor() {
        return SELECTED_BULLET_COLOR;
    }

    private class UpdateBulletThread extends Thread {

        public void run() {
            try {
                Thread.sleep(UPDATE_BULLET_THREAD_DELAY);
                // A newer call to updateBulletsLater replaced the field, so this run is stale and
                // skipped.
                if (this == updateBulletThread) {
                    updateBullets();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
