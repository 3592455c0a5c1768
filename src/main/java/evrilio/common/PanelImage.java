package evrilio.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel showing an image as its background, drawn from its top left corner at its own size.
 * Its preferred size is the size of the image; components can be laid on it.<br>
 */
@SuppressWarnings("serial")
public class PanelImage extends JPanel {
	/**
	 * The background image.
	 */
	private final Image image;

	/**
	 * Constructs the panel on the given image.<br>
	 *
	 * @param image
	 *            the background image
	 */
	public PanelImage(final Image image) {
		super();
		this.image = image;
		// An image not loaded yet gives -1, so its size is then left to the layout.
		final int width = image.getWidth(this);
		final int height = image.getHeight(this);
		// Both sizes must be positive. Otherwise the panel keeps the preferred size its layout
		// gives it.
		if (width > 0 && height > 0) {
			setPreferredSize(new Dimension(width, height));
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// Drawn after the background fill, with the panel as observer, so an image still loading
		// repaints the panel when more of it arrives.
		g.drawImage(image, 0, 0, this);
	}
}
