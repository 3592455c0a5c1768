/*
 * Decodes binary project files built from named blocks (two '$' bytes, an 8-character name, then
 * "##" and a 4-byte little-endian size) and copies their contents into the business model. The
 * constructor rebuilds a stage's triangle mesh from the first "msh" file in the folder of
 * xxxxFile. It then gives each node a pore pressure, either read straight from the ACTIVEPR block
 * of xxxxFile or, when a stage node is passed, computed from files that an external converter
 * writes and P2DXDecoder parses to XML. readMaillages is the shared mesh reader, doMat fills soil
 * layers, and readSurcharges creates distributed and linear loads from the same block format.
 * Every reader moves forward through a DataInputStream with readBlockname and readBlocksize, so
 * blocks must be searched in file order unless the stream is reopened; the AtomicBoolean stopped
 * is polled between steps so the import can be cancelled.
 */
package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.AtomicDouble;
import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.propertypanel.PlaxisStageNode;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Holds no instance state: all work happens in the constructor and the static helpers, so building
 * an instance is the import itself.
 */
public class MeshDecoder
{
    /**
     * Byte widths of the little-endian integers and doubles stored after each block header;
     * DOUBLE_SIZE turns a block size in bytes into a count of doubles.
     */
    public static final int INT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;
    /**
     * Keys of the VariableText lines added to the whiteboard; setVariableText with the same key
     * rewrites that line in place, which is how the percentage counters below update without
     * adding lines, and an empty string clears them when a phase ends.
     */
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");
    private static final VariableText.Key CONVERSION_KEY = new VariableText.DefaultKey("conversion");
    private static final VariableText.Key DECODING_KEY = new VariableText.DefaultKey("decoding");

