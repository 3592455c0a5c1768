/*
 * Exports a reinforcement stress table model, either to the clipboard or to Excel through
 * SummaryWizard, and shows the progress as a percentage on one whiteboard line. The progress
 * monitor is built on the task's stopped flag, so the exporter sees a stop request, and
 * updateMessages rewrites the line with the monitor's current percentage. When the export ends or
 * fails the line is set to 100.0%, but a stop before the export begins returns before that.
 */
package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tablemodel.ReinforcementStressTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

public class ReinforcementStressExportingTask extends SimpleTask {
    private final ReinforcementStressTableModel tableModel;
    private final boolean excel;
    private final ProgressMonitor progressMonitor;
    
    /**
     * Ties the line added in run to the later percentage updates made by updateMessages and at the
     * end of run.
     */
    private static final VariableText.Key EXPORTING_KEY = new VariableText.DefaultKey("exporting");
    
    public ReinforcementStressExportingTask(ReinforcementStressTableModel tableModel, boolean excel) {
        super(true);
        this.tableModel = tableModel;
        this.excel = excel;
        // Created from the stopped flag so the export routine can observe cancellation through the
        // monitor.
        progressMonitor = new ProgressMonitor(stopped);
    }
    
    @Override
    public void run() {
        try {
            whiteboard.addContent(new VariableText(Resource.getLabel("exportation_stress")+"...", Styles.NORMAL_STYLE, EXPORTING_KEY));
            if (stopped.get()) {return;}
            if (!excel) {
                SummaryWizard.exportToClipboard(tableModel, MainFrame.getMainFrame(), progressMonitor, false);
            }
            else {
                SummaryWizard.exportToExcel(tableModel, MainFrame.getMainFrame(), progressMonitor, false);
            }
        }
        catch (Exception e) {
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        // Reached after a finished export and after an exception alike, so the line reads 100.0%
        // in both cases.
        whiteboard.setVariableText(EXPORTING_KEY, "100.0%");
        finished = true;
    }

    @Override
    public void updateMessages() {
        // The monitor's percentage is formatted with the shared zero-decimal formatter and
        // followed by a percent sign.
        whiteboard.setVariableText(
                EXPORTING_KEY,
                Tools.formatValue(progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)+"%");
    }
}
