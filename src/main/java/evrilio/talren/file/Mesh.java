/*
 * Mutable holder for mesh data: point coordinates, integer triangle arrays, an Integer-to-Integer
 * table, a connectivity node and a node count, each set and read through plain accessors.
 */
package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.util.Hashtable;

public class Mesh {

    
    /**
     * Stays null until setPoints runs; getPoints hands back this same array.
     */
    private Point2D.Double points[] = null;

    /**
     * Starts as three rows whose inner arrays are null until setTriangles replaces it.
     */
    private int triangles[][] = new int[3][];
    
    private Hashtable<Integer,Integer> meshToTal;
    
    /**
     * -1 marks this, and numberOfNodes, as not yet set.
     */
    private int connectivityNode = -1;
    
    private int numberOfNodes = -1;
    
    
    public void setPoints(Point2D.Double[] points) {
        this.points = points;
    }
    
    public void setTable(Hashtable<Integer,Integer> meshToTal) {
        this.meshToTal = meshToTal;
    }
    
    public Hashtable<Integer,Integer> getTable() {
        return this.meshToTal;
    }

    public void setConnectivityNode(int n) {
        this.connectivityNode = n;
    }

    public int getConnectivityNode() {
        return this.connectivityNode;
    }
    
    public void setTriangles(int[][] triangles) {
        this.triangles = triangles;
    }

    public Point2D.Double[] getPoints() {
        return this.points;
    }
    
    public int[][] getTriangles() {
        return this.triangles;
    }

    public int getNumberOfNodes() {
        return this.numberOfNodes;
    }

    public void setNumberOfNodes(int numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }
}
