/*
 * Reads the critical failure surface of a situation in two steps. A CRI decoder gives the critical
 * surface number and its F value. The RRP decoder then loads that surface into the result manager.
 * The two F values are compared as a check, and the result is written as an Fmin line or a
 * no-results line. The result files are deleted after a successful read. Stop requests are passed
 * to the RRP decoder and checked between the steps.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.CriticalFailureSurfaceRRPDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Task that reads calculation results
 */
public class CriticalFailureSurfaceResultDecodingTask extends SimpleTask {

	private final Situation situation;
	
	private final CriticalFailureSurfaceRRPDecoder rrpDecoder;
	
	private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

	public CriticalFailureSurfaceResultDecodingTask(Situation situation) {
		super(false);
		this.situation = situation;
		// The RRP decoder is made once per task and reused by run(); stop() also reaches it.
		this.rrpDecoder = new CriticalFailureSurfaceRRPDecoder(situation);
	}
	
	@Override
	public void stop() {
		super.stop();
		// Forwarding the stop lets a decode already in progress end, not just the checks between
		// steps.
		rrpDecoder.stop();
	}
	
	@Override
	public void run() {

		// Earlier surfaces are cleared before the try, so they are gone even when the read fails
		// or is stopped.
		situation.getStabilityResultManager().clearFailureSurfaces();
		
		try {
			
			whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));
			
			// Reads values of critical surface in CRI file.
			CRIDecoder criDecoder = new CRIDecoder(true, situation.getStabilityResultManager());
			// Each stopped check ends run() between steps; the output already written and the
			// result files are left as they are.
			if (stopped.get())
				return;

			// Reads the critical surface in RRP file
			int criticalSurfaceNumber = criDecoder.getCriticalSurfaceNumber();
			// A surface number of -1 ends the task as finished with no message and without
			// deleting the result files.
			if (criticalSurfaceNumber == -1) {
				finished = true;
				return;
			}
			rrpDecoder.setCriticalSurfaceNumber(criticalSurfaceNumber);
			if (stopped.get())
				return;
			rrpDecoder.decode();
			if (stopped.get())
				return;

			// An exception is thrown only when the RRP total F differs from the CRI value, the RRP
			// value is not 0.0, and the CRI value is not 999.0.
			if (situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF() != criDecoder.getValue() &&
                situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF()!= 0.0 && criDecoder.getValue()!=999.0){
				throw new IllegalStateException("Wrong results readen");
            }
			if (stopped.get())
				return;
			
			if(!situation.getStabilityResultManager().areResultsLoaded()) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				// Displays fMin
				whiteboard.addContent(new Text("Fmin=" + PropertyPanelUtils.formatSafetyCoefficient(rrpDecoder.getFMin()), Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
			}
			
			// Files are removed only on this path; an exception or an early return keeps them.
			situation.getStabilityResultManager().removeResultFiles(true);
			
			// The reading line ends at 100.0%, since updateMessages() never updates it.
			whiteboard.setVariableText(READING_KEY, "100.0%");
			
		} catch (Exception e) {
			
			if (e instanceof DecoderException && (e.getCause() instanceof JDOMParseException)) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				// otherwise we display the exception
				whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			}
			e.printStackTrace();
			onError = true;
		}

		finished = true;
	}
	
	@Override
	public void updateMessages() {
		
	}	
	
}
