/*
 * Decodes a situation's stability results with an RRPDecoder built for that situation's result
 * manager, then reports either the minimum safety factor or that there are no results. The
 * calculateBounds flag is passed straight to the decoder, and stop passes cancellation on to it.
 * Whether results count as loaded is read back from the same manager the decoder received.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RRPDecoder;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class SimpleResultDecodingTask extends SimpleTask {
    private final Situation situation;
    private final RRPDecoder rrpDecoder;

    public SimpleResultDecodingTask(Situation situation, boolean calculateBounds) {
        super(false);
        this.situation = situation;
        this.rrpDecoder = new RRPDecoder(calculateBounds, situation.getStabilityResultManager(), false);
    }

    @Override
    public void stop() {
        super.stop();
        rrpDecoder.stop();
    }

    @Override
    public void run() {
        try {
            // The heading label depends on whether the situation is compatible with isovalues.
            whiteboard.addContent(new Text(Resource.getLabel(
                    situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats")+"...",
                    Styles.NORMAL_STYLE));
            rrpDecoder.decode(whiteboard);
            if (stopped.get()) {return;}
            // A decode that ends without loaded results is reported as having no results, but it
            // is not flagged as an error.
            if (!situation.getStabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats")+".", Styles.ERROR_STYLE));
            }
            else {
                // Fmin is shown with the safety-coefficient formatting used by the property
                // panels.
                whiteboard.addContent(new Text("Fmin="+PropertyPanelUtils.formatSafetyCoefficient(rrpDecoder.getFMin()),
                        Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
            }
        }
        catch (Exception e) {
            // A decoder error caused by a JDOM parse failure is shown as having no results instead
            // of the raw exception, but the task is still flagged as failed.
            if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats")+".", Styles.ERROR_STYLE));
            }
            else {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            }
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    @Override
    public void updateMessages() {}
}
