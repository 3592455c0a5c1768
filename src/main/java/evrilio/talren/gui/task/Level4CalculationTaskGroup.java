/*
 * Runs one situation's stability calculation, either as a single nested calculation task or as a
 * variability study that repeats that calculation many times. run chooses the path: a wall
 * calculation, or a situation without variability analysis, gets one nested run. A sensibility
 * study runs one nested calculation per GlobalSensibilityStudy iteration and turns the safety
 * factors into relative sensitivities. A response-surface study fits a quadratic polynomial to
 * nested results, searches its best conception point with a genetic algorithm, moves the parameter
 * means there and repeats until beta settles. Each nested task runs on its own thread while the
 * caller polls it, and is kept in executedTasks for stop and updateMessages; study results build
 * an XML tree in rootElement that is written to a file and handed to the variability result
 * manager.
 */
package evrilio.talren.gui.task;

import Jama.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.VariabilityResultFileExtension;
import evrilio.talren.business.variability.GlobalSensibilityStudy;
import evrilio.talren.business.variability.RSMIteration;
import evrilio.talren.business.variability.ResultCarousel;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.Level4VariabilityResultPanel;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

/**
 * Variability conduction task
 */
public class Level4CalculationTaskGroup implements Task {

	/**
	 * The situation
	 */
	private final Situation situation;

	/**
	 * The tasks run so far
	 */
	private final List2<Task> executedTasks;

	/**
	 * The associated whiteboard where you will draw
	 */
	private Whiteboard wb;

	/**
	 * <code>true</code> if all tasks are ended
	 */
	private boolean finished;

	/**
	 * <code>true</code> if this task gruop stopped
	 */
	private final AtomicBoolean stopped;

	/**
	 * <code>true</code> if the group is stopped but is on error
	 */
	private boolean onError;

	/**
	 * The element of the sty file
	 */
	private SmartElement rootElement;

	/**
	 * The key to success the case of a critical failure surface that could not be found
	 */
	private static final String NO_CRITICAL_SURFACE = "NO_CRITICAL_SURFACE";

