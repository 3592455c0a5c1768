/*
 * Loads the critical failure surface of a stability calculation from result files and stores it in
 * the situation's stability result manager. decode first runs the companion TRD decoder, whose
 * construction points are attached to the surface built here. It then parses the RRP result stream
 * with a SAX handler that builds a circle, polyline or spiral from the first element numbered like
 * the critical surface. The handler ends the parse as soon as that surface is added, by throwing
 * StopParseException, which decode ignores. The manager's first failure surface then becomes the
 * critical surface, and its total factor is kept as fMin. setCriticalSurfaceNumber must be called
 * before decode, and stop sets a flag that both decoders check between steps and on each element.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Decoder of RRP file, used to decode the critical failure surface.
 */
public class CriticalFailureSurfaceRRPDecoder {

	private final Situation situation;
	/**
	 * Number of the surface to extract, compared with the number in RC-n and SPI-n element names
	 * and with the NUMSURF attribute of RQ1; it is -1 until setCriticalSurfaceNumber is called.
	 */
	private int criticalSurfaceNumber;
	/**
	 * Set by stop and checked before and after each decoding step and on every parsed element, so
	 * a stopped decode returns early.
	 */
	private boolean stopped;
	private final CriticalFailureSurfaceTRDDecoder trdDecoder;
	/**
	 * Total factor of the critical surface from the last complete decode; it stays 0 when decode
	 * returns early because it was stopped.
	 */
	private double fMin;

	public CriticalFailureSurfaceRRPDecoder(Situation situation) {
		this.situation = situation;
		criticalSurfaceNumber = -1;
		stopped = false;
		trdDecoder = new CriticalFailureSurfaceTRDDecoder(situation);
		fMin = 0;
	}

	/**
	 * Forwards the number to the TRD decoder so that the construction points and the surface come
	 * from the same surface.
	 */
	public void setCriticalSurfaceNumber(int criticalSurfaceNumber) {
		this.criticalSurfaceNumber = criticalSurfaceNumber;
		trdDecoder.setCriticalSurfaceNumber(criticalSurfaceNumber);
	}

	/**
	 * Also stops the TRD decoder, so a stop during its parse ends that parse too.
	 */
	public void stop() {
		stopped = true;
		if (trdDecoder != null) {
			trdDecoder.stop();
		}
	}

