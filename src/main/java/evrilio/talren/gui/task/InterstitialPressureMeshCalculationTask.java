/*
 * Builds an interstitial-pressure mesh for a stage by running an external flow solver. run first
 * runs a limit-conditions subtask, then writes that subtask's nodes, six-node triangles,
 * soil-layer permeabilities, fixed hydraulic potentials and free-flow edges into a serial-named
 * .mcdo file in the temporary directory. It then writes inputMesh.txt holding that file's quoted
 * path, starts the solver and waits for it to exit. The .TRes result file is then parsed back into
 * stage mesh nodes and four sub-triangles per element, each carrying X and Y flows, and isovalue
 * bounds are set. The writer and reader fields are shared across steps so run's finally block can
 * close whatever stream a step left open, and the stopped flag is polled between and inside steps
 * so a stop request returns early.
 */
package evrilio.talren.gui.task;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jfree.data.Range;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.Triangle;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TLOGDecoder;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureMeshCalculationTask extends SimpleTask
{
    /** La phase */
    private final Stage                      stage;
    
    /**
     * Created around the inherited stopped flag, so it follows the same stop request as the loops
     * below.
     */
    private final ProgressMonitor            progressMonitor;
    
    /**
     * Random value that names the .mcdo, .TRes and .Tlog files, so each task instance uses its own
     * set of file names unless two random values collide.
     */
    private final long                       serial;
    
    /**
     * Kept as a field, not a local, so the finally block in run can close it when a step returns
     * early or throws. Each step that closes it normally also sets it back to null, so it is not
     * closed twice.
     */
    private BufferedWriter                   bufferedWriter;
    
    /**
     * Same ownership rule as the writer: opened in readFlowResults, then closed and nulled there,
     * or closed by run's finally block.
     */
    private BufferedReader                   bufferedReader;

    /**
     * Non-null only while the solver is running, which lets stop kill it. processFlow clears it
     * once the process has exited.
     */
    private Process process;
    
    /**
     * Set once the solver process has exited.
     */
    private boolean flowCalculated;
    
    /**
     * Le générateur de nombres aléatoires
     */
    private static final Random      RANDOM = new Random();
    
    /**
     * Keys of the variable texts that are rewritten in place: solver iteration and convergence,
     * mesh-reading progress and flow-reading progress.
     */
    private static final VariableText.Key    FLOW_ITERATION_KEY    = new VariableText.DefaultKey("flowIteration");
    private static final VariableText.Key    FLOW_CONVERGENCE_KEY    = new VariableText.DefaultKey("flowConvergence");
    private static final VariableText.Key    PRESSURE_MESH_KEY    = new VariableText.DefaultKey("pressureMesh");
    private static final VariableText.Key    FLOW_MESH_KEY    = new VariableText.DefaultKey("flowMesh");
    
    
    /**
     * Evaluated once, when the class loads. A complete version or the LT type selects the first
     * executable name, EVALUATION selects the second, and any other case gives an empty command.
     */
    private static final String TALYD_NAME = (Launcher.getLastGoodVersionType() != null && Launcher.getLastGoodVersionType().isComplete()) || Launcher.getLastGoodVersionType() == VersionType.LT ? "talyd_ldk.exe" : Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "talyd_eval.exe" : "";
    /**
     * Written as the second line of the solver input file.
     */
    private static final int TALYD_VERSION = 20;
    
    public InterstitialPressureMeshCalculationTask(Stage stage)
    {
        super(true);
        this.stage = stage;
        this.serial = RANDOM.nextLong();
        this.process = null;
        this.flowCalculated = false;
        this.bufferedWriter = null;
        this.bufferedReader = null;
        this.progressMonitor = new ProgressMonitor(stopped);
    }
    
    @Override
    public void stop()
    {
    	// Copies the field into a local because the run thread may set it to null meanwhile, so
    	// the null check and the kill use the same reference. waitFor blocks until the process is
    	// gone. If that wait is interrupted, the interruption is ignored and super.stop still
    	// runs.
    	final Process theProcess = process;
    	if(theProcess != null)
    	{
    		//on attend la fin du processus proprement dite
    		try
    		{
				theProcess.destroyForcibly().waitFor();
			} 
    		catch (InterruptedException e) 
    		{
			}
    	}
    	super.stop();
    }
    
    @Override
    public void run()
    {
        try
        {
        	// Start time for the elapsed milliseconds reported at the end.
        	final long startTime = System.currentTimeMillis();

        	if(stopped.get())
        		return;
            // The subtask runs synchronously on this thread and shares this whiteboard, so its
            // messages appear in the same output. Its results are read from it only after run
            // returns.
            final LimitConditionsCalculationTask subtask = new LimitConditionsCalculationTask(stage);
            subtask.setWhiteboard(whiteboard);
            subtask.run();
        	if(stopped.get())
        		return;
            
            final LimitConditions limitConditions = subtask.getLimitConditions();
            final Sequence<Node> outputNodes = subtask.getOutputNodes();
            final Sequence<Triangle> outputTriangles = subtask.getOutputTriangles();
            final Map<SoilLayer, SecureArea> compiledPolygons = subtask.getCompiledPolygons();
            
            // Input file for the solver. The serial keeps its name distinct from other tasks'
            // files.
            final File mcdoFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial+".mcdo");
            writeFlowInputFile(outputNodes, outputTriangles, compiledPolygons, mcdoFile, limitConditions);
        	if(stopped.get())
        		return;

        	processFlow(mcdoFile);
        	if(stopped.get())
        		return;

            // Read only if it exists. If not, readFlowResults shows a warning instead of failing.
            final File resultFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial+".TRes");
            readFlowResults(resultFile);
            // Repaints so the newly built mesh and its isovalues appear.
            MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().repaint();
            
            // Forced to 100 here whatever the partial steps reported.
            progressMonitor.setPercentage(100.0);
            whiteboard.addContent(new Text("Fin de la g\u00e9n\u00e9ration d'un maillage de pressions interstitielles", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text(stage.getMeshNodeCount() + " noeuds g\u00e9n\u00e9r\u00e9s", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text(stage.getMeshTriangleCount() + " triangles g\u00e9n\u00e9r\u00e9s", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text("Calcul effectu\u00e9 en " + (System.currentTimeMillis() - startTime) + " ms", Styles.NORMAL_STYLE));
        }
        catch(final InterruptedException e1)
        {
            // Tout s'est bien passé
        }
        catch(final Exception e)
        {
            // Any other failure, including a missing line in the result file or an unparsable
            // number, is shown in error style and flags the task as failed.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finally
        {
            // Closes any stream a step left open, for example after an early return on stop or an
            // exception in mid-write. Close failures are ignored.
            if(bufferedWriter != null)
            {
                try
                {
                    bufferedWriter.close();
                }
                catch(final IOException e)
                {
                }
            }
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch(final IOException e)
                {
                }
            }
        }
        // Also ends the output-bridge loop. A return statement inside the try block skips this
        // line, so it is reached only when the try completes or an exception is caught.
        finished = true;
    }
    
    private void writeFlowInputFile(Sequence<Node> outputNodes, Sequence<Triangle> outputTriangles, Map<SoilLayer, SecureArea> compiledPolygons, File mcdoFile, LimitConditions limitConditions) throws Exception
    {
        whiteboard.addContent(new Text("Constitution du fichier d'entr\u00e9e pour le calcul d'\u00e9coulement...", Styles.NORMAL_STYLE));
        
        // Removes any file left under the same name before writing it again.
        if(mcdoFile.exists())
        	mcdoFile.delete();
    	if(stopped.get())
    		return;
        
        // If a stop is requested after this point, the open writer is closed later by run's
        // finally block.
        bufferedWriter = new BufferedWriter(new FileWriter(mcdoFile));
        if(stopped.get())
            return;
        // Header of six lines: four constants, with the solver version second, then the project's
        // maximum iteration count and the water unit weight.
        bufferedWriter.write("5");
        bufferedWriter.newLine();
        bufferedWriter.write("" + TALYD_VERSION); // Version Talyd
        bufferedWriter.newLine();
        bufferedWriter.write("0");
        bufferedWriter.newLine();
        bufferedWriter.write("0");
        bufferedWriter.newLine();
        bufferedWriter.write("" + stage.getProject().getTalydMaximalIterationCount()); // Nombre maximal d'itérations
        bufferedWriter.newLine();
        bufferedWriter.write("" + stage.getProject().getWaterVolumicWeight()); // Poids volumique de l'eau
        bufferedWriter.newLine();
        
        // Section order matters to the reader of the file: nodes, triangles, soil layers, fixed
        // potentials, then free-flow edges. Each section starts with its own count line.
        writeFlowNodes(outputNodes);
    	if(stopped.get())
    		return;
        
        writeFlowTriangles(outputTriangles, outputNodes, compiledPolygons);
    	if(stopped.get())
    		return;
        
        writeFlowSoilLayers();
    	if(stopped.get())
    		return;
        
    	writeHydraulicPotentials(limitConditions, outputNodes);
    	if(stopped.get())
    		return;
        
        writeFreeFlowEdges(limitConditions, outputTriangles);
        
        // Closed and nulled here so run's finally block does not close it again, and so
        // writeInputKernelFile can reuse the field.
        bufferedWriter.close();
        bufferedWriter = null;
    }
    
    /**
     * Writes one line per node as x, tab, y. A node's position in this list is the index that the
     * triangle and potential sections refer to.
     */
    private void writeFlowNodes(Sequence<Node> outputNodes) throws Exception
    {
        // Phase de noeuds
        bufferedWriter.write("" + outputNodes.size());
        bufferedWriter.newLine();
        for(final Node outputNode : outputNodes)
        {
            bufferedWriter.write(outputNode.getX() + "\t" + outputNode.getY());
            bufferedWriter.newLine();
        	if(stopped.get())
        		return;
        	
        }
    }
    
    /**
     * Writes one line per element: its six node positions, found with indexOf2 in outputNodes,
     * followed by a soil-layer index. For example, an element built from the first six nodes whose
     * centroid falls in the third layer gives 0,1,2,3,4,5,2, tab-separated.
     */
    private void writeFlowTriangles(Sequence<Triangle> outputTriangles, Sequence<Node> outputNodes, Map<SoilLayer, SecureArea> compiledPolygons) throws Exception
    {
        // Phase de triangles
        bufferedWriter.write("" + outputTriangles.size());
        bufferedWriter.newLine();
        
        // Taken from the same project list that writeFlowSoilLayers writes, so a layer index here
        // points to the matching permeability line.
        Sequence<SoilLayer> soilLayers = ProjectUtils.getProject().getSoilLayers();
        for(final Triangle triangle : outputTriangles)
        {
        	if(stopped.get())
        		return;

            int index1 = outputNodes.indexOf2(triangle.getNode1());
            int index2 = outputNodes.indexOf2(triangle.getNode2());
            int index3 = outputNodes.indexOf2(triangle.getNode3());
            int index4 = outputNodes.indexOf2(triangle.getNode4());
            int index5 = outputNodes.indexOf2(triangle.getNode5());
            int index6 = outputNodes.indexOf2(triangle.getNode6());
            
            // Stays -1 when no compiled polygon contains the centroid.
            int soilLayerIndex = -1;
            final Point2D centroid = triangle.getCentroid();
            // The first polygon that contains the centroid wins. If several contain it, which one
            // is met first depends on the map's iteration order.
            for(final SoilLayer soilLayer : compiledPolygons.keySet())
            {
                if(compiledPolygons.get(soilLayer).contains(centroid))
                {
                	if(stopped.get())
                		return;

                    soilLayerIndex = soilLayers.indexOf2(soilLayer);
                    break;
                }
            }
            
            bufferedWriter.write(index1 + "\t" + index2 + "\t" + index3 + "\t" + index4 + "\t" + index5 + "\t" + index6 + "\t" + soilLayerIndex);
            bufferedWriter.newLine();
        }
    }
    
    /**
     * Writes one line per project soil layer with its X and Y permeabilities, in list order,
     * matching the layer indices used in the triangle section.
     */
    private void writeFlowSoilLayers() throws Exception
    {
        // Phase de couches
        Sequence<SoilLayer> soilLayers = ProjectUtils.getProject().getSoilLayers();
        bufferedWriter.write("" + soilLayers.size());
        bufferedWriter.newLine();
        for(final SoilLayer soilLayer : soilLayers)
        {
            bufferedWriter.write(soilLayer.getXPermeability() + "\t" + soilLayer.getYPermeability());
            bufferedWriter.newLine();
        	if(stopped.get())
        		return;
        }
    }
    
    /**
     * Writes one line per node with a fixed potential: the node's position in outputNodes and its
     * hydraulic potential.
     */
    private void writeHydraulicPotentials(LimitConditions limitConditions, Sequence<Node> outputNodes) throws Exception
    {
        Sequence<Node> hydraulicPotentialedNodes = limitConditions.getHydraulicPotentialedNodes();
        bufferedWriter.write("" + hydraulicPotentialedNodes.size());
        bufferedWriter.newLine();
        for(final Node node : hydraulicPotentialedNodes)
        {
        	if(stopped.get())
        		return;

            int index = outputNodes.indexOf2(node);
            bufferedWriter.write(index + "\t" + limitConditions.getHydraulicPotential(node));
            bufferedWriter.newLine();
        }
    }
    
    /**
     * Writes one line per pair of a triangle and one of its free-flow edge codes. The count
     * written first comes from getFreeFlowEdgeCount, so it has to match the number of pairs
     * returned here for the file to be consistent.
     */
    private void writeFreeFlowEdges(LimitConditions limitConditions, Sequence<Triangle> outputTriangles) throws Exception
    {
        bufferedWriter.write("" + limitConditions.getFreeFlowEdgeCount());
        bufferedWriter.newLine();
        for(final Triangle triangle : limitConditions.getFreeFlowEdgedTriangles())
        {
            for(final int edgeCode : limitConditions.getFreeFlowEdgeCodes(triangle))
            {
            	if(stopped.get())
            		return;

                // The triangle's position in outputTriangles, looked up again for each edge code
                // of the same triangle.
                int index = outputTriangles.indexOf2(triangle);
                bufferedWriter.write(index + "\t" + edgeCode);
                bufferedWriter.newLine();
            }
        }
    }
    
    private void processFlow(File mcdoFile) throws Exception
    {
        whiteboard.addContent(new Text("Calcul de l'\u00e9coulement...", Styles.NORMAL_STYLE));
        // Placeholders whose text updateMessages replaces with values decoded from the serial's
        // .Tlog file.
        whiteboard.addContent(new VariableText("It\u00e9ration :", Styles.NORMAL_STYLE, FLOW_ITERATION_KEY));
        whiteboard.addContent(new VariableText("Convergence :", Styles.NORMAL_STYLE, FLOW_CONVERGENCE_KEY));
    	
        writeInputKernelFile(mcdoFile);
    	if(stopped.get())
    		return;
    	
    	// Started with the executable name alone and no arguments. Its standard output is copied
    	// to the whiteboard by the bridge thread.
    	process = new ProcessBuilder(TALYD_NAME).start();
    	final ProcessOutputBridge flowCalculation = new ProcessOutputBridge(process.getInputStream());
    	flowCalculation.start();
    	
    	// Blocks until the solver exits. If stop kills it, this returns and the stop check in run
    	// ends the task.
    	process.waitFor();
    	flowCalculated = true;
    	
    	// Cleared so a later stop call no longer tries to kill a finished process.
    	process = null;
    }
    
    private void writeInputKernelFile(File mcdoFile) throws Exception
    {
        // A relative path, so the file lands in the JVM working directory. Its single line is the
        // absolute .mcdo path in double quotes.
        File inputMeshFile = new File("inputMesh.txt");
        if(inputMeshFile.exists())
            inputMeshFile.delete();
    	if(stopped.get())
    		return;

        bufferedWriter = new BufferedWriter(new FileWriter(inputMeshFile));
        bufferedWriter.write("\"" + mcdoFile.getAbsolutePath()+"\"");
        bufferedWriter.newLine();
        
        bufferedWriter.close();
        bufferedWriter = null;
    }
    
    private void readFlowResults(File resultFile) throws Exception
    {
        if(resultFile.exists())
        {
            bufferedReader = new BufferedReader(new FileReader(resultFile));
            
            // Result layout, in read order: a version line, an iteration-count line, then the
            // node, triangle, X-flow and Y-flow sections. At end of file readLine returns null and
            // the trim call throws, which run reports as an error.
            String version = bufferedReader.readLine().trim();
            whiteboard.addContent(new Text("Talyd " + version, Styles.NORMAL_STYLE));
        	if (stopped.get())
                    return;

            
            // The stage mesh is emptied before nodes are added.
            prepareStage();
        	if (stopped.get())
                return;

            warnIterationCount();
        	if (stopped.get())
                return;
            
            readNodes();
        	if (stopped.get())
                return;
            
            // Maps each element index in the file to its four sub-triangles, in the order A, B, C,
            // D. Both flow sections use this map.
            Map<Integer, MeshTriangle[]> map = readTriangles();
        	if (stopped.get())
                return;
            
            readFlows(map);
        	if (stopped.get())
                return;
            
            bufferedReader.close();
            bufferedReader = null;
            
            // Runs only after the reader has been fully consumed and closed.
            calculateBounds();
        }
        else
            whiteboard.addContent(new Text("Les pressions interstitielles n'ont pas pu \u00eatre calcul\u00e9es", Styles.WARNING_STYLE));
    }
    
    /**
     * Emptying the stage first means nodes are added in file order, so the indices read in
     * readTriangles refer to the nodes just loaded.
     */
    private void prepareStage() throws Exception
    {
        stage.setIsovalueVisible(true);
        stage.removeMeshTriangles();
        stage.removeMeshNodes();
    }
    
    /**
     * Reads the iteration-count line and parses it only as a check. A non-integer line throws
     * NumberFormatException and aborts the task through run's error path.
     */
    private void warnIterationCount() throws Exception
    {
        String line = bufferedReader.readLine().trim();
        Integer.parseInt(line);
    }
    
    private void readNodes() throws Exception
    {
        whiteboard.addContent(new VariableText("Lecture des pressions interstitielles et des potentiels calcul\u00e9s...", Styles.NORMAL_STYLE, PRESSURE_MESH_KEY));
        
        // Skips the section header. Only the first whitespace-separated token of the next line is
        // used, as the node count.
        bufferedReader.readLine(); // Phase de noeuds
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        int nodeCount = Integer.parseInt(infos[0]);
        
        for(int i = 0; i < nodeCount; i++)
        {
        	if(stopped.get())
        		return;

            // Each node takes five lines. The first is read and ignored, then x, y, hydraulic
            // potential and pore pressure follow, one per line.
            line = bufferedReader.readLine().trim();
            line = bufferedReader.readLine().trim();
            double completeX = GraphicalPanel.smartParseDouble(line);
            // Truncated with the formatter. The untruncated x and y are still passed to the node
            // along with the truncated ones.
            double x = Tools.truncateValue(completeX, GUIFactory.DECIMAL_FORMATTER_000);
            line = bufferedReader.readLine().trim();
            double completeY = GraphicalPanel.smartParseDouble(line);
            double y = Tools.truncateValue(completeY, GUIFactory.DECIMAL_FORMATTER_000);
            line = bufferedReader.readLine().trim();
            double h = Tools.truncateValue(GraphicalPanel.smartParseDouble(line), GUIFactory.DECIMAL_FORMATTER_000); // HP
            // -0.0 == 0.0 is true, so this replaces a negative zero with a positive one, and the
            // value never shows as -0.
            if(h == 0.0)
                h = 0.0;
            line = bufferedReader.readLine().trim();
            double u = Tools.truncateValue(GraphicalPanel.smartParseDouble(line), GUIFactory.DECIMAL_FORMATTER_000); // Pw
            if(u == 0.0)
                u = 0.0;
            
            System.out.println("x="+x+" y="+y+" h="+h+" u="+u);
            stage.addMeshNode2(new StandardMeshNode(stage, x, y, completeX, completeY, u, h));
            
            // Node reading fills 0 to 50% of this progress line. For example, i = 50 of 200 nodes
            // shows 12.5 formatted.
            whiteboard.setVariableText(PRESSURE_MESH_KEY, Tools.formatValue(50.0 * i / nodeCount, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }
    
    /**
     * Each element takes eight lines: one ignored line, six node indices, and a soil-layer line
     * that is read and discarded. Returns null when stopped, and readFlowResults then checks the
     * stop flag before using the result.
     */
    private Map<Integer, MeshTriangle[]> readTriangles() throws Exception
    {
        bufferedReader.readLine(); // Phase de triangles
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        int triangleCount = Integer.parseInt(infos[0]);
        
        Map<Integer, MeshTriangle[]> map = new HashMap<Integer, MeshTriangle[]>();
        for(int i = 0; i < triangleCount; i++)
        {
        	if (stopped.get())
                return null;

            line = bufferedReader.readLine().trim();
            line = bufferedReader.readLine().trim();
            int index1 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim();
            int index2 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim();
            int index3 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim();
            int index4 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim();
            int index5 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim();
            int index6 = GraphicalPanel.smartParseInteger(line);
            line = bufferedReader.readLine().trim(); // SoilLayer
            
            // Splits the six-node element into four triangles. Each of corners 1, 2 and 3 is
            // joined with its two neighbours among nodes 4, 5 and 6 (1-4-6, 2-5-4, 3-6-5), and the
            // fourth triangle joins 4-5-6. The flow readers assign values using the same pattern.
            StandardMeshTriangle triangleA = new StandardMeshTriangle(stage, stage.getMeshNode(index1), stage.getMeshNode(index4), stage.getMeshNode(index6));
            stage.addMeshTriangle2(triangleA);
            StandardMeshTriangle triangleB = new StandardMeshTriangle(stage, stage.getMeshNode(index2), stage.getMeshNode(index5), stage.getMeshNode(index4));
            stage.addMeshTriangle2(triangleB);
            StandardMeshTriangle triangleC = new StandardMeshTriangle(stage, stage.getMeshNode(index3), stage.getMeshNode(index6), stage.getMeshNode(index5));
            stage.addMeshTriangle2(triangleC);
            StandardMeshTriangle triangleD = new StandardMeshTriangle(stage, stage.getMeshNode(index4), stage.getMeshNode(index5), stage.getMeshNode(index6));
            stage.addMeshTriangle2(triangleD);
            
            // The key is the element's order in the file, which is also the order of the flow
            // sections.
            map.put(i, new MeshTriangle[] {triangleA, triangleB, triangleC, triangleD});
            
            // Triangle reading fills 50 to 100% of the same progress line that readNodes started.
            whiteboard.setVariableText(PRESSURE_MESH_KEY, Tools.formatValue(50d + 50d * i / triangleCount, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
        whiteboard.setVariableText(PRESSURE_MESH_KEY, "100.0%");
        return map;
    }
    
    /**
     * Reads X flows, then Y flows, then marks the stage modified.
     */
    private void readFlows(Map<Integer, MeshTriangle[]> map) throws Exception
    {
        whiteboard.addContent(new VariableText("Lecture des d\u00e9bits calcul\u00e9s...", Styles.NORMAL_STYLE, FLOW_MESH_KEY));
        
        readXFlows(map);
    	if (stopped.get())
            return;
     
        readYFlows(map);
        
        // Reached even if readYFlows returned early on a stop request.
        whiteboard.setVariableText(FLOW_MESH_KEY, "100.0%");
        stage.setAsModified(null, null);
    }
    
    /**
     * After a header and a count line, each element has six lines, one flow value per node in the
     * element's node order. Unlike the node and triangle sections, no line is skipped.
     */
    private void readXFlows(Map<Integer, MeshTriangle[]> map) throws Exception
    {
        bufferedReader.readLine(); // Phase de débits
        
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        int triangleCount = Integer.parseInt(infos[0]);
        
        for(int i = 0; i < triangleCount; i++)
        {
        	if (stopped.get())
                return;

            // The count is expected to match the triangle section. A larger index gets null from
            // the map, and the setFlowX calls below then throw.
            MeshTriangle[] triangles = map.get(i);
            line = bufferedReader.readLine().trim();
            double flow1 = GraphicalPanel.smartParseDouble(line);
            // Normalizes negative zero to positive zero, as in readNodes.
            if(flow1 == 0d)
                flow1 = 0d;
            line = bufferedReader.readLine().trim();
            double flow2 = GraphicalPanel.smartParseDouble(line);
            if(flow2 == 0d)
                flow2 = 0d;
            line = bufferedReader.readLine().trim();
            double flow3 = GraphicalPanel.smartParseDouble(line);
            if(flow3 == 0d)
                flow3 = 0d;
            line = bufferedReader.readLine().trim();
            double flow4 = GraphicalPanel.smartParseDouble(line);
            if(flow4 == 0d)
                flow4 = 0d;
            line = bufferedReader.readLine().trim();
            double flow5 = GraphicalPanel.smartParseDouble(line);
            if(flow5 == 0d)
                flow5 = 0d;
            line = bufferedReader.readLine().trim();
            double flow6 = GraphicalPanel.smartParseDouble(line);
            if(flow6 == 0d)
                flow6 = 0d;
            
            // Each sub-triangle gets the flows at its own three nodes, in the same vertex order
            // used when it was built in readTriangles.
            triangles[0].setFlowX(flow1, flow4, flow6);
            triangles[1].setFlowX(flow2, flow5, flow4);
            triangles[2].setFlowX(flow3, flow6, flow5);
            triangles[3].setFlowX(flow4, flow5, flow6);
            
            // X flows fill 0 to 50% of the flow progress line.
            whiteboard.setVariableText(FLOW_MESH_KEY, Tools.formatValue(50d * i / triangleCount, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }
    
    /**
     * Same layout and node-to-sub-triangle assignment as readXFlows, but it sets Y flows and fills
     * 50 to 100% of the progress line.
     */
    private void readYFlows(Map<Integer, MeshTriangle[]> map) throws Exception
    {
        bufferedReader.readLine(); // Phase de débits
        
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        int triangleCount = Integer.parseInt(infos[0]);
        
        for(int i = 0; i < triangleCount; i++)
        {
        	if (stopped.get())
                return;

            MeshTriangle[] triangles = map.get(i);
            line = bufferedReader.readLine().trim();
            double flow1 = GraphicalPanel.smartParseDouble(line);
            if(flow1 == 0d)
                flow1 = 0d;
            line = bufferedReader.readLine().trim();
            double flow2 = GraphicalPanel.smartParseDouble(line);
            if(flow2 == 0d)
                flow2 = 0d;
            line = bufferedReader.readLine().trim();
            double flow3 = GraphicalPanel.smartParseDouble(line);
            if(flow3 == 0d)
                flow3 = 0d;
            line = bufferedReader.readLine().trim();
            double flow4 = GraphicalPanel.smartParseDouble(line);
            if(flow4 == 0d)
                flow4 = 0d;
            line = bufferedReader.readLine().trim();
            double flow5 = GraphicalPanel.smartParseDouble(line);
            if(flow5 == 0d)
                flow5 = 0d;
            line = bufferedReader.readLine().trim();
            double flow6 = GraphicalPanel.smartParseDouble(line);
            if(flow6 == 0d)
                flow6 = 0d;
            
            // Same vertex order as the X assignment and the triangle construction.
            triangles[0].setFlowY(flow1, flow4, flow6);
            triangles[1].setFlowY(flow2, flow5, flow4);
            triangles[2].setFlowY(flow3, flow6, flow5);
            triangles[3].setFlowY(flow4, flow5, flow6);
            
            whiteboard.setVariableText(FLOW_MESH_KEY, Tools.formatValue(50d + 50d * i / triangleCount, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }
    
    /**
     * Switches the isovalue type to potential before computing bounds, because the static method
     * reads the stage's current type.
     */
    private void calculateBounds()
    {
        stage.setInterstitialPressureMeshIsovalueType(InterstitialPressureMeshIsovalueType.POTENTIAL);
        
        Range range = calculateBounds(stage);
        
        stage.setIsovalueMin(range.getLowerBound());
        stage.setIsovalueMax(range.getUpperBound());
    }
    
    /**
     * Each node's value is raised to at least the type's minimum before taking the min and max.
     * For example, values 2.5, -1 and 4 with a minimum of 0 become 2.5, 0 and 4, giving the range
     * 0 to 4.
     */
    public static Range calculateBounds(Stage stage)
    {
    	double min = Double.MAX_VALUE;
    	double max = -Double.MAX_VALUE;
        
    	for(MeshNode meshNode : stage.getMeshNodes())
        {
        	double value = Math.max(stage.getInterstitialPressureMeshIsovalueType().getValue(meshNode), stage.getInterstitialPressureMeshIsovalueType().getMinValue());
            if(value < min)
                min = value;
            if(value > max)
                max = value;
        }
        try
        {
            // With no nodes, min stays at Double.MAX_VALUE and max at its negative. The JFreeChart
            // Range constructor then rejects a lower bound above the upper one, and the catch
            // returns 0 to 1 instead.
            return new Range(min, max);
        }
        catch(Exception e)
        {
            return new Range(0, 1);
        }
    }
    
    @Override
    public void updateMessages()
    {
        // Reads the solver log named with the same serial as the input and result files.
        final TLOGDecoder decoder = new TLOGDecoder(new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial+".Tlog"));
        
        if(flowCalculated)
        {
        	
        }
        
        // Fills the iteration and convergence placeholders added by processFlow.
        whiteboard.setVariableText(FLOW_ITERATION_KEY, decoder.getIteration()+"");
        whiteboard.setVariableText(FLOW_CONVERGENCE_KEY, Tools.formatValue(decoder.getConvergence(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
    
    /**
     * Thread that copies each line of the solver's standard output to the whiteboard in console
     * style. Being an inner class, it reads the task's stopped and finished flags directly.
     */
    public class ProcessOutputBridge extends LoggedThread
    {
    	//Le flux des informations envoyées par le processus natif
    	private final BufferedReader reader;
    	
    	public ProcessOutputBridge(InputStream inputStream) 
    	{
    		super((Window)null);
			this.reader = new BufferedReader(new InputStreamReader(inputStream));
		}
    	
    	/**
    	 * Once the stream ends, readLine keeps returning null and nothing is added, but the loop
    	 * continues until the task is stopped or finished. An IOException ends it at once.
    	 */
    	public void run2()
    	{
    		do
    		{
    			String line = null;
    			try 
    			{
					line	= reader.readLine();
				}
    			catch (IOException e) 
    			{
					//on ne va pas plus loin
					break;
				}
    			if(line != null)
    				whiteboard.addContent(new Text(line, Styles.CONSOLE_STYLE));
    		}
    		while(!stopped.get() && !finished);
    	}
    }
}
