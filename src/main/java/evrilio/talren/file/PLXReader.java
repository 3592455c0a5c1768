/*
 * Reads the records of a project geometry node, turns them into project points and segments, and
 * later maps clusters onto polygons with soil layers. The inherited readNode loop calls
 * readPlaxisObject over and over, and each call consumes one record from data at currentDataIndex
 * through the readDouble, readInt, readByte and readBool helpers. POINTS and LINES records build
 * geometry at once, while CLUSTERS and CLUSTER PROP records are only stored in clusters and
 * clusterPropsBytes. computeClusterProp must be called after reading, since it uses both,
 * polygonizes the project and gives each cluster's material set to its matching polygon.
 */
package evrilio.talren.file;

import evrilio.common.GUIFactory;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;

public class PLXReader extends POIReader {
	
	/**
	 * Byte widths of the little-endian values the readers consume; the cursor moves by exactly
	 * these amounts.
	 */
	public static final int INT_SIZE = 4;
	public static final int BYTE_SIZE = 1;
	public static final int DOUBLE_SIZE = 8;
	
	/**
	 * Set once any POINTS record has id 0, meaning the file numbers points from zero; it stays
	 * set, so later point indexes are shifted up by one.
	 */
	private boolean mustIncXYIndexes = false;
	private boolean mustIncSEGSIndexes = false;
	private final Project project;
	
	/**
	 * Filled by a CLUSTERS record and read by computeClusterProp; null until such a record is
	 * read.
	 */
	private Cluster[] clusters;
	/**
	 * Raw copy of the CLUSTER PROP node, decoded later in computeClusterProp.
	 */
	private byte[] clusterPropsBytes;
	
	/**
	 * Registers the node descriptions this reader handles in the inherited lists; points and
	 * segments go straight into the given project.
	 */
	public PLXReader(Project project) {
		this.project = project;
		nodeDescs.add("GEO");
		docNodeDescs.add("DIMENSIONS");
		docNodeDescs.add("POINTS");
		docNodeDescs.add("LINES");
		docNodeDescs.add("CLUSTERS");
		docNodeDescs.add("CLUSTER PROP");
	}

	public Cluster[] getClusters(){
		return clusters;
	}

