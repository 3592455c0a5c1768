/*
 * Queues result-decoding tasks on one worker thread for each situation of a project whose result
 * files exist but are not yet loaded, and shows progress in the main frame's cartouche panel.
 * startForProject counts the pending situations, submits one decoding job per situation in stage
 * order, then a last job that clears the progress and schedules a full UI update. Pending futures
 * live in a shared list guarded by its own monitor. Each job removes itself when done, stop
 * cancels them all, and hasTerminated reports whether the list is empty.
 */
package evrilio.talren.gui.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.Container;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Task;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.kernel.KernelManager;

public class BackgroundResultLoader {
	/**
	 * With a single thread, jobs run one at a time in submission order, so the clearing job runs
	 * after every decoding job.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final List2<Future<?>> futures = new SmartList<>();

	public void startForProject(Project project) {
		// Holding the lock during submission makes a job that finishes early block at its own
		// removal until its future has been set and added.
		synchronized (futures) {
			MainFrame.getMainFrame().getCartouchePanel().setTaskInfo(Resource.getLabel("chargement_resultats"), 0d);
			int count = 0;
			for (Stage stage : project.getStages()) {
				for (Situation situation : stage.getSituations()) {
					if (situation.resultFilesExist() && !situation.areResultFilesLoaded()) {
						++count;
					}
				}
			}
			// The total is shown before any work starts; with 3 pending situations the label reads
			// "(0/3)".
			MainFrame.getMainFrame().getCartouchePanel().setTaskInfo(Resource.getLabel("chargement_resultats") + " (0/" + count + ")", 0d);
			final int totalCount = count;
			int index = 0;
			for (Stage stage : project.getStages()) {
				for (Situation situation : stage.getSituations()) {
					if (situation.resultFilesExist() && !situation.areResultFilesLoaded()) {
						// The index is 1-based, so job 2 of 4 reports "(2/4)" and 50.0 percent.
						final int currentIndex = ++index;
						// The holder lets the job refer to its own future, which exists only once
						// submit returns.
						final AtomicReference<Future<?>> futureReference = new AtomicReference<>();
						futureReference.set(executorService.submit(() -> {
							try {
								Task task;
								if (situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY) {
									task = new SimpleVariabilityResultDecodingTask(situation);
								} else if (KernelManager.shouldUseNewKernel(project, situation)) {
									task = new BinarySimpleResultDecodingTask(situation, false);
								} else {
									task = new SimpleResultDecodingTask(situation, false);
								}
								task.setWhiteboard(new DefaultWhiteboard((Container) null));
								task.run();
								// A throwing task skips this progress update, but the job still
								// removes itself from the list below.
								MainFrame.getMainFrame().getCartouchePanel().setTaskInfo(Resource.getLabel("chargement_resultats") + " (" + currentIndex + "/" + totalCount + ")", (double) currentIndex / totalCount * 100d);
							} catch (Throwable th) {
							}
							synchronized (futures) {
								futures.remove(futureReference.get());
							}
						}));
						futures.add(futureReference.get());
					}
				}
			}
			final AtomicReference<Future<?>> futureReference = new AtomicReference<>();
			// The last job runs once all earlier jobs have finished or been cancelled.
			futureReference.set(executorService.submit(() -> {
				try {
					MainFrame.getMainFrame().getCartouchePanel().setTaskInfo(null, 0d);
					// updateAll is handed to the Swing event thread instead of running on the
					// worker.
					SwingUtilities.invokeLater(() -> MainFrame.getMainFrame().updateAll());
				} catch (Throwable th) {
				}
				synchronized (futures) {
					futures.remove(futureReference.get());
				}
			}));
			futures.add(futureReference.get());
		}
	}

	public void stop() {
		synchronized (futures) {
			// cancel(true) interrupts a running job and keeps queued ones from starting, including
			// the final UI update.
			futures.forEach(future -> future.cancel(true));
			futures.clear();
		}
	}

	public boolean hasTerminated() {
		// Returns true before any start, after every job has removed itself, or after stop has
		// cleared the list.
		return futures.isEmpty();
	}
}
