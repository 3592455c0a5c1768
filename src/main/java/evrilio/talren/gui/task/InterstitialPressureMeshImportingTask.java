package evrilio.talren.gui.task;

import java.io.File;

import evrilio.common.AtomicDouble;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Stage;
import evrilio.talren.file.MeshDecoder;
import evrilio.talren.gui.propertypanel.PlaxisStageNode;

/**
 * Task for the importation of a mesh file, including the interstitial pressure.
 */
public class InterstitialPressureMeshImportingTask extends SimpleTask {
	// Variables
	private final Stage stage;
	/**
	 * Passed to MeshDecoder, which updates it; updateMessages here never reads it.
	 */
	private final AtomicDouble percentage;
	private final File file;
	private final PlaxisStageNode plaxisStageNode;

	/**
	 * Creates the task with the stage.
	 * 
	 * @param stage
	 *            The stage that the mesh loaded from file.
	 * @param file
	 * 			  The file to be read.
	 * @param plaxisStageNode
	 * 			  The plaxis stage Node corresponding to file, or null to read the file itself.
	 */
	public InterstitialPressureMeshImportingTask(final Stage stage, final File file, final PlaxisStageNode plaxisStageNode) {
		super(true);
		this.stage = stage;
		this.percentage = new AtomicDouble(0.0);
		this.file = file;
		this.plaxisStageNode = plaxisStageNode;
	}

	@Override
	public void run() {
		try {
			// We indicate the task name
			whiteboard.addContent(new Text(Resource.getLabel("importation_maillage") + "...", Styles.TITLE_STYLE));

			// We stop the process if the user required stop the thread
			if (stopped.get())
				return;

			// We create the decoder
			File fileToRead;
			// Without a stage node the given file is decoded directly; otherwise it is derived
			// from the project file name.
			if (plaxisStageNode == null)
				fileToRead = file;
			else {
				final String name = file.getName();
				// A name with no dot gives -1 here and substring throws, which the generic catch
				// reports as an error.
				final int pos = name.lastIndexOf('.');
				final String projectFileName = name.substring(0, pos);
				final File defaultDirectory = new File(file.getParent() + File.separator + projectFileName.concat(".p2dxdat"));
				// The step is zero-padded to at least three digits, so step 7 reads "data.007" and
				// step 1234 reads "data.1234".
				String paddedStep = "" + plaxisStageNode.getLastStep();
				while (paddedStep.length() < 3)
					paddedStep = "0" + paddedStep;
				final File xxxFile = new File(defaultDirectory + File.separator + "data." + paddedStep);
				fileToRead = xxxFile;
			}

			// The decoder is built only for its effect, and the stop flag is passed so it can stop
			// partway through.
			new MeshDecoder(fileToRead, stage, plaxisStageNode, percentage, whiteboard, stopped);
		}
		catch (Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finished = true;
	}

	@Override
	public void updateMessages() {
	}
}
