/*
 * Reads the TRD result file to collect the construction points of the critical failure surface,
 * which the RRP decoder attaches to the surface it builds. decode parses the stream with a SAX
 * handler that numbers each SL element and gathers the X/Y of T elements while the current number
 * equals the critical one. The handler publishes those points at the next SL or at the end of
 * RESULTATS, and ends the parse there. Until then, or when no point matches, getConstructionPoints
 * is based on the initial empty list.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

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
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.task.TaskDialog;

public class CriticalFailureSurfaceTRDDecoder {
	
	private final Situation situation;
	private int criticalSurfaceNumber;
	private boolean stopped;
	/**
	 * Points published by the handler; it is replaced only when the critical surface had at least
	 * one point.
	 */
	private Sequence<ImmutablePoint> points;

	private static final String SL = "SL";
	private static final String T = "T";
	private static final String RESULTATS = "RESULTATS";

	public CriticalFailureSurfaceTRDDecoder(Situation situation) {
		this.situation = situation;
		criticalSurfaceNumber = -1;
		stopped = false;
		points = new SmartList<ImmutablePoint>();
	}

	public void setCriticalSurfaceNumber(int criticalSurfaceNumber) {
		this.criticalSurfaceNumber = criticalSurfaceNumber;
	}
	
	public void stop() {
		// Checked on every element and before each point is added, so a stop ends the parse
		// through StopParseException.
		stopped = true;
	}
	
	public void decode() throws DecoderException {
		if (stopped) {
			return;
		}
		final InputStream inputStream = situation.getStabilityResultManager().getResultFileInputStream(StabilityResultFileExtension.TRD);
		try {
			if (inputStream != null) {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// StopParseException is the normal way this parse ends and is ignored. Other
				// failures are only logged, and points keeps its previous value.
				factory.newSAXParser().parse(inputStream, new TRDHandler());
				inputStream.close();
			}
		} catch (StopParseException ex) {
		} catch (IOException | ParserConfigurationException | SAXException ex) {
			Common.getLogger().error(ex, TaskDialog.getTaskDialog());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ex) {
			}
		}
	}
    
	private class TRDHandler extends DefaultHandler2 {

		/**
		 * Number of the surface whose T points follow; it is 0 before the first SL.
		 */
		private int surfaceNumber = 0;
		private final List2<ImmutablePoint> pointsOfASurface = new SmartList<ImmutablePoint>();
		
		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			if (stopped) {
				throw new StopParseException();
			}
			if (qName.equals(SL)) {
				// A new SL after points were gathered means the critical surface is complete.
				if (!pointsOfASurface.isEmpty()) {
					points = pointsOfASurface.cloneSequence();
					pointsOfASurface.clear();
					throw new StopParseException();//surfaces after the first one are not stored...
				}
				if (stopped) {
					throw new StopParseException();
				}
				// For searches that are neither yield design nor polygonal, surfaces are numbered
				// by order of appearance. For example, SL T T SL T gives numbers 1 then 2, so a
				// critical number of 2 collects only the last point. Otherwise the number is read
				// from the SL value attribute, and a non-numeric value throws
				// NumberFormatException out of decode.
				if (!situation.getCalculationMethod().isYieldDesign() && !situation.getFailureSurfaceType().isPolygonal()) {
					surfaceNumber++;
				} else {
					surfaceNumber = Integer.parseInt(attributes.getValue("value").trim());
				}
			} else if (qName.equals(T)) {
				if (surfaceNumber == criticalSurfaceNumber) {
					double x = GraphicalPanel.smartParseDouble(attributes.getValue("X"));
					// Non-finite coordinates become 0, a stricter rule than the RRP handler's,
					// which replaces only NaN.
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
				}
			}
		}
    
		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			if (stopped) {
				throw new StopParseException();
			}
			// Publishes the points when the critical surface is the last one listed before
			// RESULTATS closes.
			if (qName.equals(RESULTATS) && !pointsOfASurface.isEmpty()) {
				points = pointsOfASurface.cloneSequence();
				pointsOfASurface.clear();
				throw new StopParseException();
			}
		}
	}

	/**
	 * Call this after decode. Before decode, or when no point matched, it is based on the initial
	 * empty list.
	 */
	public Sequence<ImmutablePoint> getConstructionPoints() {
		return points.cloneSequence();
	}
}
