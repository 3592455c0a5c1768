/*
 * Stores a situation's stability result files from the temporary result directory into the
 * project's result container as a background task, then refreshes the main window. run builds one
 * Move per result extension the manager lists and sums their lengths as the progress total. It
 * then hands each existing Move to doMove, and a failed one aborts the task with an error.
 * ReportManager turns progress calls into throttled whiteboard messages with a transfer speed and
 * a closing summary. formatByteSize renders byte counts with a unit label.
 */
package evrilio.talren.gui.task;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;

public class StabilityResultCompressingTask extends SimpleTask {
	private final Situation situation;

	public StabilityResultCompressingTask(Situation situation) {
		super(false);
		this.situation = situation;
	}

	public void run() {
		try {
			
			if (stopped.get()) return;
			
			// A Move is built for every extension, existing or not; all their lengths go into the
			// total, but doMove is tried only when exists is true.
			List2<Move> moves = new SmartList<Move>();
			for (StabilityResultFileExtension extension:situation.getStabilityResultManager().getExtensions()) {
				Move move = new Move(situation, extension);
				moves.add(move);
			}
			
			if (stopped.get()) return;
			
			long totalBytes = 0;
			for (Move move:moves)
				totalBytes += move.getLength();
			
			if (stopped.get()) return;
			
			ReportManager reportManager = new ReportManager(totalBytes);
			long currentBytes = 0;
			long startTime = System.currentTimeMillis();
			for (Move move:moves) {
				if (move.exists()) {
					// False means the temporary file was missing or unreadable; the label's %e
					// placeholder is replaced by the extension string in the error text.
					if (!doMove(move, currentBytes, totalBytes, reportManager, new ProgressMonitor(stopped)))
						throw new IllegalStateException(Resource.getLabel("impossible_deplacer_fichier",new String[]{"%e", move.getExtension().getStringExtension()}));
				}
			}
			reportManager.conclude(startTime);
			
			Common.getLogger().debug("compression time : "+(System.currentTimeMillis()-startTime)+" ms");
			
			// invokeAndWait runs the refresh on the Swing event thread and blocks this task until
			// it is done, so finished is set only after the main frame has been updated.
			SwingUtilities.invokeAndWait(new LoggedThread((Window)null, "MainFrameUpdater") {
				public void run2() {
					MainFrame.getMainFrame().updateAll();
				}
			});
			
		} catch (Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finished = true;
	}

	public void updateMessages() {
	}
	
	/**
	 * Rate-limits progress messages; its fields are guarded by lockObject, and startTime marks the
	 * last report, not the start of the run.
	 */
	private class ReportManager {
		private long startTime = System.currentTimeMillis();
		private boolean saidAnything;
		private long lastMovedBytes = 0;
		private final long totalBytes; 
		
		private final Object lockObject;
		
		private ReportManager(long totalBytes) {
			this.saidAnything = false;
			this.totalBytes = totalBytes;
			this.lockObject = new Object();
		}
		
		private void eventuallySayAnythingNow(long alreadyMovedBytes) {
			synchronized (lockObject) {
				long actualTime = System.currentTimeMillis();
				// At most one message per 2.5 s; earlier calls do nothing. Example: 5,000,000 more
				// bytes after 2,500 ms gives 5,000,000 / 2.5 = 2,000,000 bytes per second, printed
				// through formatByteSize.
				if ((actualTime-startTime)>=2500) {
					double speed = ((double)(alreadyMovedBytes-lastMovedBytes))/(((double)(actualTime-startTime))/1000D);
					whiteboard.addContent(new Text(
							Resource.getLabel("deplacement_resultats", new String[]{"%i",formatByteSize(alreadyMovedBytes),"%t",formatByteSize(totalBytes)})+
							" ("+formatByteSize((long)speed)+"/s)"+"...", Styles.NORMAL_STYLE));
					saidAnything = true;
					// Both the byte mark and the clock are reset so the next speed covers only the
					// following interval.
					lastMovedBytes = alreadyMovedBytes;
					startTime = System.currentTimeMillis();
				}
			}
		}
		
		/**
		 * The parameter is the run's start and shadows the field, so the speed is the average over
		 * the whole transfer; nothing is printed unless a progress message was shown.
		 */
		private void conclude(long startTime) {
			synchronized (lockObject) {
				if (saidAnything) {
					double speed = ((double)totalBytes)/(((double)(System.currentTimeMillis()-startTime))/1000D);
					whiteboard.addContent(new Text(
							Resource.getLabel("deplacement_resultats_termine", new String[]{"%t",formatByteSize(totalBytes)})+
							" ("+formatByteSize((long)speed)+"/s)", Styles.NORMAL_STYLE));
				}
			}
		}
	}
	
	private boolean doMove(Move move, long initialCurrentBytes, long totalBytes, ReportManager reportManager, ProgressMonitor progressMonitor) throws IOException {
		// The path joins the temporary directory, the situation serial and the extension string,
		// with no separator between serial and extension.
		File resultFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+situation.getSerial()+move.getExtension().getStringExtension());
		
		if (!resultFile.exists()) {
			Common.getLogger().debug("la source "+resultFile.getAbsolutePath()+" n'existe pas");
			return false;
		}
		if (!resultFile.canRead()) {
			Common.getLogger().debug("la source "+resultFile.getAbsolutePath()+" n'a pas pu être lue");
			return false;
		}
		// For the EVALUATION version type the file is not stored, yet the move still counts as
		// successful.
		if (Launcher.getLastGoodVersionType()!=VersionType.EVALUATION)
			ProjectUtils.getProject().getResultContainer().putFile(resultFile, progressMonitor);
		
		reportManager.eventuallySayAnythingNow(initialCurrentBytes);
		
		return true;
	}
	
	/**
	 * Chooses the unit by thresholds 1024, 1048576 and 1073741824, dividing by the matching power
	 * of 1024. Example: 1536 gives 1536/1024 = 1.5, passed to the decimal formatter with the
	 * second unit label.
	 */
	public static String formatByteSize(long ll) {
		if (ll<1024)
			return ll+" "+Resource.getLabel("octet_s");
		if (ll<1048576)
			return Tools.formatValue((double)ll/1024, GUIFactory.DECIMAL_FORMATTER_0)+" "+Resource.getLabel("ko");
		if (ll<1073741824)
			return Tools.formatValue((double)ll/1048576, GUIFactory.DECIMAL_FORMATTER_0)+" "+Resource.getLabel("mo");
		return Tools.formatValue((double)ll/1073741824, GUIFactory.DECIMAL_FORMATTER_0)+" "+Resource.getLabel("go");
	}
}
