/*
 * Reads a result file as XML and fills the stability result manager with failure surfaces, then
 * picks the critical surface and prepares isovalue data. A call to decode runs in a fixed order.
 * It clears old surfaces, parses the stream and runs the TRD decoder over as many steps as there
 * are child elements. It then builds one circle, polyline or spiral surface for each child whose
 * name matches a pattern, and reads the critical surface number through a CRI decoder. Last, it
 * may set the F bounds and compiles the isovalues. The stopped flag is checked between steps so
 * that another thread can call stop to end decode early, and getPercentage combines this object's
 * progress with that of the TRD decoder and the compilation monitor.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;

/**
 * A class to decode *.RRP files, and get all necessary info from them.
 */
public class RRPDecoder {
	
	/** The current {@link StabilityResultManager stability result manager}. */
	private final StabilityResultManager stabilityResultManager;

	/**
	 * When true, decode sets the isovalue and inferior/superior F bounds from the loaded results;
	 * when false those values are left as they are before compileIsovalue runs.
	 */
	private final boolean calculateBounds;

	/**
	 * Only passed on to the CRIDecoder constructor in decode.
	 */
	private final boolean potentiallyCorrectCRIFile;
	
	/** Stopped flag for the task. */
	private boolean stopped;

	/** The percentage of the task's completion. */
	private double percentage;

	/** A {@link TRDDecoder} instance giving the construction points of the surfaces. */
	private final TRDDecoder trdDecoder;

	/**
	 * Total F of the critical surface once decode reaches that step; stays 0.0 if decode ends
	 * earlier.
	 */
	private double fMin;
	
	/**
	 * Null until decode has loaded the surfaces, so getCRIDecoder returns null after an early
	 * return or a failure before that point.
	 */
	private CRIDecoder criDecoder;

	/**
	 * Tracks the progress of compileIsovalue; stop marks it stopped so the compilation can end as
	 * well.
	 */
	private final ProgressMonitor compilationProgressMonitor;
	
	/**
	 * Constructs a decoder to get info from the RRP result file.
	 * 
	 * @param stabilityResultManager
	 *            the current surface manager
	 */
	public RRPDecoder(final boolean calculateBounds, final StabilityResultManager stabilityResultManager, final boolean potentiallyCorrectCRIFile) {
		this.calculateBounds = calculateBounds;
		this.potentiallyCorrectCRIFile = potentiallyCorrectCRIFile;
		this.stabilityResultManager = stabilityResultManager;
		stopped = false;
		percentage = 0.0d;
		// The TRD decoder shares the result manager and supplies the construction points for each
		// surface number.
		trdDecoder = new TRDDecoder(stabilityResultManager);
		fMin = 0.0d;
		criDecoder = null;
		compilationProgressMonitor = new ProgressMonitor();
	}

	/**
	 * While the TRD decoder is between 0 and 100 percent, its progress is mapped into 10 to 40,
	 * e.g. 50 gives 10 + 15 = 25. Otherwise half the compilation progress is added to the stage
	 * value and capped, e.g. stage 50 with a monitor at 60 gives 80.
	 */
	@SuppressWarnings("boxing")
	public double getPercentage() {
		if (trdDecoder.getPercentage() > 0.0d && trdDecoder.getPercentage() < 100.0d) {
			return 10.0d + 0.3d * trdDecoder.getPercentage();
		}
		return Math.min(100.0d, percentage + 0.5d * compilationProgressMonitor.getPercentage());
	}

	/**
	 * Stops this task. The returning is not immediate, but almost.
	 */
	public void stop() {
		// Sets the flag that decode checks between its steps; decode then returns without an
		// exception and leaves whatever surfaces were already added.
		stopped = true;
		compilationProgressMonitor.setStopped();
		if (trdDecoder != null) {
			trdDecoder.stop();
		}
	}

	/**
	 * Throws DecoderException for any parsing or building failure. A null result stream makes
	 * decode return quietly, with the surface list left empty and progress at 1.
	 */
	@SuppressWarnings("boxing")
	public void decode(Whiteboard whiteboard) throws DecoderException {
		// Clearing comes first, so every exit path, even a stop, starts from an empty list instead
		// of one that mixes old and new surfaces.
		stabilityResultManager.clearFailureSurfaces();
		percentage = 1.0d;
		if (stopped) {
			return;
		}
		InputStream inputStream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.RRP);
		if (inputStream == null) {
			return;
		}
		
		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			// external entities and DTDs are never resolved
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document RRPJDOMDocument = saxBuilder.build(inputStream);
			Element RRP = RRPJDOMDocument.getRootElement();
			// The finally block closes the stream again on every path, including when the build
			// fails.
			inputStream.close();
			percentage = 10.0d;

