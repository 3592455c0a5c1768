/*
 * Imports a project from a .p2dx file and its sibling .p2dxdat folder into a new StandardProject,
 * running two external executables along the way. The folder's data.plxml is copied to the temp
 * directory and converted by cbin_2022 into XML. Its points and lines become point loads, moments,
 * struts and distributed loads, or mesh nodes and edges. The nodes and edges go through a .poly
 * file to mesher.exe, whose .1.node and .1.poly outputs become project points and segments, and
 * these are then polygonized. Materials from data.plxmat, rewritten by cbin_2022 and parsed by
 * convertToXML, become soil layers matched to polygons, and one stage then enables the loads,
 * reinforcements and polygon assignments.
 */
package evrilio.talren.file;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JOptionPane;

import org.jdom.IllegalNameException;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.MomentUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.business.mesh.DefaultEdge;
import evrilio.talren.business.mesh.Edge;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.OpeningMessage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * All decoding happens in the constructor; getProject and getOpeningMessages only hand out what it
 * built.
 */
public class P2DXDecoder {
    
    /**
     * Created and bound to the .t6p file before any parsing, so every load, point, segment and
     * layer below is added to this one instance.
     */
    private final Project project;
    /**
     * Receives its single confirmation message only when the constructor reaches the end of the
     * try block without an exception.
     */
    private final List2<OpeningMessage> openingMessages = new SmartList<>();
    
