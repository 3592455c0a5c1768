/*
 * Compiles the isovalues of a situation's stability results as a stoppable task. updateMessages()
 * shows the compilation's progress as a percentage on the whiteboard.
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
import evrilio.talren.business.Situation;

/**
 * Task that compiles isovalues on the situation.
 * 
 */
public class FailureSurfaceIsovalueCompilationTask extends SimpleTask {
  
  private final Situation situation;
  
  private final ProgressMonitor progressMonitor;
  
  private static final VariableText.Key PREPARING_KEY = new VariableText.DefaultKey("preparing");
  
  public FailureSurfaceIsovalueCompilationTask(Situation situation) {
    super(true);
    this.situation = situation;
    // The monitor is built on the task's stopped flag; compileIsovalue reports into it and
    // updateMessages() reads its percentage.
    this.progressMonitor = new ProgressMonitor(stopped);
  }
  
  @Override
  public void run() {
    try {
      whiteboard.addContent(new VariableText(Resource.getLabel("preparation_isovaleurs") + "...", Styles.NORMAL_STYLE, PREPARING_KEY));
      
      // A stop requested before compilation starts returns at once, skipping the finished flag at
      // the end.
      if (stopped.get())
        return;
      situation.getStabilityResultManager().compileIsovalue(progressMonitor, whiteboard);
    } catch (Exception e) {
      whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
      e.printStackTrace();
      onError = true;
    }
    finished = true;
  }
  
  @Override
  public void updateMessages() {
    if (whiteboard == null) {
      return;
    }
    // Progress is shown with no decimal places, followed by a percent sign.
    whiteboard.setVariableText(PREPARING_KEY, Tools.formatValue(progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
  }
  
}