			if (stopped) {
				return;
			}
			// Children are copied into a list so that their count can be given to the TRD decoder
			// before the loop walks them.
			List2<Element> elts = new SmartList<Element>(RRP.getChildren());
			// Must run before the loop, because every branch asks the TRD decoder for the
			// construction points of its surface number.
			trdDecoder.decode(elts.size());
			percentage = 40.0d;
			
			if (stopped) {
				return;
			}
			// Patterns are tried in the order RC, RQ, SPI; matches needs the whole name, so
			// "RC-12" gives group "12", while "XRC-12" matches none and that child is skipped.
			Pattern pRC = Pattern.compile("RC-(\\d+)"); //$NON-NLS-1$
			
			if (stopped) {
				return;
			}
			Pattern pRQ = Pattern.compile("RQ(\\d+)"); //$NON-NLS-1$
			
			if (stopped) {
				return;
			}
			Pattern pSPI = Pattern.compile("SPI-(\\d+)"); //$NON-NLS-1$

			if (stopped) {
				return;
			}
			Matcher matcher = null;
			FailureSurfaceBuilder builder = null;
			int surfaceNumber;
			for (Element se : elts) {
				String currentElement = se.getName();
				matcher = pRC.matcher(currentElement);
				
				if (stopped) {
					return;
				}
				// A fresh builder for each child keeps values from one surface out of the next;
				// for children that match no pattern it is simply discarded.
				builder = FailureSurfaceBuilder.builder().setStabilityResultManager(stabilityResultManager);
				if (matcher.matches()) {
					if (stopped) {
						return;
					}
					// The surface number comes from the element name, and a parsed 0 becomes 1,
					// e.g. "RC-0" is stored as surface 1.
					surfaceNumber = GraphicalPanel.smartParseInteger(matcher.group(1));
					if (surfaceNumber == 0) {
						surfaceNumber = 1;
					}
					builder.setSurfaceNumber(surfaceNumber);
					
					// For every numeric attribute below, a NaN result from parsing is stored as
					// 0.0.
					double x0 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("X0")); //$NON-NLS-1$
					if (Double.isNaN(x0)) {
						x0 = 0.0;
					}
					double y0 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("Y0")); //$NON-NLS-1$
					if (Double.isNaN(y0)) {
						y0 = 0.0;
					}
					builder.setCenter(new ImmutablePoint(x0, y0));
					
