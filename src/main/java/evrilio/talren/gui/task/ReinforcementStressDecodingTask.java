/*
 * Reads the reinforcement stresses of one failure surface through a RENDecoder and stores them on
 * that surface. The decoder is created in the constructor for the given result manager and surface
 * number, and stop passes cancellation on to it. Run prints a progress line with the surface
 * number, decodes, and then hands the decoded stresses to the surface.
 */
package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.file.RENDecoder;

public class ReinforcementStressDecodingTask extends SimpleTask {
    private final RENDecoder renDecoder;
    private final FailureSurface failureSurface;
    private final int failureSurfaceNumber;
    
    public ReinforcementStressDecodingTask(
            StabilityResultManager stabilityResultManager,
            boolean fromTmp,
            int failureSurfaceNumber,
            FailureSurface failureSurface) {
        super(true);
        this.renDecoder = new RENDecoder(
                stabilityResultManager,
                failureSurfaceNumber);
        this.failureSurface = failureSurface;
        this.failureSurfaceNumber = failureSurfaceNumber;
    }
    
    @Override
    public void stop() {
        super.stop();
        // The stop request is passed on to the decoder, which holds the file reading.
        renDecoder.stop();
    }
    
    @Override
    public void run() {
        try {
            whiteboard.addContent(new Text(Resource.getLabel("lecture_stress")+" ("+failureSurfaceNumber+")...", Styles.NORMAL_STYLE));
            renDecoder.decode();
            if (stopped.get()) {return;}
            // Skipped when the task was stopped during decoding, so a cancelled read leaves the
            // surface's stresses as they were.
            failureSurface.setReinforcementStresses(renDecoder.getReinforcementStresses());
            if (stopped.get()) {return;}
        }
        catch (Exception e) {
            // Errors are shown on the whiteboard and the task is flagged as failed; the surface is
            // not updated.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    @Override
    public void updateMessages() {}
}
