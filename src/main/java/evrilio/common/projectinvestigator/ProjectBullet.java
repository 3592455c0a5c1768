/*
 * Draws one recent project as a fixed 140 by 140 tile. The inherited paintImpl draws the body
 * first. Then the folder that holds the project file is written under it, on one line or split
 * over two, and an icon picked by favoriteIndex is drawn at offset (15, 35). A path wider than 135
 * units first moves its last folder name to a second line; any line still too wide is cut around
 * its middle with "..." in the gap.
 */
package evrilio.common.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;

import evrilio.common.Tools;

public class ProjectBullet extends AbstractProjectBullet {

    /**
     * Rank given in placement order: 0 selects the lucky icon, and any other value n selects
     * cyclic clock icon n - 1.
     */
    private final int favoriteIndex;

    protected static final int STANDARD_WIDTH = 140;
    private static final int STANDARD_HEIGHT = 140;
    private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);
    private static final double STANDARD_WIDTH_DOUBLE = STANDARD_WIDTH;
    private static final double STANDARD_HEIGHT_DOUBLE = STANDARD_HEIGHT;


    public ProjectBullet(Painter painter, File projectFile, int favoriteIndex) {
        super(painter, projectFile);
        this.favoriteIndex = favoriteIndex;
    }


    public int getFavoriteIndex() {
        return favoriteIndex;
    }


    @Override
    public Dimension getDimensions() {
        return STANDARD_DIMENSIONS;
    }


    @Override
    protected double getWidth() {
        return STANDARD_WIDTH_DOUBLE;
    }


    @Override
    protected double getHeight() {
        return STANDARD_HEIGHT_DOUBLE;
    }


    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        paintImpl(g2d, mouseCoordinates);
        // The shown path is the folder containing the project file, not the file's own name.
        String directory1 = getProjectFile().getParentFile().getAbsolutePath();
        double directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
        String directory2 = "";
        double directory2Width = 0.0;
        if(directory1Width > 135.) {
            try {
                // Second try: the grandparent folder goes on the first line and the last folder
                // name on the second. For a folder at a file system root, getParentFile() returns
                // null, the call throws, and the first line is left empty.
                directory1 = getProjectFile().getParentFile().getParentFile().getAbsolutePath();
            } catch(NullPointerException e) {
                directory1 = "";
            }
            directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
            directory2 = File.separator + getProjectFile().getParentFile().getName();
            directory2Width = Tools.getStringWidth(directory2, g2d.getFont(), g2d.getFontRenderContext());
            if(directory1Width > 135.) {
                // Trims from the middle outward: each pass drops the last character of the left
                // half, stops if the text fits, then drops the first character of the right half.
                // For "abcdefgh" the tries are "abc...efgh", "abc...fgh", "ab...fgh" and so on,
                // until the width is at most 135.
                int midIndex = directory1.length() / 2;
                String s1 = directory1.substring(0, midIndex);
                String s2 = directory1.substring(midIndex);
                do {
                    s1 = s1.substring(0, s1.length() - 1);
                    if(Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) <= 135.)
                        break;
                    s2 = s2.substring(1, s2.length());
                } while(Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) > 135.);
                directory1 = s1 + "..." + s2;
                directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
            }
            // The same middle trimming for the second line, which holds a separator plus one
            // folder name.
            if(directory2Width > 135.) {
                int midIndex = directory2.length() / 2;
                String s1 = directory2.substring(0, midIndex);
                String s2 = directory2.substring(midIndex);
                do {
                    s1 = s1.substring(0, s1.length() - 1);
                    if(Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) <= 135.)
                        break;
                    s2 = s2.substring(1, s2.length());
                } while(Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) > 135.);
                directory2 = s1 + "..." + s2;
                directory2Width = Tools.getStringWidth(directory2, g2d.getFont(), g2d.getFontRenderContext());
            }
        }
        // A single line sits at y + 127.5, and two lines sit at y + 120.5 and y + 133.5. Each line
        // is centred on x + 68.5 by subtracting half its measured width.
        if(directory2.isEmpty())
            g2d.drawString(directory1, location.x + 68.5f - (float)directory1Width / 2.f, location.y + 127.5f);
        else {
            g2d.drawString(directory1, location.x + 68.5f - (float)directory1Width / 2.f, location.y + 120.5f);
            g2d.drawString(directory2, location.x + 68.5f - (float)directory2Width / 2.f, location.y + 133.5f);
        }
        if(favoriteIndex == 0)
            g2d.drawImage(painter.getImage(ImageType.FEELING_LUCKY_ICON), location.x + 15, location.y + 35, painter);
        else
            g2d.drawImage(painter.getImage(ImageType.getCyclicClockIcon(favoriteIndex - 1)), location.x + 15, location.y + 35, painter);
    }
}
