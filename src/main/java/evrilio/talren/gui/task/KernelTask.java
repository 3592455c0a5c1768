/*
 * Runs one calculation as a background task and writes its progress, timings and errors onto a
 * whiteboard. run chooses between two engines. When a situation is set and
 * KernelManager.shouldUseNewKernel returns false, it loads the native library through JNA and
 * calls talcalc, retrying up to 20 times under a static lock and reading the error file after each
 * try. Otherwise it uses one static KernelManager to launch a combination, stability or nail
 * calculation over temporary in/out files and polls it every 50 ms. Before a wall stability run,
 * child KernelTask instances compute any missing earth pressure diagrams and standard combinations
 * on their own threads, one after another. The lock, the abnormal-termination flag and the kernel
 * manager are static and shared by every instance.
 */
package evrilio.talren.gui.task;

import com.sun.jna.Callback;
import com.sun.jna.Native;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.DuplicateMap;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.Container;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.CombinationResultFileExtension;
import evrilio.talren.business.result.NailResultFileExtension;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.file.AVADecoder;
import evrilio.talren.file.Config;
import evrilio.talren.file.ERRDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.Level1ResultSummaryPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.kernel.AbstractCalculation;
import evrilio.talren.kernel.CalculationContext;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

/**
 * The constructor picks one of three modes. The stage-and-nail constructors make a nail task. The
 * situation, fastMode and context constructors make a stability task. The situation-only
 * constructor makes a combination task. Callers poll isFinished and isOnError to learn the
 * outcome, and parents also follow this pattern with their child tasks in run.
 */
public class KernelTask extends SimpleTask {

  // fields
  private final Stage stage;
  /**
   * Set only by the nail constructor. Inside run, a task whose situation is null is treated as a
   * nail task, and this value goes to launchNailCalculation.
   */
  private final CompiledNail nail;
  /**
   * Null for nail tasks and set for stability and combination tasks, so stage and situation are
   * never both non-null. Almost every branch in run and updateMessages tests this field first.
   */
  private final Situation situation;
  /**
   * Only read when the stability calculation is launched on the new kernel path. Tasks built from
   * a stage or for combinations always keep it false.
   */
  private final boolean fastMode;
  /**
   * True only through the one-argument Situation constructor. It selects the CIN/COUT file
   * extensions and launchCombinationCalculation, skips the wall prerequisites, and makes
   * getResultSize return 0.
   */
  private final boolean combinationCalculation;
  /**
   * Top-level tasks get a default context. Child earth pressure tasks get one that carries the
   * earth pressure type, an optional wall action and the cohesion-neutralization flag.
   * isEarthPressureSubcalculation on this context stops a child from starting wall prerequisites
   * of its own.
   */
  private final CalculationContext calculationContext;
  /**
   * A latch used by getCurrentPercentage. Once any positive percentage has been seen, a later
   * reading of zero is reported as 100 rather than 0.
   */
  private boolean hasBeenAfterZeroPercent;
  /**
   * Time in milliseconds of the last AVA file read. It starts at 0, so the first call to
   * getCurrentPercentage always reads the file.
   */
  private long lastTimeAvaFileWasConsulted;
  /**
   * Value returned by getCurrentPercentage between AVA file reads, when less than 80 ms have
   * passed since the last one.
   */
  private double lastConsultedPercentage;
  /**
   * Wall-clock duration in milliseconds of the most recent talcalc call. It stays 0 for new-kernel
   * runs.
   */
  private int oldKernelCalculationTime;
  /**
   * X value last shown during an automatic search. A history line is added only when the current x
   * differs from it. The nail constructor starts it at NaN, which never compares equal, so the
   * first value seen there is always logged.
   */
  private double lastX;

  // static fields
  private static final Object MUTUAL_LOCK_OBJECT = new Object();
  /**
   * Set when a java.lang.Error is caught on either engine path, and never reset in this class.
   * From then on, every old-kernel run shows only the restart message and sets onError.
   */
  private static boolean hasTerminatedAbnormally = false;

  // keys
  private static final VariableText.Key CALCULATION_KEY = new VariableText.DefaultKey("calculation");
  /**
   * Filled with the name of the situation currently being calculated while a stability calculation
   * is polled, and set back to empty once polling ends.
   */
  private static final VariableText.Key SITUATION_KEY = new VariableText.DefaultKey("situation");
  /**
   * Line showing the iteration rank, updated during automatic searches, earth pressure
   * sub-calculations and earth-pressure parametrical analyses.
   */
  private static final VariableText.Key ITERATION_KEY = new VariableText.DefaultKey("iteration");
  private static final VariableText.Key STEP_KEY = new VariableText.DefaultKey("step");
  /**
   * Line showing the x value currently being tried in an automatic XF or
   * destabilizing-acceleration search.
   */
  private static final VariableText.Key X_KEY = new VariableText.DefaultKey("x");
  /**
   * Line showing the convergence rate. It stays empty until the iteration rank is above 3 and the
   * rate is finite.
   */
  private static final VariableText.Key CONVERGENCE_KEY = new VariableText.DefaultKey("convergence");
  
  /**
   * Source of the random serial that names a nail calculation's temporary files, since a nail task
   * has no situation serial to use.
   */
  private static final Random RANDOM = new Random();
  /**
   * Created lazily by the first new-kernel run and reused by every later task. stop kills its
   * kernel, which ends whatever calculation that shared manager is running.
   */
  private static KernelManager kernelManager = null;

  // color constants
  private static final Color COMBINATION_COLOR = new Color(170, 255, 255);
  /**
   * Background colours of the nested boxes that hold the output of the combination, active and
   * passive earth pressure child tasks.
   */
  private static final Color ACTIVE_EARTH_PRESSURE_COLOR = new Color(170, 255, 170);
  private static final Color PASSIVE_EARTH_PRESSURE_COLOR = new Color(170, 170, 255);
  
  // constructors
  public KernelTask(Stage stage) {
    // Delegates to the nail constructor with a null nail. The task therefore has no situation and
    // runs through the nail branch of the new kernel path.
    this(stage, null);
  }
  
  /**
   * Nail constructor.
   * @param stage stage
   * @param nail nail
   */
  public KernelTask(Stage stage, CompiledNail nail) {
    super(false);
    this.stage = stage;
    this.nail = nail;
    // A null situation sends run to the new kernel's nail branch. The old kernel path needs a
    // situation, so nail tasks never use it.
    this.situation = null;
    this.fastMode = false;
    this.combinationCalculation = false;
    this.calculationContext = new CalculationContext();
    hasBeenAfterZeroPercent = false;
    lastTimeAvaFileWasConsulted = 0L;
    lastConsultedPercentage = 0D;
    oldKernelCalculationTime = 0; // only used for old kernel
    // NaN means no x value has been shown yet. See the comment on lastX.
    lastX = Double.NaN;
  }

