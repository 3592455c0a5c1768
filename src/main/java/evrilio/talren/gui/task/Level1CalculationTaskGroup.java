package evrilio.talren.gui.task;

import java.awt.Color;

import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.Task;
import evrilio.common.task.TaskGroup;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.Level1ResultSummaryPanel;
import evrilio.talren.kernel.KernelManager;

/**
 * Task group for the level-1 calculation (input file writting + calculation kernel + output stability ressult decoding &
 * compressing).
 */
public class Level1CalculationTaskGroup extends TaskGroup {
	// Variables
	private final Situation situation;

	/**
	 * Creates the task group with the situation corresponding to the file to write and the settings linked.
	 * 
	 * @param situation
	 *            The situation corresponding to the input file to write
	 * @param fastResults
	 *            If the computation has to be done as fast as possible (very unprecise results)
	 */
	public Level1CalculationTaskGroup(final Situation situation, final boolean fastResults) {
		// Fast mode takes the critical-surface decoders and does not compress the results; full
		// mode decodes the stability results and then compresses them.
		super(fastResults ?
			new Task[] { new InputFileWritingTask(situation, false), new KernelTask(situation, true),
				KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation) ?
					new BinaryCriticalFailureSurfaceResultDecodingTask(situation)
					:
					new CriticalFailureSurfaceResultDecodingTask(situation) }
			:
			new Task[] { new InputFileWritingTask(situation, true), new KernelTask(situation, false),
				KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation) ?
					new BinaryStabilityResultDecodingTask(situation, true)
					:
					new StabilityResultDecodingTask(situation, true),
				new StabilityResultCompressingTask(situation) }

		);
		this.situation = situation;
	}

	@Override
	public Color getBoxColor() {
		// Index 0 picks the colour for this task group class.
		return TaskDialog.getColorForInnerTask(getClass(), 0);
	}

	@Override
	protected BoxSelectionAction getBoxSelectionAction() {
		return new BoxSelectionAction() {
			@Override
			public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
				return new Level1ResultSummaryPanel(situation, getTasks()).autoRefresh();
			}

			@Override
			public void action() {
				// Only a finished group moves the staging panel to its situation.
				if (isFinished())
					MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
			}
		};
	}
}
