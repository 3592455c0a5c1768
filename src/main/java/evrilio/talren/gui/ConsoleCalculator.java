/*
 * Runs a stability calculation without the GUI from a script file, then writes the failure circles
 * to a results file next to the script. doConsoleCalculation acts only when Launcher reports
 * console mode. doConsoleCalculationImpl then runs fixed stages in order: read and clean the
 * script lines, replay them as instructions on a fresh project, run the project's controls, start
 * a KernelManager, poll the calculation until it finishes, and write one tab-separated row per
 * failure surface. Each stage resets the shared startTime to log its own elapsed time, and any
 * failing stage logs a fatal message and returns early.
 */
package evrilio.talren.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.ExecutionState;
import evrilio.talren.gui.script.Instruction;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

public class ConsoleCalculator
{

	/**
	 * Does nothing outside console mode. Early returns from the implementation fall through to
	 * Common.exit(1), and any exception is logged as fatal before the same Common.exit(1) call,
	 * while a complete run calls Common.exit(0) itself.
	 */
	public static void doConsoleCalculation()
	{
		try
		{
			if(Launcher.isConsoleCalculationMode())
			{
				doConsoleCalculationImpl();
				Common.exit(1);
			}
		}
		catch(Exception ex)
		{
			Common.getLogger().silentFatal(ex.toString());
			Common.exit(1);
		}
	}

