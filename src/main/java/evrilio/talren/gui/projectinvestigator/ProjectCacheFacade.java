/*
 * Serves file last-modified times and faded thumbnails from ProjectCache. Each call answers at
 * once with the cached value or a placeholder, while tasks on one shared pool refresh the cache
 * and then repaint the ProjectInvestigator. When a cached time no longer matches the file, the new
 * time is stored and the thumbnail is reset to NULL_IMAGE, so the next thumbnail request parses
 * the file again. A thumbnail comes from the base64 text of the first thumbnail element, read with
 * SAX and decoded with ImageIO, and its alpha fades toward the borders.
 */
package evrilio.talren.gui.projectinvestigator;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.talren.file.StopParseException;
import evrilio.talren.gui.image.Image;

public class ProjectCacheFacade {
	/**
	 * Pixels closer than FADE_START to an edge become fully transparent, and pixels at FADE_END or
	 * further stay opaque.
	 */
	private final static int FADE_START = 10;
	private final static int FADE_END = 40;
	private final static double FADE_START_DOUBLE = 10;
	private final static double SIN_OFFSET_DOUBLE = 30;
	private final static double HALF_PI = 1.5707963267948966;
	private final static double SIN_SCALE = 0.10471975511965977;
	private final static double SIN_PHASE = 1.0471975511965976;
	/**
	 * All background reads share this pool, so two tasks for the same path can run at the same
	 * time.
	 */
	private final static ExecutorService EXECUTOR_SERVICE =
			Executors.newWorkStealingPool(Runtime.getRuntime().availableProcessors());

	private ProjectCacheFacade() {
	}

	/**
	 * Returns the cached time, or 0 while it is still unknown, and never blocks on the file
	 * system.
	 */
	public static long getLastModifiedFor(String absolutePath, ProjectInvestigator projectInvestigator) {
		if (ProjectCache.containsLastModifiedFor(absolutePath)) {
			final long lastModified = ProjectCache.getLastModifiedFor(absolutePath);
			EXECUTOR_SERVICE.submit(() -> {
				final long newLastModified = new File(absolutePath).lastModified();
				// Any difference counts as a change, including the file now reporting 0 because it
				// is missing.
				if (newLastModified != lastModified) {
					// store new last modified
					ProjectCache.putLastModifiedFor(absolutePath, newLastModified);
					// invalidate the thumbnail (put the NULL_IMAGE here) so it will be re-parsed
					ProjectCache.putThumbnailFor(absolutePath, Image.NULL_IMAGE);
					Common.getLogger().debug(
							"File date for " + absolutePath + " was modified from " + lastModified + " to " + newLastModified + " so thumbnail must be updated");
					projectInvestigator.repaint();
				}
			});
			return lastModified;
		} else {
			EXECUTOR_SERVICE.submit(() -> {
				final long newLastModified = new File(absolutePath).lastModified();
				ProjectCache.putLastModifiedFor(absolutePath, newLastModified);
				projectInvestigator.repaint();
			});
			return 0;
		}
	}

