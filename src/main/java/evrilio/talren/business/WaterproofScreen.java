package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Mutable waterproof screen defined by two points within a stage.
 */
public interface WaterproofScreen extends ReadOnlyWaterproofScreen, XMLExportablePrototype, ModificationSource {

    // -------------------------------------------------------------------------------------------
    // Getters & Setters
    // -------------------------------------------------------------------------------------------

	/**
     * Returns the compound <code>Stage</code>.
     * @return the compound <code>Stage</code>.
     */
    @Override
	Stage getStage();
	
    /**
     * Sets the name of the waterproof screen.
     * @param name The name to be set.
     */
    void setName(String name);
	
    /**
     * Set the first point of the waterproof screen.
	 * @param point1 The first point to set.
     */
	void setPoint1(Point2D point1);

    /**
     * Set the first point of the waterproof screen.
	 * @param x The abscissa coordinate of the first point.
	 * @param y The ordinate coordinate of the first point.
     */
	void setPoint1(double x, double y);

    /**
     * Set the abscissa coordinate of the first point of the waterproof screen.
	 * @param x The abscissa coordinate of the first point.
     */
	void setPoint1X(double x);

    /**
     * Set the ordinate coordinate of the first point of the waterproof screen.
	 * @param y The ordinate coordinate of the first point.
     */
	void setPoint1Y(double y);

    /**
     * Set the second point of the waterproof screen.
	 * @param point2 The second point to set.
     */
	void setPoint2(Point2D point2);

    /**
     * Set the second point of the waterproof screen.
	 * @param x The abscissa coordinate of the second point.
	 * @param y The ordinate coordinate of the second point.
     */
	void setPoint2(double x, double y);

    /**
     * Set the abscissa coordinate of the second point of the waterproof screen.
	 * @param x The abscissa coordinate of the second point.
     */
	void setPoint2X(double x);

    /**
     * Set the ordinate coordinate of the second point of the waterproof screen.
	 * @param y The ordinate coordinate of the second point.
     */
	void setPoint2Y(double y);

    /**
     * Clones this <code>WaterproofScreen</code>.
     * @param stage The compound {@link Stage}.
     * @return A cloned object in every point.
     */
    WaterproofScreen cloneWaterproofScreen(Stage stage);
}
