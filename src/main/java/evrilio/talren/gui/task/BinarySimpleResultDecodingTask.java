/*
 * Decodes a situation's binary OUT result file, loading every failure surface but slices only for
 * the critical one, then posts the minimum safety factor when it applies. The two-int header is
 * read first, and ResultDecoder runs only when the message type is 1. Unlike the critical-surface
 * task, it neither clears surfaces beforehand nor deletes the result files.
 */
package evrilio.talren.gui.task;

import java.io.DataInputStream;

import org.jdom.input.JDOMParseException;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.file.DecoderException;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

public class BinarySimpleResultDecodingTask extends SimpleTask {
	private final Situation situation;
	private final ResultDecoder resultDecoder;

	public BinarySimpleResultDecodingTask(Situation situation, boolean calculateBounds) {
		super(false);
		this.situation = situation;
		resultDecoder = new ResultDecoder(ProjectUtils.getProject());
	}

	public void stop() {
		super.stop();
	}

	public void run() {
		try {
			// The heading label depends on whether the situation is compatible with isovalues.
			whiteboard.addContent(new Text(Resource.getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats") + "...", Styles.NORMAL_STYLE));

			try (DataInputStream dis = new DataInputStream(situation.getStabilityResultManager().getResultFileInputStream(StabilityResultFileExtension.OUT))) {
				// Header: protocol version, then message type (1 = results follow)
				final int protocolVersion = dis.readInt();
				final int messageType = dis.readInt();
				if (messageType == 1) {
					resultDecoder.decode(new DefaultBinaryReader(dis), protocolVersion, DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES, whiteboard);
				} else {
					System.out.println("No results to read because message type is " + messageType);
				}
			}
			// A stopped task returns here without setting finished.
			if (stopped.get()) {
				return;
			}
			// A wall calculation needs both the project's calculation type and the situation's
			// wall type to say so.
			boolean wallCalculation = (situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) && situation.getWallStabilityCalculationType().isWallCalculation();
			if (!situation.getStabilityResultManager().areResultsLoaded()) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else if ((situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) && !wallCalculation) {
				String F = PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
				whiteboard.addContent(new Text("Fmin=" + F, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
			}
		} catch (Exception e) {
			// A DecoderException caused by a JDOM parse error is reported as "no results" rather
			// than as the exception.
			if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			}
			e.printStackTrace();
			onError = true;
		}
		// Set after success or after an error, so callers see the task end in both cases.
		finished = true;
	}

	public void updateMessages() {

	}
}
