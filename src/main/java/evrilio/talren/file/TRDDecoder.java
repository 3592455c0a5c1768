/*
 * Collects, from a situation's TRD result file, the construction points of each failure surface
 * and keeps them in a map keyed by surface number. decode() runs a SAX handler that gathers the
 * X/Y points of T elements into a buffer. It moves that buffer into the map each time a new SL
 * element starts and when RESULTATS ends. Progress is published through the percentage field, and
 * stop() makes the handler abort at the next element via StopParseException. Lookups are made
 * afterwards through getConstructionPointsForSurface.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.task.TaskDialog;

public class TRDDecoder {
	private final StabilityResultManager stabilityResultManager;
	private boolean stopped;
	private double percentage;
	/**
	 * Maps each surface number to its points; a number seen twice keeps only the points of its
	 * last block.
	 */
	private final Map<Integer, Sequence<ImmutablePoint>> map;

	private static final String SL = "SL";
	private static final String T = "T";
	private static final String RESULTATS = "RESULTATS";

	public TRDDecoder(final StabilityResultManager stabilityResultManager) {
		this.stabilityResultManager = stabilityResultManager;
		map = new HashMap<>();
		stopped = false;
		percentage = 0;
	}

	public double getPercentage() {
		return percentage;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * failureSurfaceCount only scales the progress. Errors are logged rather than thrown, which
	 * leaves the percentage at its last value. Only a complete parse sets it to 100, and a missing
	 * file does nothing.
	 */
	public void decode(final int failureSurfaceCount) throws DecoderException {
		if (stopped) {
			return;
		}
		final InputStream stream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.TRD);
		if (stream != null) {
			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				// No external entities or DTDs in result files
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.newSAXParser().parse(stream, new TRDHandler(failureSurfaceCount));
				stream.close();
				percentage = 100;
			} catch (final StopParseException ignored) {
			} catch (final IOException | ParserConfigurationException | SAXException e) {
				Common.getLogger().error(e, TaskDialog.getTaskDialog());
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (final IOException e) {
					//Ignore, we're in the finally bloc
				}
			}
		}
	}

	private class TRDHandler extends DefaultHandler2 {
		private final int failureSurfaceCount;
		private int surfaceNumber;
		private final List2<ImmutablePoint> pointsOfASurface;

		 private TRDHandler(final int failureSurfaceCount) {
			this.failureSurfaceCount = failureSurfaceCount;
			surfaceNumber = 0;
			pointsOfASurface = new SmartList<>();
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName,
				final Attributes attributes) throws SAXException {
			if (stopped) {
				throw new StopParseException();
			}
			if (qName.equals(SL)) {
				// Stores the previous surface's points under its old number before surfaceNumber
				// moves on; points seen before any SL end up under 0.
				if (!pointsOfASurface.isEmpty()) {
					map.put(surfaceNumber, pointsOfASurface.cloneSequence());
					pointsOfASurface.clear();
				}
				if (stopped) {
					throw new StopParseException();
				}
				// Yield-design or polygonal results carry their number in the value attribute; a
				// "*", or text that is not an integer, falls back to the previous number plus one.
				// Other results are numbered 1, 2, 3 in order.
				if (stabilityResultManager.getSituation().getCalculationMethod().isYieldDesign() || stabilityResultManager.getSituation().getFailureSurfaceType().isPolygonal()) {
					final String value = attributes.getValue("value").trim();
					if (value.contains("*")) {
						++surfaceNumber;
					} else {
						try {
							surfaceNumber = Integer.parseInt(value);
						} catch (final NumberFormatException e) {
							Common.getLogger().warn("invalid surface number found in TRD file (" + value + ")");
							++surfaceNumber;
						}
					}
				} else {
					++surfaceNumber;
				}
			} else if (qName.equals(T)) {
				double x = GraphicalPanel.smartParseDouble(attributes.getValue("X"));
				// NaN and infinite coordinates are stored as 0, so each T element still adds one
				// point.
				if (Double.isNaN(x) || Double.isInfinite(x)) {
					x = 0;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue("Y"));
				if (Double.isNaN(y) || Double.isInfinite(y)) {
					y = 0;
				}
				if (stopped) {
					throw new StopParseException();
				}
				pointsOfASurface.add(new ImmutablePoint(x, y));
				// Progress counts completed surfaces: on surface 3 of 10 this is 2 / 10 * 100 =
				// 20%, and a count of 0 is treated as 1.
				percentage = (double) Math.max(surfaceNumber - 1, 0) / Math.max(failureSurfaceCount, 1) * 100;
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			// Stores the last surface, which no following SL element would otherwise put in the
			// map.
			if (qName.equals(RESULTATS)) {
				if (!pointsOfASurface.isEmpty()) {
					map.put(surfaceNumber, pointsOfASurface.cloneSequence());
					pointsOfASurface.clear();
				}
			}
		}
	}

	/**
	 * An unknown surface number gives an empty list rather than null.
	 */
	public Sequence<ImmutablePoint> getConstructionPointsForSurface(final int surfaceNumber) {
		final Sequence<ImmutablePoint> points = map.get(surfaceNumber);
		if (points == null) {
			return new SmartList<>();
		}
		return points.cloneSequence();
	}
}