  public KernelTask(Situation situation, boolean fastMode) {
    // Uses a fresh default context, which makes this a top-level stability task that may trigger
    // wall prerequisites.
    this(situation, fastMode, new CalculationContext());
  }
  
  public KernelTask(Situation situation, boolean fastMode, CalculationContext calculationContext) {
    super(false);
    this.stage = null;
    this.nail = null;
    this.situation = situation;
    this.fastMode = fastMode;
    this.combinationCalculation = false;
    // The context comes from the caller. In run, a parent passes a context carrying the earth
    // pressure type so that the child only computes one diagram.
    this.calculationContext = calculationContext;
    hasBeenAfterZeroPercent = false;
    lastTimeAvaFileWasConsulted = 0L;
    lastConsultedPercentage = 0D;
    oldKernelCalculationTime = 0; // only used for old kernel
  }
  
  public KernelTask(Situation situation) {
    super(false);
    this.stage = null;
    this.nail = null;
    this.situation = situation;
    this.fastMode = false;
    // Marks the task as a combination calculation. run then shows only a percentage line and
    // launches launchCombinationCalculation with the CIN/COUT files.
    this.combinationCalculation = true;
    this.calculationContext = new CalculationContext();
    hasBeenAfterZeroPercent = false;
    lastTimeAvaFileWasConsulted = 0L;
    lastConsultedPercentage = 0D;
    oldKernelCalculationTime = 0; // only used for old kernel
  }

  /**
   * Returns the size of the stability results.
   * @return the size of obtained result
   */
  public long getResultSize() {
    // Returns 0 for nail and combination tasks, which keep no stability results. For stability
    // tasks it asks the situation's result manager, which both engine paths also write to.
    return (situation != null && !combinationCalculation)
      ? situation.getStabilityResultManager().getResultSize()
      : 0L;
  }
  
  /**
   * Returns the calculation time (old kernel only).
   * @return the calculation time
   */
  public int getOldKernelCalculationTime() {
    // Only the old-kernel path assigns this, right after each talcalc call, so with several
    // retries it holds the duration of the last one.
    return oldKernelCalculationTime;
  }

  /**
   * Stays null until a new-kernel run creates the manager. Callers must handle null.
   */
  public static KernelManager getKernelManager() {
    return kernelManager;
  }

  /**
   * Using the reflection technique we determine if the kernel has
   * effectively been loaded in memory.
   * @return true if loaded, false otherwise
   */
  private boolean isKernelLoadedInMemory() {
    try {
      // findLoadedClass is protected on ClassLoader, so it is reached through reflection and made
      // accessible. It only reports whether the named class is already loaded and does not trigger
      // loading.
      Method method = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
      method.setAccessible(true);
      // A non-null result means the Kernel class is already loaded by the system class loader, so
      // run skips the JNA setup and Kernel.init. Any Throwable from the reflection makes this
      // return false, and the initialization runs again.
      return method.invoke(ClassLoader.getSystemClassLoader(), "evrilio.talren.gui.task.Kernel") != null;
    } catch (Throwable t) {
      return false;
    }
  }

  @Override
  public void stop() {
    // super.stop runs first, and the stopped checks in run depend on it. Then the shared kernel is
    // killed.
    super.stop();
    // The static field is read once into a local, so the null check and the call act on the same
    // reference.
    KernelManager localKernelManager = kernelManager;
    if (localKernelManager != null) {
      localKernelManager.killKernel();
    }
  }
  
