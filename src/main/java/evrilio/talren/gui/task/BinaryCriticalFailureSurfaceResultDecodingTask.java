/*
 * Decodes a situation's binary OUT result file, loading only the critical failure surface and its
 * slices, then reports the minimum safety factor and deletes the result files. run clears the
 * existing failure surfaces, reads a two-int header and passes the stream to ResultDecoder when
 * the message type is 1. It then checks whether results were loaded. Errors go to the whiteboard
 * and set onError, and finished is set unless the task was stopped.
 */
package evrilio.talren.gui.task;

import java.io.DataInputStream;

import org.jdom.input.JDOMParseException;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.file.DecoderException;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

public class BinaryCriticalFailureSurfaceResultDecodingTask extends SimpleTask {
	private final Situation situation;
	private final ResultDecoder resultDecoder;
	private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

	public BinaryCriticalFailureSurfaceResultDecodingTask(Situation situation) {
		super(false);
		this.situation = situation;
		resultDecoder = new ResultDecoder(ProjectUtils.getProject());
	}

	/**
	 * Only the task flag is set; the decoder keeps running, so a stop takes effect at the check
	 * after decoding.
	 */
	public void stop() {
		super.stop();
	}

	public void run() {
		// Clearing comes before the try, so after any failure the manager holds no failure
		// surfaces.
		situation.getStabilityResultManager().clearFailureSurfaces();
		try {
			whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));

			// try-with-resources closes the stream even when decoding throws.
			try (DataInputStream dis = new DataInputStream(situation.getStabilityResultManager().getResultFileInputStream(StabilityResultFileExtension.OUT))) {
				// Header: protocol version, then message type (1 = results follow)
				final int protocolVersion = dis.readInt();
				final int messageType = dis.readInt();
				// For any other type nothing is decoded, and the areResultsLoaded check below then
				// reports that there are no results.
				if (messageType == 1) {
					resultDecoder.decode(new DefaultBinaryReader(dis), protocolVersion, DecodingType.ONLY_CRITICAL_SURFACE_AND_ITS_SLICES, whiteboard);
				} else {
					System.out.println("No results to read because message type is " + messageType);
				}
			}
			// A stopped task returns before the result files are removed and without setting
			// finished.
			if (stopped.get()) {
				return;
			}
			if (!situation.getStabilityResultManager().areResultsLoaded()) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				String F = PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
				// Yield-design calculations with a non-automatic XF search show the XF used next
				// to Fmin.
				if (situation.getCalculationMethod().isYieldDesign() && !situation.getXFSearchType().isAutomatic()) {
					whiteboard.addContent(new Text("Fmin=" + F + " (XF=" + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()) + ")", Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
				} else {
					whiteboard.addContent(new Text("Fmin=" + F, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
				}
			}
			// Result files are removed only on this successful path; an exception skips this and
			// keeps them.
			situation.getStabilityResultManager().removeResultFiles(true);
			whiteboard.setVariableText(READING_KEY, "100.0%");
		} catch (Exception e) {
			// A DecoderException caused by a JDOM parse error is shown as "no results" instead of
			// the raw exception text.
			if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			}
			e.printStackTrace();
			onError = true;
		}
		finished = true;
	}

	/**
	 * Nothing is refreshed, so the reading line keeps its initial text until it is set to 100.0%
	 * at the end.
	 */
	public void updateMessages() {
	}
}
