/*
 * A Swing panel that lays out and paints clickable bullets: three action bullets in a top row, a
 * recent-files label, then one tile or group per recent project from left to right until the panel
 * width runs out. updateBullets rebuilds the whole list and centres it. updateBulletsLater delays
 * that rebuild by 200 ms and merges a burst of calls into one. Mouse handlers and paintComponent
 * loop over an array filled from the list while its lock is held. The panel is also the Painter
 * handed to each bullet, and it forwards those calls to the SoftwareInterface.
 */
package evrilio.common.projectinvestigator;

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
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.VetoException;

public class ProjectInvestigator extends JPanel implements Painter {

    private final SoftwareInterface softwareInterface;
    private final List2<Bullet> bullets;
    /**
     * Last pointer position inside the panel, or null after the pointer leaves. It is passed to
     * each bullet's getCursor and paint.
     */
    private Point mouseCoordinates;
    /**
     * The most recently started deferred rebuild. A sleeping thread that no longer matches this
     * field skips its rebuild.
     */
    private UpdateBulletThread updateBulletThread;

    protected static final int X_SPACING = 10;
    protected static final int Y_SPACING = 3;
    private static final long UPDATE_BULLET_THREAD_DELAY = 200L; // in ms
    /**
     * A 32 by 32 image with alpha. A new BufferedImage starts with every pixel zero, so this image
     * is fully transparent.
     */
    protected static final Image NULL_IMAGE = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE);


    public ProjectInvestigator(SoftwareInterface softwareInterface) {
        this.softwareInterface = softwareInterface;
        bullets = new SmartList<>();
        mouseCoordinates = null;
        updateBulletThread = null;
        MouseAdapter mouseAdapter = new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                mouseCoordinates = e.getPoint();
                try {
                    boolean cursorSet = false;
                    for(Bullet bullet : getSynchronizedBullets()) {
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if(cursor != null) {
                            setCursor(cursor);
                            cursorSet = true;
                            break;
                        }
                    }
                    if(!cursorSet)
                        setCursor(Cursor.getDefaultCursor());
                } catch(Throwable e1) {
                }
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The point is cleared before repainting, so bullets are painted with a null
                // point.
                mouseCoordinates = null;
                try {
                    setCursor(Cursor.getDefaultCursor());
                } catch(Throwable e1) {
                }
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Uses the same cursor lookup as mouseMoved, so the cursor is correct as soon as
                // the pointer enters.
                mouseCoordinates = e.getPoint();
                try {
                    boolean cursorSet = false;
                    for(Bullet bullet : getSynchronizedBullets()) {
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if(cursor != null) {
                            setCursor(cursor);
                            cursorSet = true;
                            break;
                        }
                    }
                    if(!cursorSet)
                        setCursor(Cursor.getDefaultCursor());
                } catch(Throwable e1) {
                }
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Only left-button releases count. The stored mouseCoordinates are offered to each
                // bullet in order, stopping at the first whose mouseClicked returns true.
                if(!SwingUtilities.isLeftMouseButton(e))
                    return;
                Point point = e.getPoint();
                if(point == null)
                    return;
                for(Bullet bullet : getSynchronizedBullets()) {
                    if(bullet.mouseClicked(mouseCoordinates))
                        break;
                }
            }
        };
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
    }


    protected SoftwareInterface getSoftwareInterface() {
        return softwareInterface;
    }


    /**
     * updateBullets holds this same lock for its whole rebuild, so the copy never sees a
     * half-built list. Callers can then loop over the array without holding the lock.
     */
    private Bullet[] getSynchronizedBullets() {
        Bullet[] bullets;
        synchronized(this.bullets) {
            bullets = this.bullets.toArray(new Bullet[this.bullets.size()]);
        }
        return bullets;
    }


    /**
     * Each call replaces updateBulletThread with a new thread that sleeps 200 ms and rebuilds only
     * if it is still the latest. Three calls 50 ms apart therefore give one rebuild, 200 ms after
     * the last call. Older threads are not interrupted; they wake, see they were replaced, and
     * end.
     */
    public void updateBulletsLater() {
        synchronized(bullets) {
            updateBulletThread = new UpdateBulletThread();
            updateBulletThread.start();
        }
    }


    /**
     * Rebuilds the list from scratch under the list lock. Bullets are first placed from the
     * origin, then the whole set is shifted so its bounding box is centred. The result therefore
     * depends on the panel's current width and height.
     */
    public void updateBullets() {
        synchronized(bullets) {
            bullets.clear();
            NewProjectBullet newProjectBullet = new NewProjectBullet(this);
            newProjectBullet.setLocation(new Point(40, 0));
            bullets.add(newProjectBullet);
            OpenProjectBullet openProjectBullet = new OpenProjectBullet(this);
            openProjectBullet.setLocation(new Point(150, 0));
            bullets.add(openProjectBullet);
            DeleteHistoryBullet deleteHistoryBullet = new DeleteHistoryBullet(this);
            deleteHistoryBullet.setLocation(new Point(260, 0));
            bullets.add(deleteHistoryBullet);
            // Project row base: groups sit at y 80, simple tiles at y 90, and the recent label at
            // y 100.
            int ordinate = 80;
            RecentBullet recentBullet = new RecentBullet(this);
            recentBullet.setLocation(new Point(0, ordinate + 20));
            bullets.add(recentBullet);
            // x of the next project slot. count numbers the placed projects from 0, so the first
            // one placed gets favorite index 0.
            int abscissa = 40;
            int count = 0;
            // Walks from the last recent index down to 0. A slot opens only if 160 more units
            // still fit in the width. For example, with width 500 and only tiles, slots start at
            // 40, 190 and 340, and 490 stops the loop.
            for(int i = softwareInterface.getRecentProjectFileCount() - 1; i >= 0 && abscissa + Math.max(160, ProjectBullet.STANDARD_WIDTH) <= getWidth(); i--) {
                File mainProjectFile = softwareInterface.getRecentProjectFile(i);
                // A recent entry whose file no longer exists gets no slot and uses up no favorite
                // index.
                if(!mainProjectFile.exists())
                    continue;
                // Siblings are plain files in the same folder whose names end with the project
                // extension, compared without regard to case.
                File[] projectFiles = mainProjectFile.getParentFile().listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        if(pathname.isDirectory())
                            return false;
                        if(pathname.getName().toLowerCase(Locale.ROOT).endsWith(softwareInterface.getProjectFileExtension().toLowerCase(Locale.ROOT)))
                            return true;
                        return false;
                    }
                });
                List2<File> selectedFiles = new SmartList<>();
                // listFiles returns null when the folder cannot be listed; then, as with no match,
                // the project gets a simple tile.
                if(projectFiles != null && projectFiles.length > 0) {
                    // Sorted newest first by last-modified time, so the most recently changed
                    // siblings join the group before space runs out.
                    Arrays.sort(projectFiles, new Comparator<File>() {

                        @Override
                        public int compare(File o1, File o2) {
                            return -Long.compare(o1.lastModified(), o2.lastModified());
                        }
                    });
                    for(File projectFile : projectFiles) {
                        // Stops taking siblings once a group with one more file would exceed the
                        // panel height.
                        if(ordinate + FavoriteBulletGroup.getEstimatedHeight(selectedFiles.size() + 1) > getHeight())
                            break;
                        // The recent file itself is the group's main file, so it is never also an
                        // associated file.
                        if(projectFile.equals(mainProjectFile))
                            continue;
                        boolean select = true;
                        // Skips a sibling already shown by an earlier slot, whether as a tile's
                        // file or as a group's main or associated file.
                        for(Bullet bullet : bullets) {
                            if(bullet instanceof ProjectBullet) {
                                if(((ProjectBullet)bullet).getProjectFile().equals(projectFile)) {
                                    select = false;
                                    break;
                                }
                            } else if(bullet instanceof FavoriteBulletGroup) {
                                FavoriteBulletGroup favoriteBulletGroup = (FavoriteBulletGroup)bullet;
                                if(favoriteBulletGroup.getFavoriteProjectFile().equals(projectFile)) {
                                    select = false;
                                    break;
                                }
                                for(File associatedProjectFile : favoriteBulletGroup.getAssociatedProjectFiles()) {
                                    if(associatedProjectFile.equals(projectFile)) {
                                        select = false;
                                        break;
                                    }
                                }
                                if(!select)
                                    break;
                            }
                        }
                        if(select)
                            selectedFiles.add(projectFile);
                    }
                }
                // With no sibling left, the project gets a tile 10 units lower and the next slot
                // moves 150 right. A group stays at y 80 and moves the next slot 170 right.
                if(selectedFiles.isEmpty()) {
                    // Simple bullet
                    ProjectBullet projectBullet = new ProjectBullet(this, mainProjectFile, count++);
                    projectBullet.setLocation(new Point(abscissa, ordinate + 10));
                    bullets.add(projectBullet);
                    abscissa += ProjectBullet.STANDARD_WIDTH + X_SPACING;
                } else {
                    // Group
                    FavoriteBulletGroup favoriteBulletGroup = new FavoriteBulletGroup(this, mainProjectFile, count++, selectedFiles.toArray(new File[selectedFiles.size()]));
                    favoriteBulletGroup.setLocation(new Point(abscissa, ordinate));
                    bullets.add(favoriteBulletGroup);
                    abscissa += 170;
                }
            }
            // Drop associated files of groups that already have a bullet of their own further on
            for(int i = 0; i < bullets.size(); i++) {
                Bullet currentBullet = bullets.get(i);
                if(currentBullet instanceof FavoriteBulletGroup) {
                    FavoriteBulletGroup favoriteBulletGroup = (FavoriteBulletGroup)currentBullet;
                    // Only later entries are checked: each sibling was already tested against
                    // every bullet placed before it.
                    for(File associatedProjectFile : favoriteBulletGroup.getAssociatedProjectFiles()) {
                        for(int j = i + 1; j < bullets.size(); j++) {
                            Bullet otherBullet = bullets.get(j);
                            if(otherBullet instanceof ProjectBullet) {
                                ProjectBullet projectBullet = (ProjectBullet)otherBullet;
                                if(associatedProjectFile.equals(projectBullet.getProjectFile())) {
                                    // This project already has its own bullet
                                    favoriteBulletGroup.removeAssociatedProjectFile(associatedProjectFile);
                                    break;
                                }
                            } else if(otherBullet instanceof FavoriteBulletGroup) {
                                FavoriteBulletGroup otherFavoriteBulletGroup = (FavoriteBulletGroup)otherBullet;
                                if(associatedProjectFile.equals(otherFavoriteBulletGroup.getFavoriteProjectFile())) {
                                    // This project already has its own bullet
                                    favoriteBulletGroup.removeAssociatedProjectFile(associatedProjectFile);
                                    break;
                                }
                            }
                        }
                    }
                    // If no more associated file, replace group by simple project bullet
                    if(favoriteBulletGroup.getAssociatedProjectFiles().length == 0) {
                        // The replacement tile keeps the group's favorite index and x position,
                        // and sits 10 lower like any tile from the first pass.
                        ProjectBullet newBullet = new ProjectBullet(this, favoriteBulletGroup.getFavoriteProjectFile(), favoriteBulletGroup.getFavoriteIndex());
                        bullets.set(i, newBullet);
                        Point location = favoriteBulletGroup.getLocation();
                        location.setLocation(location.x, location.y + 10);
                        newBullet.setLocation(location);
                        // Move all subsequent bullets
                        for(int j = i + 1; j < bullets.size(); j++) {
                            Point aLocation = bullets.get(j).getLocation();
                            // The 20 is the gap between a group's 170 advance and a tile's 150.
                            aLocation.move(aLocation.x - 20, aLocation.y);
                        }
                    }
                }
            }
            // Relocate all bullets in the center of panel
            int xMax = 0;
            int yMax = 0;
            // The bounding box is measured from the origin, so xMax and yMax are the far right and
            // bottom edges of all bullets.
            for(Bullet bullet : bullets) {
                Dimension bulletDimension = bullet.getDimensions();
                if(bullet.getLocation().x + bulletDimension.width > xMax)
                    xMax = bullet.getLocation().x + bulletDimension.width;
                if(bullet.getLocation().y + bulletDimension.height > yMax)
                    yMax = bullet.getLocation().y + bulletDimension.height;
            }
            // Half the free space on each axis: a panel width of 800 with xMax 600 gives xOffset
            // 100. A panel smaller than the content gives a negative offset.
            int xOffset = (getWidth() - xMax) / 2;
            int yOffset = (getHeight() - yMax) / 2;
            for(Bullet bullet : bullets) {
                Point currentLocation = bullet.getLocation();
                bullet.setLocation(new Point(currentLocation.x + xOffset, currentLocation.y + yOffset));
            }
            repaint();
        }
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Fills the whole panel with the background colour, then paints bullets in list order, so
        // later bullets draw over earlier ones where they overlap.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setColor(softwareInterface.getBackgroundColor());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        for(Bullet bullet : getSynchronizedBullets()) {
            Point tempMouseCoordinates = mouseCoordinates;
            bullet.paint(g2d, tempMouseCoordinates);
        }
    }


    /**
     * Each method from here to the nested thread class forwards its call unchanged to
     * softwareInterface. Bullets built with this panel as their Painter reach the host application
     * this way.
     */
    @Override
    public File getRecentProjectFile(int i) {
        return softwareInterface.getRecentProjectFile(i);
    }


    @Override
    public int getRecentProjectFileCount() {
        return softwareInterface.getRecentProjectFileCount();
    }


    @Override
    public File getLinkedFile(File linkFile) {
        return softwareInterface.getLinkedFile(linkFile);
    }


    @Override
    public String getProjectFileExtension() {
        return softwareInterface.getProjectFileExtension();
    }


    @Override
    public void newProject() throws VetoException {
        softwareInterface.newProject();
    }


    @Override
    public void openProject() throws VetoException {
        softwareInterface.openProject();
    }


    @Override
    public void openProject(File files) {
        softwareInterface.openProject(files);
    }


    @Override
    public boolean isProjectOpened() {
        return softwareInterface.isProjectOpened();
    }


    @Override
    public void addProjectOpenedHistoryLine() {
        softwareInterface.addProjectOpenedHistoryLine();
    }


    @Override
    public void addProjectCreatedHistoryLine() {
        softwareInterface.addProjectCreatedHistoryLine();
    }


    @Override
    public void deleteHistory() {
        softwareInterface.deleteHistory();
    }


    @Override
    public Image getImage(ImageType imageType) {
        return softwareInterface.getImage(imageType);
    }


    @Override
    public String getMessage(MessageType messageType) {
        return softwareInterface.getMessage(messageType);
    }


    @Override
    public void getAsynchronousThumbnail(File projectFile, Consumer<Image> imageConsumer) {
        softwareInterface.getAsynchronousThumbnail(projectFile, imageConsumer);
    }


    @Override
    public Color getBackgroundColor() {
        return softwareInterface.getBackgroundColor();
    }


    @Override
    public Color getProjectBulletColor() {
        return softwareInterface.getProjectBulletColor();
    }


    @Override
    public Color getProjectBulletTextColor() {
        return softwareInterface.getProjectBulletTextColor();
    }


    @Override
    public Color getActionBulletColor() {
        return softwareInterface.getActionBulletColor();
    }


    @Override
    public Color getActionBulletTextColor() {
        return softwareInterface.getActionBulletTextColor();
    }


    @Override
    public Color getSelectedActionBulletTextColor() {
        return softwareInterface.getSelectedActionBulletTextColor();
    }


    @Override
    public Color getGroupBackgroundColor() {
        return softwareInterface.getGroupBackgroundColor();
    }


    @Override
    public Color getSelectedBulletColor() {
        return softwareInterface.getSelectedBulletColor();
    }

    /**
     * Deferred rebuild started by updateBulletsLater. An interrupt during the sleep ends the
     * thread without rebuilding.
     */
    private class UpdateBulletThread extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(UPDATE_BULLET_THREAD_DELAY);
                // Identity check against the field: a newer call to updateBulletsLater turns this
                // thread's rebuild into a no-op.
                if(this == updateBulletThread)
                    updateBullets();
            } catch(InterruptedException e) {
            }
        }
    }
}