	/**
	 * Building a conduct Variability task
	 * @param situation The situation
	 */
	public Level4CalculationTaskGroup(final Situation situation) {
		// The whiteboard starts unset, so setWhiteboard must be called before run; both study
		// paths add their box straight to wb.
		this.situation = situation;
		// Collects every nested task this group starts, in start order; stop walks it backwards
		// and updateMessages walks it forwards.
		this.executedTasks = new SmartList();
		this.wb = null;
		this.finished = false;
		// stopped is an AtomicBoolean so that a value set by stop is seen by the polling loops,
		// including the static genetic search, which receives this same flag as a parameter.
		this.stopped = new AtomicBoolean(false);
		this.onError = false;
		this.rootElement = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Task setWhiteboard(final Whiteboard wb) {
		// Returns this so that the call can be chained.
		this.wb = wb;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isOnError() {
		// Becomes true only when a nested task reports an error or when an iteration yields a
		// failed or missing critical surface.
		return this.onError;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		// finished is set before the children are stopped, so a caller polling isFinished stops
		// waiting at once; stopped makes each study loop return at its next check.
		this.finished = true;
		this.stopped.set(true);

		// Nested tasks are stopped newest first, working from an array snapshot of the list rather
		// than from the live list.
		for(final Task t : Tools.reverseArray(this.executedTasks.toArray(new Task[this.executedTasks.size()])))
			t.stop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// A wall calculation needs both conditions: the project's calculation type must be
		// WALL_CALCULATION, and the situation's wall calculation type must also report a wall
		// calculation.
		final boolean wallPossible =
				this.situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.
						WALL_CALCULATION;
		final boolean wallCalculation = wallPossible && this.situation.getWallStabilityCalculationType().
				isWallCalculation();

		// The order of the tests matters: a wall calculation overrides any study, and only a
		// VARIABILITY analysis whose study type is sensibility or RSM runs a study. For example, a
		// VARIABILITY analysis with any other study type falls through to the single nested run.
		if(wallCalculation)
			this.runWithoutStudy();

		else if(this.situation.getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY)
			this.runWithoutStudy();

		else if(this.situation.getStudyType() == StudyType.SENSIBILITY_STUDY)
			this.runWithSensibilityStudy();

		else if(this.situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY)
			this.runWithRSMStudy();

		else
			this.runWithoutStudy();

		// Set after whichever path returns, including the early returns taken on stop or error,
		// because those paths return normally and catch their own InterruptedException.
		this.finished = true;
	}

	/**
	 * Running without study
	 */
	private void runWithoutStudy() {
		// Single nested calculation with no study; an interrupt while waiting ends the method
		// silently through the empty catch.
		try {
			// boucle 3

			final Task currentCycleTask;

			// The second argument is true in validation or calculation mode; the study paths below
			// pass true in every case.
			currentCycleTask = new Level3CalculationTaskGroup(this.situation,
					Launcher.isValidationMode() || Launcher.isCalculationMode());

			this.executedTasks.add(currentCycleTask);
			// A child whiteboard layered on this group's whiteboard receives the nested task's
			// output.
			final Whiteboard subwhiteboard = new DefaultWhiteboard(this.wb);
			currentCycleTask.setWhiteboard(subwhiteboard);
			// The nested task runs on its own thread while this thread polls isFinished every 50
			// ms; an interrupt during the sleep leaves through the catch below.
			new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();

			while(!currentCycleTask.isFinished())
				Thread.sleep(50);

			// A last updateMessages picks up output produced after the final poll, and dryInk is
			// called only once the nested task has finished.
			currentCycleTask.updateMessages();
			subwhiteboard.dryInk();

			// The nested task's error state is copied up, so isOnError on this group reflects it.
			if(currentCycleTask.isOnError())
				this.onError = true;

			// The group is marked stopped once its single run is over, just as the study paths do
			// at their end.
			this.stopped.set(true);
		} catch(final InterruptedException e) {/**/}
	}

	/**
	 * Running with a sensibility study
	 */
	@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private void runWithSensibilityStudy() {
		// Declared outside the try so that the finally block can drain the study's remaining
		// iterations on every exit, including returns on stop and breaks on error.
		GlobalSensibilityStudy currentStudy = null;

		try {
			// The "study" element records the study type and sensibility mode; iteration and
			// parameter elements are added under it, and the tree later becomes both the sty file
			// and the variability result content.
			this.rootElement = new DefaultSmartElement("study");
			this.rootElement.setAttribute2("studyType", this.situation.getStudyType());
			this.rootElement.setAttribute2("sensibilityStudyType", this.situation.getSensibilityStudyType());

			// The box's panel reads rootElement when it is created, so it shows whatever elements
			// have been added by then.
			final Box b = new Box(TaskDialog.getColorForInnerTask(this.getClass(), 0), new BoxSelectionAction() {
				public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
					return new Level4VariabilityResultPanel(Level4CalculationTaskGroup.this.situation,
							Level4CalculationTaskGroup.this.rootElement).autoRefresh();
				}

				public void action() {/**/}
			});

			// wb must already be set here; the title shows the stage name and the situation name.
			this.wb.addContent(b);
			b.addContent(new Text(Resource.getLabel("phase") + " \"" + this.situation.getStage().getName() + "\"" +
					" / " + Resource.getLabel("situation") + " \"" + this.situation.getName() + "\"", Styles.TITLE_STYLE));

			b.addContent(new Text(Resource.getLabel("debut_etude_sensibilite"), Styles.LOOP_STYLE));

			b.addContent(new Text(Resource.getLabel("mode_etude") + " : " + this.situation.getSensibilityStudyType().
					toString(), Styles.LOOP_STYLE));

			b.addContent(new Text(Resource.getLabel("parametres_etudies") + " :", Styles.LOOP_STYLE));

			final Sequence<VariableParameter> variableParameters = this.situation.getVariableParameters();

			// Each studied parameter is listed, and its current mean is reset to its initial mean
			// before any run starts.
			for(final VariableParameter vp : variableParameters)
			{
				b.addContent(new Text("—\u00A0" + vp.toString(), Styles.LOOP_STYLE));
				vp.setCurrentMean(vp.getInitialMean());
			}

			// n parameters; the sensitivity formula below reads results[0], results[2i+1] and
			// results[2i+2] for each parameter i, so the study must supply at least 2n+1
			// iterations in that order.
			final int n = variableParameters.size();

			currentStudy = new GlobalSensibilityStudy(variableParameters, this.situation);

			// A stop that arrives while the study is being built returns here; the finally block
			// still drains the study.
			if(this.stopped.get())
				return;

			// listes des fs obtenus à chaque itération :
			final double[] results = new double[currentStudy.getTotalIterationCount()];

			// The loop runs for as long as the study grants another iteration, and the stopped
			// flag is checked first on each pass.
			while(currentStudy.maybeStartNewIteration())
			{
				if(this.stopped.get())
					return;

				// Iteration elements are numbered from 1 in the XML, while results is indexed from
				// 0 by getCurrentIterationNumber.
				final SmartElement iterationElement = new DefaultSmartElement("iteration");
				this.rootElement.addContent2(iterationElement);

				iterationElement.setAttribute2("number", currentStudy.getCurrentIterationNumber() + 1);

				b.addContent(new Text(Resource.getLabel("calcul_n_sur_t",
						"%n", "" + (currentStudy.getCurrentIterationNumber() + 1),
						"%t", "" + currentStudy.getTotalIterationCount()) + " :", Styles.LOOP_STYLE));

				final Task currentCycleTask;

				// The nested calculation runs on this situation, and its outcome is then read from
				// the situation's stability result manager; that read must happen before the next
				// iteration starts another run.
				currentCycleTask = new Level3CalculationTaskGroup(this.situation, true);

				this.executedTasks.add(currentCycleTask);

				// The child whiteboard hangs off the study box b, so nested output appears inside
				// the study box rather than at the top level.
				final Whiteboard subwhiteboard = new DefaultWhiteboard(b);

				currentCycleTask.setWhiteboard(subwhiteboard);

				// Uses the same thread-and-poll pattern as runWithoutStudy, checking every 50 ms.
				new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();

				while(!currentCycleTask.isFinished())
					Thread.sleep(50);

				currentCycleTask.updateMessages();
				subwhiteboard.dryInk();

				// on récupère le FS critique
				// s'il y a eu une erreur sur la boucle 3, pas de résultat : donc on laisse tomber
				if(currentCycleTask.isOnError())
				{
					// A nested error leaves this iteration without a value, so the loop ends and
					// the group is put on error.
					this.onError = true;
					break;
				}

				else if(!this.stopped.get())
				{
					// Reached only when the run was neither on error nor stopped; the critical
					// surface comes from the run that just finished.
					final FailureSurface criticalFailureSurface =
							this.situation.getStabilityResultManager().getCriticalFailureSurface();

					// Only a surface without an error contributes a value to results. An iteration
					// that gives a failed surface or no surface puts the study on error, so no
					// missing value enters the sensitivities below.
					if(criticalFailureSurface != null && criticalFailureSurface.getFError() == null)
					{
						// on récupère le min(fs) et on le garde

						final double securityCoefficient;

						// The safety factor is stored at this iteration's index; for example,
						// iteration index 3, shown as number 4, fills results[3] and sets fMin to
						// the same value.
						securityCoefficient = this.situation.getStabilityResultManager().getSecurityCoefficient();

						results[currentStudy.getCurrentIterationNumber()] = securityCoefficient;
						iterationElement.setAttribute2("fMin", securityCoefficient);
						iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
					}

					else if(criticalFailureSurface != null)
					{
						// A surface that carries an error still has that error and its XML
						// recorded, but the study stops on error.
						iterationElement.setAttribute2("fError", criticalFailureSurface.getFError().toString());
						iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
						this.onError = true;
						break;
					}

					else
					{
						// NO_CRITICAL_SURFACE marks an iteration that produced no surface at all.
						iterationElement.setAttribute2("error", Level4CalculationTaskGroup.NO_CRITICAL_SURFACE);
						this.onError = true;
						break;
					}
				}

				else
					break;
			}

			// Runs after the loop on every path that reaches it, whether the loop finished, failed
			// or was stopped.
			this.situation.removeResultFiles();

			// On error or stop the box is marked consumed, and no sensitivities, report or panel
			// change follow.
			if(this.onError || this.stopped.get())
			{
				b.setConsumed();
				this.stopped.set(true);
				return;
			}

			// fs0 est le calcul initial
			// fsl = fs(-xl) = fs(2l-1)
			// fsr = fs(+xl) = fs(2l)
			// la sensibilité relative de xl est etass(l) / SIGMA etass
			final double[] sigmaetass = new double[n];
			// Sum of all per-parameter sensitivities, used below to normalise each one into a
			// share.
			double sigmasigmaetass = 0;

			// Worked example: take mean 10 and standard deviation 2 (ratio 0.2), with
			// results[0]=1.5, results[2i+1]=1.2 and results[2i+2]=1.8. Both etasrl and etasrr come
			// to 1, both etassl and etassr come to 1·2·0.2=0.4, and so sigmaetass[i]=0.8.
			for(int i = 0; i < n; i++)
			{
				// The left shift is divided by the negative ratio -s/m and the right shift by
				// +s/m; Math.abs makes the sign irrelevant. A zero results[0] or a zero mean gives
				// an infinite or NaN term.
				final double etasrl =
						Math.abs((results[2 * i + 1] - results[0]) / results[0] / (-variableParameters.get(i).
								getInitialStandardDeviation() / variableParameters.get(i).getInitialMean()));
				final double etasrr =
						Math.abs((results[2 * i + 2] - results[0]) / results[0] / (variableParameters.get(i).
								getInitialStandardDeviation() / variableParameters.get(i).getInitialMean()));

				// Each elasticity is scaled by 2·s/m, twice the coefficient of variation, so the
				// left and right contributions are added on the same scale.
				final double etassl = etasrl * 2 * variableParameters.get(i).getInitialStandardDeviation() /
						variableParameters.get(i).getInitialMean();
				final double etassr = etasrr * 2 * variableParameters.get(i).getInitialStandardDeviation() /
						variableParameters.get(i).getInitialMean();
				sigmaetass[i] = etassl + etassr;
				sigmasigmaetass += sigmaetass[i];
			}

			// affichage des résultats de l'étude de sensibilité :
			b.addContent(new Text(Resource.getLabel("sensibilites_relatives_calculees") + " :", Styles.LOOP_STYLE));

			for(int i = 0; i < variableParameters.size(); i++)
			{
				// alpha is this parameter's share of the sum; for example, sensitivities 0.8 and
				// 0.2 give alphas of 0.8 and 0.2. A NaN, such as 0/0 when every sensitivity is
				// zero, becomes 0.
				double alpha = sigmaetass[i] / sigmasigmaetass;

				if(Double.isNaN(alpha))
					alpha = 0;

				final SmartElement variableParameterElement = new DefaultSmartElement("variableParameter");
				this.rootElement.addContent2(variableParameterElement);

				variableParameterElement.setAttribute2("number", i + 1);
				variableParameterElement.setAttribute2("alpha", alpha);

				// alpha is stored raw in the XML but is shown multiplied by 100 with a percent
				// sign.
				b.addContent(new Text("—\u00A0" + variableParameters.get(i).toString() + " : \u03B1 = " +
						Tools.formatValue(alpha * 100, GUIFactory.DECIMAL_FORMATTER_00) + "%", Styles.LOOP_STYLE));
			}

			// The report file sits in the temporary result directory and is named from the
			// situation serial plus the STY extension.
			final File styFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator +
					this.situation.getSerial() + VariabilityResultFileExtension.STY.getStringExtension());
			FileOutputStream fileOutputStream = null;

			try {
				fileOutputStream = new FileOutputStream(styFile);
				// Pretty-printed XML with a four-space indent.
				final XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
				xmlOutputter.output(Root.plant(this.rootElement), fileOutputStream);
				// The stream is closed before putFile so the file is complete when it reaches the
				// project's result container; the second close in finally has no effect on a
				// FileOutputStream that is already closed.
				fileOutputStream.close();
				ProjectUtils.getProject().getResultContainer().putFile(styFile);
			} catch(final IOException e) {
				Common.getLogger().warn("Unable to write study report");
			} finally {
				try {
					if(fileOutputStream != null)
						fileOutputStream.close();
				} catch(final IOException e)// NOPMD
				{/**/}
			}

			// The result manager receives the in-memory tree whether or not the file was written.
			this.situation.getVariabilityResultManager().setContent(this.rootElement);

			// Panel changes are posted to the Swing event thread. If the manager reports its
			// results loaded, the variability result panel is shown; otherwise the result files
			// are removed and the situation panel is shown.
			SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName() +
					"Thread") {
				@Override
				public void run2() {
					if(Level4CalculationTaskGroup.this.situation.getVariabilityResultManager().areResultsLoaded())
						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(
										new VariabilityResultPropertyPanel(Level4CalculationTaskGroup.this.situation)));

					else
					{
						Level4CalculationTaskGroup.this.situation.removeResultFiles();

						MainFrame.getMainFrame().setPropertyPanel(
								new UnconditionalPropertyPanelChangeAction(
										new SituationPropertyPanel(Level4CalculationTaskGroup.this.situation)));
					}

					// The graphical panel is refreshed in both branches.
					MainFrame.getMainFrame().getGraphicalPanel().update(true);
				}
			});

			b.addContent(new Text(Resource.getLabel("fin_etude_sensibilite"), Styles.LOOP_STYLE));

			// On a normal finish the box is consumed and the group marked stopped, just as on
			// error.
			b.setConsumed();
			this.stopped.set(true);
		} catch(final InterruptedException e)// NOPMD
		{/**/}
		finally {
			// The empty loop body drains the study by calling maybeStartNewIteration until it
			// returns false, so a study left midway by a return, break or interrupt is still run
			// to its end.
			if(currentStudy != null)
			{
				// on épuise les itérations restantes
				while(currentStudy.maybeStartNewIteration());
			}
		}
	}

	/**
	 * Running with a response surface method study
	 */
	@SuppressWarnings({"PMD.ConfusingTernary", "PMD.AvoidInstantiatingObjectsInLoops"})
	private void runWithRSMStudy() {
		// A new RSMIteration replaces this one on each outer pass, so the finally block drains
		// only the latest.
		RSMIteration currentIteration = null;

		try {
			// Unlike the sensibility study, the root element records only the study type.
			this.rootElement = new DefaultSmartElement("study");
			this.rootElement.setAttribute2("studyType", this.situation.getStudyType());

			final Box b = new Box(TaskDialog.getColorForInnerTask(this.getClass(), 0), new BoxSelectionAction() {
				public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
					return new Level4VariabilityResultPanel(Level4CalculationTaskGroup.this.situation,
							Level4CalculationTaskGroup.this.rootElement).autoRefresh();
				}

				public void action() {/**/}
			});

			this.wb.addContent(b);
			b.addContent(new Text(Resource.getLabel("phase") + " \"" + this.situation.getStage().getName() + "\"" +
					" / " + Resource.getLabel("situation") + " \"" + this.situation.getName() + "\"", Styles.TITLE_STYLE));

			b.addContent(new Text(Resource.getLabel("debut_etude_rsm"), Styles.LOOP_STYLE));
			b.addContent(new Text(Resource.getLabel("valeurs_initiales_parametres") + " :", Styles.LOOP_STYLE));

			final Sequence<VariableParameter> variableParameters = this.situation.getVariableParameters();

			// Each parameter is shown with its initial mean, formatted by its descriptor with its
			// unit, and its current mean is reset to that initial value.
			for(final VariableParameter vp : variableParameters)
			{
				b.addContent(new Text("—\u00A0" + vp.toString() + " = " + Tools.formatValue(vp.getInitialMean(),
						vp.getDescriptor().getFieldHelper().getFieldFormatter()) + " " + vp.getDescriptor2().
						getUnit(vp.getVariabilityProvider()), Styles.LOOP_STYLE));
				vp.setCurrentMean(vp.getInitialMean());
			}

			// A stop before the first pass returns here; currentIteration is still null, so the
			// finally block does nothing.
			if(this.stopped.get())
				return;

			// lastBeta starts at Double.MAX_VALUE, so the first convergence ratio is close to 1;
			// the first pass cycles without testing it anyway.
			final int n = variableParameters.size();
			double lastBeta = Double.MAX_VALUE;
			int i;
			int iterationCount = 0;
			// Counts consecutive outer passes whose search returned a default conception point; a
			// non-default point resets it to 0.
			int defaultConceptionPointCount = 0;
			boolean conditionToCycle;

			// Each pass builds X around the current means, runs the 2n+1 nested calculations to
			// fill g, solves for the polynomial, searches the best conception point, moves the
			// means there and tests beta for convergence.
			do {
				final SmartElement rsmIterationElement = new DefaultSmartElement("rsmIteration");
				this.rootElement.addContent2(rsmIterationElement);
				// The rsmIteration element is numbered from 1, and the box shows the same number.
				rsmIterationElement.setAttribute2("number", iterationCount + 1);

				b.addContent(new Text("\u25BA\u00A0" + Resource.getLabel("iteration_n",
						"%n", "" + (iterationCount + 1)), Styles.LOOP_STYLE));

				// Construction de la matrice X : colonnes 1, x1 ... xn, x1^2 ... xn^2
				final Matrix x = new Matrix(2 * n + 1, 2 * n + 1);

				// première colonne à 1
				for(i = 0; i < 2 * n + 1; i++)
					x.set(i, 0, 1);

				// ligne 0 : 1 x1 ... xn x1^2 ... xn^2 (valeurs moyennes)
				// lignes 2j+1 et 2j+2 : xj décalé de -/+ un écart type
				for(i = 0; i < n; i++)
				{
					// X is square, 2n+1 by 2n+1: column 0 holds 1, columns 1..n hold x, and
					// columns n+1..2n hold x². Row 0 uses the current means; for n=1 with mean 10
					// and deviation 2, the rows are [1,10,100], [1,8,64] and [1,12,144].
					x.set(0, i + 1, variableParameters.get(i).getCurrentMean());
					x.set(0, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
				}

				if(this.stopped.get())
					return;

				// Rows 2j+1 and 2j+2 shift only parameter j, by minus and plus one current
				// standard deviation, while every other parameter stays at its mean. If a
				// deviation is zero, those two rows equal row 0.
				for(int j = 0; j < n; j++)
					for(i = 0; i < n; i++)
						if(j == i)
						{
							x.set(2 * j + 1, i + 1, variableParameters.get(i).getCurrentMean() -
									variableParameters.get(i).getCurrentStandardDeviation());
							x.set(2 * j + 2, i + 1, variableParameters.get(i).getCurrentMean() +
									variableParameters.get(i).getCurrentStandardDeviation());

							x.set(2 * j + 1, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean() -
									variableParameters.get(i).getCurrentStandardDeviation(), 2));
							x.set(2 * j + 2, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean() +
									variableParameters.get(i).getCurrentStandardDeviation(), 2));
						}

						else
						{
							// A parameter other than j keeps its current mean and that mean's
							// square in both rows of the pair.
							x.set(2 * j + 1, i + 1, variableParameters.get(i).getCurrentMean());
							x.set(2 * j + 2, i + 1, variableParameters.get(i).getCurrentMean());

							x.set(2 * j + 1, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
							x.set(2 * j + 2, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
						}

				if(this.stopped.get())
					return;

				// évaluation de g = fs - 1 pour chaque ligne de X
				currentIteration = new RSMIteration(variableParameters, this.situation);

				// g is filled at index getCurrentIterationNumber, so row k of g pairs with row k
				// of X; solving X⁻¹·g below needs that count to be 2n+1.
				final Matrix g = new Matrix(currentIteration.getTotalIterationCount(), 1);

				// Same per-iteration flow as the sensibility study: check for a stop, run a nested
				// calculation, then read the critical surface.
				while(currentIteration.maybeStartNewIteration())
				{
					if(this.stopped.get())
						return;

					final SmartElement iterationElement = new DefaultSmartElement("iteration");
					rsmIterationElement.addContent2(iterationElement);

					iterationElement.setAttribute2("number", currentIteration.getCurrentIterationNumber() + 1);
					b.addContent(new Text(Resource.getLabel("calcul_n_sur_t",
							"%n", "" + (currentIteration.getCurrentIterationNumber() + 1),
							"%t", "" + currentIteration.getTotalIterationCount()) + " :", Styles.LOOP_STYLE));

					final Task currentCycleTask;

					// The nested calculation runs on this situation, and its result is read back
					// from the situation's stability result manager before the next run starts.
					currentCycleTask = new Level3CalculationTaskGroup(this.situation, true);

					this.executedTasks.add(currentCycleTask);

					// The child whiteboard hangs off the study box, so nested output appears
					// inside it.
					final Whiteboard subwhiteboard = new DefaultWhiteboard(b);

					currentCycleTask.setWhiteboard(subwhiteboard);

					// The nested task runs on its own thread and is polled every 50 ms.
					new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();

					while(!currentCycleTask.isFinished())
						Thread.sleep(50);

					currentCycleTask.updateMessages();
					subwhiteboard.dryInk();

					// on récupère le FS critique
					// s'il y a eu une erreur sur la boucle 3, pas de résultat : donc on laisse tomber
					if(currentCycleTask.isOnError())
					{
						// A nested error ends this pass's runs; the error is then handled after
						// the polynomial step is skipped.
						this.onError = true;
						break;
					}

					else if(!this.stopped.get())
					{
						final FailureSurface criticalFailureSurface =
								this.situation.getStabilityResultManager().getCriticalFailureSurface();

						if(criticalFailureSurface != null && criticalFailureSurface.getFError() == null)
						{
							// on récupère le min(fs) et on le garde

							final double securityCoefficient;

							securityCoefficient = this.situation.getStabilityResultManager().getSecurityCoefficient();

							// g holds fs − 1, so the limit state g = 0 corresponds to fs = 1; for
							// example, fs 1.35 stores 0.35.
							g.set(currentIteration.getCurrentIterationNumber(), 0, securityCoefficient - 1);
							iterationElement.setAttribute2("fMin", securityCoefficient);
							iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
						}

						else if(criticalFailureSurface != null)
						{
							// A surface that carries an error still has that error and its XML
							// recorded before the study stops on error.
							iterationElement.setAttribute2("fError", criticalFailureSurface.getFError().toString());
							iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
							this.onError = true;
							break;
						}

						else
						{
							// NO_CRITICAL_SURFACE marks a run that produced no surface at all.
							iterationElement.setAttribute2("error", Level4CalculationTaskGroup.NO_CRITICAL_SURFACE);
							this.onError = true;
							break;
						}
					}

					else
						break;
				}

				// Runs once per pass after the nested runs, on every path.
				this.situation.removeResultFiles();

				// coefficients du polynôme a0, a1...an, b1...bn : X * a = g

				conditionToCycle = false;

				// On error or stop the fit is skipped, conditionToCycle stays false, and the block
				// after it ends the study without a report.
				if(!this.onError && !this.stopped.get())
				{
					// The coefficients are a = X⁻¹·g, a column of 2n+1 values.
					final Matrix a = x.inverse().times(g);

					final SmartElement polynomElement = new DefaultSmartElement("polynom");
					rsmIterationElement.addContent2(polynomElement);

					// Row 0 is named a0, rows 1..n a1..an (the linear terms) and rows n+1..2n
					// b1..bn (the squared terms); for n=2 the names are a0, a1, a2, b1, b2.
					for(i = 0; i < a.getRowDimension(); i++)
						if(i == 0)
							polynomElement.setAttribute2("a0", a.get(i, 0));

						else if(i <= n)
							polynomElement.setAttribute2("a" + i, a.get(i, 0));

						else
							polynomElement.setAttribute2("b" + (i - n), a.get(i, 0));

					// The search writes its generation progress, then its elapsed time, into this
					// keyed variable text.
					final VariableText variableText = new VariableText(Resource.
							getLabel("recherche_meilleur_point_conception") + "...", Styles.LOOP_STYLE,
							Level4CalculationTaskGroup.BEST_CONCEPTION_POINT_KEY);
					b.addContent(variableText);

					ConceptionPoint bestConceptionPoint;

					// The search returns null only when it sees the stopped flag, so the check
					// below must come before bestConceptionPoint is used.
					bestConceptionPoint = Level4CalculationTaskGroup.
							findRSMBestConceptionPoint(variableParameters, a, g, this.stopped, variableText);

					// if stopped, it is possible the function to return null :
					if(this.stopped.get())
						return;

					if(bestConceptionPoint.isDefaultConceptionPoint())
						defaultConceptionPointCount++;

					else
						defaultConceptionPointCount = 0;

					// The test is equality, so only the third consecutive default point takes this
					// branch, which replaces it with a point built from a ResultCarousel created
					// with the extra true flag; a fourth default in a row gives a count of 4.
					if(defaultConceptionPointCount == 3)
					{
						final Random random = new Random();

						final double[] newX = new double[variableParameters.size()];

						for(i = 0; i < newX.length; i++)
						{
							final ResultCarousel carousel = new ResultCarousel(g, variableParameters, i, true);
							newX[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().
									generateDefaultValue(random, carousel);
						}

						final Individual individual = new Individual(newX, variableParameters, a);
						bestConceptionPoint = new ConceptionPoint(individual, true, true);
					}

					// The message depends on whether the point is a default one and, if so,
					// whether it is the most unfavourable one.
					if(bestConceptionPoint.isDefaultConceptionPoint())
					{
						b.addContent(new Text(Resource.getLabel("algorithme_trouve_pas_solution"), Styles.LOOP_STYLE));

						if(bestConceptionPoint.isMostUnfavorableConceptionPoint())
							b.addContent(new Text(Resource.getLabel("point_conception_le_plus_defavorable") + " :",
									Styles.LOOP_STYLE));

						else
							b.addContent(new Text(Resource.getLabel("nouveau_point_conception") + " :",
									Styles.LOOP_STYLE));
					}

					else
						b.addContent(new Text(Resource.getLabel("meilleur_point_conception_trouve") + " :",
								Styles.LOOP_STYLE));

					// Each parameter's current mean moves to the point's coordinate, so the next
					// pass centres X there.
					for(i = 0; i < variableParameters.size(); i++)
					{
						final double newValue = bestConceptionPoint.getX()[i];

						final SmartElement variableParameterElement = new
								DefaultSmartElement("variableParameter");
						rsmIterationElement.addContent2(variableParameterElement);

						variableParameterElement.setAttribute2("number", i + 1);
						variableParameterElement.setAttribute2("newValue", newValue);

						b.addContent(new Text("—\u00A0" + variableParameters.get(i).toString() + " = " +
								Tools.formatValue(bestConceptionPoint.getX()[i], variableParameters.get(i).
										getDescriptor().getFieldHelper().getFieldFormatter()) + " " +
								variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).
										getVariabilityProvider()), Styles.LOOP_STYLE));

						variableParameters.get(i).setCurrentMean(newValue);
					}

					// beta and pf are stored on the rsmIteration element as well as shown in the
					// box.
					rsmIterationElement.setAttribute2("beta", bestConceptionPoint.getBeta());

					b.addContent(new Text(Resource.getLabel("indice_fiabilite") + " \u03B2=" +
							Tools.formatValue(bestConceptionPoint.getBeta(), GUIFactory.DECIMAL_FORMATTER_0000),
							Styles.LOOP_STYLE));

					rsmIterationElement.setAttribute2("pf", bestConceptionPoint.getPf());
					b.addContent(new Text(Resource.getLabel("probabilite_defaillance") + " Pf=" +
							Tools.formatValue(bestConceptionPoint.getPf(), GUIFactory.
							SCIENTIFIC_FORMATTER_0000E00), Styles.LOOP_STYLE));

					// The relative change in beta; for example, going from 2.00 to 1.98 gives
					// 0.01, which is not below 1e-2, so the study cycles, while going from 2.00 to
					// 1.99 gives 0.005 and counts as converged.
					final double convergence = Math.abs((lastBeta - bestConceptionPoint.getBeta()) / lastBeta);
					lastBeta = bestConceptionPoint.getBeta();

					// The first pass sets conditionToCycle with no test; on later passes a most
					// unfavourable point stops the cycle without a convergence test.
					if(iterationCount == 0)
						conditionToCycle = true;

					else
					{
						if(bestConceptionPoint.isMostUnfavorableConceptionPoint())
							conditionToCycle = false;

						else
						{
							// seuil de convergence sur le beta : 1/100e
							rsmIterationElement.setAttribute2("convergence", convergence);
							conditionToCycle = convergence >= 1e-2;
						}

						rsmIterationElement.setAttribute2("converged", !conditionToCycle);

						// The non-convergence message shows 100·(1 − convergence); a change of
						// 0.01 is shown as 99%.
						if(conditionToCycle)
							b.addContent(new Text(Resource.getLabel("convergence_non_atteinte") + " (" +
									Tools.formatValue(100 * (1 - convergence), GUIFactory.DECIMAL_FORMATTER_00) +
									"%)", Styles.LOOP_STYLE));

						else
							b.addContent(new Text(Resource.getLabel("convergence_atteinte_n_iterations",
									"%n", "" + (iterationCount + 1)), Styles.LOOP_STYLE));
					}

					// Counted only when the polynomial step ran; the number is used in the
					// convergence message and the element numbering.
					iterationCount++;

					if(this.stopped.get())
						return;
				}

				// Leaving the loop: on error or stop the report is skipped, but the box is still
				// consumed and the group marked stopped.
				if(!conditionToCycle)
				{
					if(!this.onError && !this.stopped.get())
					{
						// The report is written, handed to the result manager and shown in the
						// same way as in the sensibility study.
						final File styFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator +
								this.situation.getSerial() + VariabilityResultFileExtension.STY.getStringExtension());
						FileOutputStream fileOutputStream = null;

						try {
							fileOutputStream = new FileOutputStream(styFile);
							final XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat().
									setIndent("    "));
							xmlOutputter.output(Root.plant(this.rootElement), fileOutputStream);
							fileOutputStream.close();
							ProjectUtils.getProject().getResultContainer().putFile(styFile);
						} catch(final IOException e) {
							// A write failure is only logged; the content is still set and the
							// panel switched.
							Common.getLogger().warn("Unable to write study report");
						} finally {
							try {
								if(fileOutputStream != null)
									fileOutputStream.close();
							} catch(final IOException e)// NOPMD
							{/**/}
						}

						this.situation.getVariabilityResultManager().setContent(this.rootElement);

						// Posted to the Swing event thread: the variability panel is shown if
						// results are loaded, otherwise the result files are removed and the
						// situation panel is shown.
						SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(),
								this.getClass().getSimpleName() + "Thread") {
							@Override
							public void run2() {
								if(Level4CalculationTaskGroup.this.situation.getVariabilityResultManager().
										areResultsLoaded())
									MainFrame.getMainFrame().setPropertyPanel(
											new UnconditionalPropertyPanelChangeAction(
													new VariabilityResultPropertyPanel(
													Level4CalculationTaskGroup.this.situation)));

								else
								{
									Level4CalculationTaskGroup.this.situation.removeResultFiles();

									MainFrame.getMainFrame().
											setPropertyPanel(
											new UnconditionalPropertyPanelChangeAction(
											new SituationPropertyPanel(Level4CalculationTaskGroup.this.situation)));
								}

								MainFrame.getMainFrame().getGraphicalPanel().update(true);
							}
						});

						b.addContent(new Text(Resource.getLabel("fin_etude_rsm"), Styles.LOOP_STYLE));
					}

					b.setConsumed();
					this.stopped.set(true);

					return;
				}

			} while(conditionToCycle);
		} catch(final InterruptedException e)// NOPMD
		{/**/}
		finally {
			// Drains the current RSMIteration by calling maybeStartNewIteration with an empty body
			// until it returns false.
			if(currentIteration != null)
			{
				// on épuise les itérations restantes
				while(currentIteration.maybeStartNewIteration());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateMessages() {
		// Nothing is forwarded before a whiteboard has been set.
		if(this.wb == null)
			return;

		// Forwards to every nested task in start order, working from an array snapshot of the
		// list.
		for(final Task t : this.executedTasks.toArray(new Task[this.executedTasks.size()]))
			t.updateMessages();
	}

	/**
	 * The key to success the best conception point in RSM studies
	 */
	private static final VariableText.Key BEST_CONCEPTION_POINT_KEY = new VariableText.DefaultKey(
			"bestConceptionPoint");

	/**
	 * Finds the best conception point in RSM studies
	 * @param variableParameters The variable parameters
	 * @param a The matrix of parameters
	 * @param g The result vector
	 * @param stopped The stopped flag
	 * @param variableText The variable text associated with to log additional information
	 * @return The best conception point found or <code>null</code> if canceled
	 */
	@SuppressWarnings({"PMD.AvoidInstantiatingObjectsInLoops", "PMD.AssignmentInOperand"})
	private static ConceptionPoint findRSMBestConceptionPoint(final Sequence<VariableParameter> variableParameters,
															  final Matrix a, final Matrix g,
															  final AtomicBoolean stopped,
															  final VariableText variableText) {
		// INIT :

		final long startTime = System.currentTimeMillis();

		// Population size is (25n)²: 625 for n=1, 2500 for n=2 and 5625 for n=3.
		final int n = variableParameters.size();
		final Random random = new Random();
		final int populationSize = (int) Math.pow(25 * n, 2);

		// At most 200 generations; convergence needs the best beta's relative change to stay below
		// 1e-6, or beta to be 0, on 2 generations in a row, and progress text is updated at most
		// once per 1000 ms.
		final int iterationCount = 200;
		final double threshold = 1e-6;
		final int thresholdIterationCount = 2;
		final long interval = 1_000;

		List2<Individual> population = new SmartList();

		double bestBeta = Double.MAX_VALUE;
		int convergedCount = 0;
		double convergence;
		Individual individual, individual1, individual2;

		if(stopped.get())
			return null;

		// algorithme génétique
		for(int iteration = 0; iteration < iterationCount; iteration++)
		{
			// Each generation first shows its number; the percentage is appended later when a step
			// lasts over a second.
			variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + ")");
			long lastTimeSaidAnything = System.currentTimeMillis();

			// Reached only in the first generation, because a later empty population returns
			// below. Random individuals are drawn, and only those passing isValidForGCondition are
			// kept, until the target size is reached or 4·size+1 draws are spent.
			if(population.isEmpty())
			{
				for(int i = 0; i <= populationSize * 4 && population.size() < populationSize; i++)
				{
					if(stopped.get())
						return null;

					final double[] x = new double[n];

					for(int j = 0; j < x.length; j++)
						x[j] = variableParameters.get(j).getDescriptor().getGeneticAlgorithmHelper().
								generateNewValue(random);

					individual = new Individual(x, variableParameters, a);

					if(individual.isValidForGCondition())
						population.add(individual);

					final long currentTime = System.currentTimeMillis();

					if(currentTime - lastTimeSaidAnything > interval)
					{
						variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) +
								" \u2014 " + Tools.formatValue(100.0 * population.size() / populationSize,
								GUIFactory.DECIMAL_FORMATTER_0) + "%)");
						lastTimeSaidAnything = currentTime;
					}
				}
			}

			// s'il y a des individus dans la population : algorithme génétique
			else
			{
				// The previous population is sorted by ascending beta, so its first eighth is the
				// best eighth and passes to the next generation unchanged.
				final List2<Individual> nextGeneration = new SmartList();

				// on garde le meilleur huitième de la population
				for(int i = 0; i < population.size() / 8; i++)
				{
					if(stopped.get())
						return null;

					nextGeneration.add(population.get(i));
				}

				// mutations
				for(int i = 0; i < populationSize / 4; i++)
				{
					if(stopped.get())
						return null;

					// Multiplying two uniform numbers skews the index toward 0, meaning the lowest
					// beta; for size 2500 the index lies in 0..24 and is capped at the last index.
					final int selectedIndex = Math.min((int) (random.nextDouble() * random.nextDouble() *
							(populationSize / 100)), population.size() - 1);

					if(selectedIndex == -1)
						break;

					individual = population.get(selectedIndex);

					final double[] x = new double[individual.getX().length];

					// Each coordinate moves by a random fraction of 1% of its current standard
					// deviation, with a random sign.
					for(int j = 0; j < x.length; j++)
						x[j] = individual.getX()[j] + (random.nextBoolean() ? 1 : -1) * random.nextDouble() *
								variableParameters.get(j).getCurrentStandardDeviation() / 100;

					// on ne garde que les individus valides pour la condition sur g
					individual = new Individual(x, variableParameters, a);

					if(individual.isValidForGCondition())
						nextGeneration.add(individual);

					final long currentTime = System.currentTimeMillis();

					if(currentTime - lastTimeSaidAnything > interval)
					{
						variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) +
								" \u2014 " + Tools.formatValue(12.5 + 25.0 * i / (populationSize / 4),
								GUIFactory.DECIMAL_FORMATTER_0) + "%)");
						lastTimeSaidAnything = currentTime;
					}
				}

				// croisements
				crossing:
				for(int i = 0; i < populationSize / 2; i++)
				{
					if(stopped.get())
						return null;

					final int selectedIndex1 = Math.min((int) (random.nextDouble() * random.nextDouble() *
							(populationSize / 100)), population.size() - 1);

					if(selectedIndex1 == -1)
						break;

					individual1 = population.get(selectedIndex1);
					int counter = 0;
					int selectedIndex2;

					// second parent distinct du premier, au plus 1000 tirages
					do {
						if(stopped.get())
							return null;

						selectedIndex2 = Math.min((int) (random.nextDouble() * random.
								nextDouble() * (populationSize / 100)), population.size() - 1);

						if(selectedIndex2 == -1 || ++counter == 1_000)
							break crossing;
					} while(selectedIndex1 == selectedIndex2);

					individual2 = population.get(selectedIndex2);

					final double[] x = new double[individual1.getX().length];

					for(int j = 0; j < x.length; j++)
					{
						// Each coordinate gets its own blend factor in [0,1), so the child lies in
						// the box spanned by the two parents.
						final double factor = random.nextDouble();
						x[j] = (1.0 - factor) * individual1.getX()[j] + factor * individual2.getX()[j];
					}

					// on ne garde que les individus valides pour la condition sur g
					final Individual newIndividual = new Individual(x, variableParameters, a);

					if(newIndividual.isValidForGCondition())
						nextGeneration.add(newIndividual);

					final long currentTime = System.currentTimeMillis();

					if(currentTime - lastTimeSaidAnything > interval)
					{
						variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) +
								" \u2014 " + Tools.formatValue(37.5 + 50.0 * i / (populationSize / 2),
								GUIFactory.DECIMAL_FORMATTER_0) + "%)");
						lastTimeSaidAnything = currentTime;
					}
				}

				// nouveaux individus aléatoires pour la recherche de l'optimum global
				for(int i = 0; i <= populationSize * 4 && nextGeneration.size() < populationSize; i++)
				{
					if(stopped.get())
						return null;

					final double[] x = new double[n];

					for(int j = 0; j < x.length; j++)
						x[j] = variableParameters.get(j).getDescriptor().getGeneticAlgorithmHelper().
								generateNewValue(random);

					// on ne garde que les individus valides pour la condition sur g
					individual = new Individual(x, variableParameters, a);

					if(individual.isValidForGCondition())
						nextGeneration.add(individual);

					final long currentTime = System.currentTimeMillis();

					if(currentTime - lastTimeSaidAnything > interval)
					{
						variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) +
								" \u2014 " + Tools.formatValue(100.0 * nextGeneration.size() / populationSize,
								GUIFactory.DECIMAL_FORMATTER_0) + "%)");
						lastTimeSaidAnything = currentTime;
					}
				}

				// -- clear population
				population.clear();

				System.gc();
				// The new generation replaces the old one, which is cleared first.
				population = nextGeneration;
			}

			// population vide : point de conception par défaut
			if(population.isEmpty())
			{
				// With no valid individual, each coordinate comes from a default value drawn from
				// a ResultCarousel over g; the point is flagged as a default one and returned with
				// the elapsed time.
				final double[] x = new double[variableParameters.size()];

				for(int i = 0; i < x.length; i++)
				{
					final ResultCarousel carousel = new ResultCarousel(g, variableParameters, i);
					x[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().
							generateDefaultValue(random, carousel);
				}

				individual = new Individual(x, variableParameters, a);
				final ConceptionPoint bestConceptionPoint = new ConceptionPoint(individual, true);

				final double time = (System.currentTimeMillis() - startTime) / 1_000.0;
				variableText.setVariableText("(" + Tools.formatValue(time, GUIFactory.DECIMAL_FORMATTER_0) + " s)");

				return bestConceptionPoint;
			}

			// Sorting by ascending beta puts the best individual first, which the convergence
			// test, the elite copy and the skewed selection all rely on.
			Collections.sort(population, new Comparator<Individual>() {
				@Override
				public int compare(final Individual o1, final Individual o2) {
					return Double.compare(o1.getBeta(), o2.getBeta());
				}
			});

			if(stopped.get())
				return null;

			// -- test de convergence
			final Individual bestIndividual = population.getFirst();

			// The relative change of the best beta; the first generation, compared against
			// Double.MAX_VALUE, gives about 1.
			convergence = Math.abs((bestBeta - bestIndividual.getBeta()) / bestBeta);
			// Progress for each generation is also printed to standard output.
			System.out.println("génération " + (iteration + 1) + " populationSize=" + population.size() +
					" beta=" + bestIndividual.getBeta() + " convergence=" + convergence);

			if(convergence < threshold || bestIndividual.getBeta() == 0)
				convergedCount++;

			else
				convergedCount = 0;

			// Two consecutive converged generations end the search early.
			if(convergedCount == thresholdIterationCount)
				// convergence atteinte :
				break;

			bestBeta = bestIndividual.getBeta();

			if(stopped.get())
				return null;
		}

		// le meilleur individu (plus petit beta) donne le point de conception
		final ConceptionPoint bestConceptionPoint = new ConceptionPoint(population.getFirst());

		// -- clear population
		population.clear();

		// garbage collecteur !
		System.gc();

		// The returned point is the lowest-beta individual of the last sorted generation, reached
		// by convergence or after 200 generations; the elapsed time replaces the progress text.
		final double time = (System.currentTimeMillis() - startTime) / 1_000.0;
		variableText.setVariableText("(" + Tools.formatValue(time, GUIFactory.DECIMAL_FORMATTER_0) + " s)");

		return bestConceptionPoint;
	}
}