    /**
     * The input path must end in a five-character extension and its file name must contain a dot,
     * because both are cut off by position.
     */
    public P2DXDecoder(File file) throws DecoderException {     
        
        // Swaps the last five characters for .t6p in the same directory, e.g. model.p2dx becomes
        // model.t6p.
        File projectFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-5)+".t6p");
        
        try {
            project = new StandardProject();
            project.setFile(projectFile);
        } catch (IOException ex) {
            throw new DecoderException(ex);
        }
        
        FileInputStream fis = null;
        
        try {
        
            String projectFileName = file.getName();
            // The data folder sits next to the input file and is named after it up to its last
            // dot, so model.p2dx gives model.p2dxdat; a name without a dot makes lastIndexOf
            // return -1 and substring throw.
            int pos = projectFileName.lastIndexOf('.');        
            projectFileName = projectFileName.substring(0, pos);
            File folderFile = new File(file.getParent()+File.separator+projectFileName.concat(".p2dxdat"));
            
            // The tool runs on this temp copy, and its XML output is looked for beside the copy
            // rather than in the data folder.
            File projectTmpFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+"project.plxml");
            Tools.copyFile(new File(folderFile.getAbsolutePath()+File.separator+"data.plxml"), projectTmpFile);
            
            //Lance le script
            ProcessBuilder processBuilder = new ProcessBuilder("cbin_2022", "/chs=xml", projectTmpFile.getAbsolutePath());
            // waitFor blocks until the tool exits, so the XML is read only after that; the exit
            // code is not checked, and if no XML was written, opening it below throws
            // FileNotFoundException.
            Process process = processBuilder.start();

            try {
                process.waitFor();
            } catch (InterruptedException ex) {
                
            }
            
            // Removes five characters from the .plxml path and appends xml, so project.plxml
            // becomes project. plus xml, that is project.xml.
            File xmlFile = new File(projectTmpFile.getAbsolutePath().substring(0, projectTmpFile.getAbsolutePath().length()-5)+"xml");
            
            fis = new FileInputStream(xmlFile);
            SAXBuilder saxBuilder = new SAXBuilder();
            // External general and parameter entities are switched off, so entity references to
            // outside resources are not resolved while parsing.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            org.jdom.Document xFile = saxBuilder.build(fis);
            SmartElement rootElement = XMLUtils.convertXMLTree(xFile.getRootElement());
            fis.close();
            
            project.setBusinessNumber(rootElement.getAttributeValue2("name"));
            
            project.setCalculationTitle(rootElement.getChild2("title").getText());
            
            // username and version are optional: if either child is missing, the exception is
            // caught and the user comments keep the new project's value.
            try {
                project.setUserComments(rootElement.getChild2("username").getText() + "\n" + rootElement.getChild2("version").getText());
            } catch (Exception ex) {
                
            }
            
            SmartElement modelChildElement = rootElement.getChild2("model");
            
            SmartElement geometryChildElement = modelChildElement.getChild2("geometry");
            
            List2<Node> nodeList = new SmartList<>();
            List2<Edge> edgeList = new SmartList<>();
            
            // Each point becomes exactly one thing: a point load (plus a moment when m is
            // nonzero), an anchor strut, or a geometry node. Only geometry nodes reach the mesher,
            // so lines ending at load or anchor points are reported as orphans further down.
            for(SmartElement childElement : geometryChildElement.getChild2("points").getChildren2("point")) {
                
                if(childElement.childExists2("userfeatures") && childElement.getChild2("userfeatures").childExists2("pointload")) {
                    
                    SmartElement userFeaturesChildElement = childElement.getChild2("userfeatures").getChild2("pointload");
                    
                    // Each coordinate is truncated through DECIMAL_FORMATTER_000 and flagged as
                    // entered; f gives the magnitude, and fx, fy give the direction through
                    // calculateAngleForLoad.
                    final RealLinearLoad linearLoad = new RealLinearLoad(project, LinearLoadUtils.generateNextLinearLoadName(project));
                    linearLoad.setPoint(Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000));
                    linearLoad.setPointXEntered(true);
                    linearLoad.setPointYEntered(true);
                    linearLoad.setQ(GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("f").getText()));
                    linearLoad.setAngle(calculateAngleForLoad(GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("fx").getText()), GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("fy").getText())));

                    // Ajout de la charge au projet
                    project.addLoad(linearLoad);
                    
                    // The moment shares the load's coordinates and is only created for nonzero m,
                    // so a zero moment adds nothing to the project.
                    double m = GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("m").getText());
                    if(m != 0) {
                        final RealMoment moment = new RealMoment(project, MomentUtils.generateNextMomentName(project));
                        moment.setPoint(Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000));
                        moment.setPointXEntered(true);
                        moment.setPointYEntered(true);
                        moment.setM(m);
                        
                        // Ajout du moment au projet
                        project.addLoad(moment);
                    }
                    
                } else if(childElement.childExists2("userfeatures") && childElement.getChild2("userfeatures").childExists2("fixedendanchor")) {
                    
                    SmartElement userFeaturesChildElement = childElement.getChild2("userfeatures").getChild2("fixedendanchor");
                    
                    final RealStrut strut = new RealStrut(project, StrutUtils.generateNextStrutName(project));
                    strut.setPoint(Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000));
                    strut.setPointXEntered(true);
                    strut.setPointYEntered(true);
                    
                    // A strut points opposite to its stored direction vector, so 180 is added to
                    // the load angle, e.g. direction (0, -1) gives 90 and then 270.
                    strut.setAngle(180+calculateAngleForLoad(GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("direction_x").getText()), GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("direction_y").getText())));

                    // Ajout du renforcement au projet
                    project.addReinforcement(strut);
                    
                } else {
                    
                    final double x = Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000);
                    final double y = Tools.truncateValue(GraphicalPanel.smartParseDouble(childElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000);
                    
                    // The node keeps the source id so that lines, which refer to points by id, can
                    // be resolved to nodes below.
                    PlaxisNode node = new PlaxisNode(x, y, childElement.getAttributeValue2("id"));
                    
                    nodeList.add(node);
                }

            }
            
            SmartElement linesChildElement = geometryChildElement.getChild2("lines");
            
            // Lines carrying a line load become distributed loads; all other lines become mesh
            // edges between nodes created in the point loop.
            for(SmartElement childElement : linesChildElement.getChildren2("line")) {
                
                if(childElement.childExists2("userfeatures") && childElement.getChild2("userfeatures").childExists2("lineload")) {
                    
                    SmartElement userFeaturesChildElement = childElement.getChild2("userfeatures").getChild2("lineload");
                    
                    Point2D point1 = null;
                    // Endpoint lookup scans every child of points, load and anchor points
                    // included, and stops at the first id match; if either endpoint is not found,
                    // the line is skipped without a warning.
                    for(SmartElement pointElement : geometryChildElement.getChild2("points").getChildren2()) {
                        if(pointElement.getAttributeValue2("id").equals(childElement.getChild2("first").getText())) {
                            point1 = new Point2D.Double(Tools.truncateValue(GraphicalPanel.smartParseDouble(pointElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(pointElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000));
                        }
                        if(point1 != null) {
                            break;
                        }
                    }
                    
                    if(point1 != null) {
                        
                        Point2D point2 = null;
                        for(SmartElement pointElement : geometryChildElement.getChild2("points").getChildren2()) {
                            if(pointElement.getAttributeValue2("id").equals(childElement.getChild2("second").getText())) {
                                point2 = new Point2D.Double(Tools.truncateValue(GraphicalPanel.smartParseDouble(pointElement.getChild2("x").getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(pointElement.getChild2("y").getText()), GUIFactory.DECIMAL_FORMATTER_000));
                            }
                            if(point2 != null) {
                                break;
                            }
                        }
                        
                        if(point2 != null) {
                            
                            // distribution 0 is a uniform load that uses only the start values; 1
                            // reads separate end values; any other value skips the line through
                            // continue.
                            int distribution = Integer.parseInt(userFeaturesChildElement.getChild2("distribution").getChild2("integervalue").getText());
                            
                            double angle1 = calculateAngleForLoad(GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("qx_start").getText()), GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("qy_start").getText()));
                            double angle2;
                            if(distribution == 0) {
                                angle2 = angle1;
                            } else if(distribution == 1) {
                                angle2 = calculateAngleForLoad(GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("qx_end").getText()), GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("qy_end").getText()));
                            } else {
                                continue;
                            }
                            
                            // A distributed load holds a single angle, so a line whose start and
                            // end directions differ by 0.00001 degrees or more is not imported.
                            if(Tools.areApproximatelyEqual(angle1, angle2, 0.00001)) {
                                
                                RealDistributedLoad load = new RealDistributedLoad(project, DistributedLoadUtils.generateNextDistributedLoadName(project));
                                // The line's first point goes into point2 and its second into
                                // point1, and likewise q_start into Q2 and q_end into Q1, so each
                                // intensity stays with its own end.
                                load.setPoint2(point1);
                                load.setPoint2XEntered(true);
                                load.setPoint2YEntered(true);
                                load.setPoint1(point2);
                                load.setPoint1XEntered(true);
                                load.setPoint1YEntered(true);

                                double q1;
                                double q2 = GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("q_start").getText());
                                if(distribution == 0) {
                                    q1 = q2;
                                } else {
                                    q1 = GraphicalPanel.smartParseDouble(userFeaturesChildElement.getChild2("q_end").getText());
                                }
                                load.setQ2(q2);
                                load.setQ1(q1);

                                load.setAngle(angle1);
                                
                                // Only an angle of exactly 90, which calculateAngleForLoad yields
                                // for a straight-down vector (x = 0, y < 0), keeps a slice method;
                                // any other inclination switches the project default to
                                // YIELD_DESIGN.
                                if(angle1 != 90 && project.getDefaultCalculationMethod().isSliceMethod()) {
                                    project.setDefaultCalculationMethod(CalculationMethod.YIELD_DESIGN);
                                }

                                // Ajout de la charge au projet
                                project.addLoad(load);
                            }
                        }
                    }
                    
                } else {
                    
                    // Endpoints are matched by id among the nodes built from plain points; load
                    // and anchor points have no node, so lines touching them find none.
                    String edge1String = childElement.getChild2("first").getText();
                    Node node1 = null;
                    for(Node node : nodeList) {
                        if(!(node instanceof PlaxisNode)) continue;
                        if(((PlaxisNode)node).getId().equals(edge1String)) {
                            node1 = node;
                            break;
                        }
                    }

                    String edge2String = childElement.getChild2("second").getText();
                    Node node2 = null;
                    for(Node node : nodeList) {
                        if(!(node instanceof PlaxisNode)) continue;
                        if(((PlaxisNode)node).getId().equals(edge2String)) {
                            node2 = node;
                            break;
                        }
                    }

                    // An edge is made only when both ends resolve; otherwise the line is logged as
                    // orphan and left out of the mesher input.
                    if(node1 != null && node2 != null) {
                        Edge edge = new DefaultEdge(node1, node2);
                        edgeList.add(edge);
                    } else {
                        Common.getLogger().warn("Objet line orphelin trouvé");
                    }
                    
                }
                
            }

            // A random number names the temp file so that the mesher's outputs, serial.1.node and
            // serial.1.poly, can be found from the same prefix.
            long serial1 = new Random().nextLong();

            File polyFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial1+".poly");

            if(polyFile.exists()) {
                polyFile.delete();
            }

            BufferedWriter bw = new BufferedWriter(new FileWriter(polyFile));

            // The file lists the nodes numbered from 1, then the edges, then a final 0; the order
            // of nodeList here fixes the numbers the mesher reports back.
            bw.write(nodeList.size()+" "+2+" "+0+" "+0);
            bw.newLine();

            for(int i=0; i<nodeList.size(); i++) {
                Node node = nodeList.get(i);
                bw.write((i+1)+" "+node.getX()+" "+node.getY());
                bw.newLine();
            }

            bw.write(edgeList.size()+" "+0);
            bw.newLine();
            
            for(int i=0; i<edgeList.size(); i++) {
                Edge edge = edgeList.get(i);
                // indexOf2 finds each end node's position and adding 1 gives the number written
                // for that node above, e.g. the first node in nodeList is written as 1.
                bw.write((i+1)+" "+(nodeList.indexOf2(edge.getNode1())+1)+" "+(nodeList.indexOf2(edge.getNode2())+1));
                bw.newLine();
            }

            bw.write("0");
            bw.newLine();

            bw.close();

            bw = null;

            //Polygonize liste des points        
            processBuilder = new ProcessBuilder("mesher.exe", "-p", polyFile.getAbsolutePath());
            // The mesher runs with -p on the .poly file; its outputs are read only if they exist,
            // so a run that writes nothing leaves the project without points and segments.
            process = processBuilder.start();

            try {
                process.waitFor();
            } catch (InterruptedException ex) {
            }

            process = null;

            polyFile.delete();

            File nodeFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial1+".1.node");

            if(nodeFile.exists()) {

                BufferedReader br = new BufferedReader(new FileReader(nodeFile));
                // The first line holds the point count before its first space; each following line
                // is split on whitespace, and only columns 1 and 2, the coordinates, are used.
                String line = br.readLine().trim();
                int nbPoint = Integer.parseInt(line.substring(0, line.indexOf(" ")));
                for(int i=0; i<nbPoint; i++) {
                    line = br.readLine().trim();
                    String tab[] = line.split("\\s+");

                    // Points are added in file order, and the segment reading relies on it: a
                    // 1-based node number n is fetched back as project.getPoint(n - 1).
                    Point point = new StandardPoint(project, PointUtils.getNextValidNumber(0, project), Double.parseDouble(tab[1]), Double.parseDouble(tab[2]));
                    project.addPoint(point);
                }
                br.close();
                br = null;

                nodeFile.delete();
                
                File polygonFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+serial1+".1.poly");

                if(polygonFile.exists()) {

                    br = new BufferedReader(new FileReader(polygonFile));
                    // The first line of the output .poly is skipped and the second starts with the
                    // segment count; a segment line such as "1 4 7" joins project points 3 and 6.
                    line = br.readLine().trim();
                    line = br.readLine().trim();
                    nbPoint = Integer.parseInt(line.substring(0, line.indexOf(" ")));
                    for(int i=0; i<nbPoint; i++) {
                        line = br.readLine().trim();
                        String tab[] = line.split("\\s+");
                        Segment segment = new StandardSegment(project, SegmentUtils.getNextValidNumber(0, project), project.getPoint(Integer.parseInt(tab[1])-1), project.getPoint(Integer.parseInt(tab[2])-1));
                        project.addSegment(segment);
                    }
                    br.close();
                    br = null;

                    polygonFile.delete();
                }

            }
            
            // The x range is the spread of point abscissas, seeded from point 0 so the loop starts
            // at 1; with no points it falls back to 0 to 10, and a zero-width range is widened by
            // 10, e.g. one point at x = 3 gives 3 to 13.
            double xMin = project.getPointCount() > 0 ? project.getPoint(0).getX() : 0;
            double xMax = project.getPointCount() > 0 ? project.getPoint(0).getX() : 10;                
            for(int i=1; i<project.getPointCount(); i++) {
                if(project.getPoint(i).getX() < xMin) {
                    xMin = project.getPoint(i).getX();
                } if(project.getPoint(i).getX() > xMax) {
                    xMax = project.getPoint(i).getX();
                }
            }

            if(xMin == xMax) {
                xMax += 10;
            }

            project.setXMin(xMin);
            project.setXMax(xMax);

            // Polygonization runs first in BLIND mode, then in NORMAL mode; polygons must exist
            // before soil layers are matched to them and before the stage copies their
            // assignments.
            ProjectPolygonizer projectPolygonizer = new ProjectPolygonizer(project, PolygonizationMode.BLIND);
            projectPolygonizer.run();
            projectPolygonizer = new ProjectPolygonizer(project, PolygonizationMode.NORMAL);
            projectPolygonizer.run();
            
            File soilLayerFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+"material.plxmat");            
            // cbin_2022 runs with /tt on a temp copy of data.plxmat, and that same file is then
            // read back, so after the run it must have the text layout convertToXML parses.
            Tools.copyFile(new File(folderFile.getAbsolutePath()+File.separator+"data.plxmat"), soilLayerFile);
            processBuilder = new ProcessBuilder("cbin_2022", "/tt", soilLayerFile.getAbsolutePath());
            process = processBuilder.start();

            try {
                process.waitFor();
            } catch (InterruptedException ex) {
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            }
            
            BufferedReader br = new BufferedReader(new FileReader(soilLayerFile));
            SmartElement rootElement2 = P2DXDecoder.convertToXML(br);
            br.close();
            
            // Element names are a tag plus its type letter, as convertToXML builds them; the size
            // attribute of PROLAYSI gives the layer count n.
            int nbSoilLayer = (int) rootElement2.getChild2("PROLAYSI").getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            Map<String, SoilLayer> soilLayerIdentifierLayerMap = new HashMap<>();
            for(int i=0; i<nbSoilLayer; i++) {
                SoilLayer soilLayer = new StandardSoilLayer(project, rootElement2.getChild2("SOILNAMT").getChildren2().get(i).getText());

                // PROLAYSR stores each property as a block of n values, one per layer, so block k
                // for layer i is at i + k*n: 9 is volumic weight, 3 cohesion, 6 cohesion
                // variation, 2 friction; with n = 3, layer 1's cohesion is entry 10.
                soilLayer.setVolumicWeight(Tools.truncateValue(GraphicalPanel.smartParseDouble(rootElement2.getChild2("PROLAYSR").getChildren2().get(i+9*nbSoilLayer).getText()), GUIFactory.DECIMAL_FORMATTER_000));
                soilLayer.setCohesion(Tools.truncateValue(GraphicalPanel.smartParseDouble(rootElement2.getChild2("PROLAYSR").getChildren2().get(i+3*nbSoilLayer).getText()), GUIFactory.DECIMAL_FORMATTER_000));
                soilLayer.setCohesionVariation(Tools.truncateValue(GraphicalPanel.smartParseDouble(rootElement2.getChild2("PROLAYSR").getChildren2().get(i+6*nbSoilLayer).getText()), GUIFactory.DECIMAL_FORMATTER_000));
                // The friction entry is stored as a sine and turned into degrees by asin, so 0.5
                // gives 30 degrees before truncation through ANGLE_FORMATTER.
                soilLayer.setFrictionAngle(Tools.truncateValue(Math.asin(GraphicalPanel.smartParseDouble(rootElement2.getChild2("PROLAYSR").getChildren2().get(i+2*nbSoilLayer).getText()))*180/Math.PI, PropertyPanel.ANGLE_FORMATTER));

                // The integer is split in base 256 into r, g and b, and the color is built as new
                // Color(b, g, r), so the low byte becomes red: 255 gives pure red and 16711680
                // gives pure blue.
                int bgr = Integer.parseInt(rootElement2.getChild2("COLOURSI").getChildren2().get(i).getText());
                int r = bgr / 256 / 256;
                int g = (bgr - r*256*256) / 256;
                int b = bgr - r*256*256 - g*256;
                soilLayer.setColor(new Color(b, g, r));

                project.addSoilLayer(soilLayer);
                
                // Layers are keyed by their SOILXIDT entry and looked up below by each soil layer
                // element's material id; an id not in the map yields null.
                soilLayerIdentifierLayerMap.put(rootElement2.getChild2("SOILXIDT").getChildren2().get(i).getText(), soilLayer);
            }
            
            // Soil assignment runs only when the geometry has soils and the model has a soil model
            // with layers; otherwise the polygons keep no soil layer.
            if(geometryChildElement.childExists2("soils") && modelChildElement.childExists2("soilmodel") && modelChildElement.getChild2("soilmodel").childExists2("layers")) {
                for(SmartElement polygonChildElement : geometryChildElement.getChild2("soils").getChildren2("boreholepolygon")) {

                    final double x = GraphicalPanel.smartParseDouble(polygonChildElement.getChild2("x").getText());
                    final double y = GraphicalPanel.smartParseDouble(polygonChildElement.getChild2("y").getText());

                    List2<Point> pointList = new SmartList<>();

                    System.out.println("aaa");
                    for(SmartElement helperPointChildElement : polygonChildElement.getChild2("points").getChildren2("helperpoint")) {

                        // Helper point coordinates are offsets from the borehole polygon's x and
                        // y; the sum must equal a project point exactly, since identifyPoint uses
                        // no tolerance. Unmatched helper points are logged and skipped.
                        Point point = identifyPoint(project, x + GraphicalPanel.smartParseDouble(helperPointChildElement.getChild2("x").getText()), y + GraphicalPanel.smartParseDouble(helperPointChildElement.getChild2("y").getText()));
                        System.out.println("point "+point);
                        if(point != null) {
                            pointList.add(point);
                        } else {
                            Common.getLogger().warn("Point non identifié");
                        }
                    }

                    // A ring listed closed, with the same point object first and last, is opened
                    // by dropping the last entry before polygon identification.
                    if(!pointList.isEmpty() && pointList.getFirst() == pointList.getLast()) {
                        pointList.remove(pointList.size()-1);
                    }
                    
                    // Identification de la polygone (si la liste est valid)
                    Polygon polygon = project.identifyPolygon(pointList.cloneList());
                    
                    // Si la liste n'est pas valid
                    if(polygon == null) {

                        // When identifyPolygon finds no polygon for the list, the wrapping polygon
                        // is looked up by point names instead.
                        List2<String> pointNameList = new SmartList<>();
                        for(int i=0; i<pointList.size(); i++) {
                            pointNameList.add(pointList.get(i).getName());
                        }

                        // Identification de la polygone (à partir de la liste filtrée)
                        polygon = PRJDecoder.getWrappingPolygon(pointNameList, project);
                    }

                    // Si la polygone est identifiée
                    if(polygon != null) {
                        
                        // The parentlayer id is matched to a soillayer element that carries
                        // userfeatures/soil/material; that material id selects the soil layer
                        // built above, and the first match wins.
                        String idLayer = polygonChildElement.getChild2("parentlayer").getText();
                        boolean isFound = false;
                        for(SmartElement childElement : modelChildElement.getChild2("soilmodel").getChild2("layers").getChildren2("soillayer")) {
                            if(childElement.getAttributeValue2("id").equals(idLayer) && childElement.childExists2("userfeatures") && childElement.getChild2("userfeatures").childExists2("soil") && childElement.getChild2("userfeatures").getChild2("soil").childExists2("material")) {

                                String idMaterial = childElement.getChild2("userfeatures").getChild2("soil").getChild2("material").getText();

                                project.setAffectedSoilLayerForPolygon(polygon, soilLayerIdentifierLayerMap.get(idMaterial));
                                
                                isFound = true;
                                break;
                            }
                        }

                        if(!isFound) {
                            Common.getLogger().warn("Pas de couche de sol trouvée pour le polygone");
                        }

                    } else if(!pointList.isEmpty()) {

                        // With no polygon identified, the helper ring becomes an area, and every
                        // polygon still without a soil layer that overlaps this area gets this
                        // borehole's layer.
                        Path2D path = new Path2D.Double();

                        path.moveTo(pointList.getFirst().getX(), pointList.getFirst().getY());
                        for(int i=1; i<pointList.size(); i++) {
                            path.lineTo(pointList.get(i).getX(), pointList.get(i).getY());
                        }
                        path.closePath();

                        SecureArea area = new SecureArea(path);

                        String idLayer = polygonChildElement.getChild2("parentlayer").getText();
                        boolean isValid = false;
                        // Polygons that already have a layer are skipped, so assignments made
                        // earlier are not overwritten in this branch.
                        for (Polygon polygonTemp : project.getPolygons()) {
                            if (project.getAffectedSoilLayerForPolygon(polygonTemp) != null) {
                                continue;
                            }

                            // isValid turns true as soon as any unassigned polygon exists,
                            // overlapping or not, so the warning below fires only when every
                            // polygon already had a layer.
                            isValid = true;
                            
                            // Each overlap test works on a fresh copy of the borehole area.
                            final SecureArea areaTemp = new SecureArea(area);
                            areaTemp.intersect(polygonTemp.getPolygonArea());

                            if (!areaTemp.isEmpty()) {
                                
                                boolean isFound = false;
                                for(SmartElement childElement : modelChildElement.getChild2("soilmodel").getChild2("layers").getChildren2("soillayer")) {
                                    if(childElement.getAttributeValue2("id").equals(idLayer) && childElement.childExists2("userfeatures") && childElement.getChild2("userfeatures").childExists2("soil") && childElement.getChild2("userfeatures").getChild2("soil").childExists2("material")) {

                                        String idMaterial = childElement.getChild2("userfeatures").getChild2("soil").getChild2("material").getText();

                                        project.setAffectedSoilLayerForPolygon(polygonTemp, soilLayerIdentifierLayerMap.get(idMaterial));

                                        isFound = true;
                                        break;
                                    }
                                }

                                if(!isFound) {
                                    Common.getLogger().warn("Pas de couche de sol trouvée pour le polygone");
                                }
                            }
                        }
                        if(!isValid) {
                            Common.getLogger().warn("Polygone non identifié");
                        }
                        
                    }
                    
                }                
            }
            
            // The stage is created after all loads, reinforcements and polygon layers are in
            // place, since the loops below only enable what the project holds at this point.
            Stage stage = new StandardStage(project, Resource.getLabel("phase"));
            stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
            project.addStage(stage);
            
            // Chargemement des différents éléments existants
            
            // Chargemement des renforcements existant
            for(CompiledReinforcement compiledReinforcement : project.getCompiledReinforcements()) {
                // Each reinforcement and each load is enabled by its signature, and each polygon's
                // project soil layer, which can be null, is copied into the stage.
                stage.setReinforcementEnabled(compiledReinforcement.getSignature(), true);
            }
            
            // Chargemement des charges existantes
            for(CompiledLoad compiledLoad : project.getCompiledLoads()) {
                stage.setLoadEnabled(compiledLoad.getSignature(), true);
            }
            
            // Chargemement des polygones existants
            for(Polygon polygon : project.getPolygons()) {
                stage.setAffectedSoilLayerForPolygon(polygon, project.getAffectedSoilLayerForPolygon(polygon));
            }
            
            // Reached only when nothing above threw, so the confirmation accompanies a completed
            // import only.
            openingMessages.add(new OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis_2010"), Resource.getLabel("import_plaxis_ae"), JOptionPane.INFORMATION_MESSAGE));

        } catch(IOException ex) {
            // A DecoderException is rethrown unchanged; any other IOException, such as a missing
            // tool output, is wrapped with its message only.
            if(ex instanceof DecoderException) {
                throw (DecoderException) ex;
            }
            throw new DecoderException(ex.getMessage());
        } catch (JDOMException ex) {
            // XML parse errors are logged against the main frame rather than thrown to the caller.
            Common.getLogger().error(ex, MainFrame.getMainFrame());
        } finally {
            // Closes the XML stream when an exception left it open before its explicit close.
            try {
                if(fis != null) {
                    fis.close();
                }
            }
            catch (IOException ex) {
            }
        }
        
    }
    
    public Project getProject() {
        return project;
    }
    
    /**
     * Returns a new array on each call, which is empty unless the import completed.
     */
    public OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
    }
    
    /**
     * Turns a force vector into a load angle in degrees: atan(y/x), plus 180 when x >= 0. For
     * example (0, -10) gives -90 + 180 = 90, (10, 0) gives 180, (-10, 0) gives 0 and (0, 10) gives
     * 270.
     */
    private static double calculateAngleForLoad(double x, double y) {
        double alpha = Math.atan(y/x) * 180 / Math.PI;
        if(x >= 0) {
            alpha += 180;
        }
        // -0.0 == 0 holds in Java, so any zero result, including the -0.0 that (-10, 0) produces
        // through atan(-0.0), comes back as positive 0.
        if(alpha == -0.0) {
            alpha = 0;
        }
        return alpha;
    }
    
    /**
     * Builds a ROOT element with one child per record. After two header lines, a record is a tag
     * line, a type letter line, a size line and that many value lines, followed by two skipped
     * lines; reading stops at end of input or at an empty tag line.
     */
    public static SmartElement convertToXML(BufferedReader bf) throws IOException {
        
        String line;

        // skip first header lines
        bf.readLine();
        bf.readLine();

        SmartElement rootElement = new DefaultSmartElement("ROOT");
        SmartElement tagXElement;
        while((line = bf.readLine())!=null && !line.isEmpty()) {

            String tag = line;

            line=bf.readLine();
            try {
                // The element name is tag plus type letter, e.g. tag PROLAYS with type R gives
                // PROLAYSR; if that name is not a valid XML name, it is retried with a leading
                // underscore.
                tagXElement = new DefaultSmartElement(tag+line);
            }
            catch(IllegalNameException ex) {
                tagXElement = new DefaultSmartElement("_"+tag+line);
            }
            rootElement.addContent2(tagXElement);

            // Type letters I, R, S, T and B map to integer, real, real_s, text and byte; any other
            // letter is stored as unknown.
            if(line.equals("I")) {
                tagXElement.setAttribute2("type", "integer");
            } else if(line.equals("R")) {
                tagXElement.setAttribute2("type", "real");
            } else if(line.equals("S")) {
                tagXElement.setAttribute2("type", "real_s");
            } else if(line.equals("T")) {
                tagXElement.setAttribute2("type", "text");
            } else if(line.equals("B")) {
                tagXElement.setAttribute2("type", "byte");
            } else {
                tagXElement.setAttribute2("type", "unknown");
            }

            line=bf.readLine();

            // The last six characters of the size line are cut off and the rest is trimmed and
            // parsed as an int, so the count must come before those six characters.
            int size = Integer.parseInt(line.substring(0, line.length()-6).trim());

            tagXElement.setAttribute2("size", size);
            // Value lines are stored verbatim as value children in file order, which positional
            // lookups such as get(i + k*n) rely on.
            for(int j=0; j<size; j++) {

                line = bf.readLine();

                SmartElement jxElement = new DefaultSmartElement("value");
                jxElement.addContent2(line);

                tagXElement.addContent2(jxElement);

            }

            bf.readLine();
            bf.readLine();

        }
        
        return rootElement;
    }
    
    /**
     * Linear scan for the first project point equal to (x, y) under Point2D.equals, that is, exact
     * equality of both doubles; returns null when none matches, and the cast requires project
     * points to be Point2D instances.
     */
    private static Point identifyPoint(Project project, double x, double y) {
        for(Point point : project.getPoints()) {
            if(((Point2D) point).equals(new Point2D.Double(x, y))) {
                return point;
            }
        }
        return null;
    }
}
