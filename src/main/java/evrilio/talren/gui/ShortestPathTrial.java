package evrilio.talren.gui;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.Supplier;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.BellmanFordShortestPath;
import org.jgrapht.graph.DefaultUndirectedWeightedGraph;
import org.jgrapht.graph.builder.GraphBuilder;

/**
 * Essai de recherche de plus court chemin sur un petit graphe de points.
 */
public class ShortestPathTrial
{

	/**
	 * Shortest path from A to E over a few fixed points, printed to the console.
	 */
	public static void main(String[] args)
	{

		// A null supplier is enough because every addEdge call below passes its own Line2D object.
		GraphBuilder<Point2D, Line2D, ? extends DefaultUndirectedWeightedGraph<Point2D, Line2D>> builder =
				DefaultUndirectedWeightedGraph.createBuilder((Supplier)null);

		Point2D A = new Point2D.Double(0, 0);
		builder.addVertex(A);
		Point2D B = new Point2D.Double(10, 0);
		builder.addVertex(B);
		Point2D C = new Point2D.Double(3, 2);
		builder.addVertex(C);
		Point2D D = new Point2D.Double(7, 3);
		builder.addVertex(D);
		// E has no edges, so no path reaches it from A; getPath is expected to return null, which
		// is reported on the console.
		Point2D E = new Point2D.Double(12, 1);
		builder.addVertex(E);

		Line2D AB = new Line2D.Double(A, B);
		// With squared weights, AB costs 100 while A-C-D-B costs 13+17+18=48, so the detour is the
		// shorter route between A and B.
		builder.addEdge(A, B, AB, distance(A, B));
		Line2D AC = new Line2D.Double(A, C);
		builder.addEdge(A, C, AC, distance(A, C));
		Line2D CD = new Line2D.Double(C, D);
		builder.addEdge(C, D, CD, distance(C, D));
		Line2D DB = new Line2D.Double(D, B);
		builder.addEdge(D, B, DB, distance(D, B));


		DefaultUndirectedWeightedGraph<Point2D, Line2D> graph = builder.build();

		BellmanFordShortestPath<Point2D, Line2D> shortestPath = new BellmanFordShortestPath(graph);

		GraphPath<Point2D, Line2D> path = shortestPath.getPath(A, E);

		System.out.println(path);
		// A vertex list and weight can be printed only when a path was found.
		if (path != null)
			System.out.println(path.getVertexList()+" "+path.getWeight());
	}

	private static double distance(Point2D A, Point2D B)
	{
		// Weight is the squared distance, e.g. A(0,0) to C(3,2) weighs 13, which makes paths with
		// several short legs cheaper than one long leg.
		return Math.pow(Point2D.distance(A.getX(), A.getY(), B.getX(), B.getY()), 2);
	}

}
