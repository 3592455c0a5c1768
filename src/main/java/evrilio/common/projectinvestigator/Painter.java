package evrilio.common.projectinvestigator;

import java.awt.image.ImageObserver;

/**
 * The sheet on which the bullets are painted: it groups the resources common
 * to all bullets (the services, images, messages and colours of the host
 * software) and observes the images they draw.<br>
 *
 */
public interface Painter extends SoftwareInterface, ImageObserver {

	/**
	 * Asks for the sheet to be painted again, for instance once an image
	 * arrives.<br>
	 */
	void repaint();
}
