package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable background image of a project.
 */
public interface ReadOnlyBackground extends Paintable, Controllable {
	
	/**
	 * Return the project owning the current background.
	 * 
	 * @return the project of the current background.
	 */
	@Override
	ReadOnlyProject getProject();
	
	/**
	 * Return the file of the image selected as background of the project.
	 * 
	 * @return the project background image file.
	 */
	File getImageFile();
	
	/**
	 * Return the usable image.
	 * 
	 * @return the usable image.
	 */
	Image getUsableImage();
	
	/**
	 * Return the origin of the background as an original point.
	 * 
	 * @return the origin of the background as an original point.
	 */
	Point2D getOriginAsOriginalPoint();
	
	/**
	 * Return the current origin of the background image.
	 * 
	 * @return the current origin.
	 */
	Point2D getOrigin();
	
	/**
	 * Return the abscissa of the origin of the background image.
	 * 
	 * @return the current origin on the first axis Ox.
	 */
	double getOriginX();
	
	/**
	 * Return the ordinate of the origin of the background image.
	 * 
	 * @return the current origin on the second axis Oy.
	 */
	double getOriginY();
	
	/**
	 * Return the scale multiplicative factor for the horizontal axis of the background image.
	 *
	 * @return the scale multiplicative factor for the first axis Ox.
	 */
	double getXScale();
	
	/**
	 * Return the scale multiplicative factor for the vertical axis of the background image.
	 *
	 * @return the scale multiplicative factor for the second axis Oy.
	 */
	double getYScale();
	
	/**
	 * Test whether the background image is enabled.
	 * 
	 * @return true if the background image is enabled.
	 */
	boolean isEnabled();
	
	/**
	 * Return the transparency threshold of the background image.
	 * 
	 * @return the transparency threshold.
	 */
	double getTransparencyThreshold();
	
	/**
	 * Return the width of the background image expressed in pixels.
	 * 
	 * @return the width in pixels of the background image.
	 */
	int getImageWidth();
	
	/**
	 * Return the height of the background image expressed in pixels.
	 * 
	 * @return the height in pixels of the background image.
	 */
	int getImageHeight();
	
	/**
	 * Test whether the background image is the null image.
	 * 
	 * @return true if the background image is the null image and false otherwise.
	 */
	boolean isNullImage();
	
}
