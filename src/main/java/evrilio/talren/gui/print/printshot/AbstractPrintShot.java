/*
 * Holds the state shared by every print shot: creation and modification times, the enabled flag,
 * the printable the shot belongs to, and a thumbnail built lazily from the full-size image a
 * subclass supplies. Subclasses provide getFullSizeImage. They can set the protected thumbnail
 * field back to null so that the next getThumbnail call builds it again.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.Date;

import evrilio.talren.gui.print.Printable;

public abstract class AbstractPrintShot implements PrintShot {

	protected final Date creationDate;
	protected Date modificationDate;
	protected boolean enabled;
	protected final Printable<?> printable;
	protected final boolean defaultPrintShot;

	protected Image thumbnail;
	protected final Object lockObject;


	protected AbstractPrintShot(final Printable<?> printable, final boolean defaultPrintShot) {
		this.printable = printable;
		this.creationDate = new Date();
		// Copying the creation time keeps isModified false until setModified stores a later time.
		this.modificationDate = new Date(creationDate.getTime());
		this.enabled = true;
		this.defaultPrintShot = defaultPrintShot;
		this.thumbnail = null;
		this.lockObject = new Object();
	}
	
	public void dispose() {
	}
	
	public boolean isDefaultPrintShot() {
		return defaultPrintShot;
	}

	public Printable<?> getPrintable() {
		return printable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public void setModified() {
		modificationDate = new Date();
	}

	public boolean isModified() {
		// The test compares millisecond values, so a setModified call in the same millisecond as
		// creation still reads as unmodified.
		return creationDate.getTime() != modificationDate.getTime();
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Image getThumbnail() {
		// The thumbnail is built once under lockObject and reused until a subclass clears the
		// field.
		synchronized (lockObject) {
			if (thumbnail == null) {
				thumbnail = getHighQualityThumbnail(getFullSizeImage());
			}
			return thumbnail;
		}
	}

	/**
	 * Shots sort oldest first by creation time.
	 */
	public int compareTo(final PrintShot o) {
		return getCreationDate().compareTo(o.getCreationDate());
	}

	@Override
	public String toString() {
		return "" + creationDate.getTime();
	}

	public static Image getGrayscaleImage(final Image image) {
		// Any other kind of Image is returned unchanged, not grayed.
		if (image instanceof BufferedImage) {
			BufferedImage bufferedImage = (BufferedImage) image;
			ColorConvertOp colorConverter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
			return colorConverter.filter(bufferedImage, colorConverter.createCompatibleDestImage(bufferedImage, null));
		}
		return image;
	}

	// Renvoie une image vierge aux dimensions de la miniature ; l'image source n'est pas utilisée.
	public static Image getHighQualityThumbnail(final Image image) {
		BufferedImage thumbnail = new BufferedImage(THUMBNAIL_DIMENSIONS.width, THUMBNAIL_DIMENSIONS.height,
				BufferedImage.TYPE_3BYTE_BGR);

		return thumbnail;
	}

}
