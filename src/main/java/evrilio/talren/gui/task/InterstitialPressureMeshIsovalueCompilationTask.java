package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Stage;

/**
 * Task for the compilation of the values of the isolines used by the mesh-plot.
 */
public class InterstitialPressureMeshIsovalueCompilationTask extends SimpleTask {
	// Variables
	private final Stage stage;
	/**
	 * Built on the stopped flag so that compileIsovalue can stop when the user asks.
	 */
	private final ProgressMonitor progressMonitor;

	// Key of the progress text
	private static final VariableText.Key PREPARING_KEY = new VariableText.DefaultKey("preparing");

	// Flag designating if the isovalue compilation task is ran
	private static boolean alreadyCompiling = false;

	/**
	 * Creates the task with the stage.
	 * 
	 * @param stage
	 *            The stage to compile the selected results of
	 */
	public InterstitialPressureMeshIsovalueCompilationTask(final Stage stage) {
		// The flag is set when the task is created, so it reads true before run starts and stays
		// true if run never starts.
		super(true);

		// Sets the flag to already compiling
		alreadyCompiling = true;

		this.stage = stage;
		this.progressMonitor = new ProgressMonitor(stopped);
	}

	/**
	 * Clearing the flag in finally makes both errors and early stop returns reset it.
	 */
	@Override
	public void run() {
		try {
			whiteboard.addContent(
					new VariableText(Resource.getLabel("preparation_isovaleurs") + "...", Styles.NORMAL_STYLE, PREPARING_KEY));

			// Stops the process if the user required stop
			if (stopped.get())
				return;

			// Does the real isovalue compilation of the stage
			stage.compileIsovalue(progressMonitor, whiteboard);
		}
		catch (Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finally {
			// Sets the flag to not already compiling anymore
			alreadyCompiling = false;
		}
		finished = true;
	}

	@Override
	public void updateMessages() {
		if (whiteboard == null)
			return;

		// Shows the progress as a whole percentage, for example 42.7 gives "43%" with a
		// zero-decimal format.
		whiteboard.setVariableText(PREPARING_KEY,
				Tools.formatValue(progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
	}

	/**
	 * Indicates if a mesh results isovalue compilation is already ran.
	 * 
	 * @return Whether a mesh results isovalue compilation has been ran
	 */
	public static boolean isAlreadyCompiling() {
		// A plain static field that is neither volatile nor synchronized and is shared across
		// every instance.
		return alreadyCompiling;
	}
}
