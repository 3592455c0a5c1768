/*
 * Decodes a situation's variability results with an STYDecoder and stores the decoded content in
 * the situation's variability result manager. There is no stop override; cancellation is checked
 * only between steps, so a decode already running goes on until it returns. The decoder is created
 * inside run rather than in the constructor, and after storing the content the manager reports
 * whether any results were loaded.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.STYDecoder;

public class SimpleVariabilityResultDecodingTask extends SimpleTask {
    private final Situation situation;
    
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");
    
    public SimpleVariabilityResultDecodingTask(Situation situation) {
        super(false);
        this.situation = situation;
    }
    
    @Override
    public void run() {
        try {
            whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats")+"...",
                    Styles.NORMAL_STYLE, READING_KEY));
            if (stopped.get()) {return;}
            // Created inside run, so each run builds a fresh decoder for the situation.
            STYDecoder styDecoder = new STYDecoder(situation);
            if (stopped.get()) {return;}
            styDecoder.decode(whiteboard);
            if (stopped.get()) {return;}
            // The content is stored before the loaded check, so the check below reports on what
            // was just decoded.
            situation.getVariabilityResultManager().setContent(styDecoder.getContent());
            if (stopped.get()) {return;}
            // Empty decoded content is reported as having no results without setting the error
            // flag.
            if (!situation.getVariabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats")+".", Styles.ERROR_STYLE));
            }
        }
        catch (Exception e) {
            // The exception is also sent to the shared logger as a warning, on top of the
            // whiteboard message.
            Common.getLogger().warn(getClass().getSimpleName()+" try/catch principal "+e.toString());
            // A parse failure inside the decoder is shown as having no results, while any other
            // exception is shown as its own text; both set the error flag.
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