  @Override
  public void run() {
    // The old kernel is used only when a situation exists and the kernel manager says not to use
    // the new one. Nail tasks always take the new kernel branch.
    if (situation != null && !KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
      // The static lock is held for the whole old-kernel run. The new path takes it from file
      // creation through result reporting, so on both paths only one task at a time can be in
      // these sections.
      synchronized (MUTUAL_LOCK_OBJECT) {
        // After an Error has set the static flag, the native kernel is not called again, and the
        // else branch only asks for a restart.
        if (!hasTerminatedAbnormally) {
          try {

            // we load the kernel in memory if needed
            if (!isKernelLoadedInMemory()) {
              // message: 'kernel loading'
              whiteboard.addContent(new Text(
                Resource.getLabel("chargement_moteur_calcul") + "...",
                Styles.NORMAL_STYLE
              ));
              
              // initializing JNA
              Common.getLogger().debug("Preparing JNA v4.2.0 library...");
              // Exceptions thrown inside native callbacks are logged at warn level with their
              // type, the callback and the throwable text.
              Native.setCallbackExceptionHandler(new Callback.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Callback callback, final Throwable throwable) {
                  Common.getLogger().warn("Uncaught exception/error of type " + throwable.getClass().getSimpleName()
                      + " occurs in callback " + callback);
                  Common.getLogger().warn(throwable.toString());
                }
              });
              
              // we now load the kernel library and prepare the callbacks
              Common.getLogger().debug("Initializing kernel library...");
              // Runs only when the Kernel class was not already loaded. Per the log messages
              // around it, this loads the kernel library and prepares the callbacks.
              Kernel.init();
              Common.getLogger().debug("Kernel library successfully initialized");
            }
  
            // we now run the kernel
            int count = 0;
            int returnCode;
            // Retry loop: each pass waits 100 ms, runs talcalc, reads the return code and reports
            // errors. The loop ends on code 0 or 183 or after 20 passes. Example: codes 5, 5, 0
            // end after three passes, and twenty non-zero codes lead to the IllegalStateException
            // below.
            do {
              // The pause comes before every pass, the first one included.
              Thread.sleep(100L);
              ++count;
              // Only the first pass adds the XF line (for yield design) and the progress line.
              // Each retry adds a "..." line instead.
              if (count == 1) {
                // we display the safety coefficient if the method type is yield design
                if (situation.getCalculationMethod().isYieldDesign()) whiteboard.addContent(new Text(
                  Resource.getLabel("xf") + " = " + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()),
                  Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE
                ));
                // message: 'calculation ...'
                whiteboard.addContent(new VariableText(
                  Resource.getLabel("calcul") + "...",
                  Styles.NORMAL_STYLE,
                  CALCULATION_KEY
                ));
              }
              // the kernel is launched again as long as it returns an error (up to 20 times)
              else whiteboard.addContent(new Text("...", Styles.NORMAL_STYLE));
              // Stop checks sit between the steps. These returns leave run before its final
              // assignment of finished, and onError is not set.
              if (stopped.get()) // used in case of forced exit
                return;
              
              // we add an event in the calculation history
              DuplicateMap<String, Object> eventAttributes = new DuplicateMap<>();
              eventAttributes.put("type", "calculate");
              eventAttributes.put("situation", situation.getSerial());
              // The event date uses the medium date and time style in the locale of the configured
              // language.
              eventAttributes.put("date", DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM,
                Config.getConfig().getLanguage().getLocale()
              ).format(new Date()));
              eventAttributes.put("calculationMethod", situation.getCalculationMethod().getCode());
              ProjectUtils.getProject().addHistoryEvent(eventAttributes);
              
              // launching the kernel
              long startTime = System.currentTimeMillis();
              // talcalc blocks this thread until the native calculation ends. Its duration is
              // measured in wall-clock milliseconds and stored both here and in the result
              // manager.
              Kernel.TalcalcLibrary.INSTANCE.talcalc();
              // The long difference is cast to int, which holds durations of up to about 24 days.
              oldKernelCalculationTime = (int) (System.currentTimeMillis() - startTime);
              situation.getStabilityResultManager().setLastCalculationTime(oldKernelCalculationTime);

              // message: 'calculation time'
              whiteboard.addContent(new Text(
                Resource.getLabel("temps_de_calcul") + " : " + Level1ResultSummaryPanel.formatDuration(oldKernelCalculationTime),
                Styles.NORMAL_STYLE
              ));
              if (stopped.get()) // used in case of forced exit
                return;
              
              // obtaining the return code of the last executed command
              returnCode = Native.getLastError();
              Common.getLogger().debug("Calculation ended with return code " + returnCode);
              if (stopped.get()) // used in case of forced exit
                return;
              
              // decoding the possible error message(s)
              String[] errorLines = new ERRDecoder(situation).getLines();
              List2<ErrorLine> compiledLines = new SmartList<>();
              for (String errorLine : errorLines) {
                ErrorLine line = new ErrorLine(errorLine);
                // contains and the inner loop both rely on ErrorLine.equals. Example: lines A, B,
                // A give two entries, A incremented once and B untouched.
                if (compiledLines.contains(line)) {
                  for (ErrorLine el : compiledLines) if (el.equals(line)) {
                    el.increment();
                    break;
                  }
                } else compiledLines.add(line);
              }
              // putting them on the whiteboard
              if (!compiledLines.isEmpty()) {
                // message: 'problems have occurred during calculation'
                whiteboard.addContent(new Text(
                  Resource.getLabel("erreurs_issues_calcul") + " :",
                  Styles.WARNING_STYLE
                ));
              }
              
              // A line with count 1 is shown as it is. A line seen more often gets the
              // message_affiche_fois label appended, with %n replaced by the count. The same text
              // is logged at warn level.
              for (ErrorLine compiledLine : compiledLines) {
                if (compiledLine.getCount() == 1) {
                  Common.getLogger().warn(compiledLine.getMessage());
                  whiteboard.addContent(new Text(
                    compiledLine.getMessage(),
                    Styles.WARNING_STYLE
                  ));
                } else {
                  Common.getLogger().warn(compiledLine.getMessage() + " (" +
                                          Resource.getLabel("message_affiche_fois", new String[]{ "%n", "" + compiledLine.getCount() }) + ")");
                  whiteboard.addContent(new Text(
                    compiledLine.getMessage() + " (" + Resource.getLabel("message_affiche_fois", new String[]{ "%n", "" + compiledLine.getCount() }) + ")",
                    Styles.WARNING_STYLE
                  ));
                }
              }
            } while (returnCode != 183 && returnCode != 0 && count < 20);
            // return codes 183 and 0 are considered as a successful run
            if (returnCode != 183 && returnCode != 0)
              throw new IllegalStateException("Le calcul n'a pas pu être effectué car un fichier d'échange est certainement bloqué (original error : Kernel exited 20 times with error code " + returnCode + ").");
  
          } catch (Throwable t) {
            // Error subclasses (for example a failed native link or running out of memory) mark
            // the kernel as abnormally terminated and list the possible causes. Other Throwables,
            // such as the IllegalStateException after 20 failed tries or an InterruptedException
            // from sleep, only show their text. Both cases set onError.
            t.printStackTrace();
            if (t instanceof Error) {
              hasTerminatedAbnormally = true;
              whiteboard.addContent(new Text(
                Resource.getLabel("moteur_erreur_prematurement") + " (" + t.toString() + ")",
                Styles.ERROR_STYLE
              ));
              
              // Controls are gathered from the project, the geometry, soil layer, load and
              // reinforcement controllers, the wall controller (wall projects only), the stage and
              // the situation. Failed controls marked potentially critical are listed as possible
              // causes.
              ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());
              new GeometryNode.ExternalizableGeometryController(ProjectUtils.getProject()).getControls(controlSet);
              new SoilLayerNode.ExternalizableSoilLayerController(ProjectUtils.getProject()).getControls(controlSet);
              if (ProjectUtils.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
                new WallNode.ExternalizableWallController(ProjectUtils.getProject()).getControls(controlSet);
              new LoadNode.ExternalizableLoadController(ProjectUtils.getProject()).getControls(controlSet);
              new ReinforcementNode.ExternalizableReinforcementController(ProjectUtils.getProject()).getControls(controlSet);
              situation.getStage().getControls(controlSet);
              situation.getControls(controlSet);
              List2<Control<?>> potentiallyCriticalControls = new SmartList<>();
              for (Control<?> control : controlSet.getFailedControls()) if (control.isPotentiallyCritical())
                potentiallyCriticalControls.add(control);
              // When no failed control is potentially critical, only the general
              // il_est_conseille_de_fermer advice is shown.
              if (potentiallyCriticalControls.isEmpty()) {
                whiteboard.addContent(new Text(
                  Resource.getLabel("il_est_conseille_de_fermer"),
                  Styles.ERROR_STYLE
                ));
              } else {
                whiteboard.addContent(new Text(
                  Resource.getLabel("causes_possibles") + " :",
                  Styles.ERROR_STYLE
                ));
                for (Control<?> potentiallyCriticalControl : potentiallyCriticalControls) {
                  whiteboard.addContent(new Text(
                    " • " + potentiallyCriticalControl.getControllable().getName() + " : " + Tools.convertToPretty(potentiallyCriticalControl.getMessage()),
                    Styles.ERROR_STYLE
                  ));
                }
                whiteboard.addContent(new Text(
                  Resource.getLabel("il_est_conseille_de_fermer2"),
                  Styles.ERROR_STYLE
                ));
              }
            } else whiteboard.addContent(new Text(
              t.toString(),
              Styles.ERROR_STYLE
            ));
            // onError is set for every caught Throwable, and finished is set at the end of run.
            onError = true;
          }
        } else {
          // Reached on every later old-kernel run once a previous Error has set the static flag.
          whiteboard.addContent(new Text(
            Resource.getLabel("veuillez_redemarrer_talren"),
            Styles.ERROR_STYLE
          ));
          onError = true;
        }
      } // end synchronized
    } // end using old kernel
    else { // use new kernel
      // New kernel path. It builds the whiteboard lines and any wall prerequisites first, then
      // writes, launches and polls the calculation under the static lock.
      try {
        // The shared manager is created once and reused by later tasks and by the child tasks
        // started below.
        if (kernelManager == null) {
          whiteboard.addContent(new Text(
            Resource.getLabel("chargement_moteur_calcul") + "...",
            Styles.NORMAL_STYLE
          ));
          kernelManager = new KernelManager();
          // If initialization fails, a message is shown but run carries on and launches through
          // this manager anyway.
          boolean initialized = kernelManager.initialize();
          if (!initialized) {
            whiteboard.addContent(new Text(
              Resource.getLabel("impossible_lancer_moteur_antivirus"),
              Styles.NORMAL_STYLE
            ));
          }
        }
        // A non-null situation means a stability or combination calculation. Otherwise the nail
        // branch only adds a progress line.
        if (situation != null) { // stability calculation using new kernel
          
          // A combination task only adds its percentage line. This branch keeps a combination
          // child from starting wall prerequisites again.
          if (combinationCalculation) {
            whiteboard.addContent(new VariableText(
              Resource.getLabel("calcul") + "...",
              Styles.NORMAL_STYLE,
              CALCULATION_KEY
            ));
          } else if (!calculationContext.isEarthPressureSubcalculation() && situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION &&
              situation.getWallStabilityCalculationType().isWallCalculation()) {
            // Wall prerequisites run only for a top-level task (not an earth pressure
            // sub-calculation) of a wall project whose situation needs a wall calculation. Active
            // and passive diagrams are computed only when active earth pressure is determined by
            // direct calculation. Standard combinations are checked for every wall situation.
            if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
              // A leg count of 0 means this soil-weight diagram (action null) has not been
              // computed yet. A diagram that already has legs is reused, and no child task runs
              // for it.
              if (situation.getWallActiveEarthPressureDiagramForAction(null).getLegCount() == 0) {
                // Clearing the old calculated diagram comes before the child task runs, so a child
                // that fails or is stopped leaves no stale legs behind.
                WallEarthPressureDiagram activeEarthPressureDiagram = situation.getWallActiveEarthPressureDiagramForAction(null);
                activeEarthPressureDiagram.clearCalculatedDiagram();
                // The child's output goes into a nested coloured box through a sub-whiteboard, so
                // its progress lines appear inside the parent's output.
                Container activeEarthPressureContainer = getActiveEarthPressureContainer();
                whiteboard.addContent(activeEarthPressureContainer);
                Whiteboard subwhiteboard = new DefaultWhiteboard(activeEarthPressureContainer);
                KernelTask activeEarthPressureTask = new KernelTask(
                  situation,
                  false,
                  new CalculationContext(
                    EarthPressureType.ACTIVE_EARTH_PRESSURE,
                    situation.isWallActiveEarthPressureCohesionNeutralized()
                  )
                );
                activeEarthPressureTask.setWhiteboard(subwhiteboard);
                // The child runs on its own thread, but the parent blocks by polling every 50 ms,
                // so child tasks run one after another. The parent does not hold the static lock
                // here, so the child's run can take it.
                new Thread(activeEarthPressureTask, "thread/KernelTask/ActiveEarthPressure/Soil").start();
                while (!activeEarthPressureTask.isFinished())
                  Thread.sleep(50L);
                activeEarthPressureTask.updateMessages(); // we update a last time, we could have some messages non retrieved
                subwhiteboard.dryInk();
                // On a child error the parent sets onError and finished itself, because this
                // return skips the final assignment of finished in run.
                if (activeEarthPressureTask.isOnError()) {
                  onError = true;
                  finished = true;
                  return;
                } else if (stopped.get())
                  return;
                else {
                  // The child shares this situation, so its legs come from the same result
                  // manager. They are stored in the diagram, and the result files are then removed
                  // so the next calculation starts without them.
                  activeEarthPressureContainer.setConsumed();
                  activeEarthPressureDiagram.setCalculatedDiagram(
                    situation.getStabilityResultManager().getLegs(),
                    EarthPressureType.ACTIVE_EARTH_PRESSURE,
                    situation.isDiagramSmoothed()
                  );
                  situation.getStabilityResultManager().removeResultFiles();
                }
              }
              // For each wall action, the action's load is looked up among ungrouped compiled
              // loads first, then among load groups. The action is skipped when its load or group
              // is not enabled in the stage, or when no match exists.
              for (WallAction action : situation.getWallActions()) {

                // we check if the load is included in the situation
                CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream()
                  .filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
                  .filter(aLoad -> aLoad.getGroup() == null)
                  .findAny().orElse(null);
                if (load != null) {
                  if (!situation.getStage().isLoadEnabled(load.getSignature())) // load is not included in the situation
                    continue;
                } else {
                  ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream()
                    .filter(aLoad -> aLoad.getGroup() != null)
                    .map(CompiledLoad::getGroup)
                    .filter(aGroup -> aGroup.getSignature().equals(action.getLoad()))
                    .findAny().orElse(null);
                  if (group != null) { // load must be retrieved
                    if (!situation.getStage().isLoadEnabled(group.getSignature())) // group is not included in the situation
                      continue;
                  } else // group does not exist anymore
                    continue;
                }
                // end loads inclusion check

                if (action.isEnabled() && situation.getWallActiveEarthPressureDiagramForAction(action).getLegCount() == 0) {
                  // Only actions located upstream of the wall get an active earth pressure
                  // diagram. Enabled actions whose diagram already has legs are skipped before
                  // this point.
                  WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
                  if (location.isUpstream()) {
                    WallEarthPressureDiagram activeEarthPressureDiagram = situation.getWallActiveEarthPressureDiagramForAction(action);
                    activeEarthPressureDiagram.clearCalculatedDiagram();
                    Container activeEarthPressureContainer = getActiveEarthPressureContainer();
                    whiteboard.addContent(activeEarthPressureContainer);
                    Whiteboard subwhiteboard = new DefaultWhiteboard(activeEarthPressureContainer);
                    // This context also carries the action, so the child computes that action's
                    // diagram rather than the soil-weight one, and its title names the action
                    // identifier.
                    KernelTask activeEarthPressureTask = new KernelTask(
                      situation,
                      false,
                      new CalculationContext(
                        EarthPressureType.ACTIVE_EARTH_PRESSURE,
                        action,
                        situation.isWallActiveEarthPressureCohesionNeutralized()
                      )
                    );
                    activeEarthPressureTask.setWhiteboard(subwhiteboard);
                    // Each thread name includes the action identifier so threads of different
                    // actions can be told apart.
                    new Thread(activeEarthPressureTask, "thread/KernelTask/ActiveEarthPressure/" + action.getIdentifier()).start();
                    while (!activeEarthPressureTask.isFinished())
                      Thread.sleep(50L);
                    activeEarthPressureTask.updateMessages(); // we update a last time, we could have some messages non retrieved
                    subwhiteboard.dryInk();
                    if (activeEarthPressureTask.isOnError()) {
                      onError = true;
                      finished = true;
                      return;
                    } else if (stopped.get())
                      return;
                    else {
                      activeEarthPressureContainer.setConsumed();
                      activeEarthPressureDiagram.setCalculatedDiagram(
                        situation.getStabilityResultManager().getLegs(),
                        EarthPressureType.ACTIVE_EARTH_PRESSURE,
                        situation.isDiagramSmoothed()
                      );
                      situation.getStabilityResultManager().removeResultFiles();
                    }
                  }
                }
              }
              // Passive diagrams run only when passive earth pressure is enabled for the
              // situation. The steps mirror the active ones: soil weight first, then one child
              // task per action.
              if (situation.isWallPassiveEarthPressureEnabled()) {
                // Same caching rule as for active diagrams: only a soil-weight passive diagram
                // with no legs is computed.
                if (situation.getWallPassiveEarthPressureDiagramForAction(null).getLegCount() == 0) {
                  WallEarthPressureDiagram passiveEarthPressureDiagram = situation.getWallPassiveEarthPressureDiagramForAction(null);
                  passiveEarthPressureDiagram.clearCalculatedDiagram();
                  Container passiveEarthPressureContainer = getPassiveEarthPressureContainer();
                  whiteboard.addContent(passiveEarthPressureContainer);
                  Whiteboard subwhiteboard = new DefaultWhiteboard(passiveEarthPressureContainer);
                  KernelTask passiveEarthPressureTask = new KernelTask(
                    situation,
                    false,
                    new CalculationContext(
                      EarthPressureType.PASSIVE_EARTH_PRESSURE,
                      situation.isWallPassiveEarthPressureCohesionNeutralized()
                    )
                  );
                  passiveEarthPressureTask.setWhiteboard(subwhiteboard);
                  new Thread(passiveEarthPressureTask, "thread/KernelTask/PassiveEarthPressure/Soil").start();
                  while (!passiveEarthPressureTask.isFinished())
                    Thread.sleep(50L);
                  passiveEarthPressureTask.updateMessages(); // we update a last time, we could have some messages non retrieved
                  subwhiteboard.dryInk();
                  if (passiveEarthPressureTask.isOnError()) {
                    onError = true;
                    finished = true;
                    return;
                  } else if (stopped.get())
                    return;
                  else {
                    passiveEarthPressureContainer.setConsumed();
                    passiveEarthPressureDiagram.setCalculatedDiagram(
                      situation.getStabilityResultManager().getLegs(),
                      EarthPressureType.PASSIVE_EARTH_PRESSURE,
                      situation.isDiagramSmoothed()
                    );
                    situation.getStabilityResultManager().removeResultFiles();
                  }
                }
                // Same load and group inclusion check as in the active loop above.
                for (WallAction action : situation.getWallActions()) {

                  // we check if the load is included in the situation
                  CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream()
                    .filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
                    .filter(aLoad -> aLoad.getGroup() == null)
                    .findAny().orElse(null);
                  if (load != null) {
                    if (!situation.getStage().isLoadEnabled(load.getSignature())) // load is not included in the situation
                      continue;
                  } else {
                    ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream()
                      .filter(aLoad -> aLoad.getGroup() != null)
                      .map(CompiledLoad::getGroup)
                      .filter(aGroup -> aGroup.getSignature().equals(action.getLoad()))
                      .findAny().orElse(null);
                    if (group != null) { // load must be retrieved
                      if (!situation.getStage().isLoadEnabled(group.getSignature())) // group is not included in the situation
                        continue;
                    } else // group does not exist anymore
                      continue;
                  }
                  // end loads inclusion check
  
                  if (action.isEnabled() && situation.getWallPassiveEarthPressureDiagramForAction(action).getLegCount() == 0) {
                    WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
                    // Only actions located downstream of the wall get a passive earth pressure
                    // diagram.
                    if (location.isDownstream()) {
                      WallEarthPressureDiagram passiveEarthPressureDiagram = situation.getWallPassiveEarthPressureDiagramForAction(action);
                      passiveEarthPressureDiagram.clearCalculatedDiagram();
                      Container passiveEarthPressureContainer = getPassiveEarthPressureContainer();
                      whiteboard.addContent(passiveEarthPressureContainer);
                      Whiteboard subwhiteboard = new DefaultWhiteboard(passiveEarthPressureContainer);
                      KernelTask passiveEarthPressureTask = new KernelTask(
                        situation,
                        false,
                        new CalculationContext(
                          EarthPressureType.PASSIVE_EARTH_PRESSURE,
                          action,
                          situation.isWallPassiveEarthPressureCohesionNeutralized()
                        )
                      );
                      passiveEarthPressureTask.setWhiteboard(subwhiteboard);
                      new Thread(passiveEarthPressureTask, "thread/KernelTask/PassiveEarthPressure/" + action.getIdentifier()).start();
                      while (!passiveEarthPressureTask.isFinished())
                        Thread.sleep(50L);
                      passiveEarthPressureTask.updateMessages(); // we update a last time, we could have some messages non retrieved
                      subwhiteboard.dryInk();
                      if (passiveEarthPressureTask.isOnError()) {
                        onError = true;
                        finished = true;
                        return;
                      } else if (stopped.get())
                        return;
                      else {
                        passiveEarthPressureContainer.setConsumed();
                        passiveEarthPressureDiagram.setCalculatedDiagram(
                          situation.getStabilityResultManager().getLegs(),
                          EarthPressureType.PASSIVE_EARTH_PRESSURE,
                          situation.isDiagramSmoothed()
                        );
                        situation.getStabilityResultManager().removeResultFiles();
                      }
                    }
                  }
                }
              }
            }
          
            // Combinations are computed only when they come from the standard and none exist yet.
            // The child is a combination task built with the one-argument constructor, so it goes
            // straight to its own launch.
            if (situation.getWallCombinationSource() == CombinationSource.FROM_STANDARD && situation.getWallCombinationCount() == 0) {
              Container combinationContainer = getCombinationContainer();
              whiteboard.addContent(combinationContainer);
              Whiteboard subwhiteboard = new DefaultWhiteboard(combinationContainer);
              subwhiteboard.addContent(new Text(
                Resource.getLabel("calcul_combinaisons_"),
                Styles.TITLE_STYLE
              ));
              KernelTask combinationTask = new KernelTask(situation);
              combinationTask.setWhiteboard(subwhiteboard);
              new Thread(combinationTask, "thread/KernelTask/Combinations").start();
              while (!combinationTask.isFinished())
                Thread.sleep(50L);
              combinationTask.updateMessages(); // we update a last time, we could have some messages non retrieved
              subwhiteboard.dryInk();
              if (combinationTask.isOnError()) {
                onError = true;
                finished = true;
                return;
              } else if (stopped.get())
                return;
              else combinationContainer.setConsumed();
            }
            
            // After the prerequisites, the main wall calculation shows a single progress line,
            // which the polling loop fills with the percentage.
            whiteboard.addContent(new VariableText(
              Resource.getLabel("calcul") + "...",
              Styles.NORMAL_STYLE,
              CALCULATION_KEY
            ));
            
          } else { // stability calculation

            // Top-level calculations that are not an earth-pressure parametrical analysis get
            // lines chosen by the search mode. Earth pressure sub-calculations and earth-pressure
            // parametrical analyses take the else branch.
            if (!calculationContext.isEarthPressureSubcalculation() && situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
              if ((situation.getCalculationMethod().isYieldDesign() && situation.getXFSearchType().isAutomatic()) ||
                  (situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration()))
              {
                // An automatic search (yield design with automatic XF search, or automatic search
                // of the seismic destabilizing acceleration) gets four lines filled by polling:
                // iteration, x, percentage and convergence. The x line uses the normal style for
                // the seismic search and the unanalyzed-coefficient style otherwise.
                whiteboard.addContent(new VariableText(
                  "",
                  Styles.NORMAL_STYLE,
                  ITERATION_KEY
                ));
                // we add a line containing the currently studied X value
                whiteboard.addContent(new VariableText(
                  "",
                  situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration() ? Styles.NORMAL_STYLE : Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE,
                  X_KEY
                ));
                whiteboard.addContent(new VariableText(
                  Resource.getLabel("calcul") + "...",
                  Styles.NORMAL_STYLE,
                  CALCULATION_KEY
                ));
                whiteboard.addContent(new VariableText(
                  "",
                  Styles.NORMAL_STYLE,
                  CONVERGENCE_KEY
                ));
              }
              else if (situation.getCalculationMethod().isYieldDesign()) {
                // we display the safety coefficient if the method type is yield design
                whiteboard.addContent(new Text(
                  Resource.getLabel("xf") + " = " + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()),
                  Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE
                ));
                // message: 'calculation ...'
                whiteboard.addContent(new VariableText(
                  Resource.getLabel("calcul") + "...",
                  Styles.NORMAL_STYLE,
                  CALCULATION_KEY
                ));
              } else {
                // message: 'calculation ...'
                whiteboard.addContent(new VariableText(
                  Resource.getLabel("calcul") + "...",
                  Styles.NORMAL_STYLE,
                  CALCULATION_KEY
                ));
              }
            } // end no earth pressure parametrical analysis
            else { // earth pressure parametrical analysis or subcalculation
              // A sub-calculation adds a title built from calcul_poussee_etape_ when the type is
              // active and from calcul_butee_etape_ otherwise. %e becomes the soil-weight label or
              // the action label followed by the action identifier.
              if (calculationContext.isEarthPressureSubcalculation()) {
                // Any type other than ACTIVE_EARTH_PRESSURE, including null, takes the passive
                // title branch.
                if (calculationContext.getWallEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
                  if (calculationContext.isSoilWeightOnlyStudied()) {
                    whiteboard.addContent(new Text(
                      Resource.getLabel2("calcul_poussee_etape_")
                        .withString("%e").replacedBy(Resource.getLabel("poids_sol"))
                        .compiled(),
                      Styles.TITLE_STYLE
                    ));
                  } else {
                    whiteboard.addContent(new Text(
                      Resource.getLabel2("calcul_poussee_etape_")
                        .withString("%e").replacedBy(Resource.getLabel("action2") + " " + calculationContext.getConsideredAction().getIdentifier())
                        .compiled(),
                      Styles.TITLE_STYLE
                    ));
                  }
                } else {
                  if (calculationContext.isSoilWeightOnlyStudied()) {
                    whiteboard.addContent(new Text(
                      Resource.getLabel2("calcul_butee_etape_")
                        .withString("%e").replacedBy(Resource.getLabel("poids_sol"))
                        .compiled(),
                      Styles.TITLE_STYLE
                    ));
                  } else {
                    whiteboard.addContent(new Text(
                      Resource.getLabel2("calcul_butee_etape_")
                        .withString("%e").replacedBy(Resource.getLabel("action2") + " " + calculationContext.getConsideredAction().getIdentifier())
                        .compiled(),
                      Styles.TITLE_STYLE
                    ));
                  } 
                }
              }
              // Both earth pressure sub-calculations and earth-pressure parametrical analyses show
              // an iteration line and a percentage line.
              whiteboard.addContent(new VariableText(
                "",
                Styles.NORMAL_STYLE,
                ITERATION_KEY
              ));
              whiteboard.addContent(new VariableText(
                Resource.getLabel("calcul") + "...",
                Styles.NORMAL_STYLE,
                CALCULATION_KEY
              ));
            }
          }
          

        } else { // nail calculation using new kernel
          // message: 'calculation ...'
          whiteboard.addContent(new VariableText(
            Resource.getLabel("calcul") + "...",
            Styles.NORMAL_STYLE,
            CALCULATION_KEY
          ));
        }

        // The static lock covers file creation, launch, polling and result reporting. New-kernel
        // tasks and old-kernel runs therefore never overlap in this section.
        synchronized (MUTUAL_LOCK_OBJECT) {
          // we initialize the files, we will pass the streams to the task
          File inFile, outFile, sliceFile;
          // Files sit in the temporary result directory and are named by serial plus extension.
          // Combination uses CIN/COUT with no slice file. Stability uses IN/OUT/SLICE. Nail uses
          // NIN/NOUT with a random serial.
          if (situation != null) {
            if (combinationCalculation) {
              inFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + CombinationResultFileExtension.CIN.getStringExtension());
              outFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + CombinationResultFileExtension.COUT.getStringExtension());
              sliceFile = null;
            } else {
              inFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + StabilityResultFileExtension.IN.getStringExtension());
              outFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + StabilityResultFileExtension.OUT.getStringExtension());
              sliceFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + StabilityResultFileExtension.SLICE.getStringExtension());
            }
          } else {
            // nextLong may be negative, which gives a file name that starts with a minus sign.
            long serial = RANDOM.nextLong();
            inFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + NailResultFileExtension.NIN.getStringExtension());
            outFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + NailResultFileExtension.NOUT.getStringExtension());
            sliceFile = null;
          }
          // Leftover files with the same name are deleted before the streams open. The delete
          // return values are ignored here.
          if (inFile.exists())
            inFile.delete();
          if (outFile.exists())
            outFile.delete();
          if (sliceFile != null && sliceFile.exists())
            sliceFile.delete();
          
          // Both streams are opened here and handed to the kernel manager, then closed once
          // polling ends. Opening the output stream creates the out file empty.
          DataOutputStream inFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(inFile)));
          DataOutputStream outFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
          
          // the method used to delete the temporary result files
          Runnable resultsDestructor = () -> {
            // The destructor is handed to the launch method, and its code is skipped when
            // KernelManager.DEV is set. It tries up to 20 times, 500 ms apart (about 10 seconds),
            // to remove every file. Any exception, including an interrupt, ends it silently.
            if (!KernelManager.DEV) try {
              for (int i = 0; i < 20; ++i) {
                boolean inDeleted = inFile.exists() ? inFile.delete() : true;
                boolean outDeleted = outFile.exists() ? outFile.delete() : true;
                // The ternary applies to the whole && test, so a null or already missing slice
                // file counts as deleted, just like the other two files.
                boolean sliceDeleted = sliceFile != null && sliceFile.exists() ? sliceFile.delete() : true;
                if (inDeleted && outDeleted && sliceDeleted) {
                  Common.getLogger().info("Temporary input, output and eventually slice files has been deleted");
                  // we force to disappear items in tree
                  SwingUtilities.invokeLater(() -> MainFrame.getMainFrame().updateAll());
                  return;
                }
                Thread.sleep(500L);
              }
              Common.getLogger().warn("Temporary input, output or eventually slice files can't be deleted!");
            } catch (Exception e) {}
          };
          
          AbstractCalculation calculation;
          if (situation != null) {
            if (combinationCalculation) {
              calculation = kernelManager.launchCombinationCalculation(
                situation,
                inFileStream,
                outFileStream,
                resultsDestructor,
                whiteboard
              );
            } else {
              calculation = kernelManager.launchStabilityCalculation(
                situation.getStage().getProject(), situation.getStage(),
                situation,
                calculationContext,
                inFileStream,
                outFileStream,
                resultsDestructor,
                fastMode,
                whiteboard
              );
            }
          } else {
            calculation = kernelManager.launchNailCalculation(
              stage, nail,
              inFileStream,
              outFileStream,
              resultsDestructor,
              whiteboard
            );
          }
          
          // Polls every 50 ms while holding the lock, updating the variable lines according to the
          // mode. Combination and nail tasks only show the rounded percentage.
          while (!calculation.isFinished()) {
            Thread.sleep(50L);
            if (situation != null) {
              if (combinationCalculation)
                whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
              else {
                // For a non-combination situation this relies on launchStabilityCalculation
                // returning a StabilityCalculation.
                StabilityCalculation stabilityCalculation = (StabilityCalculation) calculation;
                // The kernel reports the serial of the situation it is working on. It is looked up
                // in every stage of the project, and a serial that is not found clears the name.
                Situation currentSituation = findSituation(stabilityCalculation.getCurrentSituationSerial());
                if (currentSituation == null) {
                  whiteboard.setVariableText(SITUATION_KEY, "");
                } else {
                  whiteboard.setVariableText(SITUATION_KEY, currentSituation.getName());
                  // Wall calculations show only the percentage. This test uses the situation being
                  // calculated, while the later branches test the task's own situation.
                  if (!calculationContext.isEarthPressureSubcalculation() && currentSituation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION &&
                      currentSituation.getWallStabilityCalculationType().isWallCalculation()) {
                    whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
                  } else if (!calculationContext.isEarthPressureSubcalculation() && situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                    // Same automatic-search test as when the lines were built, so the lines
                    // updated here are the ones added above.
                    if ((situation.getCalculationMethod().isYieldDesign() && situation.getXFSearchType().isAutomatic()) ||
                        (situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration()))
                    {
                      // we display the current iteration in the automatic xf search or xa seismic characteristic
                      int currentIterationRank = stabilityCalculation.getCurrentIterationRank();
                      whiteboard.setVariableText(ITERATION_KEY, Resource.getLabel("iteration") + " : " + currentIterationRank);
                      double currentX = stabilityCalculation.getCurrentX();
                      String xString = Resource.getLabel(situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration() ? "xa" : "xf") + " : " + PropertyPanelUtils.formatSafetyCoefficient(currentX);
                      whiteboard.setVariableText(X_KEY, xString);
                      // we add an entry in the kernel history if the x value has changed
                      if (currentX != lastX)
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(xString);
                      lastX = currentX;
                      whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
                      // Convergence appears only from iteration 4 on and only when finite. The
                      // rate is multiplied by 100 before formatting, so 0.25 is shown as 25 %.
                      if (currentIterationRank > 3) {
                        double convergenceRate = stabilityCalculation.getCurrentConvergenceRate();
                        if (Double.isFinite(convergenceRate))
                          whiteboard.setVariableText(CONVERGENCE_KEY, Resource.getLabel("convergence") + " : " + GUIFactory.DECIMAL_FORMATTER_0.format(convergenceRate * 100) + " %");
                        else
                          whiteboard.setVariableText(CONVERGENCE_KEY, "");
                      } else whiteboard.setVariableText(CONVERGENCE_KEY, "");
                    } else whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
                  } else {
                    // Earth pressure sub-calculations and earth-pressure parametrical analyses
                    // show the iteration rank and the percentage.
                    whiteboard.setVariableText(ITERATION_KEY, Resource.getLabel("iteration") + " : " + stabilityCalculation.getCurrentIterationRank());
                    whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
                  }
                }
              }
            } else // nail calculation
              whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(calculation.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
          }
          // The situation line is cleared once the calculation has finished.
          whiteboard.setVariableText(SITUATION_KEY, ""); // we clear the situation name if one was set
          
          // The streams are closed only after the calculation reports it has finished.
          inFileStream.close();
          outFileStream.close();
          
          // Any state other than NORMAL_TERMINATION sets onError. The four named states get their
          // own label messages, and any other state is shown as its enum text in console style.
          CalculationState calculationState = calculation.getCalculationState();
          if (calculationState != CalculationState.NORMAL_TERMINATION) {
            // message
            if (calculationState == CalculationState.INSUFFICIENT_MAXIMAL_LOAD_ERROR) {
              whiteboard.addContent(new Text(
                Resource.getLabel("chargement_maximal_insuffisant"),
                Styles.ERROR_STYLE
              ));
            } else if (calculationState == CalculationState.OUT_OF_MEMORY_ERROR) {
              whiteboard.addContent(new Text(
                Resource.getLabel("moteur_probleme_memoire"),
                Styles.ERROR_STYLE
              ));
            } else if (calculationState == CalculationState.NO_SURFACE_FOUND_IN_EARTH_PRESSURE_MODULE_ERROR) {
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee1")),
                Styles.ERROR_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee1b")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee2")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee3")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee4")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("module_poussee_butee_pas_de_surface_trouvee5")),
                Styles.NORMAL_STYLE
              ));
            } else if (calculationState == CalculationState.NO_SURFACE_FOUND_ERROR) {
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee1")),
                Styles.ERROR_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee2")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee3")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee4")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee5")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee6")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee7")),
                Styles.NORMAL_STYLE
              ));
              whiteboard.addContent(new Text(
                Tools.convertToPretty(Resource.getLabel("pas_de_surface_trouvee8")),
                Styles.NORMAL_STYLE
              ));
            } else {
              whiteboard.addContent(new Text(
                calculationState.toString(),
                Styles.CONSOLE_STYLE
              ));
            }
            onError = true;
          } else {
            // On success only stability tasks show a calculation time, taken from the result
            // manager.
            if (situation != null && !combinationCalculation) {
              whiteboard.addContent(new Text(
                Resource.getLabel("temps_de_calcul") + " : " + Level1ResultSummaryPanel.formatDuration(situation.getStabilityResultManager().getLastCalculationTime()),
                Styles.NORMAL_STYLE
              ));
            }
          }
          // Not among the named states, so the generic branch above has already shown its enum
          // text. The kernel's error number is then added on its own line.
          if (calculationState == CalculationState.KERNEL_INTERNAL_ERROR) {
            // message: 'kernel encountered an error' + message number
            whiteboard.addContent(new Text(
              Resource.getLabel("numero_erreur_moteur_") + " " + calculation.getErrorNumber(),
              Styles.ERROR_STYLE
            ));
          }
        }
      } catch (InterruptedException e) {}
      catch (Throwable t) {
        // message: 'kernel encountered an error'
        t.printStackTrace();
        // An InterruptedException was caught just before this without any message or onError. Here
        // an Error sets the static flag and advises closing, and any other Throwable only shows
        // its text.
        if (t instanceof Error) {
          hasTerminatedAbnormally = true;
          whiteboard.addContent(new Text(
            Resource.getLabel("moteur_erreur_prematurement") + " (" + t.toString() + ")",
            Styles.ERROR_STYLE
          ));
          whiteboard.addContent(new Text(
            Resource.getLabel("il_est_conseille_de_fermer"),
            Styles.ERROR_STYLE
          ));
        } else whiteboard.addContent(new Text(
          t.toString(),
          Styles.ERROR_STYLE
        ));
        onError = true;
      }
    }
    // Reached after normal completion and after caught exceptions. The stop-check returns skip it,
    // while the child-error returns set finished themselves.
    finished = true;
  }

  /**
   * Linear search through every situation of every stage of the current project. It returns null
   * when no serial matches.
   */
  private Situation findSituation(int serial) {
    for (Stage aStage : ProjectUtils.getProject().getStages()) {
      for (Situation aSituation : aStage.getSituations()) {
        if (aSituation.getSerial() == serial)
          return aSituation;
      }
    }
    return null;
  }
  
  /**
   * A coloured box whose selection action and panel do nothing. It only serves as a container for
   * a child task's sub-whiteboard.
   */
  private Container getActiveEarthPressureContainer() {
    return new Box(
      ACTIVE_EARTH_PRESSURE_COLOR,
      new BoxSelectionAction() {
        @Override
        public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
          return new AbstractBoxSelectionActionAssociatedPanel() {
            @Override
            public void updatePanel() {}
          };
        }
        @Override
        public void action() {}
      }
    );
  }
  
  /**
   * Same empty box as the active one, using the passive earth pressure colour.
   */
  private Container getPassiveEarthPressureContainer() {
    return new Box(
      PASSIVE_EARTH_PRESSURE_COLOR,
      new BoxSelectionAction() {
        @Override
        public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
          return new AbstractBoxSelectionActionAssociatedPanel() {
            @Override
            public void updatePanel() {}
          };
        }
        @Override
        public void action() {}
      }
    );
  }
  
  /**
   * Same empty box, using the combination colour.
   */
  private Container getCombinationContainer() {
    return new Box(
      COMBINATION_COLOR,
      new BoxSelectionAction() {
        @Override
        public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
          return new AbstractBoxSelectionActionAssociatedPanel() {
            @Override
            public void updatePanel() {}
          };
        }
        @Override
        public void action() {}
      }
    );
  }

  @Override
  public void updateMessages() {
    // Nothing is updated until a whiteboard has been set.
    if (whiteboard == null)
      return;
    // Only the old kernel needs this, because its percentage comes from the AVA file. The new
    // kernel's lines are updated by the polling loop in run.
    if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
      // we must take the percentage from the AVA file
      whiteboard.setVariableText(CALCULATION_KEY, Tools.formatValue(getCurrentPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + " %");
    }
  }
  
  /**
   * The AVA file is read at most once every 80 ms. finished forces 100, and the latch turns later
   * zero readings into 100. Example: readings 0, 0, 42, 0 return 0, 0, 42 and then 100.
   */
  private double getCurrentPercentage() {
    long now = System.currentTimeMillis();
    double percentage;
    // we don't consult AVA file too often because it may be a huge bottleneck
    if (now - lastTimeAvaFileWasConsulted > 80L) {
      percentage = new AVADecoder().getPercentage();
      lastConsultedPercentage = percentage;
      // The time is taken after decoding, so a slow read does not shorten the next 80 ms interval.
      lastTimeAvaFileWasConsulted = System.currentTimeMillis();
    } else {
      percentage = lastConsultedPercentage;
    }
    if (finished)
      percentage = 100D;
    if (percentage > 0D) {
      hasBeenAfterZeroPercent = true;
      return percentage;
    }
    if (hasBeenAfterZeroPercent)
      return 100D;
    return 0D;
  }

}
