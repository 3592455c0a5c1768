package evrilio.common.mesh;

import java.awt.Color;

import evrilio.common.GradientManager;
import evrilio.common.Sequence;
import evrilio.common.Tools;

/**
 * Name: IsovalueContainer<br>
 * Description: container of isovalue triangles, managed
 * according to the selected color map type
 */
public interface IsovalueContainer
{
    // Initializing color scheme
    /**
     * The auto transparency value for all added color
     */
    int TRANSPARENCY_VALUE = 200;
    
    /**
     * Color scheme emulating that we can find on a gradient panel (from red to blue)
     */
    Color [] GRADIENT_COLORS1 =
    {
        new Color(127, 0, 0, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.RED, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.ORANGE, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.YELLOW, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.GREEN, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.CYAN, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.BLUE, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.BLUE, 133),
        Tools.getAlphaizedColor(Color.BLUE, 66),
        Tools.getAlphaizedColor(Color.BLUE)
    };
    
    /**
     * Rainbow color scheme emulating that we can find on a gradient panel (from red to blue)
     */
    Color [] RAINBOW_COLORS1 =
    {
        new Color(127, 0, 0, TRANSPARENCY_VALUE),
        new Color(159, 0, 0, TRANSPARENCY_VALUE),
        new Color(191, 0, 0, TRANSPARENCY_VALUE),
        new Color(223, 0, 0, TRANSPARENCY_VALUE),
        new Color(255, 0, 0, TRANSPARENCY_VALUE),
        new Color(255, 50, 0, TRANSPARENCY_VALUE),
        new Color(255, 100, 0, TRANSPARENCY_VALUE),
        new Color(255, 150, 0, TRANSPARENCY_VALUE),
        new Color(255, 200, 0, TRANSPARENCY_VALUE),
        new Color(255, 222, 0, TRANSPARENCY_VALUE),
        new Color(255, 255, 0, TRANSPARENCY_VALUE),
        new Color(204, 255, 0, TRANSPARENCY_VALUE),
        new Color(153, 255, 0, TRANSPARENCY_VALUE),
        new Color(102, 255, 0, TRANSPARENCY_VALUE),
        new Color(51, 255, 0, TRANSPARENCY_VALUE),
        new Color(0, 255, 0, TRANSPARENCY_VALUE),
        new Color(0, 255, 51, TRANSPARENCY_VALUE),
        new Color(0, 255, 102, TRANSPARENCY_VALUE),
        new Color(0, 255, 153, TRANSPARENCY_VALUE),
        new Color(0, 255, 204, TRANSPARENCY_VALUE),
        new Color(0, 255, 255, TRANSPARENCY_VALUE),
        new Color(0, 204, 255, TRANSPARENCY_VALUE),
        new Color(0, 153, 255, TRANSPARENCY_VALUE),
        new Color(0, 102, 255, TRANSPARENCY_VALUE),
        new Color(0, 51, 255, TRANSPARENCY_VALUE),
        new Color(0, 0, 255, TRANSPARENCY_VALUE),
        new Color(0, 0, 255, (int)(0.875 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.75 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.625 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.50 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.375 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.25 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, (int)(0.125 * TRANSPARENCY_VALUE)),
        new Color(0, 0, 255, 0),
    };
    
    /**
     * Color scheme emulating that we can find on a gradient panel (from red to blue)
     */
    Color [] GRADIENT_COLORS2 =
    {
        new Color(127, 0, 0, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.RED, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.ORANGE, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.YELLOW, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.GREEN, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.CYAN, TRANSPARENCY_VALUE),
        Tools.getAlphaizedColor(Color.BLUE, TRANSPARENCY_VALUE)
    };
    
    /**
     * Rainbow color scheme emulating that we can find on a gradient panel (from red to blue)
     */
    Color [] RAINBOW_COLORS2 =
    {
        new Color(127, 0, 0, TRANSPARENCY_VALUE),
        new Color(159, 0, 0, TRANSPARENCY_VALUE),
        new Color(191, 0, 0, TRANSPARENCY_VALUE),
        new Color(223, 0, 0, TRANSPARENCY_VALUE),
        new Color(255, 0, 0, TRANSPARENCY_VALUE),
        new Color(255, 50, 0, TRANSPARENCY_VALUE),
        new Color(255, 100, 0, TRANSPARENCY_VALUE),
        new Color(255, 150, 0, TRANSPARENCY_VALUE),
        new Color(255, 200, 0, TRANSPARENCY_VALUE),
        new Color(255, 222, 0, TRANSPARENCY_VALUE),
        new Color(255, 255, 0, TRANSPARENCY_VALUE),
        new Color(204, 255, 0, TRANSPARENCY_VALUE),
        new Color(153, 255, 0, TRANSPARENCY_VALUE),
        new Color(102, 255, 0, TRANSPARENCY_VALUE),
        new Color(51, 255, 0, TRANSPARENCY_VALUE),
        new Color(0, 255, 0, TRANSPARENCY_VALUE),
        new Color(0, 255, 51, TRANSPARENCY_VALUE),
        new Color(0, 255, 102, TRANSPARENCY_VALUE),
        new Color(0, 255, 153, TRANSPARENCY_VALUE),
        new Color(0, 255, 204, TRANSPARENCY_VALUE),
        new Color(0, 255, 255, TRANSPARENCY_VALUE),
        new Color(0, 204, 255, TRANSPARENCY_VALUE),
        new Color(0, 153, 255, TRANSPARENCY_VALUE),
        new Color(0, 102, 255, TRANSPARENCY_VALUE),
        new Color(0, 51, 255, TRANSPARENCY_VALUE),
        new Color(0, 0, 255, TRANSPARENCY_VALUE),
    };
    
    /**
     * Returns the {@link GradientManager} of the container
     * @return container's gradient manager
     */
    GradientManager getGradientManager();
    
    /**
     * Returns the {@link IsovalueTriangle}s constituting the container
     * @return container's isovalue triangles
     */
    Sequence<IsovalueTriangle> getIsovalueTriangles();
    
    /**
     * Indicates if this container is compatible with isovalue drawing
     * @return true if isovalue triangles that it contains have compatible color models
     */
    boolean isCompatibleWithIsovalue();
}
