/*
 * Builds a Project from the data folder that sits beside the given file. Each data.geo0.* plxml
 * file is copied to the temporary directory and converted to XML by running the external cbin
 * command, and only the first converted file is parsed with JDOM into a SmartElement tree. The
 * constructor walks that tree in a fixed order: world bounds, points with their point loads and
 * moments, lines with segments, distributed loads and struts, polygonization, then clusters, with
 * all stage state recorded on one initial stage. A text dump of data.plxmat, also produced by
 * cbin, supplies layer colours and names and the id and name tables that map each cluster's
 * material to a soil layer. Points are looked up by the names given to them first, so segments,
 * struts and cluster contours depend on that earlier point loop.
 */
package evrilio.talren.file;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.MomentUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.OpeningMessage;

public class P2DDecoder {
	private final Project project;
	/**
	 * Material ids from the GUIDS__ block of the plxmat dump, in file order. getMaterialIndice
	 * finds a cluster's id here and uses its position to index namesIDList.
	 */
	private final List2<String>		materialIDList	=	new SmartList<String>();
	/**
	 * Entries from the NAMES__ block, kept in the same order as materialIDList; getMaterialIndice
	 * parses the part after the first underscore as a one-based layer number.
	 */
	private final List2<String>		namesIDList		=	new SmartList<String>();
	/**
	 * Receives a single confirmation message, added only when a stage XML was found and decoded
	 * without an exception; getOpeningMessages returns it.
	 */
	private final List2<OpeningMessage>	openingMessages		=	new SmartList<OpeningMessage>();

    
	/**
	 * The .t6p path drops the last four characters of the input path, so a three-letter extension
	 * is replaced: a.p2d gives a.t6p. Any IOException ends as a DecoderException. A JDOM parse
	 * error is only logged, which leaves the project with no stage and no opening message.
	 */
	public P2DDecoder(File file)throws DecoderException{
    	//Nom du projet
    	File projectFile=new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-4)+".t6p");
    	// Declared outside the try so the finally block can close the stream when parsing fails.
    	FileInputStream fis=null;
    	try {
    		project=new StandardProject();
			project.setFile(projectFile);
    	} catch (IOException e) {
    		throw new DecoderException(e);
    	}
    	try {
			String name=file.getName();
			// The data folder is the input name without its extension plus .p2dat, in the same
			// directory: a.p2d gives a.p2dat. A name without a dot makes substring throw.
			int pos = name.lastIndexOf('.');
	    	String projectFileName=name.substring(0, pos);
	    	File defaultDirectory=new File(file.getParent()+File.separator+projectFileName.concat(".p2dat"));
	    	String[] plXml=MeshDecoder.getFileNamesInFolder(defaultDirectory,"plxml");
	    	List2<File> stages_xmlFiles=new SmartList<File>();
	    	for(String dataGeoXmlFileName:plXml){
	    		if(dataGeoXmlFileName.matches("data\\.geo0\\..*")){//on ne prend que data.geo0.plx1.plxml,data.geo0.plx2.plxml,...
	    			// cbin runs on this copy, and its output is expected beside it in the
	    			// temporary directory, not in the project folder.
	    			File copy=new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+dataGeoXmlFileName);
	    			Tools.copyFile(new File(defaultDirectory.getAbsolutePath().concat(File.separator.concat(dataGeoXmlFileName))),copy);
					//EXECUTION DE CBIN.exe /chs=xml sur le fichier résultat pour pouvoir le lire.
					Process process=new ProcessBuilder("cbin","/chs=xml",copy.getAbsolutePath()).start( );
					// waitFor blocks until cbin exits so the XML exists before it is opened. An
					// interrupt is only logged, and the loop goes on.
					try{process.waitFor();} catch(InterruptedException ex){Common.getLogger().error(ex, MainFrame.getMainFrame());}
	    			// The expected output name strips the last five characters and appends xml:
	    			// data.geo0.plx1.plxml gives data.geo0.plx1.xml.
	    			stages_xmlFiles.add(new File(copy.getAbsolutePath().substring(0, copy.getAbsolutePath().length()-5).concat("xml")));
	    		}
	    	}
	    	// Without a matching plxml file nothing else is read: the project gets no stage and no
	    	// opening message.
	    	if(!stages_xmlFiles.isEmpty()){
	    		// Only the first converted file in list order is parsed.
	    		fis=new FileInputStream(stages_xmlFiles.getFirst());
	    		//pas de résolution des entités externes
	    		SAXBuilder builder=new SAXBuilder();
	    		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		SmartElement dataElement=XMLUtils.convertXMLTree(builder.build(fis).getRootElement());
	    		fis.close();
				//CREATION DE LA STAGE PRINCIPALE QUI CONTIENDRA TOUTES LES INFORMATIONS
				Stage stage=new StandardStage(project, Resource.getLabel("phase"));
				// The single stage is inserted at index 0. Every load, strut and polygon below has
				// its enabled state set on this stage.
				project.addStage(stage,0);
				stage.setName(Resource.getLabel("phase_initiale"));

				//Récupération des valeurs du world
				SmartElement world=dataElement.getChild2("world");
				// Only the x range of the world box is used; the y bounds are never read.
				SmartElement min=world.getChild2("min");
				SmartElement max=world.getChild2("max");
				double xmin=GraphicalPanel.smartParseDouble(min.getChild2("x").getValue());
				double xmax=GraphicalPanel.smartParseDouble(max.getChild2("x").getValue());
				project.setXMin(xmin);
				project.setXMax(xmax);
				
				//RECUPERATION DES POINT PROJET
				SmartElement points=dataElement.getChild2("points");
				Sequence<SmartElement> childrenPoints=points.getChildren2("point");
				// Each point is named by its zero-based index j among all point elements,
				// including skipped ones. Line first/second values and cluster point indices are
				// then matched against these names by getPointByName.
				for(int j=0;j<childrenPoints.size();j++){
					SmartElement aPoint=childrenPoints.get(j);
					// Points without userfeatures are skipped but still use up an index.
					if(aPoint.childExists2("userfeatures")){
						SmartElement userfeatures=aPoint.getChild2("userfeatures");
						double x=GraphicalPanel.smartParseDouble(aPoint.getChild2("x").getValue());
						double y=GraphicalPanel.smartParseDouble(aPoint.getChild2("y").getValue());
						// Only points marked geometricpoint become project points. A point that
						// carries only a load still gets its load and moment at its raw
						// coordinates.
						if(userfeatures.childExists2("geometricpoint")){
							project.addPoint(	new StandardPoint(project, Integer.toString(j),
										Tools.truncateValue(x,GUIFactory.DECIMAL_FORMATTER_000),
										Tools.truncateValue(y,GUIFactory.DECIMAL_FORMATTER_000)));
						}
						if(userfeatures.childExists2("lineloada")){//Charges ponctuelles=> surcharges linéaires
							SmartElement lineloadPoint=aPoint.getChild2("userfeatures").getChild2("lineloada");
							SmartElement startValue=lineloadPoint.getChild2("startvalue");
							SmartElement endvalue=lineloadPoint.getChild2("endvalue");
							double xValue=GraphicalPanel.smartParseDouble(startValue.getChild2("x").getValue());
							double yValue=GraphicalPanel.smartParseDouble(startValue.getChild2("y").getValue());
							// The x component of endvalue is taken as the moment at the point; its
							// y component is not read.
							double momentValue=GraphicalPanel.smartParseDouble(endvalue.getChild2("x").getValue());
							//Q => linearload, moment => moment
							//Traitement de lineload
							RealLinearLoad linearLoad=new RealLinearLoad(project, LinearLoadUtils.generateNextLinearLoadName(project));
							linearLoad.setPoint(x,y);
							linearLoad.setPointXEntered(true);
							linearLoad.setPointYEntered(true);
							// The load intensity is the length of the start vector: (3,-4) gives Q
							// = 5.
							linearLoad.setQ(calculateQForLoad(xValue,yValue));
							// The components are negated before the angle is taken, so the stored
							// angle points against the XML vector: (0,-10), downward, gives 90.
							linearLoad.setAngle(calculateAngleForLoad(-xValue,-yValue));
							project.addLoad(linearLoad);
							
							//Traitement de moment
							RealMoment moment=null;
							// A moment is created only for a non-zero value, which is why the
							// enable calls below test for null.
							if(momentValue!=0.0){
								moment=new RealMoment(project, MomentUtils.generateNextMomentName(project));
								moment.setPoint(x, y);
								moment.setPointXEntered(true);
								moment.setPointYEntered(true);
								moment.setM(momentValue);
								project.addLoad(moment);
							}
							// The load and moment are enabled only when the point's
							// stagedgeometryconfiguration repeats the lineloada. Otherwise they
							// stay in the project but are disabled on the stage.
							if(aPoint.childExists2("stagedgeometryconfiguration")&& aPoint.getChild2("stagedgeometryconfiguration").childExists2("lineloada")){
								stage.setLoadEnabled(linearLoad, true);
								if(moment!=null){
									stage.setLoadEnabled(moment, true);
								}
							} else {
								stage.setLoadEnabled(linearLoad, false);
								if(moment!=null){
									stage.setLoadEnabled(moment, false);
								}
							}
						}
					}
				}
				
				//RECUPERATION DES LINES/SEGMENTS => gestion des surcharges réparties
				SmartElement lines=dataElement.getChild2("lines");
				// Every child of lines is walked, whatever its tag.
				Sequence<SmartElement> childrenLines=lines.getChildren2();
				for(int j=0;j<childrenLines.size();j++){
					SmartElement aLine=childrenLines.get(j);
					SmartElement userfeatures=aLine.getChild2("userfeatures");
					if(userfeatures!=null){
						if(userfeatures.childExists2("geometricline")){
							// first and second are point names, that is, the index strings
							// assigned in the point loop.
							String first=aLine.getChild2("first").getValue();
							String second=aLine.getChild2("second").getValue();
							//cas ou segment sur lui même => rien pour PLAXIS
							if(!first.equals(second)){
								Point firstPoint=getPointByName(first);
								Point secondPoint=getPointByName(second);
								// A segment, named by the line's one-based position j+1, is
								// created only when both ends are known geometric points.
								// Otherwise the line and any distributed load on it are skipped.
								if(firstPoint!=null && secondPoint!=null){
									//création du segment
									project.addSegment(new StandardSegment(project, Integer.toString(j+1), firstPoint, secondPoint));
									//gestion des charges réparties associées
									if(userfeatures.childExists2("lineloada")){//surcharges réparties
										SmartElement lineloada=userfeatures.getChild2("lineloada");
										
										//création de la non uniformLoad => palier 0 et 1
										RealDistributedLoad distributedLoad=new RealDistributedLoad(project, DistributedLoadUtils.generateNextDistributedLoadName(project));
										SmartElement startvalue=lineloada.getChild2("startvalue");
										double x1=GraphicalPanel.smartParseDouble(startvalue.getChild2("x").getValue());
										double y1=GraphicalPanel.smartParseDouble(startvalue.getChild2("y").getValue());
							    		SmartElement endvalue=lineloada.getChild2("endvalue");
							    		double x2=GraphicalPanel.smartParseDouble(endvalue.getChild2("x").getValue());
							    		double y2=GraphicalPanel.smartParseDouble(endvalue.getChild2("y").getValue());
							    		// Each component is rounded to two decimals with HALF_UP,
							    		// which rounds ties away from zero: 1.125 gives 1.13 and
							    		// -1.125 gives -1.13.
							    		x1=round(x1,2,BigDecimal.ROUND_HALF_UP);
										x2=round(x2,2,BigDecimal.ROUND_HALF_UP);
										y1=round(y1,2,BigDecimal.ROUND_HALF_UP);
										y2=round(y2,2,BigDecimal.ROUND_HALF_UP);
										//le point 2 correspond au premier point du segment dans le xml
										distributedLoad.setPoint2(firstPoint.getPoint2D());
										distributedLoad.setPoint2XEntered(true);
										distributedLoad.setPoint2YEntered(true);
										distributedLoad.setPoint1(secondPoint.getPoint2D());
										distributedLoad.setPoint1XEntered(true);
										distributedLoad.setPoint1YEntered(true);
										// Q2 and angle2 therefore come from startvalue at the
										// segment's first point, and Q1 and angle1 come from
										// endvalue at its second point.
										distributedLoad.setQ2(calculateQForLoad(x1,y1));
										distributedLoad.setQ1(calculateQForLoad(x2,y2));
										double angle2=calculateAngleForLoad(-x1,-y1);
										double angle1=calculateAngleForLoad(-x2,-y2);
										// The load is added only when both ends give the same
										// angle, so a load whose direction changes along the
										// segment is dropped. Example: start (0,-10) and end
										// (0,-20) both give 90, with Q2 = 10 and Q1 = 20.
										if(Double.compare(angle1, angle2)==0){
											distributedLoad.setAngle(angle1);
											// Any angle other than 90 switches the project's
											// default calculation method to YIELD_DESIGN.
											if(distributedLoad.getAngle()!=90){
												project.setDefaultCalculationMethod(CalculationMethod.YIELD_DESIGN);
											}
											project.addLoad(distributedLoad);
										}
									}
								}
							}
						}
						// This check is separate from geometricline, so one line can yield both a
						// segment and a strut.
						if(userfeatures.childExists2("fixedendanchor")){//reinforcement
							SmartElement fixedendanchor = userfeatures.getChild2("fixedendanchor");
							// The anchor angle is taken directly from the XML, whereas load angles
							// are computed from a vector.
							double angle = GraphicalPanel.smartParseDouble(fixedendanchor.getChild2("angle").getValue());
							String first = aLine.getChild2("first").getValue();
							Point firstPoint = getPointByName(first);
							if(firstPoint==null)
								continue;
			
							RealStrut strut=new RealStrut(project,StrutUtils.generateNextStrutName(project));
							// Only the first point of the line anchors the strut; a line whose
							// first point is unknown is skipped.
							strut.setPoint(firstPoint.getPoint2D());
							strut.setPointXEntered(true);
							strut.setPointYEntered(true);
							strut.setAngle(angle);
							project.addReinforcement(strut);
							//on ne traite que le cas ou l'ancrage est au niveau du 1er point.
							if(aLine.childExists2("stagedgeometryconfiguration")&& aLine.getChild2("stagedgeometryconfiguration").childExists2("fixedendanchor")){
								stage.setReinforcementEnabled(strut.getSignature(), true);
							} else {
								stage.setReinforcementEnabled(strut.getSignature(), false);
							}
						}
					}
				}
				// Both passes, BLIND then NORMAL, run after all points and segments are added and
				// before clusters are matched to polygons through identifyPolygon.
				new ProjectPolygonizer(project,PolygonizationMode.BLIND).run();
				new ProjectPolygonizer(project,PolygonizationMode.NORMAL).run();
				
		    	String plxmatFileName=MeshDecoder.getFileNameInFolder(defaultDirectory,"plxmat");
		    	File f=new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(plxmatFileName));
		    	// When the folder holds a plxmat file, doMat reads it first. The colour and name
		    	// loops below read one line per soil layer the project then holds.
		    	if(f.exists()){
		    		MeshDecoder.doMat(f, project);
		    	}
				
				//Lecture du plxmat
				File copy=new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+"data.plxmat");
    			Tools.copyFile(new File(defaultDirectory.getAbsolutePath().concat(File.separator.concat("data.plxmat"))),copy);
				//EXECUTION DE CBIN.exe /tt sur le fichier pour pouvoir le lire.
				Process process=new ProcessBuilder("cbin","/tt",copy.getAbsolutePath()).start( );
				try{process.waitFor();} catch(InterruptedException ex){Common.getLogger().error(ex, MainFrame.getMainFrame());}

	            BufferedReader bufferedReader=new BufferedReader(new FileReader(copy));
		        String line;
				Sequence<SoilLayer> soilLayers=project.getSoilLayers();
		        // RECUPERATION DE BLOC "DBASEID" => couleurs des matériaux dans le plxmat
		        while(((line=bufferedReader.readLine())!=null)){
		        	// The second readLine consumes the line after every DBASEID, so the tag counts
		        	// only when the very next line is I.
		        	if(line.equals("DBASEID") && bufferedReader.readLine().equals("I")){
		        		break;
		        	}
		        }
		        bufferedReader.readLine();//on ignore index
		        // Colour line j goes to soil layer j in order. new Color(rgb) uses the low 24
		        // bits, so 16711680 gives pure red.
		        for(int j=0;j<soilLayers.size();j++){
		        	line=bufferedReader.readLine();
		        	int rgb=GraphicalPanel.smartParseInteger(line);
		        	soilLayers.get(j).setColor(new Color(rgb));
		        }
		        // RECUPERATION DE BLOC "SOILNAM" => noms des matériaux dans le plxmat
		        while(((line=bufferedReader.readLine())!=null)){
		        	if(line.equals("SOILNAM") && bufferedReader.readLine().equals("T")){
		        		break;
		        	}
		        }
		        bufferedReader.readLine();//on ignore index
		        // Names are assigned in the same layer order as the colours.
		        for(int j=0;j<project.getSoilLayerCount();j++){
		        	line=bufferedReader.readLine();
		        	soilLayers.get(j).setName(line);
		        }
		        // RECUPERATION DE BLOC "GUIDS__" => identifiants des matériaux dans le système
		        while(((line=bufferedReader.readLine())!=null)){
		        	if(line.equals("GUIDS__") && bufferedReader.readLine().equals("T")){
		        		break;
		        	}
		        }
		        // The first whitespace-separated token of this line is the entry count, and that
		        // many id lines follow. A line "3 ..." reads three ids.
		        line=bufferedReader.readLine();
		        String[] splittedLine=line.trim().split("\\s+");
		        int nb=GraphicalPanel.smartParseInteger(splittedLine[0]);
		        for(int j=0;j<nb;j++){
		        	materialIDList.add(bufferedReader.readLine());
		        }
		        // RECUPERATION DE BLOC "NAMES__" => noms associés à l'identifiant du système
		        while(((line=bufferedReader.readLine())!=null)){
		        	if(line.equals("NAMES__") && bufferedReader.readLine().equals("T")){
		        		break;
		        	}
		        }
		        // The NAMES__ block uses the same layout: a count token, then one name per line.
		        line=bufferedReader.readLine();
		        splittedLine=line.trim().split("\\s+");
		        nb=GraphicalPanel.smartParseInteger(splittedLine[0]);
		        for(int j=0;j<nb;j++){
		        	line=bufferedReader.readLine();
	        		namesIDList.add(line);
		        }
		        
		        // Gestion des SoilLayer=> assignation polygones avec même matériaux
				SmartElement clusters = dataElement.getChild2("clusters");
				List2<SmartElement> childrenClusters = new SmartList<SmartElement>(clusters.getChildren2());
				childrenClusters.remove(0);//on enleve le 1er cluster => non pertinent
				for(SmartElement aCluster:childrenClusters){
					SmartElement edges=aCluster.getChild2("edges");
					SmartElement clusteredgelist=edges.getChild2("clusteredgelist");
					SmartElement pointindices=clusteredgelist.getChild2("pointindices");
					// pointindices holds whitespace-separated point names that trace the cluster's
					// outline.
					String pointIndices=pointindices.getValue();
					List2<Point> contour=new SmartList<Point>();
					List2<String> pointIndicesList=new SmartList<String>();
					for(String s2:pointIndices.trim().split("\\s+")){
						pointIndicesList.add(s2);
					}
					// Back-and-forth runs are removed first: 1 2 3 2 5 becomes 1 2 5.
					pointIndicesList=removeCirclePoints(pointIndicesList);
					// The last name is left out of the contour; in a closed list such as 1 2 5 1
					// it is the repeated start.
					for(int j=0;j<pointIndicesList.size()-1;j++){
						contour.add(getPointByName(pointIndicesList.get(j)));
					}
					Polygon polygon=project.identifyPolygon(contour.cloneList());
					// A cluster with no matching polygon gets no soil layer and no stage state.
					if(polygon!=null){
						SmartElement clusterproperty=aCluster.getChild2("clusterproperty");
						SmartElement staged=clusterproperty.getChild2("staged");
						SmartElement materialid=clusterproperty.getChild2("materialid");
						// The same layer, found through getMaterialIndice, is set on both the
						// project and the stage. The staged value decides whether the polygon is
						// active in the stage.
						project.setAffectedSoilLayerForPolygon(polygon, 
								project.getSoilLayer(getMaterialIndice(materialid.getValue(),materialIDList,namesIDList)));
						stage.setPolygonEnabled(polygon, Boolean.parseBoolean(staged.getValue()));
						stage.setAffectedSoilLayerForPolygon(polygon,
								project.getSoilLayer(getMaterialIndice(materialid.getValue(),materialIDList,namesIDList)));
					}
				}
				openingMessages.add(new OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis_2010"),Resource.getLabel("import_plaxis_2010"),1));
	    	}
    		
    	} catch (IOException ex) {
    		// DecoderException is itself caught here as an IOException and is rethrown unchanged.
    		// Other I/O errors keep only their message.
    		if(ex instanceof DecoderException)
    			throw (DecoderException) ex;
			throw new DecoderException(ex.getMessage());
		} catch (JDOMException ex) {
			Common.getLogger().error(ex,MainFrame.getMainFrame());
		}finally {
			try {if (fis != null) fis.close();} catch (IOException ex) {}
		}
    }

    /**
     * @return Returns the project.
     */
    public Project getProject() {
        return project;
    }

	public OpeningMessage[] getOpeningMessages(){
		return	openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
	}
    
	/**
	 * Linear search over the project's points by name. It returns null when no point matches, for
	 * example for a point that was not a geometricpoint.
	 */
	private Point getPointByName(String pointName){
		for(Point p:project.getPoints()){
			if(p.getName().equals(pointName))
				return p;
		}
		return null;
	}
	
	/**
	 * Maps a material id to a zero-based layer index. The id's position in materialsID selects the
	 * matching namesIDList entry, and the number after its first underscore, minus one, is the
	 * result: Soil_3 gives 2.
	 */
	private int getMaterialIndice(String materialID, List2<String> materialsID, List2<String> namesIDList){
		int materialIndice=materialsID.indexOf(materialID);
		String typeName=namesIDList.get(materialIndice);
		String[] splittedString=typeName.split("_");
		int indice=GraphicalPanel.smartParseInteger(splittedString[1]);
		return indice-1;
	}

	/**
	 * Angle in degrees from the vector (x,y); x=0 gives 90 for y>=0, -90 for y<0. Example: (-1,1)
	 * has tan -1, atan -45°, y>0 so +180 gives 135.
	 */
	private double calculateAngleForLoad(double xValue,double yValue){
		if(xValue==0.0)
			return yValue<0.0 ? -90.0 : 90.0;
		// A vector (x<0, 0) is handled here because tan 0 would otherwise fall through to 0
		// degrees.
		if(yValue==0.0 && xValue<0.0)
			return 180.0;
		double tangentAlpha=yValue/xValue;
		double alpha=Math.atan(tangentAlpha);
		// atan returns only -90 to 90 degrees, so second- and third-quadrant vectors get 180
		// added. For (-1,-1), tan is 1 and atan is 45; y<0, so the result is 225. Results lie in
		// [-90, 270).
		if(tangentAlpha>0.0){
			if(yValue<0.0)//3eme cadran
				alpha+=Math.PI;
		} else {//tangentAlpha<0.0
			if(yValue>0.0){//2eme cadran
				alpha+=Math.PI;
			}
		}
		return Math.toDegrees(alpha);
	}
	
	/**
	 * The magnitude of the vector; a zero vector gives 0.
	 */
	private double calculateQForLoad(double xValue,double yValue){
		return Math.sqrt((yValue*yValue)+(xValue*xValue));
	}
	
	/**
	 * Whenever the name two places ahead equals the current one, the current name is kept and the
	 * next two are dropped. The method recurses until a pass removes nothing.
	 */
	private List2<String> removeCirclePoints(List2<String> pointIndicesList){
		boolean finish=true;
		List2<String> newList=new SmartList<String>();
		for(int i=0;i<pointIndicesList.size();i++){
			newList.add(pointIndicesList.get(i));
			//pour vérifier qu'i+2<length, il faut soutraire 2 à la longueur vu que i démarre à 0.
			if(i<pointIndicesList.size()-2 && pointIndicesList.get(i).equals(pointIndicesList.get(i+2))){
				// Skipping i+1 and i+2 this way lets the loop's own i++ land just after the
				// repeated name.
				i+=2;
				finish=false;
			}
		}
		if(!finish)
			return removeCirclePoints(newList);
		else
			return newList;
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value, so a tie is decided on that value and
	 * not on its shortest decimal text.
	 */
	private static double round(double unrounded, int precision, int roundingMode) {
	    BigDecimal bd = new BigDecimal(unrounded);
	    BigDecimal rounded = bd.setScale(precision, roundingMode);
	    return rounded.doubleValue();
	}
}
