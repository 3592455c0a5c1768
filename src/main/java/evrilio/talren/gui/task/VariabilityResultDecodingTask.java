/*
 * Decodes the variability results of a situation in a background task, then switches the property
 * panel on the Swing event thread. run posts a reading message to the whiteboard, builds an
 * STYDecoder, decodes, hands the decoded content to the situation's variability result manager and
 * checks whether results were loaded. Between these steps it returns early once stopped is set.
 * The panel change is queued with SwingUtilities.invokeLater. Exceptions are logged, reported on
 * the whiteboard and set onError. finished is set after normal completion or an exception, but an
 * early return on stop skips it.
 */
package evrilio.talren.gui.task;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.STYDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

public class VariabilityResultDecodingTask extends SimpleTask {
    
    private final Situation situation;
    
    /**
     * Key under which the opening "reading" message is added, making it a VariableText rather than
     * a plain Text.
     */
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");
    
    public VariabilityResultDecodingTask(Situation situation) {
        
        super(false);
        this.situation = situation;
        
    }
    

    @Override
    public void run() {
        
        try {
            
            whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));
            
            // Each stop check ends run before the next step; returning here also leaves finished
            // unset.
            if (stopped.get()) {
                
                return;
                
            }
            
            STYDecoder styDecoder = new STYDecoder(situation);
            
            if (stopped.get()) {
                
                return;
                
            }
            
            styDecoder.decode(whiteboard);
            
            if (stopped.get()) {
                
                return;
                
            }
            
            // The decoded content is read only after decode has returned, so the manager never
            // receives partial content from this task.
            situation.getVariabilityResultManager().setContent(styDecoder.getContent());
            
            if (stopped.get()) {
                
                return;
                
            }
            
            // An empty result is reported but not treated as an error: onError stays false and the
            // GUI update below still runs.
            if (!situation.getVariabilityResultManager().areResultsLoaded()) {
                
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
                
            }
            
            // The LoggedThread is only handed to invokeLater as a Runnable, so run2 executes on
            // the event thread, not as a new thread.
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), getClass().getSimpleName() + "Thread") {
                
                @Override
                public void run2() {
                    
                    // areResultsLoaded is checked again on the event thread to choose which panel
                    // to show.
                    if (situation.getVariabilityResultManager().areResultsLoaded()) {
                        
                        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new VariabilityResultPropertyPanel(situation)));
                        
                    }
                    else {
                        
                        // With nothing loaded, the result files are removed before falling back to
                        // the situation panel.
                        situation.removeResultFiles();
                        
                        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
                        
                    }
                    
                    // The graphical panel is redrawn in both branches.
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                    
                }
                
            });
            
        }
        catch (Exception e) {
            
            Common.getLogger().warn(getClass().getSimpleName() + " try/catch principal " + e.toString());
            
            // A DecoderException caused by a JDOMParseException shows the same "no results"
            // message as an empty result set. Any other exception shows its toString.
            if ((e instanceof DecoderException) && (e.getCause() instanceof JDOMParseException)) {
                
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
                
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