	private static void doConsoleCalculationImpl() throws Exception
	{

		//Reading the script
		String inputScriptFilePath = Launcher.getPathToConsoleCalculate();
		Common.getLogger().info("Lecture du script "+inputScriptFilePath+"...");
		long startTime = System.currentTimeMillis();
		List2<String> lines = new SmartList();
		// Reads the script as UTF-8 line by line, trims each line, drops everything from the first
		// '#' on and skips lines left blank, so 'abc # note' keeps 'abc' and a line starting with
		// '#' vanishes.
		try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(inputScriptFilePath)), Charset.forName("UTF-8"))))
		{
			String line;
			while((line = bufferedReader.readLine())!=null)
			{
				line = line.trim();

				int sharpIndex = line.indexOf("#");
				if(sharpIndex != -1)
				{
					line = line.substring(0, sharpIndex).trim();
				}

				if(!line.isEmpty())
				{
					lines.add(line);
				}
			}
		}
		// Uses singular wording for 0 or 1 line and plural from 2 up.
		if(lines.size()<2)
		{
			Common.getLogger().info(lines.size()+" instruction lue dans le script en "+(System.currentTimeMillis()-startTime)+" ms");
		}
		else
		{
			Common.getLogger().info(lines.size()+" instructions lues dans le script en "+(System.currentTimeMillis()-startTime)+" ms");
		}


		//Rebuilding the project
		Common.getLogger().info("Reconstitution du projet...");
		startTime = System.currentTimeMillis();
		// A new StandardProject is made current through ProjectUtils, polygonized and given a
		// geometry refresh before any instruction runs, and the instructions then act on it
		// through the ExecutionContext.
		Project project = new StandardProject();
		ProjectUtils.setProject(project);
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		project.refreshGeometry();
		ExecutionContext executionContext = new ExecutionContext(project);
		boolean allInstructionsExecutedCorrectly = true;
		// Runs instructions in script order. The first one not returning EXECUTED_SUCCESSFULLY is
		// logged with its raw text and state, and the loop stops, so later lines never run.
		for(String line : lines)
		{
			Instruction instruction = InstructionParser.parse(line);
			ExecutionState state = instruction.execute(executionContext);
			if(state!=ExecutionState.EXECUTED_SUCCESSFULLY)
			{
				allInstructionsExecutedCorrectly = false;
				Common.getLogger().silentError("Impossible d'interpréter l'instruction : "+instruction.getRawString()+" ("+state.toString()+")");
				break;
			}
		}
		if(!allInstructionsExecutedCorrectly)
		{
			Common.getLogger().silentFatal("Impossible de poursuivre car une instruction n'a pas pu être interprétée correctement");
			return;
		}
		Common.getLogger().info("Projet reconstitué en "+(System.currentTimeMillis()-startTime)+" ms");
		// Controls and the calculation both read the current stage and its current situation, so
		// the script must have selected both.
		if(project.getCurrentStage()==null || project.getCurrentStage().getCurrentSituation()==null)
		{			
			Common.getLogger().silentFatal("Aucune situation sélectionnée pour le calcul");
			return;
		}


		//Controlling the project		
		Common.getLogger().info("Contrôle du projet...");
		startTime = System.currentTimeMillis();
		// Controls from the project, each tree controller, the stage and the situation all
		// accumulate into one ControlSet, and wall controls are added only for WALL_CALCULATION
		// projects.
		ControlSet controlSet = project.getControls(new DefaultControlSet());
		(new GeometryNode.ExternalizableGeometryController(project)).getControls(controlSet);
		(new SoilLayerNode.ExternalizableSoilLayerController(project)).getControls(controlSet);
		if(project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
		{
			(new WallNode.ExternalizableWallController(project)).getControls(controlSet);
		}
		(new LoadNode.ExternalizableLoadController(project)).getControls(controlSet);
		(new ReinforcementNode.ExternalizableReinforcementController(project)).getControls(controlSet);
		project.getCurrentStage().getControls(controlSet);
		project.getCurrentStage().getCurrentSituation().getControls(controlSet);
		List2<Control<?>> errors = new SmartList();
		List2<Control<?>> warnings = new SmartList();
		List2<Control<?>> informations = new SmartList();
		// Sorts failed controls by gravity, checking isError first; a gravity that is neither an
		// error, WARNING nor INFORMATION is not logged. Errors, then warnings, then informations
		// are logged, whatever their order in the set.
		for(Control<?> control : controlSet.getFailedControls())
		{
			if(control.getGravity().isError())
			{
				errors.add(control);
			}
			else if(control.getGravity()==ControlGravity.WARNING)
			{
				warnings.add(control);
			}
			else if(control.getGravity()==ControlGravity.INFORMATION)
			{
				informations.add(control);
			}
		}
		for(Control<?> control : errors)
		{
			Common.getLogger().silentError(control.getControllable().getName()+" : "+Tools.convertToPretty(control.getMessage()));
		}
		for(Control<?> control : warnings)
		{
			Common.getLogger().warn(control.getControllable().getName()+" : "+Tools.convertToPretty(control.getMessage()));
		}
		for(Control<?> control : informations)
		{
			Common.getLogger().info(control.getControllable().getName()+" : "+Tools.convertToPretty(control.getMessage()));
		}
		Common.getLogger().info("Projet contrôlé en "+(System.currentTimeMillis()-startTime)+" ms");
		// Warnings and informations do not block the run, but any error stops it before the kernel
		// starts.
		if(!errors.isEmpty())
		{
			Common.getLogger().silentFatal("La situation n'est pas calculable");
			return;
		}
		

		//Launching the calculation kernel		
		Common.getLogger().info("Initialisation du moteur de calcul...");
		startTime = System.currentTimeMillis();
		// The constructor argument ranges from 1234 to 65233 inclusive, since nextInt(64000)
		// yields 0 to 63999.
		KernelManager kernelManager = new KernelManager(1234+(new Random()).nextInt(64000));
		boolean kernelInitialized = kernelManager.initialize();
		if(!kernelInitialized)
		{
			Common.getLogger().silentFatal("Impossible d'initialiser le moteur de calcul");
			return;
		}
		Common.getLogger().info("Moteur de calcul initialisé en "+(System.currentTimeMillis()-startTime)+" ms");


		//Launching the stability calculation		 
		Common.getLogger().info("Lancement du calcul...");
		startTime = System.currentTimeMillis();
		StabilityCalculation stabilityCalculation = kernelManager.launchStabilityCalculation(project, project.getCurrentStage(), project.getCurrentStage().getCurrentSituation(), false, new DefaultWhiteboard(new List()));
		// Polls every 10 ms, with no timeout, until the calculation reports it has finished. Only
		// NORMAL_TERMINATION continues; any other state is logged with its name and the error
		// number.
		while(!stabilityCalculation.isFinished())
		{
			Thread.sleep(10);
		}
		CalculationState calculationState = stabilityCalculation.getCalculationState();
		if(calculationState!=CalculationState.NORMAL_TERMINATION)
		{
			Common.getLogger().silentFatal("Calcul terminé en erreur : "+calculationState.name()+"/"+stabilityCalculation.getErrorNumber());
			return;
		}
		Common.getLogger().info("Calcul terminé en "+(System.currentTimeMillis()-startTime)+" ms");


		//Writing the results
		StabilityResultManager stabilityResultManager = project.getCurrentStage().getCurrentSituation().getStabilityResultManager();
		// Replaces everything from the last '.' with '.res', so 'case/run.txt' becomes
		// 'case/run.res'; the path must contain a dot.
		String resultFilePath = inputScriptFilePath.substring(0, inputScriptFilePath.lastIndexOf("."))+".res";
		File resultFile = new File(resultFilePath);
		// Deletes any existing results file first, and stops the run if deletion fails.
		if(resultFile.exists())
		{
			boolean success = resultFile.delete();
			if(!success)
			{
				Common.getLogger().silentFatal("Impossible d'écraser le fichier de résultats "+resultFilePath);
				return;
			}
		}
		Common.getLogger().info("Écriture des résultats...");
		startTime = System.currentTimeMillis();
		try(BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(resultFile)))
		{
			for(FailureSurface failureSurface : stabilityResultManager.getFailureSurfaces())
			{
				// Casts each failure surface to FailureCircle, so any other surface kind throws
				// ClassCastException. Each row holds total F, input point x and y, output point x
				// and y, center x and y and the radius, tab-separated and ended by CRLF.
				FailureCircle failureCircle = (FailureCircle)failureSurface;
				bufferedWriter.write(failureCircle.getTotalF()+"\t"
						+failureCircle.getInputConstructionPoint().getX()+"\t"
						+failureCircle.getInputConstructionPoint().getY()+"\t"
						+failureCircle.getOutputConstructionPoint().getX()+"\t"
						+failureCircle.getOutputConstructionPoint().getY()+"\t"
						+failureCircle.getCenter().getX()+"\t"
						+failureCircle.getCenter().getY()+"\t"
						+failureCircle.getRadius()+"\r\n");
			}
			Common.getLogger().info("Résultats écrits avec succès en "+(System.currentTimeMillis()-startTime)+" ms");
			Common.getLogger().info("Fin de l'exécution de Talren v6.2.23 en mode de calcul en mode console");
		}
		// Reached only after the writer has closed, passing 0 to Common.exit.
		Common.exit(0);
	}

}