					double r = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("R")); //$NON-NLS-1$
					if (Double.isNaN(r)) {
						r = 0.0;
					}
					builder.setRadius(r);
					
					double xInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT1")); //$NON-NLS-1$
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}
					double yInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT1")); //$NON-NLS-1$
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}
					builder.setInputConstructionPoint(new ImmutablePoint(xInt1,
							yInt1));
					
					double xInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT2")); //$NON-NLS-1$
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}
					double yInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT2")); //$NON-NLS-1$
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}
					builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,
							yInt2));
					
					double mmot = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("MMOT")); //$NON-NLS-1$
					if (Double.isNaN(mmot)) {
						mmot = 0.0;
					}
					builder.setDrivingMoment(mmot);
					
					double fSol = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-SOL")); //$NON-NLS-1$
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}
					builder.setSoilF(fSol);
					
					double fSurch = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-SURCH")); //$NON-NLS-1$
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}
					builder.setLoadF(fSurch);
					
					double fTotal = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-TOTAL")); //$NON-NLS-1$
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}
					builder.setTotalF(fTotal);
					
					// Boolean.valueOf gives true only for "true" in any letter case after
					// trimming; any other text gives false.
					boolean intersection = Boolean.valueOf(se.getAttributeValue("INT").trim());//$NON-NLS-1$
					builder.setIntersection(intersection);
					
					double lambda = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("LAMBDA")); //$NON-NLS-1$
					if (Double.isNaN(lambda)) {
						lambda = 0.0;
					}
					builder.setLambda(lambda);
					
					double mu = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("MU")); //$NON-NLS-1$
					if (Double.isNaN(mu)) {
						mu = 0.0;
					}
					builder.setMu(mu);
					
					int nspeq = GraphicalPanel.smartParseInteger(se
							.getAttributeValue("NSPEQ")); //$NON-NLS-1$
					if (nspeq == 0) {
						nspeq = 0;
					}
					builder.setRootCount(nspeq);
					
					if (stopped) {
						return;
					}
					builder.setConstructionPoints(trdDecoder
							.getConstructionPointsForSurface(surfaceNumber));
					
					if (stopped) {
						return;
					}
					// Surfaces are added in document order, and the critical surface number read
					// later is used as a 1-based index into this order.
					stabilityResultManager.addFailureSurface(builder
							.buildCircle());
					
					if (stopped) {
						return;
					}
				} else if ((matcher = pRQ.matcher(currentElement)).matches()) {

					if (stopped) {
						return;
					}
					// Unlike the RC and SPI branches, this branch takes the surface number from
					// the NUMSURF attribute rather than from the element name.
					surfaceNumber = GraphicalPanel.smartParseInteger(se
							.getAttributeValue("NUMSURF")); //$NON-NLS-1$
					if (surfaceNumber == 0) {
						surfaceNumber = 1;
					}
					builder.setSurfaceNumber(surfaceNumber);

					int nbPointSurf = GraphicalPanel.smartParseInteger(se
							.getAttributeValue("NBPOINTSURF")); //$NON-NLS-1$
					if (nbPointSurf == 0) {
						nbPointSurf = 0;
					}
					builder.setSurfacePointCount(nbPointSurf);

					double xInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT1")); //$NON-NLS-1$
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}
					double yInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT1")); //$NON-NLS-1$
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}
					builder.setInputConstructionPoint(new ImmutablePoint(xInt1,
							yInt1));

					double xInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT2")); //$NON-NLS-1$
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}
					double yInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT2")); //$NON-NLS-1$
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}
					builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,
							yInt2));

					double fSol = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SOL")); //$NON-NLS-1$
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}
					builder.setSoilF(fSol);

					double fSurch = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-SURCH")); //$NON-NLS-1$
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}
					builder.setLoadF(fSurch);

					double fTotal = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-TOTAL")); //$NON-NLS-1$
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}
					builder.setTotalF(fTotal);

					double lambda = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("LAMBDA")); //$NON-NLS-1$
					if (Double.isNaN(lambda)) {
						lambda = 0.0;
					}
					builder.setLambda(lambda);

					double mu = GraphicalPanel.smartParseDouble(se.getAttributeValue("MU")); //$NON-NLS-1$
					if (Double.isNaN(mu)) {
						mu = 0.0;
					}
					builder.setMu(mu);

					int nspeq = GraphicalPanel.smartParseInteger(se.getAttributeValue("NSPEQ")); //$NON-NLS-1$
					if (nspeq == 0) {
						nspeq = 0;
					}
					builder.setRootCount(nspeq);

					if (stopped) {
						return;
					}
					builder.setConstructionPoints(trdDecoder
							.getConstructionPointsForSurface(surfaceNumber));

					if (stopped) {
						return;
					}
					stabilityResultManager.addFailureSurface(builder
							.buildPolyline());

					if (stopped) {
						return;
					}
				} else if ((matcher = pSPI.matcher(currentElement)).matches()) {
					
					if (stopped) {
						return;
					}
					// As for RC, the number is taken from the name, with 0 mapped to 1.
					surfaceNumber = GraphicalPanel.smartParseInteger(matcher.group(1));
					if (surfaceNumber == 0) {
						surfaceNumber = 1;
					}
					builder.setSurfaceNumber(surfaceNumber);
					
					double xInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT1")); //$NON-NLS-1$
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}
					double yInt1 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT1")); //$NON-NLS-1$
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}
					builder.setInputConstructionPoint(new ImmutablePoint(xInt1,
							yInt1));
					
					double xInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XINT2")); //$NON-NLS-1$
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}
					double yInt2 = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YINT2")); //$NON-NLS-1$
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}
					builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,
							yInt2));
					
					double xpr = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("XPR")); //$NON-NLS-1$
					if (Double.isNaN(xpr)) {
						xpr = 0.0;
					}
					double ypr = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("YPR")); //$NON-NLS-1$
					if (Double.isNaN(ypr)) {
						ypr = 0.0;
					}
					// The spiral branch also reads a pole from XPR/YPR and a center angle, but no
					// radius or center.
					builder.setPole(new ImmutablePoint(xpr, ypr));
					
					double mmot = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("MMOT")); //$NON-NLS-1$
					if (Double.isNaN(mmot)) {
						mmot = 0.0;
					}
					builder.setDrivingMoment(mmot);
					
					double fSol = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-SOL")); //$NON-NLS-1$
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}
					builder.setSoilF(fSol);
					
					double fSurch = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-SURCH")); //$NON-NLS-1$
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}
					builder.setLoadF(fSurch);
					
					double fTotal = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("F-TOTAL")); //$NON-NLS-1$
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}
					builder.setTotalF(fTotal);
					
					double angCentre = GraphicalPanel.smartParseDouble(se
							.getAttributeValue("ANGCENTRE")); //$NON-NLS-1$
					if (Double.isNaN(angCentre)) {
						angCentre = 0.0;
					}
					builder.setCenterAngle(angCentre);
					
					if (stopped) {
						return;
					}
					
					builder.setConstructionPoints(trdDecoder
							.getConstructionPointsForSurface(surfaceNumber));
					
					if (stopped) {
						return;
					}
					
					stabilityResultManager.addFailureSurface(builder
							.buildSpiral());

					if (stopped) {
						return;
					}
				}
			}
			
			// The selected seismic combination is reset each time the surfaces are reloaded.
			stabilityResultManager.setSelectedSeismicCombination(SeismicCombination.NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION);
			percentage = 50.0d;
			if (stopped) {
				return;
			}

			// Created only after all surfaces exist, so that the critical number it reads can be
			// resolved against them.
			criDecoder = new CRIDecoder(potentiallyCorrectCRIFile, stabilityResultManager);
			
			if (stopped) {
				return;
			}
			
			// The critical number is 1-based: 3 selects getFailureSurface(2), the third surface
			// added; 0 or less selects the null surface.
			if (criDecoder.getCriticalSurfaceNumber() > 0) {
				stabilityResultManager
						.setCriticalFailureSurface(stabilityResultManager
								.getFailureSurface(criDecoder.getCriticalSurfaceNumber() - 1));
			} else {
				stabilityResultManager
						.setCriticalFailureSurface(FailureSurfaceBuilder.NULL_FAILURE_SURFACE);
			}
			
			// Read from the null surface too when no critical number was found.
			fMin = stabilityResultManager.getCriticalFailureSurface().getTotalF();
			
			if (calculateBounds) {
				stabilityResultManager.setIsovalueFMin(fMin);
				
				// Starts at 0, so if there are no centers, or all center F values are 0 or below,
				// the isovalue maximum is 0.
				double fMax = 0;
				for (Center center : stabilityResultManager.getFMinForCenters().getCenters()) {
					if (center.getFMin() > fMax) {
						fMax = center.getFMin();
					}
				}
				if (Config.getConfig().isForceAFifth()) {
					// Keeps a fifth of the range above fMin, e.g. fMin 1.2 and fMax 2.2 give 1.2 +
					// 1.0 / 5 = 1.4.
					stabilityResultManager.setIsovalueFMax(fMin + (fMax - fMin) / 5);
				} else {
					stabilityResultManager.setIsovalueFMax(fMax);
				}
				
				stabilityResultManager.setInferiorBoundFValue(fMin);
				
				// The superior bound is the largest total F among all loaded surfaces, again
				// starting from 0.
				fMax = 0;
				for (FailureSurface failureSurface: stabilityResultManager.getFailureSurfaces()) {
					if (failureSurface.getTotalF() > fMax) {
						fMax = failureSurface.getTotalF();
					}
				}
				stabilityResultManager.setSuperiorBoundFValue(fMax);
			}

			// Runs whether or not bounds were computed; its monitor adds up to half of its own
			// percentage on top of the stage value of 50 in getPercentage.
			stabilityResultManager.compileIsovalue(compilationProgressMonitor, whiteboard);
			percentage = 100.0d;
			if (stopped) {
				return;
			}
		}  catch (final Exception e) {
			// A DecoderException is rethrown as it is, and any other exception is wrapped, so
			// callers only see DecoderException; the finally block still runs after the early
			// returns inside try.
			Common.getLogger().warn("RRPDecoder try/catch principal " + e.toString()); //$NON-NLS-1$
			if (e instanceof DecoderException) {
				throw (DecoderException) e;
			}
			throw new DecoderException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (final IOException e) {
				// Do nothing!!
			}
		}
	}

	/**
	 * Valid only after decode has passed the critical surface step; otherwise 0.0.
	 */
	public double getFMin() {
		return fMin;
	}
	
	/**
	 * May be null; see the field.
	 */
	public CRIDecoder getCRIDecoder() {
		return criDecoder;
	}

}
