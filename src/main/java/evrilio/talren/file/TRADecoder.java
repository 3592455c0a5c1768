/*
 * Reads the slices of one failure surface from a situation's TRA result file with a SAX parser and
 * exposes them, with a progress percentage, to callers. decode() streams the file through an inner
 * handler, which appends to the shared slice list and updates the percentage as each slice
 * arrives. getSlices() then hands the list out. stop() raises a flag that the handler checks at
 * each element start; it aborts the parse by throwing StopParseException, which decode() swallows.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SliceBuilder;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;

public class TRADecoder {
	private final StabilityResultManager stabilityResultManager;
	private final int failureSurfaceNumber;
	private boolean stopped;
	private double percentage;
	/**
	 * Filled by the handler in file order, and only with slices of the requested surface.
	 */
	private final List2<Slice> slices;

	public TRADecoder(final StabilityResultManager stabilityResultManager, final int failureSurfaceNumber) {
		this.stabilityResultManager = stabilityResultManager;
		this.failureSurfaceNumber = failureSurfaceNumber;
		slices = new SmartList<>();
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
	 * Returns without touching the percentage when there is no manager or stop() was already
	 * called. A missing file only logs a warning. Parser and I/O errors other than a stop are
	 * rethrown wrapped in DecoderException. After a full or stopped parse the percentage is set to
	 * 100.
	 */
	public void decode() throws DecoderException {
		if (stabilityResultManager == null) {
			return;
		}
		if (stopped) {
			return;
		}
		final InputStream inputStream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.TRA);
		if (inputStream != null) {
			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				// No external entities or DTDs in result files
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.newSAXParser().parse(inputStream, new TRAHandler());
				inputStream.close();
			} catch (final StopParseException ignored) {
			} catch (final Exception e) {
				throw new DecoderException(e);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (final IOException e) {
					// Ignore we are in a finally bloc
				}
			}
			percentage = 100;
		} else {
			Common.getLogger().warn("Une lecture des tranches a été entreprise sur un fichier introuvable (situation " + stabilityResultManager.getSituation().getSerial() + " / " + StabilityResultFileExtension.TRA.getStringExtension() + ")");
		}
	}

	private class TRAHandler extends DefaultHandler2 {
		private boolean mustRead = false;

		@Override
		public void startElement(final String uri, final String localName, final String qName,
				final Attributes attributes) throws SAXException {
			if (stopped) {
				throw new StopParseException();
			}
			// The first attribute of a SUR element is its number, compared as text. With
			// failureSurfaceNumber 3, "3" switches reading on and "4" ends the parse, since the
			// wanted surface is done. Any other number switches reading off.
			if (qName.equals("SUR")) {
				mustRead = attributes.getValue(0).trim().equals(failureSurfaceNumber + "");
				if (!mustRead && attributes.getValue(0).trim().equals((failureSurfaceNumber + 1) + "")) {
					throw new StopParseException();
				}
			}
			if (qName.equals("T")) {
				if (mustRead) {
					// Attributes are read by position, from index 1 (width) to index 12 (shear
					// stress). Each double that parses to NaN becomes 0.
					final SliceBuilder builder = SliceBuilder.builder();
					double dl = GraphicalPanel.smartParseDouble(attributes.getValue(1));
					if (Double.isNaN(dl)) {
						dl = 0;
					}
					builder.setWidth(dl);
					double x = GraphicalPanel.smartParseDouble(attributes.getValue(2));
					if (Double.isNaN(x)) {
						x = 0;
					}
					double y = GraphicalPanel.smartParseDouble(attributes.getValue(3));
					if (Double.isNaN(y)) {
						y = 0;
					}
					builder.setBasePoint(new ImmutablePoint(x, y));
					double baseAngle = GraphicalPanel.smartParseDouble(attributes.getValue(4));
					if (Double.isNaN(baseAngle)) {
						baseAngle = 0;
					}
					builder.setBaseAngle(baseAngle);
					double gh = GraphicalPanel.smartParseDouble(attributes.getValue(5));
					if (Double.isNaN(gh)) {
						gh = 0;
					}
					builder.setWeight(gh);
					double ygs = GraphicalPanel.smartParseDouble(attributes.getValue(6));
					if (Double.isNaN(ygs)) {
						ygs = 0;
					}
					builder.setGravityCenterLevel(ygs);

					int is = GraphicalPanel.smartParseInteger(attributes.getValue(7));
					if (is == 0) {
						is = 0;
					}
					// Layer numbers in the file start at 1 and 0 means no layer, so 2 maps to the
					// project's soil layer at index 1.
					builder.setBaseSoilLayer(is == 0 ? null : ProjectUtils.getProject().getSoilLayer(is - 1));
					double u = GraphicalPanel.smartParseDouble(attributes.getValue(8));
					if (Double.isNaN(u)) {
						u = 0;
					}
					builder.setBasePorePressure(u);
					double une = GraphicalPanel.smartParseDouble(attributes.getValue(9));
					if (Double.isNaN(une)) {
						une = 0;
					}
					builder.setBaseExternalWaterPressure(une);
					double rds = GraphicalPanel.smartParseDouble(attributes.getValue(10));
					if (Double.isNaN(rds)) {
						rds = 0;
					}
					builder.setRds(rds);
					double sigTot = GraphicalPanel.smartParseDouble(attributes.getValue(11));
					if (Double.isNaN(sigTot)) {
						sigTot = 0;
					}
					builder.setBaseTotalStress(sigTot);

					double tau = GraphicalPanel.smartParseDouble(attributes.getValue(12));
					if (Double.isNaN(tau)) {
						tau = 0;
					}
					builder.setBaseShearStress(tau);

					if (stopped) {
						throw new StopParseException();
					}
					slices.add(builder.build());
					final int nb;
					// The expected slice total depends on the method: the project discretization
					// for yield design, otherwise the situation's slice count.
					if (stabilityResultManager.getSituation().getCalculationMethod().isYieldDesign()) {
						nb = ProjectUtils.getProject().getDiscretization();
					} else {
						nb = stabilityResultManager.getSituation().getSliceCount();
					}
					// The first slice counts as 0%, so with 20 expected slices the 11th gives 10 /
					// 20 * 100 = 50%.
					percentage = ((double) (slices.size() - 1) / nb) * 100;
				}
			}
		}
	}

	public Sequence<Slice> getSlices() {
		return slices.cloneSequence();
	}
}