	@Override
	public void readPlaxisObject(String name, int length) {
		// Only a record with a matching name moves the cursor, and each branch must read exactly
		// its record's bytes, since the next call starts where this one stops. DIMENSIONS values
		// are read and discarded.
		if(name.equals("DIMENSIONS")) {
			readDouble(); //xMin
			readDouble(); //xMax
			readDouble(); //yMin
			readDouble(); //yMax
			readInt();   //precision
			readDouble(); //gw
			readInt();   //unk
		} else if(name.equals("POINTS")) {
			// The id only drives the zero-based flag; the point's name comes from the project's
			// point count plus one.
			int id = (int)readInt(); //idx
			if(id == 0)
				mustIncXYIndexes = true;
			if(mustIncXYIndexes)
				id++;
			double precision = 0.001;
			// Rounds to the nearest 0.001 before truncating: 2.34567 gives rint(2345.67) = 2346,
			// times 0.001, about 2.346.
			double x = adjustValue(readDouble(), precision);
			double y = adjustValue(readDouble(), precision);
			readDouble(); //z
			project.addPoint(new StandardPoint(project, Integer.toString(project.getPointCount() + 1), Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
			readInt();   //pt type
			readDouble(); //ref loc
		} else if(name.equals("LINES")) {
			int id = (int)readInt(); //idx
			if(id == 0)
				mustIncSEGSIndexes = true;
			if(mustIncSEGSIndexes)
				id++;
			int nop1 = (int)readInt(); //n1
			int nop2 = (int)readInt(); //n2
			// getPoint receives nop - 1, so for zero-based files the increment and the subtraction
			// cancel (file index 3 gives getPoint(3)); for one-based files index 4 gives
			// getPoint(3).
			if(mustIncXYIndexes) {
				nop1++;
				nop2++;
			}
			project.addSegment(new StandardSegment(project, Integer.toString(project.getSegmentCount() + 1), project.getPoint(nop1 - 1), project.getPoint(nop2 - 1)));
			// The remaining line fields are read only to move the cursor past them.
			readInt(); //code
			readInt(); //iposs
			readByte(); //slayer
			readByte(); //ilayer
			readByte(); //itaxis
			readByte(); //iear
			readDouble(); //taxis
			readInt();   //ks
			readInt();   //reinflocx
			readInt();   //reinflocy
			readInt();   //moveEarth
			readBool();   //trianglX
			readBool();   //trianglY
			readByte();   //iDTA
			readByte();   //loaded
		} else if(name.equals("CLUSTERS")) {
			int nClusters = (int)readInt();
			// Each cluster takes at least two ints (point count and property id), so the count
			// cannot exceed the remaining bytes over 8; with 40 bytes left, at most 5 clusters are
			// allowed.
			if(nClusters < 0 || nClusters > (data.length - currentDataIndex) / (2 * INT_SIZE))
				throw new IllegalArgumentException("Invalid cluster count: " + nClusters);
			clusters = new Cluster[nClusters];
			for(int i = 0; i < nClusters; i++) {
				int nPoints = (int)readInt();
				int propId = (int)readInt();
				// A cluster of n nodes stores n node ints and n - 1 line ints, which is 8n - 4
				// bytes, so n is at most (remaining + 4) / 8; with 36 bytes left, n = 5 fits
				// exactly.
				if(nPoints < 1 || nPoints > (data.length - currentDataIndex + INT_SIZE) / (2 * INT_SIZE))
					throw new IllegalArgumentException("Invalid cluster point count: " + nPoints);
				clusters[i] = new Cluster(i, nPoints, propId);
				for(int j = 0; j < nPoints; j++)
					clusters[i].nodes[j] = (int)readInt();
				for(int j = 0; j < nPoints - 1; j++)
					clusters[i].lines[j] = (int)readInt();
			}
		} else if(name.equals("CLUSTER PROP")) {
			// TO DO : CHANGE CLUSTER PROP PARSING IF NEEDED
			clusterPropsBytes = new byte[length];
			// length is the whole node size, so the entire node is copied as one block.
			for(int i = 0; i < length; i++)
				clusterPropsBytes[i] = (byte)readByte();
		}
	}
	
	/**
	 * Precondition: a CLUSTERS record was read, because clusters is dereferenced at once.
	 */
	public void computeClusterProp() {
		// TO DO : COMPUTE CLUSTER PROP (COULD BE FILLED WITH ZEROES)
		int nClusters = clusters.length;
		if(clusterPropsBytes != null && nClusters > 0) {
			// The first 4 bytes hold a count and the rest is split evenly among clusters; with 104
			// bytes and 4 clusters each block is 25 bytes, and the material ints are read at 16,
			// 41, 66 and 91.
			int length = clusterPropsBytes.length - 4;
			if(length % nClusters != 0) {
			}
			int nbBytesPerCluster = length / nClusters;
			int offset = 0;
			 int nClusterProps = (int)readInt(clusterPropsBytes, offset); //nClusterProps
			for(int i = 0, p; i < nClusters; i++) {
				// Only the last read, 16 bytes past the block start, is kept as the cluster's
				// material set.
				p = (int)readInt(clusterPropsBytes, offset);
				p = (int)readInt(clusterPropsBytes, offset + 4);
				p = (int)readInt(clusterPropsBytes, offset + 8);
				p = (int)readInt(clusterPropsBytes, offset + 12);
				p = (int)readInt(clusterPropsBytes, offset + 16);
				clusters[i].setMaterialSet(p);
				offset += nbBytesPerCluster;
			}
		}
		
		// Both polygonizer passes run before any polygon is looked up below.
		new ProjectPolygonizer(project, PolygonizationMode.BLIND).run();
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		for(int j = 0; j < nClusters; j++) {
			int[] contour = clusters[j].getNodeContour();
			int nodeslength = contour.length;
			ImportedPolygon importedPolygon = new ImportedPolygon(project);
			for(int k = 0; k < nodeslength; k++) {
				// When a node reappears two positions later, the index jumps to that repeat and
				// drops the back-and-forth pair: contour 4,7,4,9 keeps 4,9.
				if(k< nodeslength - 2 && contour[k + 2] == contour[k]) {
					k += 2;
				}
				// Point names are one-based node indexes; a node index below 0 yields a null name.
				importedPolygon.getPointNames().add(((contour[k] + 1) > 0) ? Integer.toString(contour[k] + 1) : null);
				
			}
			Sequence<Point> points = importedPolygon.convertPointNamesToPoints();
			if(!points.isEmpty()) {
				 Polygon polygon = project.identifyPolygon(new SmartList<Point>(points));
				if(polygon != null) {
					int materialSet = clusters[j].getMaterialSet();
					// Material sets are one-based soil layer numbers, so the default -1 and 0
					// leave the polygon unassigned.
					if(materialSet - 1 >= 0) {
						project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(materialSet - 1));
					}
				}
			}

		}
	}
	
	/**
	 * Node and line indexes of one cluster, plus the material set filled in later by
	 * computeClusterProp.
	 */
	public class Cluster {
		private int nodes[];
		private int lines[];
		private int materialSet = -1;
		
		public Cluster() {
			
		}
		
		public void setMaterialSet(int ms) {
			materialSet = ms;
		}
		
		public int getMaterialSet() {
			return materialSet;
		}
		
		/**
		 * Returns the nodes up to, but not including, the first return to the first node:
		 * 5,7,9,5,7 gives 5,7,9. With no return all nodes are kept, and at least one node is
		 * needed.
		 */
		public int []getNodeContour() {
			int[] cont = new int[nodes.length];
			int firstnode = nodes[0];
			cont[0] = firstnode;
			int index;
			for(index = 1; index < nodes.length; index++) {
				if(nodes[index] == firstnode)
					break;
				cont[index] = nodes[index];
			}
			int [] cont2 = new int[index];
			for(int i = 0; i < index; i++) {
				cont2[i] = cont[i];
			}
			return cont2;

		}
		
		/**
		 * Returns absolute line indexes up to the first 0: 3,-4,0,6 gives 3,4.
		 */
		public int []getLineContour() {
			int[] cont = new int[lines.length];
			int index;
			for(index = 0; index < lines.length; index++) {
				if(lines[index] == 0)
					break;
				cont[index] = Math.abs(lines[index]);
			}
			int [] cont2 = new int[index];
			for(int i = 0; i < index; i++) {
				cont2[i] = cont[i];
			}
			return cont2;
		}
		
		/**
		 * The line array is one shorter than the node array, matching the CLUSTERS layout.
		 */
		public Cluster(int id, int nNodes, int propId) {
			nodes = new int[nNodes];
			lines = new int[nNodes - 1];
		}
	}
	
	
	//******** LOW-LEVEL BYTE ARRAY READING UTILITY METHODS **********
	
	public final double readDouble() {
		// Instance readers decode at the cursor and advance it; the static forms read at a given
		// offset and leave the cursor alone.
		double d = readDouble(data, currentDataIndex);
		currentDataIndex += DOUBLE_SIZE;
		return d;
	}
	
	public static double readDouble(byte[] bytes, int offset) {
		long l = 0;
		long current = 0;
		// Little-endian: byte i is shifted left by 8*i bits, then the 64 bits are reinterpreted as
		// a double.
		for(int i = 0, shift = 0; i < DOUBLE_SIZE; shift += 8, i++) {
			current = (long)bytes[offset + i] & 0xff;
			l += (current << shift);
		}
		return Double.longBitsToDouble(l);
	}
	
	public final double readInt() {
		double d = readInt(data, currentDataIndex);
		currentDataIndex += INT_SIZE;
		return d;
	}
	
	public static double readInt(byte[] bytes, int offset) {
		long l = 0;
		long current = 0;
		for(int i = 0, shift = 0; i < INT_SIZE; shift += 8, i++) {
			current = (long)bytes[offset + i] & 0xff;
			l += (current << shift);
		}
		// The int cast restores the sign, so bytes FF FF FF FF give -1; the value comes back as a
		// double that callers cast to int.
		return (int)l;
	}
	
	public final double readByte() {
		long l = ((long)data[currentDataIndex] & 0xff);
		currentDataIndex++;
		// Returns the byte's signed value, so 0xFF gives -1.
		return (byte)l;
	}

	public final boolean readBool() {
		long l = ((long)data[currentDataIndex] & 0xff);
		currentDataIndex++;
		// The result is true only for a zero byte.
		return l == 0;
	}
	
	// used to adapt doubles after reading
	public static double adjustValue(double x, double precision) {
		// Rounds to the nearest multiple of precision; a value exactly halfway goes to the even
		// multiple.
		return Math.rint(x / precision) * precision;
	}
	
}