	/**
	 * The order matters: the TRD decode must finish before the RRP parse, because every RRP
	 * builder takes its construction points from it. Any exception that escapes, including
	 * unchecked ones from either parse, is logged and rethrown as a DecoderException.
	 */
	public void decode() throws DecoderException {
		if (stopped) {
			return;
		}
		try {
			trdDecoder.decode();
			if (stopped) {
				return;
			}
			// A null stream means there is no RRP result: parsing is skipped, rrpHandler stays
			// null, and the null surface becomes critical below.
			final InputStream inputStream = situation.getStabilityResultManager().getResultFileInputStream(StabilityResultFileExtension.RRP);
			RRPHandler rrpHandler = null;
			try {
				if (inputStream != null) {
					rrpHandler = new RRPHandler();
					final SAXParserFactory factory = SAXParserFactory.newInstance();
					// Disabling external entities keeps the parser from loading outside resources
					// referenced by the result file.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// The handler ends the parse with StopParseException after adding the critical
					// surface or when stopped; that exception is caught and ignored, so it counts
					// as success.
					factory.newSAXParser().parse(inputStream, rrpHandler);
					inputStream.close();
				}
			} catch (StopParseException ex) {
			} catch (IOException | ParserConfigurationException | SAXException ex) {
				// Parse and I/O failures are reported through the logger rather than thrown, and
				// decoding goes on with whatever the manager then holds.
				Common.getLogger().error(ex, TaskDialog.getTaskDialog());
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException ex) {
				}
			}
			situation.getStabilityResultManager().setSelectedSeismicCombination(SeismicCombination.NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION);
			if (stopped) {
				return;
			}
			// With no parse (null stream) or no matching element, the null failure surface is
			// used, and its total factor becomes fMin.
			if ((rrpHandler != null) && (situation.getStabilityResultManager().getFailureSurfaceCount() > 0)) {
				situation.getStabilityResultManager().setCriticalFailureSurface(situation.getStabilityResultManager().getFailureSurface(0));
			} else {
				situation.getStabilityResultManager().setCriticalFailureSurface(FailureSurfaceBuilder.NULL_FAILURE_SURFACE);
			}
			if (stopped) {
				return;
			}
			fMin = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
		} catch (Exception ex) {
			Common.getLogger().warn("RRPDecoder try/catch principal " + ex.toString());
			if (ex instanceof DecoderException) {
				throw (DecoderException) ex;
			} else {
				throw new DecoderException(ex);
			}
		}
	}
    
	public double getFMin() {
		return fMin;
	}

	/**
	 * Builds one failure surface from the first matching RC-n, RQ1 or SPI-n element. Elements with
	 * any other name are ignored.
	 */
	private class RRPHandler extends DefaultHandler2 {

		private final Pattern rcPattern = Pattern.compile("RC-(\\d+)");
		private final Pattern spiPattern = Pattern.compile("SPI-(\\d+)");

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			if (stopped) {
				throw new StopParseException();
			}
			// A fresh builder is prepared for every element, preset with surface number 1 and the
			// TRD construction points, but it is built only for a matching surface element.
			final FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder()
			.setStabilityResultManager(situation.getStabilityResultManager())
			.setSurfaceNumber(1)
			.setConstructionPoints(trdDecoder.getConstructionPoints());
			// Circle element. With a critical number of 3, RC-3 is decoded and RC-4 returns at
			// once. A name that starts with RC- but does not match RC-digits skips the number
			// check and is decoded anyway.
			if (qName.startsWith("RC-")) {
				final Matcher matcher = rcPattern.matcher(qName);
				if (matcher.matches()) {
					if (GraphicalPanel.smartParseInteger(matcher.group(1)) != criticalSurfaceNumber) {
						return;
					}
				}
				// Each numeric attribute follows the same rule: when smartParseDouble yields NaN,
				// the value becomes 0.
				double x = GraphicalPanel.smartParseDouble(attributes.getValue("X0"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue("Y0"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setCenter(new ImmutablePoint(x, y));
				double r = GraphicalPanel.smartParseDouble(attributes.getValue("R"));
				if (Double.isNaN(r)) {
					r = 0;
				}
				builder.setRadius(r);
				x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT1"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT1"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setInputConstructionPoint(new ImmutablePoint(x, y));
				x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT2"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT2"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setOutputConstructionPoint(new ImmutablePoint(x, y));
				double mmot = GraphicalPanel.smartParseDouble(attributes.getValue("MMOT"));
				if (Double.isNaN(mmot)) {
					mmot = 0;
				}
				builder.setDrivingMoment(mmot);
				double s = GraphicalPanel.smartParseDouble(attributes.getValue("F-SOL"));
				if (Double.isNaN(s)) {
					s = 0;
				}
				builder.setSoilF(s);
				double l = GraphicalPanel.smartParseDouble(attributes.getValue("F-SURCH"));
				if (Double.isNaN(l)) {
					l = 0;
				}
				builder.setLoadF(l);
				double tot = GraphicalPanel.smartParseDouble(attributes.getValue("F-TOTAL"));
				if (Double.isNaN(tot)) {
					tot = 0;
				}
				builder.setTotalF(tot);
				// INT is true only when its trimmed text equals true, ignoring case; any other
				// text gives false.
				final boolean inter = Boolean.valueOf(attributes.getValue("INT").trim());
				builder.setIntersection(inter);
				double la = GraphicalPanel.smartParseDouble(attributes.getValue("LAMBDA"));
				if (Double.isNaN(la)) {
					la = 0;
				}
				builder.setLambda(la);
				double m = GraphicalPanel.smartParseDouble(attributes.getValue("MU"));
				if (Double.isNaN(m)) {
					m = 0;
				}
				builder.setMu(m);
				int roots = GraphicalPanel.smartParseInteger(attributes.getValue("NSPEQ"));
				if (roots == 0) {
					roots = 0;
				}
				builder.setRootCount(roots);
				// Adding the surface and then throwing ends the parse, so each RRP parse adds at
				// most one surface.
				situation.getStabilityResultManager().addFailureSurface(builder.buildCircle());
				throw new StopParseException();//non-critical surfaces are not stored...
			} else if (qName.equals("RQ1")) {
				int number = GraphicalPanel.smartParseInteger(attributes.getValue("NUMSURF"));
				if (number != criticalSurfaceNumber) {
					return;
				}
				int nb = GraphicalPanel.smartParseInteger(attributes.getValue("NBPOINTSURF"));
				if (nb == 0) {
					nb = 0;
				}
				builder.setSurfacePointCount(nb);
				double x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT1"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT1"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setInputConstructionPoint(new ImmutablePoint(x, y));
				x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT2"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT2"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setOutputConstructionPoint(new ImmutablePoint(x, y));
				double s = GraphicalPanel.smartParseDouble(attributes.getValue("F-SOL"));
				if (Double.isNaN(s)) {
					s = 0;
				}
				builder.setSoilF(s);
				double l = GraphicalPanel.smartParseDouble(attributes.getValue("F-SURCH"));
				if (Double.isNaN(l)) {
					l = 0;
				}
				builder.setLoadF(l);
				final double tot = GraphicalPanel.smartParseDouble(attributes.getValue("F-TOTAL"));
				if (Double.isNaN(tot)) {
					builder.setTotalF(0);
				} else {
					builder.setTotalF(tot);
				}
				double la = GraphicalPanel.smartParseDouble(attributes.getValue("LAMBDA"));
				if (Double.isNaN(la)) {
					la = 0;
				}
				builder.setLambda(la);
				double m = GraphicalPanel.smartParseDouble(attributes.getValue("MU"));
				if (Double.isNaN(m)) {
					m = 0;
				}
				builder.setMu(m);
				int roots = GraphicalPanel.smartParseInteger(attributes.getValue("NSPEQ"));
				if (roots == 0) {
					roots = 0;
				}
				builder.setRootCount(roots);
				situation.getStabilityResultManager().addFailureSurface(builder.buildPolyline());
				throw new StopParseException();
			} else if (qName.startsWith("SPI-")) {
				final Matcher matcher = spiPattern.matcher(qName);
				if (matcher.matches()) {
					if (GraphicalPanel.smartParseInteger(matcher.group(1)) != criticalSurfaceNumber) {
						return;
					}
				}
				double x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT1"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT1"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setInputConstructionPoint(new ImmutablePoint(x, y));
				x = GraphicalPanel.smartParseDouble(attributes.getValue("XINT2"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				y = GraphicalPanel.smartParseDouble(attributes.getValue("YINT2"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setOutputConstructionPoint(new ImmutablePoint(x, y));
				x = GraphicalPanel.smartParseDouble(attributes.getValue("XPR"));
				if (Double.isNaN(x)) {
					x = 0;
				}
				y = GraphicalPanel.smartParseDouble(attributes.getValue("YPR"));
				if (Double.isNaN(y)) {
					y = 0;
				}
				builder.setPole(new ImmutablePoint(x, y));
				double mmot = GraphicalPanel.smartParseDouble(attributes.getValue("MMOT"));
				if (Double.isNaN(mmot)) {
					mmot = 0;
				}
				builder.setDrivingMoment(mmot);
				double s = GraphicalPanel.smartParseDouble(attributes.getValue("F-SOL"));
				if (Double.isNaN(s)) {
					s = 0;
				}
				builder.setSoilF(s);
				double l = GraphicalPanel.smartParseDouble(attributes.getValue("F-SURCH"));
				if (Double.isNaN(l)) {
					l = 0;
				}
				builder.setLoadF(l);
				double tot = GraphicalPanel.smartParseDouble(attributes.getValue("F-TOTAL"));
				if (Double.isNaN(tot)) {
					builder.setTotalF(0);
				} else {
					builder.setTotalF(tot);
				}
				double a = GraphicalPanel.smartParseDouble(attributes.getValue("ANGCENTRE"));
				if (Double.isNaN(a)) {
					a = 0;
				}
				builder.setCenterAngle(a);
				situation.getStabilityResultManager().addFailureSurface(builder.buildSpiral());
				throw new StopParseException();
			}
		}
	}

}
