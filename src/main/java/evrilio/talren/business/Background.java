package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * This interface represents the picture which can be used as the background of the profile.
 * 
 */

public interface Background extends ReadOnlyBackground, XMLExportablePrototype, ModificationSource {

    /**
     * Sets the origin of this {@code Background}.
     * 
     * @param origin the real point from where this background's full image is to be displayed.
     */

    public void setOrigin(Point2D origin);

    /**
     * Sets the origin of this {@code Background}.
     * 
     * @param originX the x of the real point from where this background's full image is to be
     *                displayed.
     * @param originY the y of the real point from where this background's full image is to be
     *                displayed.
     */

    public void setOrigin(double originX, double originY);

    /**
     * Sets the origin x of this {@code Background}.
     * 
     * @param originX x of the real point from where this background's full image is to be
     *                displayed.
     */

    public void setOriginX(double originX);

    /**
     * Sets the origin y of this {@code Background}.
     * 
     * @param originY y of the real point from where this background's full image is to be
     *                displayed.
     */

    public void setOriginY(double originY);

    /**
     * Sets the xScale of this {@code Background}.
     * 
     * @param xScale the xScale of this {@code Background}.
     */

    public void setXScale(double xScale);

    /**
     * Sets the yScale of this {@code Background}.
     * 
     * @param yScale the yScale of this {@code Background}.
     */

    public void setYScale(double yScale);

    /**
     * Turns on or off this {@code Background}.
     * 
     * @param enabled This {@code Background} will be enabled if <code>true</code>, disabled
     *                otherwise.
     */

    public void setEnabled(boolean enabled);

    /**
     * Sets the transparency threshold of this {@code Background}.
     *
     * @param transparencyThreshold The transparency threshold of this {@code Background}.
     */

    public void setTransparencyThreshold(double transparencyThreshold);
}