	/**
	 * Returns a cached real thumbnail, or NULL_IMAGE as a placeholder while a task produces one.
	 */
	public static java.awt.Image getThumbnailFor(String absolutePath, ProjectInvestigator projectInvestigator) {
		if (ProjectCache.containsThumbnailFor(absolutePath)) {
			final java.awt.Image thumbnail = ProjectCache.getThumbnailFor(absolutePath);
			if (thumbnail != Image.NULL_IMAGE) {
				return thumbnail;
			}
		}
		EXECUTOR_SERVICE.submit(() -> {
			// Checked again because an earlier queued task may already have stored the thumbnail,
			// which saves a second parse.
			if (ProjectCache.containsThumbnailFor(absolutePath)) {
				final java.awt.Image thumbnail = ProjectCache.getThumbnailFor(absolutePath);
				if (thumbnail != Image.NULL_IMAGE) {
					return;
				}
			}
			final long startTime = System.currentTimeMillis();
			try {
				try (FileInputStream fileInputStream = new FileInputStream(new File(absolutePath))) {
					final ThumbnailHandler thumbnailHandler = new ThumbnailHandler();
					try {
						final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
						// external entities are not resolved
						parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						// The handler throws StopParseException once the thumbnail element closes,
						// so the rest of the file is never parsed.
						parserFactory.newSAXParser().parse(fileInputStream, thumbnailHandler);
					} catch (StopParseException e) {
						// we completed parsing and this was expected
					}
					// An unreadable image makes ImageIO.read return null, and getWidth then throws
					// into the catch below.
					final BufferedImage rawImage = ImageIO.read(new ByteArrayInputStream(Base64.decode(thumbnailHandler.getString())));
					// The image is copied into ARGB so that an alpha band exists whatever type the
					// source has.
					final BufferedImage softenImage = new BufferedImage(rawImage.getWidth(), rawImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g2d = softenImage.createGraphics();
					g2d.drawImage(rawImage, 0, 0, null);
					g2d.dispose();
					for (int y = 0; y < softenImage.getHeight(); y++) {
						for (int x = 0; x < softenImage.getWidth(); x++) {
							final int[] pixel = new int[4];
							softenImage.getRaster().getPixel(x, y, pixel);
							// The source alpha is replaced, not combined with the fade.
							pixel[3] = calculateNewAlpha(x, y, softenImage);
							softenImage.getRaster().setPixel(x, y, pixel);
						}
					}
					Common.getLogger().debug("Thumbnail generated for " + absolutePath + " in " + (System.currentTimeMillis() - startTime) + " ms");
					ProjectCache.putThumbnailFor(absolutePath, softenImage);
					projectInvestigator.repaint();
				}
			} catch (Exception e) {
				Common.getLogger().debug("Thumbnail generation failed for " + absolutePath + " in " + (System.currentTimeMillis() - startTime) + " ms");
				// This differs from NULL_IMAGE, so later calls return it and do not retry the
				// parse.
				ProjectCache.putThumbnailFor(absolutePath, Image.MONOPIXEL_NULL_IMAGE);
				projectInvestigator.repaint();
			}
		});
		return Image.NULL_IMAGE;
	}

	// fades the alpha out towards the image borders
	private static int calculateNewAlpha(int x, int y, BufferedImage image) {
		// x and y are mirrored into distances from the nearest edge; with width 100, x=95 becomes
		// 5 and gets alpha 0.
		final int width = image.getWidth();
		final int height = image.getHeight();
		if (x > (width / 2)) {
			x = width - x;
		}
		if (y > (height / 2)) {
			y = height - y;
		}
		final int xAlpha;
		if (x < FADE_START) {
			xAlpha = 0;
		} else if (x >= FADE_END) {
			xAlpha = 255;
		} else {
			xAlpha = calculateSin(x);
		}
		final int yAlpha;
		if (y < FADE_START) {
			yAlpha = 0;
		} else if (y >= FADE_END) {
			yAlpha = 255;
		} else {
			yAlpha = calculateSin(y);
		}
		// Both fades are multiplied, so corners fade twice; 255 and 127 give 127.
		return ((xAlpha * yAlpha) / 255);
	}

	private static int calculateSin(final int coord) {
		// coord 10 gives sin(-π/2) and 0, coord 25 gives sin(0) and 127, and coord 40 gives
		// sin(π/2) and 255.
		int result = (int) (255.0 * (Math.sin(coord * SIN_SCALE - SIN_PHASE - HALF_PI) / 2.0 + 0.5));
		// The clamp keeps the result within the 0 to 255 alpha range.
		if (result < 0) {
			result = 0;
		} else if (result > 255) {
			result = 255;
		}
		return result;
	}

	private static class ThumbnailHandler extends DefaultHandler2 {
		private boolean mustRead = false;
		private final StringBuilder stringBuilder = new StringBuilder();

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			if (mustRead) {
				// The parser may split text across several calls, so the pieces are appended, and
				// newlines from wrapped base64 are dropped.
				stringBuilder.append(String.copyValueOf(ch, start, length).replace("\n", ""));
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			if (qName.equals("thumbnail")) {
				mustRead = false;
				throw new StopParseException();
			}
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			if (qName.equals("thumbnail")) {
				mustRead = true;
			}
		}

		private String getString() {
			return stringBuilder.toString();
		}
	}
}
