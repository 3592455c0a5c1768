/*
 * The host application's side of the project panel. It supplies the recent project list, the
 * project file extension, the project and history actions, images, messages, thumbnails, and the
 * colours that bullets are painted with.
 */
package evrilio.common.projectinvestigator;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.function.Consumer;

import evrilio.common.VetoException;

public interface SoftwareInterface {

    /**
     * ProjectInvestigator reads indexes from count - 1 down to 0 and places the last index first.
     */
    public File getRecentProjectFile(int i);


    public int getRecentProjectFileCount();


    public File getLinkedFile(File linkFile);


    /**
     * Return the extension that associated files should have.
     * 
     * @return The extension
     */
    public String getProjectFileExtension();


    public void newProject() throws VetoException;


    public void openProject() throws VetoException;


    public void openProject(File file);


    public boolean isProjectOpened();


    public void addProjectOpenedHistoryLine();


    public void addProjectCreatedHistoryLine();


    public void deleteHistory();


    public Image getImage(ImageType imageType);


    public String getMessage(MessageType messageType);


    /**
     * Hands the image to the consumer instead of returning it, leaving the thread and timing to
     * the implementation.
     */
    void getAsynchronousThumbnail(File projectFile, Consumer<Image> imageConsumer);


    public Color getBackgroundColor();


    public Color getProjectBulletColor();


    public Color getProjectBulletTextColor();


    public Color getActionBulletColor();


    public Color getActionBulletTextColor();


    public Color getSelectedActionBulletTextColor();


    public Color getGroupBackgroundColor();


    public Color getSelectedBulletColor();
}
