package evrilio.talren.gui.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.kernel.KernelManager;

/**
 * Task for the writing of the input file for the calculation kernel declared by a Situation.
 */
public class InputFileWritingTask extends SimpleTask {
	// Variables
	private final Situation situation;
	/**
	 * When false, only the initialisation line and the control messages are written, with no phase
	 * and situation heading.
	 */
	private final boolean showTitle;

	/**
	 * A bare relative name, so the file is resolved against the process working directory, not the
	 * temporary results directory.
	 */
	private static final String TALREN_FIC_FILE_NAME = "talren.fic";

	/**
	 * Creates the task with the situation corresponding to the file to write.
	 * 
	 * @param situation
	 *            The situation corresponding to the input file to write
	 * @param showTitle
	 *            Indicates if the Task has to show out the title
	 */
	public InputFileWritingTask(final Situation situation, final boolean showTitle) {
		super(true);
		this.situation = situation;
		this.showTitle = showTitle;
	}

	@Override
	public void run() {
		// A missing version type ends in onError without any stack trace, because LicenseException
		// is caught apart from other exceptions.
		try {
			// Indicates a processing error if there is no valid version type
			if (Launcher.getLastGoodVersionType() == null) {
				whiteboard.addContent(new Text(Resource.getLabel("impossible_lancer_calcul_demo"), Styles.ERROR_STYLE));
				throw new LicenseException(null);
			}

			// The title is shown out
			if (showTitle)
				whiteboard.addContent(new Text(Resource.getLabel("phase") + " \"" + situation.getStage().getName() + "\" / "
						+ Resource.getLabel("situation") + " \"" + situation.getName() + "\"", Styles.TITLE_STYLE));

			// Shows the data preparation
			whiteboard.addContent(new Text(Resource.getLabel("initialisation") + "...", Styles.NORMAL_STYLE));

			// Sets the current situation and stage
			ProjectUtils.getProject().setCurrentStage(situation.getStage());
			// Set before the old results are removed and before the cartouche and viewer refresh,
			// so both show this situation.
			situation.getStage().setCurrentSituation(situation);

			// Deletes the previous calculation results
			situation.removeResultFiles();

			// Updates the cartouche
			MainFrame.getMainFrame().getCartouchePanel().update();

			// Updates the stage-situation viewer
			SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), getClass().getSimpleName()
					+ "Thread") {
				@Override
				public void run2() {
					MainFrame.getMainFrame().getStagingPanel().selectSituation(situation, true);
				}
			});

			// Stops the process if the user required stop
			if (stopped.get())
				return;

			// The ta2 file
			final File ta2File =
					new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + ".ta2");

			// The talren.ava, talren.fic and ta2 steps exist only for the legacy kernel; the new
			// kernel skips straight to the controls.
			if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
				// Tries to remove the talren.ava if possible
				final File talrenAvaFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "talren.ava");
				if (talrenAvaFile.exists()) {
					// A failed delete is only logged, and the stale file is left for the kernel to
					// overwrite.
					final boolean deleted = talrenAvaFile.delete();
					if (!deleted)
						Common.getLogger().warn("talren.ava file was locked so it couldn't be deleted");
				}

				// Stops the process if the user required stop
				if (stopped.get())
					return;

				// Removes the talren.fic file
				final File talrenFicFile = new File(TALREN_FIC_FILE_NAME);
				if (talrenFicFile.exists())
					talrenFicFile.delete();

				// Stops the process if the user required stop
				if (stopped.get())
					return;

				// Creates the writer with 20 consecutive potential failures allowed (10 seconds)
				BufferedWriter bufferedWriter = null;
				// Opening is tried up to 20 times with 500 ms between tries, about 10 seconds in
				// all, while another process holds the file.
				boolean good = false;
				int count = 0;
				while (!good) {
					try {
						bufferedWriter = new BufferedWriter(new FileWriter(talrenFicFile));
						good = true;
						if (count > 0)
							Common.getLogger().warn("The talren.fic file has been finally written successfully");
					}
					catch (FileNotFoundException e) {
						count++;
						if (count >= 20) {
							// Set so the loop would also end, but the throw leaves the method
							// first and is reported by the generic catch.
							good = true; // Stops retrying
							Common.getLogger().warn("The talren.fic file has been locked 20 times consecutively");
							throw e;
						}
						Common.getLogger().warn("The talren.fic file is currently locked, Talren will retry in 500 ms");
					}

					// Stops the process if the user required stop
					if (stopped.get())
						return;

					// Waits a bit before retrying
					try {
						// After a successful open good is true, so there is no sleep; an
						// interrupted sleep just moves on to the next try.
						if (!good)
							Thread.sleep(500); // 500ms
					}
					catch (InterruptedException e) {
						// The interrupt status is not restored, so the retry loop keeps running
						// until it opens the file or gives up.
						;
					}
				}

				// Stops the process if the user required stop
				if (stopped.get())
					return;

				// Deletes the previous ta2 if it exists
				if (ta2File.exists())
					ta2File.delete();

				// Stops the process if the user required stop
				if (stopped.get())
					return;

				// Writes the package path to the calculation kernel
				bufferedWriter.write(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial());

				// Stops the process if the user required stop
				if (stopped.get())
					return;

				// Closes the buffered writer
				bufferedWriter.close();
			}

			// Stops the process if the user required stop
			if (stopped.get())
				return;

			// We have to determine the control set containing all the controllers and all the controlled
			final ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());

			// Contours & soil layers & walls
			new GeometryNode.ExternalizableGeometryController(ProjectUtils.getProject()).getControls(controlSet);
			// The order of the controllers sets the order in which their failed controls are later
			// listed.
			new SoilLayerNode.ExternalizableSoilLayerController(ProjectUtils.getProject()).getControls(controlSet);
			// Wall controls apply only to wall calculations; other calculation types never report
			// them.
			if (ProjectUtils.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
				new WallNode.ExternalizableWallController(ProjectUtils.getProject()).getControls(controlSet);

			// Loads and external reinforcements
			new LoadNode.ExternalizableLoadController(ProjectUtils.getProject()).getControls(controlSet);
			new ReinforcementNode.ExternalizableReinforcementController(ProjectUtils.getProject()).getControls(controlSet);

			// Stage and Situation
			situation.getStage().getControls(controlSet);
			situation.getControls(controlSet);

			// Deals with all the controls with warnings or info gravities
			final List2<Control<?>> warnings = new SmartList<>();
			final List2<Control<?>> infos = new SmartList<>();
			// Failed controls with any gravity other than WARNING or INFORMATION are dropped here
			// and never shown.
			for (final Control<?> control : controlSet.getFailedControls())
				if (control.getGravity() == ControlGravity.WARNING)
					warnings.add(control);
				else if (control.getGravity() == ControlGravity.INFORMATION)
					infos.add(control);

			// Only the encoder fills these lists, so with the new kernel they stay empty and only
			// the control warnings and infos appear.
			final List2<Message> errors2 = new SmartList<>();
			final List2<Message> warnings2 = new SmartList<>();
			final List2<Message> infos2 = new SmartList<>();
			// Writes the ta2 file (or/and get all the errors && warnings && infos)
			if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
				final TA2Encoder encoder = new TA2Encoder(situation, ta2File);
				for (final Message message : encoder.getMessages()) {
					// TEMPORARY_ERROR and ERROR both count as errors; any other gravity besides
					// WARNING falls into infos.
					if (message.getGravity() == ControlGravity.TEMPORARY_ERROR || message.getGravity() == ControlGravity.ERROR)
						errors2.add(message);
					else if (message.getGravity() == ControlGravity.WARNING)
						warnings2.add(message);
					else
						infos2.add(message);
				}
			}

			// Examines the error, warning and info messages
			if (!errors2.isEmpty()) {
				// Errors are written to the whiteboard but do not set onError, so the task still
				// ends normally.
				whiteboard.addContent(new Text(Resource.getLabel("erreurs") + " :", Styles.ERROR_STYLE));
				for (final Message message : errors2)
					whiteboard.addContent(new Text(message.getMessage(), Styles.ERROR_STYLE));
			}
			// Each header is printed once for both sources: control entries are bulleted with the
			// controllable name, encoder messages are written as they are.
			if (!warnings.isEmpty() || !warnings2.isEmpty()) {
				whiteboard.addContent(new Text(Resource.getLabel("avertissements") + " :", Styles.WARNING_STYLE));
				for (final Control<?> warning : warnings)
					whiteboard.addContent(new Text(
							" • " + warning.getControllable().getName() + " : " + Tools.convertToPretty(warning.getMessage()),
							Styles.WARNING_STYLE));
				for (final Message message : warnings2)
					whiteboard.addContent(new Text(message.getMessage(), Styles.WARNING_STYLE));
			}
			if (!infos.isEmpty() || !infos2.isEmpty()) {
				whiteboard.addContent(new Text(Resource.getLabel("informations2") + " :", Styles.NORMAL_STYLE));
				for (final Control<?> info : infos)
					whiteboard.addContent(new Text(
							" • " + info.getControllable().getName() + " : " + Tools.convertToPretty(info.getMessage()),
							Styles.NORMAL_STYLE));
				for (final Message message : infos2)
					whiteboard.addContent(new Text(message.getMessage(), Styles.NORMAL_STYLE));
			}

			// Updates the cartouche
			MainFrame.getMainFrame().getCartouchePanel().update();

			// Stops the process if the user required stop
			if (stopped.get())
				return;
		}
		catch (LicenseException e) {
			onError = true;
		}
		catch (Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		// Reached on normal completion and on caught exceptions, but not on the early returns
		// after a stop.
		finished = true;
	}

	@Override
	public void updateMessages() {
	}
}
