package evrilio.common;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Objects;

/**
 * An image put in the clipboard, so that it can be pasted into other programs.<br>
 */
public class ClipboardImage implements Transferable {
	/**
	 * The image to transfer.
	 */
	private final Image image;

	/**
	 * Constructs the transferable image.<br>
	 *
	 * @param image
	 *            the image to transfer
	 * @throws NullPointerException
	 *             if the image is {@code null}
	 */
	public ClipboardImage(final Image image) {
		// Rejecting null here means getTransferData never hands a null image to the program
		// pasting it.
		this.image = Objects.requireNonNull(image, "image");
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
		// Only imageFlavor is offered, so any other flavor, null included, is refused with the
		// exception Transferable requires.
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}
}