    /**
     * Steps run in a fixed order: find the msh file, read the full mesh, rebuild the stage's nodes
     * and triangles, load pressures, then set the isovalue range. Each stopped check returns at
     * once; because the old nodes and triangles are removed before the new ones are added, a
     * return after that point leaves the stage holding only what was built so far. Failures are
     * reported on the whiteboard or printed rather than thrown.
     */
    public MeshDecoder(File xxxxFile, Stage stage, PlaxisStageNode node, AtomicDouble percentage, Whiteboard whiteboard, AtomicBoolean stopped)
    {
        File mshFile;
        // Takes the first file with the "msh" extension in the folder of xxxxFile; when there is
        // none the name is empty, the path built below is the folder itself, isFile fails and only
        // the missing-file warning is shown.
        String mshFileName = MeshDecoder.getFileNameInFolder(xxxxFile.getParentFile(), "msh");
        mshFile = new File(xxxxFile.getParentFile().getAbsolutePath().concat(File.separator).concat(mshFileName));
        if (mshFile.isFile())
        {
            whiteboard.addContent(new Text("    " + Resource.getLabel("decomposition_maillage") + "...", Styles.NORMAL_STYLE));

            // Full read, so triangles are decoded too; readMaillages returns null on an I/O
            // failure, which the null checks below turn into the nothing-to-import warning.
            Mesh mesh = readMaillages(mshFile, true);
            if(stopped.get()) return;
            Point2D.Double[] points = mesh == null ? null : mesh.getPoints();
            if(stopped.get()) return;
            int[][] triangleNodeIndices = mesh == null ? null : mesh.getTriangles();
            if(stopped.get()) return;
            // Imports only when there is at least one point and every triangle has three node
            // indices inside the point array; an empty triangle array passes this test, which is
            // why the triangle step checks for emptiness again.
            if (points != null && (points == null || points.length != 0) && hasValidNodeIndices(triangleNodeIndices, points.length))
            {
                // The old mesh is cleared only after the new one has been validated, so an invalid
                // file leaves the previous mesh untouched.
                stage.removeMeshNodes();
                stage.removeMeshTriangles();

                if(stopped.get()) return;

                whiteboard.addContent(new Text("    " + Resource.getLabel("creation_noeuds") + "...", Styles.NORMAL_STYLE));

                int size = triangleNodeIndices.length;
                // Maps a point index from the file to the stage node created for it. Only points
                // used by at least one triangle get a node, and a point shared by several
                // triangles is created once. Example: triangles {0,1,2} and {2,1,3} create four
                // nodes, one table entry per distinct point in first-seen order 0, 1, 2, 3.
                Hashtable<Integer, Integer> meshToTal = new Hashtable<Integer, Integer>();

                for (int i = 0; i < size; i++)
                {
                    for (int j = 0; j < 3; j++)
                    {
                        int index = triangleNodeIndices[i][j];

                        //ajout du noeud si besoin
                        if (meshToTal.get(index) == null)
                        {
                            stage.addMeshNode(new StandardMeshNode(stage, points[index].getX(), points[index].getY(), 0, 0));
                            // The stored value is the node count right after the add, minus one;
                            // it is the position later passed to getMeshNode to fetch this node
                            // back when triangles and pressures are assigned.
                            meshToTal.put(index, stage.getMeshNodeCount() - 1);

                            if(stopped.get()) return;
                        }
                    }
                }

                // Hands the table to the mesh object so the file-to-stage index mapping travels
                // with it.
                mesh.setTable(meshToTal);

                if(stopped.get()) return;

                //creation des triangles
                if (triangleNodeIndices != null && (triangleNodeIndices == null || triangleNodeIndices.length != 0))
                {
                    whiteboard.addContent(new Text("    " + Resource.getLabel("creation_triangles") + "...", Styles.NORMAL_STYLE));
                    size = triangleNodeIndices.length;

                    for (int i = 0; i < size; i++)
                    {
                        // Each triangle takes only the first three node indices of its row; any
                        // further entries in a row are ignored here.
                        MeshNode[] meshNodes = new MeshNode[3];
                        for (int j = 0; j < 3; j++)
                        {
                            // Every index here was put into the table during the node pass, so the
                            // lookup cannot return null for a mesh that passed validation.
                            int nodeIndex = (meshToTal.get(triangleNodeIndices[i][j]));
                            meshNodes[j] = stage.getMeshNode(nodeIndex);
                        }
                        MeshTriangle meshTriangle = new StandardMeshTriangle(stage, meshNodes[0], meshNodes[1], meshNodes[2]);
                        stage.addMeshTriangle(meshTriangle);

                        if(stopped.get()) return;
                    }
                }
                else
                {
                    whiteboard.addContent(new Text(Resource.getLabel("aucun_triangle_a_importer") + ".", Styles.WARNING_STYLE));
                }

                // With no stage node the pressures come straight from the binary xxxxFile; with
                // one, they are rebuilt from converted text files in the else branch.
                if (node == null)
                {
                    try
                    {
                        whiteboard.addContent(new VariableText("    " + Resource.getLabel("lecture_valeurs_pression") + "...", Styles.NORMAL_STYLE, READING_KEY));
                        DataInputStream dis = new DataInputStream(new FileInputStream(xxxxFile));
                        // Skips forward to the ACTIVEPR block. If it is absent, readBlockname
                        // returns null at the end of the stream and the equals call throws
                        // NullPointerException, which the catch below reports as the
                        // no-pore-pressure warning.
                        try
                        {
                            while (!readBlockname(dis).equals("ACTIVEPR"));

                            if(stopped.get()) return;

                            // The block holds nbTotal doubles and its last nbOfNodes belong to the
                            // mesh points. Example: a 1200-byte block gives 150 doubles; with 100
                            // mesh points the first 50 are skipped and the last 100 are read.
                            int nbTotal = readBlocksize(dis) / DOUBLE_SIZE, nbOfNodes = mesh.getNumberOfNodes();
                            byte[] real = new byte[DOUBLE_SIZE];

                            for (int i = 0; i < (nbTotal - nbOfNodes); i++) // nodes before first mesh node
                                dis.read(real);

                            if(stopped.get()) return;

                            double d = 0;
                            // Every value is read so the stream stays aligned, but only points
                            // that became stage nodes take a pressure; values for unused points
                            // are dropped by the table lookup.
                            for (int i = 0; i < nbOfNodes; i++)
                            {
                                dis.read(real);
                                Integer tableIndex = meshToTal.get(i); // mesh-to-tal conversion
                                if (tableIndex == null) continue;
                                else
                                {
                                    d = readDouble(real);
                                    // The value is negated, but zero is left alone so it stays
                                    // positive zero rather than becoming -0.0.
                                    if (d != 0)
                                        d = -d;

                                    //TODO lister les pressions pour chaque noeud et verifer diff test puis fusion des noeuds
                                    System.out.println("importing pore pressure of " + d + " for node " + stage.getMeshNode(tableIndex).getX() + "/" + stage.getMeshNode(tableIndex).getY());
                                    stage.getMeshNode(tableIndex).setPressure(d);
                                    // Progress is the point index over the point count, for
                                    // example i = 25 of 100 shows 25%; the line is cleared after
                                    // the loop.
                                    double p = i * 100.0 / nbOfNodes;
                                    whiteboard.setVariableText(READING_KEY, GUIFactory.DECIMAL_FORMATTER_0.format(p) + "%");

                                    if(stopped.get()) return;
                                }
                            }
                            whiteboard.setVariableText(READING_KEY, "");
                        }
                        catch (NullPointerException e)
                        {
                            whiteboard.addContent(new Text(Resource.getLabel("message_pas_de_pressions_interstitielles") + ".", Styles.WARNING_STYLE));
                        }
                        dis.close();
                    }
                    catch (IOException ioe) {ioe.printStackTrace();}
                }
                else
                {
                    try
                    {
                        // Works on copies in AbstractResultManager.TMP_DIRECTORY_PATH: each file
                        // is copied there, the external program named in the ProcessBuilder is run
                        // on the copy with the "/tt" argument and awaited, and the same copy path
                        // is then read as text and parsed by P2DXDecoder.convertToXML. The
                        // percentages written between steps are fixed milestones, not measured
                        // progress.
                        whiteboard.addContent(new VariableText("    " + Resource.getLabel("conversion_fichiers_plaxis") + "...", Styles.NORMAL_STYLE, CONVERSION_KEY));

                        //			 *** I. Convert Data.msh to XML ***

                        mshFile = new File(xxxxFile.getParent() + File.separator + "data.msh");
                        // The mesh used on this path is always data.msh beside xxxxFile, not the
                        // msh file found by extension at the start.
                        File copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + mshFile.getName());
                        try
                        {
                            Tools.copyFile(mshFile, copy);
                            if(stopped.get()) return;

                            Process process = new ProcessBuilder("cbin_2022", "/tt", copy.getAbsolutePath()).start();
                            // waitFor blocks until the converter exits before the copy is opened;
                            // an interrupt is only logged and the code carries on to read the
                            // copy.
                            try {process.waitFor();}
                            catch (InterruptedException ex) {Common.getLogger().error(ex, TaskDialog.getTaskDialog());}

                            if(stopped.get()) return;

                            whiteboard.setVariableText(CONVERSION_KEY, "26%");
                        }
                        catch (IOException ex) {ex.printStackTrace();}

                        // Runs even when copying or starting the converter failed; a missing copy
                        // then makes FileReader throw, and the outer IOException handler ends the
                        // pressure step.
                        BufferedReader reader = new BufferedReader(new FileReader(copy));
                        SmartElement mshElement = P2DXDecoder.convertToXML(reader);
                        reader.close();

                        if(stopped.get()) return;

                        //			 *** II. Convert XXXX file to XML ***

                        whiteboard.setVariableText(CONVERSION_KEY, "30%");

                        // Same copy, convert and parse sequence for xxxxFile itself; the resulting
                        // xxxElement supplies the pressure, saturation and suction-flag blocks
                        // read below.
                        copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + xxxxFile.getName());
                        try
                        {
                            Tools.copyFile(xxxxFile, copy);

                            if(stopped.get()) return;

                            Process process = new ProcessBuilder("cbin_2022", "/tt", copy.getAbsolutePath()).start();
                            try {process.waitFor();}
                            catch (InterruptedException ex) {Common.getLogger().error(ex, TaskDialog.getTaskDialog());}

                            if(stopped.get()) return;

                            whiteboard.setVariableText(CONVERSION_KEY, "85%");
                        }
                        catch (IOException ex) {ex.printStackTrace();}

                        reader = new BufferedReader(new FileReader(copy));
                        SmartElement xxxElement = P2DXDecoder.convertToXML(reader);
                        reader.close();

                        if(stopped.get()) return;

                        whiteboard.setVariableText(CONVERSION_KEY, "99%");

                        // NODECOOR children alternate x and y, so node i uses children 2i and
                        // 2i+1, and an odd trailing child is dropped by the integer division.
                        // Example: 6 children give 3 nodes, node 1 taken from children 2 and 3.
                        Sequence<SmartElement> NODECOORs = mshElement.getChild2("NODECOOR").getChildren2();
                        Point2D[] nodeCoords = new Point2D[NODECOORs.size() / 2];
                        for (int i = 0; i < nodeCoords.length; i++)
                        {
                            nodeCoords[i] = new Point2D.Double(GraphicalPanel.smartParseDouble(NODECOORs.get(2 * i).getText()),
                                    GraphicalPanel.smartParseDouble(NODECOORs.get(2 * i + 1).getText()));

                            if(stopped.get()) return;
                        }

                        // GPOINTSR is laid out differently: all x values first, then all y values,
                        // so point i pairs child i with child i + size/2. Example: 8 children give
                        // 4 points, point 1 taken from children 1 and 5.
                        Sequence<SmartElement> GPOINTSRs = mshElement.getChild2("GPOINTSR").getChildren2();
                        Point2D[] stressPointCoords = new Point2D[GPOINTSRs.size() / 2];
                        for (int i = 0; i < stressPointCoords.length; i++)
                        {
                            stressPointCoords[i] = new Point2D.Double(GraphicalPanel.smartParseDouble(GPOINTSRs.get(i).getText()),
                                    GraphicalPanel.smartParseDouble(GPOINTSRs.get(i + GPOINTSRs.size() / 2).getText()));

                            if(stopped.get()) return;
                        }

                        // Suction is ignored only when the first child of IGNRSUCI parses to
                        // exactly 1; text that is not an integer throws NumberFormatException,
                        // which no catch here handles.
                        boolean ignoreSuction = Integer.parseInt(xxxElement.getChild2("IGNRSUCI").getChildren2().getFirst().getText()) == 1;
                        whiteboard.setVariableText(CONVERSION_KEY, "");

                        if(ignoreSuction) whiteboard.addContent(new Text("    " + Resource.getLabel("succion_sera_ignoree") + ".", Styles.NORMAL_STYLE));
                        whiteboard.addContent(new VariableText("    " + Resource.getLabel("decodage_valeurs_pression") + "...", Styles.NORMAL_STYLE, DECODING_KEY));
                        int count = 0;
                        // Stage nodes are matched to converter nodes by coordinates, not by index:
                        // the first converter node within 0.0011 of the stage node on both x and y
                        // is used, found by a linear scan for each node. A node with no match gets
                        // no pressure from this step and produces a warning naming its 1-based
                        // position.
                        for (MeshNode meshNode : stage.getMeshNodes())
                        {

                            int index = -1;
                            for (int i = 0; i < nodeCoords.length; i++)
                            {
                                if (Tools.areApproximatelyEqual(nodeCoords[i].getX(), meshNode.getX(), 0.0011) &&
                                        Tools.areApproximatelyEqual(nodeCoords[i].getY(), meshNode.getY(), 0.0011))
                                {
                                    index = i;
                                    break;
                                }
                                if(stopped.get()) return;
                            }
                            if (index > -1)
                            {
                                // Two block names are tried for excess pore pressure, NDEXPRSR and
                                // then NDEXPRSS when the first is absent; any failure while
                                // reading it, including a missing block, counts as zero excess.
                                String pExcessName = "NDEXPRSR";
                                if (xxxElement.getChild2(pExcessName) == null)
                                    pExcessName = "NDEXPRSS";
                                double pExcess;
                                try
                                {
                                    pExcess = - GraphicalPanel.smartParseDouble(xxxElement.getChild2(pExcessName).getChildren2().get(index).getText());
                                }
                                catch (Exception e)
                                {
                                    pExcess = 0;
                                }
                                // Both pressures are negated before they are added: WPNDIN_R -50
                                // with an excess of -10 gives pSteady 50, pExcess 10 and pWater
                                // 60.
                                double pSteady = - GraphicalPanel.smartParseDouble(xxxElement.getChild2("WPNDIN_R").getChildren2().get(index).getText());
                                double pWater = pSteady + pExcess;

                                //meshnode -> repere the closest stress point
                                int nearestStressPointIndex = 0;
                                // Starts from stress point 0, so at least one GPOINTSR point is
                                // required; only a strictly smaller distance replaces the current
                                // pick, so among equally near points the first one is kept.
                                double smallestDistance = stressPointCoords[0].distance(meshNode.getPoint2D());
                                for (int i = 1; i < stressPointCoords.length; i++)
                                {
                                    double distance = stressPointCoords[i].distance(meshNode.getPoint2D());
                                    if (distance < smallestDistance)
                                    {
                                        nearestStressPointIndex = i;
                                        smallestDistance = distance;
                                    }

                                    if(stopped.get()) return;
                                }

                                // Saturation factor of the nearest stress point, from SATEFFER or
                                // else SATEFFES, which scales the water pressure. Continuing the
                                // example, sEff 0.8 turns pWater 60 into 48.
                                String seffName = "SATEFFER";
                                if (xxxElement.getChild2(seffName) == null)
                                    seffName = "SATEFFES";
                                double sEff = GraphicalPanel.smartParseDouble(xxxElement.getChild2(seffName).getChildren2().get(nearestStressPointIndex).getText());

                                double pActive = pWater * sEff;

                                // With suction ignored, negative pressures are clamped to zero;
                                // otherwise they are stored as negative values.
                                if (ignoreSuction && pActive < 0)
                                    pActive = 0;

                                meshNode.setPressure(pActive);

                                if(stopped.get()) return;
                            }
                            else
                                whiteboard.addContent(new Text(Resource.getLabel("pas_pression_trouvee", new String[]{"%i", "" + (stage.getMeshNodes().indexOf2(meshNode) + 1)}) + ".", Styles.WARNING_STYLE));

                            // count is used before it is incremented, so the first node shows 0%
                            // and the shown value rises by 100 divided by the node count per node.
                            double p = (count++) * 100.0 / stage.getMeshNodeCount();
                            whiteboard.setVariableText(DECODING_KEY, GUIFactory.DECIMAL_FORMATTER_0.format(p) + "%");

                            if(stopped.get()) return;
                        }

                        whiteboard.setVariableText(DECODING_KEY, "");
                    }
                    catch (IOException e) {e.printStackTrace();}
                }

                whiteboard.addContent(new Text("    " + Resource.getLabel("finalisation") + "...", Styles.NORMAL_STYLE));

                // With no nodes the isovalue range falls back to 0 to 1 and the isovalue type is
                // left unchanged.
                if (stage.getMeshNodeCount() == 0)
                {
                    stage.setIsovalueMin(0);
                    stage.setIsovalueMax(1);
                } else
                {
                    // Negative pressures are raised to zero only for this range, so the minimum is
                    // never below zero. Example: node pressures -5, 3 and 12 give a range of 0 to
                    // 12, while the -5 stays stored on its node.
                    double uMin = Double.MAX_VALUE, uMax = -Double.MAX_VALUE, pressure;
                    for (MeshNode meshNode : stage.getMeshNodes())
                    {
                        pressure = Math.max(meshNode.getPressure(), 0);

                        if (pressure < uMin)
                            uMin = pressure;
                        if (pressure > uMax)
                            uMax = pressure;

                        if(stopped.get()) return;
                    }
                    stage.setIsovalueMin(uMin);
                    stage.setIsovalueMax(uMax);
                    stage.setInterstitialPressureMeshIsovalueType(InterstitialPressureMeshIsovalueType.PRESSURE);
                }

                if(stopped.get()) return;
            }
            else
                whiteboard.addContent(new Text(Resource.getLabel("rien_a_importer") + ".", Styles.WARNING_STYLE));
        }
        else
            whiteboard.addContent(new Text(Resource.getLabel("manque_fichier_plaxis") + ".", Styles.WARNING_STYLE));
    }

    /**
     * Reads the NODECOOR and SOILELMI blocks into a Mesh. With fullRead false it stops after the
     * points and connectivityNode, which is all readSurcharges uses, and leaves the element table
     * unread. A null file yields an empty Mesh, and any IOException, including those thrown by the
     * count checks, yields null.
     */
    public static Mesh readMaillages(File file, boolean fullRead)
    {
        try
        {
            Mesh mesh = new Mesh();
            if (file == null)
                return mesh;
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            // The file length bounds every count taken from the file, so a corrupt size cannot ask
            // for more items than the file could hold. NODECOOR holds an x,y pair of 8-byte
            // doubles per point, 16 bytes each: a 160-byte block gives 10 points.
            long fileLength = file.length();

            while (!(readBlockname(dis).equals("NODECOOR")));
            mesh.setNumberOfNodes(checkCount(readBlocksize(dis) / (8 * 2), fileLength / (8 * 2)));
            Point2D.Double[] points = new Point2D.Double[mesh.getNumberOfNodes()];
            if (mesh.getNumberOfNodes() > 0)
            {
                byte[] real = new byte[8];
                double x = 0, y = 0;
                // Reads x then y for each point, matching the interleaved layout of the block.
                for (int i = 0; i < mesh.getNumberOfNodes(); i++)
                {
                    dis.read(real);
                    x = readDouble(real);
                    dis.read(real);
                    y = readDouble(real);
                    points[i] = new Point2D.Double(x, y);
                }
            }

            while (!(readBlockname(dis).equals("SOILELMI")));
            // SOILELMI is counted in 4-byte ints: the first int is the number of elements and the
            // remaining elementCount - 1 ints are node numbers, split evenly across the elements.
            int elementCount = checkCount(readBlocksize(dis) / 4, fileLength / 4);
            byte[] real = new byte[4];
            dis.read(real);
            int soilCount = checkCount((int) readInt(real), fileLength / 4);
            if (soilCount == 0)
                throw new IOException("no soil element");
            int soilelementtype;
            // Nodes per element come from the remaining ints divided by the element count.
            // Example: 61 ints with 10 elements give 6 per element, 151 ints with 10 elements give
            // 15, and 61 ints with 7 elements leave a remainder, so the size is marked -1.
            if ((elementCount - 1) % soilCount != 0)
                soilelementtype = -1;
            else
                soilelementtype = (elementCount - 1) / soilCount;
            int connectivityNode;
            // connectivityNode is 3 for six-entry elements and 5 for any other size, including the
            // invalid -1; readSurcharges uses it as the number of node numbers in each
            // distributed-load group.
            if (soilelementtype == 6)
                connectivityNode = 3;
            else if (soilelementtype == 15)
                connectivityNode = 5;
            else
                connectivityNode = 5;
            mesh.setConnectivityNode(connectivityNode);

            mesh.setPoints(points);

            if(!fullRead) return mesh;

            // An uneven element size fails only on a full read, since the partial read has already
            // returned before this check.
            if (soilelementtype < 0)
                throw new IOException("invalid soil element size");
            int[][] triangles = new int[soilCount][soilelementtype];
            real = new byte[4];
            for (int i = 0; i < soilCount; i++)
            {
                for (int j = 0; j < soilelementtype; j++)
                {
                    dis.read(real);
                    // Node numbers are 1-based in the file and stored 0-based; hasValidNodeIndices
                    // later rejects any that land outside the point array.
                    triangles[i][j] = (int) readInt(real) - 1;
                }
            }
            mesh.setTriangles(triangles);
            dis.close();
            return mesh;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Narrows a long count to int after checking 0 <= count <= max, so a negative or oversized
     * value throws IOException instead of sizing a huge or negative array. Example: a count of 12
     * with a max of 10 throws.
     */
    private static int checkCount(long count, long max) throws IOException
    {
        if (count < 0 || count > max)
            throw new IOException("invalid element count " + count);
        return (int) count;
    }

    /**
     * Checks a 0-based node index against the point array length; a file node number of 0 becomes
     * -1 and throws, as does one past the last point.
     */
    private static int checkIndex(int index, int length) throws IOException
    {
        if (index < 0 || index >= length)
            throw new IOException("invalid node index " + index);
        return index;
    }

    /**
     * Every row must have at least three entries and its first three must lie in 0 to pointCount -
     * 1; later entries are not checked. A null array fails, an empty one passes.
     */
    private static boolean hasValidNodeIndices(int[][] triangles, int pointCount)
    {
        if (triangles == null)
            return false;
        for (int[] triangle : triangles)
        {
            if (triangle.length < 3)
                return false;
            for (int j = 0; j < 3; j++)
                if (triangle[j] < 0 || triangle[j] >= pointCount)
                    return false;
        }
        return true;
    }

    /**
     * Scans byte by byte for two consecutive '$' bytes, then takes the next 8 bytes as the block
     * name. When a '$' is followed by another byte, that byte is consumed and the scan resumes
     * after it. At end of stream it returns null, so a caller's while loop that compares the
     * result with equals throws NullPointerException when the block is missing.
     */
    private static String readBlockname(DataInputStream dis)
    {
        try
        {
            char c;
            do
            {
                c = (char) dis.readByte();
            }
            while (c != '$' || (c = (char) dis.readByte()) != '$');
            char[] word = new char[8];
            for (int i = 0; i < 8; i++)
            {
                word[i] = (char) dis.readByte();
            }
            System.out.println("[MeshDecoder.java] readBlockname: " + new String(word));
            return new String(word);
        }
        catch (EOFException e) {return null;}
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Expects the "##" marker right after the name, then a 4-byte little-endian size in bytes.
     * Returns -1 when the marker is absent or the stream ends; callers divide this by 4, 8 or 16,
     * and since integer division truncates toward zero, -1 becomes a count of 0.
     */
    private static int readBlocksize(DataInputStream dis)
    {
        try
        {
            char c;
            // readDisByte returns -128 on failure, which is never '#', so an end of stream inside
            // the marker also gives -1.
            if (((c = (char) readDisByte(dis)) != '#') || ((c = (char) readDisByte(dis)) != '#'))
                return -1;

            byte[] bytes = new byte[4];
            dis.read(bytes);
            return (int) readInt(bytes);
        }
        catch (EOFException e) {return -1;}
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * -128 marks a failed read; it cannot be told apart from a real 0x80 byte.
     */
    public static byte readDisByte(DataInputStream dis)
    {
        try
        {
            return dis.readByte();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return -128;
    }

    protected static double readInt(byte[] bytes) {return readInt(bytes, 0);}

    /**
     * Little-endian: byte i is masked with 0xff so it counts as unsigned, shifted left by 8*i and
     * added. The sum is cast to int, so a top byte of 0x80 or more gives a negative value.
     * Example: bytes 01 02 00 00 give 1 + 2*256 = 513, and FF FF FF FF give -1.
     */
    public static double readInt(byte[] bytes, int offset)
    {
        long l = 0, current = 0;
        int shift = 0;
        for (int i = 0; i < 4; i++)
        {
            current = (bytes[offset + i] & 0xff);
            l += (current << shift);
            shift += 8;
        }

        return (int) l;
    }

    public static double readDouble(byte[] bytes) {return readDouble(bytes, 0);}

    /**
     * Same little-endian assembly over 8 bytes, with the 64 bits then reinterpreted as an IEEE 754
     * double.
     */
    public static double readDouble(byte[] bytes, int offset)
    {
        long l = 0, current = 0;
        int shift = 0;
        for (int i = 0; i < 8; i++)
        {
            current = (bytes[offset + i] & 0xff);
            l += (current << shift);
            shift += 8;
        }

        return Double.longBitsToDouble(l);
    }

    /**
     * Reads four bytes as a little-endian int, with -128 marking an IOException. At end of stream
     * read returns without filling the zeroed buffer, so the result is 0.
     */
    public static int readDisInt(DataInputStream dis)
    {
        byte[] intb = new byte[4];
        try
        {
            dis.read(intb);
            return (int) readInt(intb);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return -128;
    }

    /**
     * Returns the first name from File.list that passes ExtensionFilenameFilter, or an empty
     * string if none does; File.list gives no guaranteed order, so with several matches which one
     * is taken is not fixed. folder must be a readable directory, since File.list returns null
     * otherwise and the loop would throw.
     */
    public static String getFileNameInFolder(File folder, String extension)
    {
        String fileName = "";
        for (String s : folder.list(new ExtensionFilenameFilter(extension)))
        {
            fileName = s;
            break;			// get only the 1st result
        }
        return fileName;
    }

    /**
     * Collects every matching name rather than the first, with the same filter and the same
     * unspecified order.
     */
    public static String[] getFileNamesInFolder(File folder, String extension)
    {
        List2<String> fileNames = new SmartList<String>();
        for(String string: folder.list(new ExtensionFilenameFilter(extension)))
        {
            fileNames.add(string);
        }
        return fileNames.toArray(new String[fileNames.size()]);
    }

    /**
     * Creates soil layers from the DBASEIDI and PROLAYSR blocks and, for files ending in plxmat,
     * sets each layer's cohesion type from PROLAYDI. The soil count is the DBASEIDI size in 4-byte
     * ints, so a 20-byte block gives 5 soils; with a count of zero nothing is created.
     */
    public static void doMat(File file, Project project)
    {
        try
        {
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            System.out.println("-- Commencer doMat:");

            while (!(readBlockname(dis).equals("DBASEIDI")));
            int n = readBlocksize(dis);
            int numberOfSoils = n / 4;
            if (numberOfSoils > 0)
            {
                // aller a PROLAYSR
                if (file.getAbsolutePath().endsWith("plxmat"))
                {
                    // For plxmat files the stream is reopened so the PROLAYSR search starts again
                    // from the beginning of the file instead of after DBASEIDI.
                    dis.close();
                    dis = new DataInputStream(new FileInputStream(file));
                }
                while (!(readBlockname(dis).equals("PROLAYSR")));
                int i, j, nbparams = 0, size = 8;

                byte[] real = new byte[size];
                // nbparams is the block size in doubles, and parameter i is read as one double per
                // soil in turn; parameters other than 3, 4, 7 and 9 are read and discarded to keep
                // the stream aligned.
                nbparams = readBlocksize(dis) / 8;

                double d = 0;
                for (i = 1; i <= nbparams; i++)
                {
                    switch (i)
                    { // n'importer que les params utiles
                        // Parameter 3 is the step that adds the layers, so the later cases, which
                        // fetch layers by position j, rely on it having run first. The stored
                        // value is a sine, turned into degrees and rounded to three decimals: 0.6
                        // gives asin 36.8699 degrees, then (int)(36869.9 + 0.5) / 1000 = 36.87.
                        case 3: 	// friction angle
                            for (j = 0; j < numberOfSoils; j++)
                            {
                                StandardSoilLayer soilLayer = new StandardSoilLayer(project, Resource.getLabel("nouvelle_couche", new String[]{"%n", "" + (j + 1)}));
                                project.addSoilLayer(soilLayer);
                                dis.read(real);
                                d = readDouble(real);
                                double phi = Math.toDegrees(Math.asin(d));
                                phi = (int) ((phi * 1000 + 0.5)) / 1000.0;

                                soilLayer.setFrictionAngle(phi);
                            }
                            break;
                        case 4: 	// Cref
                            for (j = 0; j < numberOfSoils; j++)
                            {
                                SoilLayer soilLayer = project.getSoilLayer(j);
                                dis.read(real);
                                d = readDouble(real);
                                soilLayer.setCohesion(d);
                            }
                            break;
                        case 7: 	//G_grad
                            for (j = 0; j < numberOfSoils; j++)
                            {
                                SoilLayer soilLayer = project.getSoilLayer(j);
                                dis.read(real);
                                d = readDouble(real);
                                soilLayer.setCohesionVariation(d);
                            }
                            break;
                        case 9: // soutenu
                            for (j = 0; j < numberOfSoils; j++)
                            {
                                SoilLayer soilLayer = project.getSoilLayer(j);
                                dis.read(real);
                                d = readDouble(real);
                                soilLayer.setVolumicWeight(d);
                            }
                            break;
                        default:
                            for (j = 0; j < numberOfSoils; j++)
                                dis.read(real);
                            break;
                    }
                }
                if (file.getAbsolutePath().endsWith("plxmat"))
                {
                    dis.close();
                    // Reopened once more so the PROLAYDI search also starts from the beginning of
                    // the file.
                    dis = new DataInputStream(new FileInputStream(file));
                    // aller a drained soils
                    while (!(readBlockname(dis).equals("PROLAYDI")));
                    n = readBlocksize(dis);
                    numberOfSoils = n / 4;
                    for (i = 0; i < numberOfSoils; i++)
                    {
                        // PROLAYDI holds one int per soil: 0 sets EFFECTIVE cohesion, 1 sets
                        // UNDRAINED, and any other value leaves the type as it was.
                        switch (readDisInt(dis))
                        {
                            case 0:
                                project.getSoilLayer(i).setCohesionType(CohesionType.EFFECTIVE);
                                break;
                            case 1:
                                project.getSoilLayer(i).setCohesionType(CohesionType.UNDRAINED);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            dis.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Creates distributed loads from TRALOADI and TRALOADR and linear loads from NFORCESI and
     * NFORCESR, placed on mesh points of the same file. The block searches run on one stream in
     * the order CLUSTERI, TRALOADI, TRALOADR, NFORCESI, NFORCESR, while the points come from a
     * separate read by readMaillages. Loads are fetched back by position in the project's lists,
     * counted from the start of each list.
     */
    public static void readSurcharges(File file, PLXReader.Cluster[] clusters, Project project)
    {
        double xmin = project.getXMin(), xmax = project.getXMax();
        try
        {
            System.out.println("---Commencer readSurcharges ");
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            int i = 0, l = 0, intRead, counter = 0, clustIndex = 0;
            while (!(readBlockname(dis).equals("CLUSTERI")));
            int blockSize = readBlocksize(dis) / 4;
            if (blockSize > 0)
            {
                i = readDisInt(dis);
                // Skips CLUSTERI: after the first int, ints are read two at a time until the
                // second of a pair equals one of the two stop values; clustIndex counts the pairs
                // skipped.
                while (i != -1 && i != 1114095)
                {
                    i = readDisInt(dis);
                    i = readDisInt(dis);
                    clustIndex++;
                }
            }

            // Partial read: only the points and connectivityNode are needed, and a failed read
            // becomes an IOException that ends the whole method through its catch.
            Mesh mesh = readMaillages(file, false);
            if (mesh == null)
                throw new IOException("invalid mesh");
            Point2D.Double[] points = mesh.getPoints();
            long fileLength = file.length();
            int j, connectivityNode = mesh.getConnectivityNode();

            // surcharge réparties
            while (!(readBlockname(dis).equals("TRALOADI")));
            // TRALOADI is read as ints. It starts with a list of values ended by -1, whose length
            // gives nLoadA, followed by nLoadA groups of connectivityNode 1-based node numbers.
            int elementCount = readBlocksize(dis) / 4, nLoadA = 0, nLoadB = 0;

            if (elementCount > 0)
            {
                byte[] real = new byte[4];

                counter = 0;
                dis.read(real);
                intRead = (int) readInt(real);
                counter++;
                while (intRead != -1)
                {
                    nLoadA++;
                    dis.read(real);
                    intRead = (int) readInt(real);
                    counter++;
                }

                int pointIndex = 0;
                intRead = 0;
                // For each group only the first and last node numbers are used: the first creates
                // a new distributed load and sets point 1, the last sets point 2 of the load at
                // position l, and middle numbers are read and skipped. Example with
                // connectivityNode 3 and xmax 50: node x values 60 and 20 give point 1 x = 50 and
                // point 2 x = 20.
                for (l = 0; l < nLoadA; l++)
                {
                    for (j = 0; j < connectivityNode; j++)
                    {
                        dis.read(real);
                        intRead = (int) readInt(real);
                        counter++;
                        // A -1 inside a group is only printed as a stack trace; checkIndex then
                        // turns it into index -2 and throws IOException.
                        if (intRead == -1)
                            new Exception("surcharges read failure").printStackTrace();
                        pointIndex = checkIndex(intRead - 1, points.length);

                        if (j == 0) // 1st node of linear element
                        {
                            String name = Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", "" + (project.getLoadCount(RealDistributedLoad.class) + 1)});
                            RealDistributedLoad distributedLoad = new RealDistributedLoad(project, name);
                            project.addLoad(distributedLoad);

                            // Point 1 is capped at xmax and point 2 is held at or above xmin, so
                            // an end outside the project's range is pulled onto its boundary.
                            distributedLoad.setPoint1X(Math.min(xmax, points[pointIndex].getX()));
                            distributedLoad.setPoint1XEntered(true);
                            distributedLoad.setPoint1Y(points[pointIndex].getY());
                            distributedLoad.setPoint1YEntered(true);
                        }
                        else if (j == (connectivityNode - 1)) // 2nd node of linear element
                        {
                            RealDistributedLoad distributedLoad = project.getLoads(RealDistributedLoad.class).get(l);

                            distributedLoad.setPoint2X(Math.max(xmin, points[pointIndex].getX()));
                            distributedLoad.setPoint2XEntered(true);
                            distributedLoad.setPoint2Y(points[pointIndex].getY());
                            distributedLoad.setPoint2YEntered(true);
                        }
                    }

                    RealDistributedLoad distributedLoad = project.getLoads(RealDistributedLoad.class).get(l);

                    // enforce correct order of points : first the leftmost one
                    double cg = distributedLoad.getPoint1X();
                    double cd = distributedLoad.getPoint2X();
                    // Swaps both coordinates when point 1 lies right of point 2, so for this first
                    // set point 1 is always the leftmost end.
                    if (cg > cd)
                    {
                        distributedLoad.setPoint1X(cd);
                        distributedLoad.setPoint2X(cg);
                        cg = distributedLoad.getPoint1Y();
                        cd = distributedLoad.getPoint2Y();
                        distributedLoad.setPoint1Y(cd);
                        distributedLoad.setPoint2Y(cg);
                    }
                }
                // A single -1 separates the first set of groups from the second list; any other
                // value is only reported.
                dis.read(real);
                intRead = (int) readInt(real);
                counter++;
                if (intRead != -1)
                    new Exception("surcahrges read failure").printStackTrace();

                // The second list works like the first but gives nLoadB groups whose first node
                // sets point 2 and last node sets point 1, with no swap afterwards.
                dis.read(real);
                intRead = (int) readInt(real);
                counter++;
                while (intRead != -1)
                {
                    nLoadB++;
                    dis.read(real);
                    intRead = (int) readInt(real);
                    counter++;
                }

                pointIndex = 0;
                intRead = 0;
                // Loads of the second set are fetched at l plus the number of distributed loads
                // that existed before the set began, which skips the loads created earlier.
                int alreadyAddedDistributedLoadNumber = project.getLoadCount(RealDistributedLoad.class);
                for (l = 0; l < nLoadB; l++)
                {
                    for (j = 0; j < connectivityNode; j++)
                    {
                        dis.read(real);
                        intRead = (int) readInt(real);
                        counter++;
                        if (intRead == -1)
                            new Exception("surcharges read failure").printStackTrace();
                        pointIndex = checkIndex(intRead - 1, points.length);

                        if (j == 0) // 1st node of linear element
                        {
                            String name = Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", "" + (project.getLoadCount(RealDistributedLoad.class) + 1)});
                            RealDistributedLoad distributedLoad = new RealDistributedLoad(project, name);
                            project.addLoad(distributedLoad);

                            distributedLoad.setPoint2X(Math.min(xmax, points[pointIndex].getX()));
                            distributedLoad.setPoint2XEntered(true);
                            distributedLoad.setPoint2Y(points[pointIndex].getY());
                            distributedLoad.setPoint2YEntered(true);
                        }
                        else if (j == (connectivityNode - 1)) // 2nd node of linear element
                        {
                            RealDistributedLoad distributedLoad = project.getLoads(RealDistributedLoad.class).get(l + alreadyAddedDistributedLoadNumber);

                            distributedLoad.setPoint1X(Math.max(xmin, points[pointIndex].getX()));
                            distributedLoad.setPoint1XEntered(true);
                            distributedLoad.setPoint1Y(points[pointIndex].getY());
                            distributedLoad.setPoint1YEntered(true);
                        }
                    }
                }
                counter = 0;
            }

            while (!(readBlockname(dis).equals("TRALOADR")));
            // TRALOADR holds an x,y pair of doubles per node of each first-set group, in TRALOADI
            // order; only the first nLoadA loads are read, so second-set loads get no intensity
            // here. The first pair sets Q2 and the angle, the last sets Q1. Example: (0, -10)
            // gives Q2 = 10 and atan2 = -90 degrees, stored as an angle of 90.
            elementCount = readBlocksize(dis) / 8;

            double coordX = 0, coordY = 0;
            byte[] real = new byte[8];

            double angvert = -1;
            for (l = 0; l < nLoadA; l++)
            {
                RealDistributedLoad distributedLoad = project.getLoads(RealDistributedLoad.class).get(l);
                for (j = 0; j < connectivityNode; j++)
                {
                    dis.read(real);
                    coordX = readDouble(real);
                    dis.read(real);
                    coordY = readDouble(real);
                    if (j == 0)
                    {
                        distributedLoad.setQ2(Math.sqrt(coordX * coordX + coordY * coordY));
                        angvert = Math.atan2(coordY, coordX);
                        distributedLoad.setAngle(-Math.toDegrees(angvert));
                    }
                    else if (j == (connectivityNode - 1))
                    {
                        distributedLoad.setQ1(Math.sqrt(coordX * coordX + coordY * coordY));
                    }
                }
            }

            //surcharges lineraires
            while (!(readBlockname(dis).equals("NFORCESI")));
            // NFORCESI starts with the two counts nforceA and nforceB, so two ints are taken off
            // the entry count; each remaining int is a 1-based node number, and 0 marks an entry
            // with no load. Example: a 24-byte block gives 6 - 2 = 4 node numbers, while a missing
            // size gives -2 and nothing is read.
            int numberOfSlins = readBlocksize(dis) / 4 - 2, nforceA = 0, nforceB = 0;

            if (numberOfSlins > 0)
            {
                byte[] intb = new byte[4];
                dis.read(intb);
                // Both counts are bounded by the file length in 8-byte units before they size the
                // arrays read from NFORCESR.
                nforceA = checkCount((int) readInt(intb), fileLength / 8);
                dis.read(intb);
                nforceB = checkCount((int) readInt(intb), fileLength / 8);

                if (numberOfSlins > 0)
                {
                    int nodeNumber = 0;
                    for (i = 0; i < numberOfSlins; i++)
                    {
                        dis.read(intb);
                        nodeNumber = (int) readInt(intb);
                        if (nodeNumber != 0)
                        {
                            // Each non-zero node number creates one linear load at that mesh
                            // point, in file order, which is the order the NFORCESR values are
                            // matched to below.
                            int nodeIndex = checkIndex(nodeNumber - 1, points.length);
                            String name = Resource.getLabel("nouvelle_surcharge_lineaire", new String[]{"%n", "" + (project.getLoadCount(RealLinearLoad.class) + 1)});
                            RealLinearLoad linearLoad = new RealLinearLoad(project, name);
                            project.addLoad(linearLoad);

                            linearLoad.setPointX(points[nodeIndex].getX());
                            linearLoad.setPointXEntered(true);
                            linearLoad.setPointY(points[nodeIndex].getY());
                            linearLoad.setPointYEntered(true);
                        }
                    }
                }
            }

            while (!(readBlockname(dis).equals("NFORCESR")));
            numberOfSlins = readBlocksize(dis) / 16;

            if (numberOfSlins > 0)
            {
                real = new byte[8];
                // Values come as all x components and then all y components, first for the nforceA
                // loads and then for the nforceB ones.
                double[] x = new double[nforceA];
                double[] y = new double[nforceA];

                for (i = 0; i < nforceA; i++)
                {
                    dis.read(real);
                    x[i] = readDouble(real);
                }
                for (i = 0; i < nforceA; i++)
                {
                    dis.read(real);
                    y[i] = readDouble(real);
                }
                for (i = 0; i < nforceA; i++)
                {
                    RealLinearLoad linearLoad = project.getLoads(RealLinearLoad.class).get(i);
                    linearLoad.setQ(Math.sqrt(x[i] * x[i] + y[i] * y[i]));
                    // Intensity is the vector length, and the angle is taken from the reversed
                    // vector. Example: x = 0 and y = -20 give Q = 20 and atan2(20, -0.0) = 90
                    // degrees.
                    linearLoad.setAngle(Math.toDegrees(Math.atan2(-y[i], -x[i])));
                }

                x = new double[nforceB];
                y = new double[nforceB];

                for (i = 0; i < nforceB; i++)
                {
                    dis.read(real);
                    x[i] = readDouble(real);
                }
                for (i = 0; i < nforceB; i++)
                {
                    dis.read(real);
                    y[i] = readDouble(real);
                }
                for (i = 0; i < nforceB; i++)
                {
                    // Second-set loads follow the first nforceA linear loads in the project's
                    // list, hence the offset.
                    RealLinearLoad linearLoad = project.getLoads(RealLinearLoad.class).get(i + nforceA);
                    linearLoad.setQ(Math.sqrt(x[i] * x[i] + y[i] * y[i]));
                    linearLoad.setAngle(Math.toDegrees(Math.atan2(-y[i], -x[i])));
                }
            }

            dis.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
