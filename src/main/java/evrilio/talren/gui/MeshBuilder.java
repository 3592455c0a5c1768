/*
 * Builds a triangular mesh over an area. The area is first cut into convex pieces, each piece is
 * meshed on its own, and the piece meshes are merged into one. For each piece, the boundary
 * vertices and any supplied geometry points on its edges become imposed nodes, and the boundary
 * segments become imposed edges. A Delaunay triangulator is then rebuilt through passes that split
 * long edges, fill triangles with extra nodes and drop nodes that are too close, before every
 * triangle is given the same winding. Coordinates are truncated with one shared formatter, and
 * points within 1e-6 per coordinate count as one, so all passes agree on duplicates.
 */
package evrilio.talren.gui;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AddedNode;
import evrilio.common.mesh.ImposedNode;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexDistanceComparator;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.isovalue.DelaunayEdge;
import evrilio.talren.gui.isovalue.DelaunayTriangle;
import evrilio.talren.gui.isovalue.DelaunayTriangulator;

/**
 * Builder of mesh from a secured area and a nominal mesh step.
 */
public class MeshBuilder
{
	/**
	 * Get the mesh of a geometry points with a nominal step.
	 * @param area secure area to mesh.
	 * @param nominalEdgeLength nominal length of an edge (trade off between
	 * accuracy and compute performances).
	 * @param geometryPoints array of geometry points. The mesh will contain these
	 * geometry points.
	 * @param progressMonitor progress monitor to manage cancellation of the task.
	 * @return the mesh. Null if the task is cancelled.
	 */
	public static synchronized Mesh computeMesh(SecureArea area, double nominalEdgeLength, Point[] geometryPoints, ProgressMonitor progressMonitor)
	{
		// If the decomposition yields no piece, for example for an area whose surface is under
		// 1e-6, the loop never runs and null is returned, the same value as a cancellation.
		SecureArea[] decomposition = convexDecompose(area);
		Mesh mesh = null;
		for (SecureArea area2 : decomposition)
		{
			// Cancellation is only checked between pieces, so a piece already being meshed
			// finishes first, and the partial mesh built so far is dropped.
			if (progressMonitor.isStopped())
			{
				return null;
			}
			Mesh tempMesh = computeMeshImpl(area2, nominalEdgeLength, geometryPoints);
			if (mesh == null)
			{
				// The first piece's mesh becomes the accumulator; later ones are folded into it in
				// place by setAsUnionWith, which reuses its nodes where points coincide.
				mesh = tempMesh;
			}
			else
			{
				mesh.setAsUnionWith(tempMesh);
			}
		}
		return mesh;
	}
	
	/**
	 * Get the mesh of a geometry points with a nominal step.
	 * @param area secure area to mesh.
	 * @param nominalEdgeLength nominal length of an edge (trade off between
	 * accuracy and compute performances).
	 * @param geometryPoints array of geometry points. The mesh will contain these
	 * geometry points.
	 * @return the mesh.
	 */
	private static synchronized Mesh computeMeshImpl(SecureArea area, double nominalEdgeLength, Point[] geometryPoints)
	{
		// Only used for the timing message printed at the end.
		long startTime = System.currentTimeMillis();
		
		// imposed outer points and edges
		List2<ImposedNode> imposedNodes = new SmartList<ImposedNode>();
		List2<Line2D> imposedEdges = new SmartList<Line2D>();
		// Sized for the largest segment a PathIterator can report, but only the first coordinate
		// pair is read.
		double[] coords = new double[6];
		Point2D previousPoint = null;
		Point2D firstPoint = null;
		// Every non-closing vertex, truncated to the shared format, becomes an imposed node unless
		// a node within 1e-6 already exists.
		PathIterator pathIterator = area.getPathIterator(null);
		while (!pathIterator.isDone())
		{
			int op = pathIterator.currentSegment(coords);
			if (op != PathIterator.SEG_CLOSE)
			{
				ImposedNode node = new ImposedNode(Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000));
				if (!contains(imposedNodes, node))
				{
					imposedNodes.add(node);
				}
			}
			if (op == PathIterator.SEG_MOVETO)
			{
				// firstPoint remembers the start of the current ring for the closing edge, and
				// previousPoint is where the next line starts.
				previousPoint = firstPoint = new Point2D.Double(Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000));
			}
			else if (op == PathIterator.SEG_LINETO)
			{
				Point2D currentPoint = new Point2D.Double(Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000));
				processLine(new Line2D.Double(previousPoint, currentPoint), imposedNodes, imposedEdges, geometryPoints);
				previousPoint = currentPoint;
			}
			else if (op == PathIterator.SEG_CLOSE)
			{
				// Skips the closing edge when the ring already ends on its start point, which
				// would give a zero-length imposed edge; exact equals works here because both
				// points went through the same truncation.
				if (firstPoint != null && previousPoint != null && !firstPoint.equals(previousPoint))
				{
					processLine(new Line2D.Double(firstPoint, previousPoint), imposedNodes, imposedEdges, geometryPoints);
				}
			}
			pathIterator.next();
		}
		
		// Long boundary edges get evenly spaced imposed nodes, ends included: a length of 2.5 with
		// a nominal 1 gives ceil(2.5) = 3 parts, with nodes at 0, 1/3, 2/3 and 1 of the edge,
		// about 0.833 apart.
		for (Line2D imposedEdge : imposedEdges)
		{
			double length = imposedEdge.getP1().distance(imposedEdge.getP2());
			if (length > nominalEdgeLength)
			{
				int subEdgeCount = (int) Math.ceil(length / nominalEdgeLength);
				for (int i = 0; i <= subEdgeCount; i++)
				{
					double location = (double) i / (double) subEdgeCount;
					double oppositeLocation = 1.0 - location;
					ImposedNode node = new ImposedNode(Tools.truncateValue(imposedEdge.getP1().getX() * oppositeLocation + imposedEdge.getP2().getX() * location, GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(imposedEdge.getP1().getY() * oppositeLocation + imposedEdge.getP2().getY() * location, GUIFactory.DECIMAL_FORMATTER_000000));
					if (!contains(imposedNodes, node))
					{
						imposedNodes.add(node);
					}
				}
			}
		}
		
		// Each later pass hands getImposedEdges to the new triangulator, so the boundary edges
		// survive every rebuild.
		DelaunayTriangulator triangulator = new DelaunayTriangulator(imposedNodes, imposedEdges);
		
		// With a nominal length of 1, the first two passes use 1.1 / 0.66 ≈ 1.667 and the last two
		// 1 / 1.9 / 0.66 ≈ 0.797: long edges are split to about 1.667, nodes closer than 1.667 /
		// √1.2 ≈ 1.52 are thinned, triangles are filled with a dense grid, and the grid is thinned
		// to at least 0.797 / √1.2 ≈ 0.728.
		triangulator = doMesh2(triangulator, nominalEdgeLength * 1.1 / 0.66);
		
		triangulator = doMesh3(triangulator, nominalEdgeLength * 1.1 / 0.66);
		
		triangulator = doMesh4(triangulator, nominalEdgeLength / 1.9 / 0.66);
		
		triangulator = doMesh3(triangulator, nominalEdgeLength / 1.9 / 0.66);
		
		// Nodes, edges and triangles are all read from the final triangulator, so they refer to
		// the same node set.
		List2<Point2D> nodes = triangulator.getNodes();
		List2<DelaunayEdge> edges = triangulator.computeEdges2();
		List2<DelaunayTriangle> triangles = triangulator.computeTriangles2();
		
		// make sure triangle nodes are in CCW direction
		for (int i = 0; i < triangles.size(); i++)
		{
			DelaunayTriangle triangle = triangles.get(i);
			// Triangles for which relativeCCW returns 1 get P2 and P3 swapped, so all triangles
			// end with the same winding.
			if (Line2D.relativeCCW(triangle.getP1().getX(), triangle.getP1().getY(), triangle.getP2().getX(), triangle.getP2().getY(), triangle.getP3().getX(), triangle.getP3().getY()) == 1)
			{
				triangles.set(i, new DelaunayTriangle(triangle.getP1(), triangle.getP3(), triangle.getP2()));
			}
		}
		Mesh mesh = new Mesh(nodes.toArray(new Point2D[nodes.size()]), edges.toArray(new DelaunayEdge[edges.size()]), triangles.toArray(new DelaunayTriangle[triangles.size()]));
		
		// Printed to standard output once for every convex piece.
		System.out.println("mesh of " + nodes.size() + " nodes computed in " + (System.currentTimeMillis() - startTime) + " ms");
		
		return mesh;
	}
	
	/**
	 * Splits one boundary segment at every supplied geometry point lying on it within 1e-6, so
	 * those points become imposed nodes linked along the boundary.
	 */
	private static void processLine(Line2D line, List2<ImposedNode> imposedNodes, List2<Line2D> imposedEdges, Point[] geometryPoints)
	{
		List2<VertexPoint> candidates = new SmartList<VertexPoint>();
		for (Point geometryPoint : geometryPoints)
		{
			// Points at either end are left out because the ends are already nodes and would
			// produce zero-length edges.
			if (SegmentUtils.isPointOnSegment(geometryPoint, line, 1e-6) && !Mesh.areApproximatelyEqual(geometryPoint, line.getP1()) && !Mesh.areApproximatelyEqual(geometryPoint, line.getP2()))
			{
				candidates.add(new VertexPoint(geometryPoint));
			}
		}
		if (candidates.isEmpty())
		{
			imposedEdges.add(line);
		}
		else
		{
			// sort nearest
			Collections.sort(candidates, new VertexDistanceComparator(new VertexPoint(line.getP1())));
			// Chains P1, the candidates sorted by distance from P1, then P2: for (0,0)-(10,0) with
			// points (7,0) and (3,0), the edges are (0,0)-(3,0), (3,0)-(7,0) and (7,0)-(10,0).
			imposedEdges.add(new Line2D.Double(line.getP1(), candidates.getFirst()));
			for (int i = 0; i < candidates.size(); i++)
			{
				ImposedNode node = new ImposedNode(candidates.get(i).getX(), candidates.get(i).getY());
				if (!contains(imposedNodes, node))
				{
					imposedNodes.add(node);
				}
				if (i == candidates.size() - 1)
				{
					imposedEdges.add(new Line2D.Double(candidates.get(i), line.getP2()));
				}
				else
				{
					imposedEdges.add(new Line2D.Double(candidates.get(i), candidates.get(i + 1)));
				}
			}
		}
	}
	
	/**
	 * Splits every Delaunay edge longer than the limit into ceil(length / limit) equal parts and
	 * re-triangulates, repeating until a pass adds no node; an edge of 4 with a limit of 1.667
	 * gets ceil(2.4) = 3 parts, adding points at 1/3 and 2/3.
	 */
	private static DelaunayTriangulator doMesh2(DelaunayTriangulator triangulator, double nominalEdgeLength)
	{
		while (true)
		{
			boolean modified = false;
			List2<Point2D> nodes = new SmartList<Point2D>((Collection<Point2D>) triangulator.getNodes());
			for (DelaunayEdge edge : triangulator.computeEdges2())
			{
				if (edge.getLength() > nominalEdgeLength)
				{
					int subEdgeCount = (int) Math.ceil(edge.getLength() / nominalEdgeLength);
					// i starts at 1 and stops before subEdgeCount, so only interior points are
					// added; the ends are existing nodes.
					for (int i = 1; i < subEdgeCount; i++)
					{
						double location = (double) i / subEdgeCount;
						Point2D point = edge.computeSubPoint(location);
						if (!contains(nodes, point))
						{
							nodes.add(point);
							modified = true;
						}
					}
				}
			}
			// Points already present within 1e-6 do not count, so a pass that only finds existing
			// points ends the loop.
			if (!modified)
			{
				break;
			}
			triangulator = new DelaunayTriangulator(nodes, triangulator.getImposedEdges());
		}
		return triangulator;
	}
	
	/**
	 * Thins the node set: a pair closer than the limit / √1.2 loses one node, but never an
	 * ImposedNode, so boundary nodes survive and two close imposed nodes both stay.
	 */
	private static DelaunayTriangulator doMesh3(DelaunayTriangulator triangulator, double nominalEdgeLength)
	{
		double minLengthFactor = Math.sqrt(1.2);
		boolean modified = false;
		List2<Point2D> nodes = triangulator.getNodes();
		for (int i = 0; i < nodes.size(); i++)
		{
			for (int j = i + 1; j < nodes.size(); j++)
			{
				Point2D node1 = nodes.get(i);
				Point2D node2 = nodes.get(j);
				if (node1.distance(node2) < nominalEdgeLength / minLengthFactor)
				{
					// Dropping the later node j with j-- keeps the scan on the node that slid into
					// its place; dropping node i with i-- and break makes the outer loop revisit
					// the same index, which now holds the next node.
					if (!(node2 instanceof ImposedNode))
					{
						nodes.remove(j);
						j--;
						modified = true;
					}
					else if (!(node1 instanceof ImposedNode))
					{
						nodes.remove(i);
						i--;
						modified = true;
						break;
					}
				}
			}
		}
		// Without removals the same triangulator is returned unchanged.
		if (modified)
		{
			triangulator = new DelaunayTriangulator(nodes, triangulator.getImposedEdges());
		}
		return triangulator;
	}
	
	/**
	 * Seeds each triangle with a grid of AddedNode points whose spacing is about the limit / 2.1;
	 * later thinning by doMesh3 keeps a subset.
	 */
	private static DelaunayTriangulator doMesh4(DelaunayTriangulator triangulator, double nominalEdgeLength)
	{
		double nominalLengthFactor = 2.1;
		boolean modified = false;
		List2<Point2D> nodes = triangulator.getNodes();
		for (DelaunayTriangle triangle : triangulator.computeTriangles2())
		{
			Point2D aPoint, bPoint, cPoint;
			double distance12 = triangle.getP1().distance(triangle.getP2());
			double distance23 = triangle.getP2().distance(triangle.getP3());
			double distance31 = triangle.getP3().distance(triangle.getP1());
			// A is the vertex opposite the shortest side, and B and C are the ends of that side.
			if (distance12 <= distance23 && distance12 <= distance31)
			{
				aPoint = triangle.getP3();
				bPoint = triangle.getP1();
				cPoint = triangle.getP2();
			}
			else if (distance23 <= distance12 && distance23 <= distance31)
			{
				aPoint = triangle.getP1();
				bPoint = triangle.getP2();
				cPoint = triangle.getP3();
			}
			else
			{
				aPoint = triangle.getP2();
				bPoint = triangle.getP3();
				cPoint = triangle.getP1();
			}
			Point2D mPoint = new Point2D.Double((bPoint.getX() + cPoint.getX()) / 2, (bPoint.getY() + cPoint.getY()) / 2);
			// Row count from A toward BC: with |AM| = 2 and a limit of 1, deltaX = ceil(4.2) = 5,
			// giving rows at fractions 0.2 to 1.0, the last lying on BC itself.
			int deltaX = (int) Math.ceil(aPoint.distance(mPoint) / nominalEdgeLength * nominalLengthFactor);
			for (int i = 1; i <= deltaX; i++)
			{
				double fi = (double) i / deltaX;
				double afi = 1.0 - fi;
				Point2D pPoint = new Point2D.Double(aPoint.getX() * afi + bPoint.getX() * fi, aPoint.getY() * afi + bPoint.getY() * fi);
				Point2D qPoint = new Point2D.Double(aPoint.getX() * afi + cPoint.getX() * fi, aPoint.getY() * afi + cPoint.getY() * fi);
				int deltaY = (int) Math.ceil(pPoint.distance(qPoint) / nominalEdgeLength * nominalLengthFactor);
				for (int j = 0; j < deltaY; j++)
				{
					// (j + 0.5) / deltaY centres each point in its slot, so no point falls exactly
					// on AB or AC; a row with deltaY = 1 holds only its midpoint.
					double fj = ((double) j + 0.5) / (double) deltaY;
					double afj = 1.0 - fj;
					AddedNode node = new AddedNode(Tools.truncateValue(pPoint.getX() * afj + qPoint.getX() * fj, GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(pPoint.getY() * afj + qPoint.getY() * fj, GUIFactory.DECIMAL_FORMATTER_000000));
					if (!contains(nodes, node))
					{
						nodes.add(node);
						modified = true;
					}
				}
			}
		}
		if (modified)
		{
			triangulator = new DelaunayTriangulator(nodes, triangulator.getImposedEdges());
		}
		return triangulator;
	}
	
	/**
	 * Linear scan with a 1e-6 tolerance on each coordinate; it runs before every insertion, so
	 * filling a list this way costs quadratic time.
	 */
	private static boolean contains(List2<? extends Point2D> list, Point2D point)
	{
		for (Point2D p : list)
		{
			if (Tools.areApproximatelyEqual(p.getX(), point.getX(), 1e-6) && Tools.areApproximatelyEqual(p.getY(), point.getY(), 1e-6))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Cuts the area into convex pieces by peeling polygons off a shrinking surface, then merges
	 * pieces whose union stays convex. Each peel grows a fan from vertex 0 of an outer ring while
	 * the turn at index-1 and the closing turn at vertex 0 both give relativeCCW 1. A hole point
	 * or later ring vertex inside the fan limits it, and a failure at the very first turn rotates
	 * every ring by one vertex and retries.
	 */
	private static SecureArea[] convexDecompose(SecureArea area)
	{
		List2<SecureArea> areaList = new SmartList<SecureArea>();
		
		// Only this new SecureArea is reduced by subtract below.
		SecureArea remainingSurface = new SecureArea(area);
		mainLoop: while (!remainingSurface.isEmpty())
		{
			double surface = PolygonUtils.getSurface(remainingSurface);
			// Slivers under 1e-6 left by subtraction end the peeling instead of producing tiny
			// pieces.
			if (surface < 1e-6)
			{
				break;
			}
			// Rings are re-read after every subtraction, because each subtraction changes the
			// remaining outline.
			PathIteratorAnalyze analyze = analyzePathIterator(remainingSurface);
			boolean shouldSubLoop;
			do
			{
				shouldSubLoop = false;
				for (Point2D[] outerRing : analyze.outerRings)
				{
					for (int index = 2; index < outerRing.length; index++)
					{
						// minimal area is 3 points
						if ((Line2D.relativeCCW(outerRing[index - 2].getX(), outerRing[index - 2].getY(), outerRing[index - 1].getX(), outerRing[index - 1].getY(), outerRing[index].getX(), outerRing[index].getY()) == 1) &&
																			(Line2D.relativeCCW(outerRing[index].getX(), outerRing[index].getY(), outerRing[0].getX(), outerRing[0].getY(), outerRing[1].getX(), outerRing[1].getY()) == 1))
						{
							// we can try to build a subarea with first index points
							DoublePolygon doublePolygon = new DoublePolygon();
							for (int i = 0; i <= index; i++)
							{
								doublePolygon.addPoint(outerRing[i]);
							}
							SecureArea tempArea = new SecureArea(doublePolygon);
							// get inside points
							List2<Point2D> insidePoints = new SmartList<Point2D>();
							// A hole point or a later ring vertex inside the fan means the fan
							// would overlap a hole or a part of the ring not yet walked.
							for (Point2D innerPoint : analyze.innerPoints)
							{
								if (tempArea.contains(innerPoint))
								{
									insidePoints.add(innerPoint);
								}
							}
							// get outside points on the current rotation
							for (int i = index + 1; i < outerRing.length; i++)
							{
								if (tempArea.contains(outerRing[i]))
								{
									insidePoints.add(outerRing[i]);
								}
							}
							if (insidePoints.size() == 1)
							{
								// only one point will limit the shape
								doublePolygon.reset();
								// The piece keeps vertices 0 to index-1 and ends at the blocking
								// point instead of vertex index.
								for (int i = 0; i < index; i++)
								{
									doublePolygon.addPoint(outerRing[i]);
								}
								doublePolygon.addPoint(insidePoints.getFirst());
								tempArea = new SecureArea(doublePolygon);
								areaList.add(tempArea);
								remainingSurface.subtract(tempArea);
								continue mainLoop;
							}
							else if (insidePoints.size() >= 2)
							{
								// we hope that at least one point can be outside all others
								for (Point2D insidePoint : insidePoints)
								{
									doublePolygon.reset();
									for (int i = 0; i < index; i++)
									{
										doublePolygon.addPoint(outerRing[i]);
									}
									doublePolygon.addPoint(insidePoint);
									tempArea = new SecureArea(doublePolygon);
									boolean containsAnother = false;
									for (Point2D p : insidePoints)
									{
										if (p != insidePoint && tempArea.contains(p))
										{
											containsAnother = true;
											break;
										}
									}
									if (!containsAnother)
									{
										break;
									}
								}
								// The kept polygon is the first one whose last vertex leaves every
								// other blocking point outside; if none does, the polygon for the
								// last point tried is used.
								areaList.add(tempArea);
								remainingSurface.subtract(tempArea);
								continue mainLoop;
							}
							// we should have reduced the shape
							if (index == outerRing.length - 1)
							{
								// With no blocking point and the whole ring convex, the full ring
								// becomes a piece; there is no restart here, so the other rings of
								// this analysis are still walked before the surface is re-read.
								areaList.add(tempArea);
								remainingSurface.subtract(tempArea);
							}
						}
						else
						{
							// A failed turn after at least one good triangle closes the fan just
							// before the failing vertex, so vertices 0 to index-1 form the piece.
							if (index > 2)
							{
								DoublePolygon doublePolygon = new DoublePolygon();
								for (int i = 0; i < index; i++)
								{
									doublePolygon.addPoint(outerRing[i]);
								}
								SecureArea tempArea = new SecureArea(doublePolygon);
								areaList.add(tempArea);
								remainingSurface.subtract(tempArea);
								continue mainLoop;
							}
							else
							{
								// reanalyze with a new rotation
								analyze = analyze.rotate();
								// The break leaves the ring loop, and the do-while retries with
								// every ring starting one vertex later.
								shouldSubLoop = true;
								break;
							}
						}
					}
					if (shouldSubLoop)
					{
						break;
					}
				}
			} while (shouldSubLoop);
		}
		
		// re-merge areas...
		boolean modified;
		// Merging restarts from the first pair after every success, and stops when a full pass
		// finds no pair to merge.
		do
		{
			modified = false;
			mainLoop: for (int i = 0; i < areaList.size(); i++)
			{
				Polygon polygon1 = PolygonUtils.getJTSPolygonFrom((Shape) areaList.get(i));
				if (polygon1 != null)
				{
					for (int j = i + 1; j < areaList.size(); j++)
					{
						Polygon polygon2 = PolygonUtils.getJTSPolygonFrom((Shape) areaList.get(j));
						if (polygon2 != null)
						{
							try
							{
								// A TopologyException from the union just leaves that pair
								// unmerged.
								Geometry union = polygon1.union(polygon2);
								// The pair is merged only when the union matches its own convex
								// hull exactly, vertex by vertex, under JTS equalsExact.
								if (union.convexHull().equalsExact(union))
								{
									SecureArea addition = new SecureArea((Shape) areaList.get(i));
									addition.add((Area) areaList.get(j));
									// j is removed before i because j > i; removing i first would
									// shift j to another area.
									areaList.remove(j);
									areaList.remove(i);
									areaList.add(addition);
									modified = true;
									break mainLoop;
								}
							}
							catch (TopologyException e)
							{
							}
						}
					}
				}
			}
		} while (modified);
		return areaList.toArray(new SecureArea[areaList.size()]);
	}
	
	/**
	 * Splits the outline into one point array per closed ring, with coordinates truncated like the
	 * mesh nodes; points after the last SEG_CLOSE are not kept, and empty rings are skipped.
	 */
	private static PathIteratorAnalyze analyzePathIterator(SecureArea area)
	{
		List2<Point2D[]> generalList = new SmartList<Point2D[]>();
		double[] coords = new double[6];
		List2<Point2D> tempList = new SmartList<Point2D>();
		PathIterator pathIterator = area.getPathIterator(null);
		while (!pathIterator.isDone())
		{
			int op = pathIterator.currentSegment(coords);
			if (op == PathIterator.SEG_MOVETO || op == PathIterator.SEG_LINETO)
			{
				tempList.add(new Point2D.Double(Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000), Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000)));
			}
			else if (op == PathIterator.SEG_CLOSE && !tempList.isEmpty())
			{
				generalList.add(tempList.toArray(new Point2D[tempList.size()]));
				tempList.clear();
			}
			pathIterator.next();
		}
		return new PathIteratorAnalyze(generalList);
	}
	
	/**
	 * Outer rings keep their vertex order for the fan walk; other rings only contribute their
	 * vertices, as points that may block a fan.
	 */
	private static class PathIteratorAnalyze
	{
		private final List2<Point2D[]> outerRings;
		/**
		 * Point2D equality compares exact coordinates, so near-equal points stay separate entries.
		 */
		private final Set<Point2D> innerPoints;
		
		/**
		 * Constructor.
		 */
		private PathIteratorAnalyze(List2<Point2D[]> list)
		{
			outerRings = new SmartList<Point2D[]>();
			innerPoints = new HashSet<Point2D>();
			for (Point2D[] array : list)
			{
				if (PolygonUtils.isOuterRing(array))
				{
					array = eliminatePseudoDuplicates(array);
					outerRings.add(array);
				}
				else
				{
					for (Point2D point : eliminatePseudoDuplicates(array))
					{
						if (!innerPoints.contains(point))
						{
							innerPoints.add(point);
						}
					}
				}
			}
		}
		
		/**
		 * Used by rotate: each ring is shifted so the old vertex 1 becomes vertex 0, turning
		 * [A,B,C,D] into [B,C,D,A]; rings are new arrays and the inner points go into a new set.
		 */
		private PathIteratorAnalyze(PathIteratorAnalyze another)
		{
			outerRings = new SmartList<Point2D[]>();
			for (Point2D[] outerRing : another.outerRings)
			{
				Point2D[] rotatedOuterRing = new Point2D[outerRing.length];
				for (int i = 0; i < rotatedOuterRing.length; i++)
				{
					rotatedOuterRing[i] = outerRing[(i + 1) % outerRing.length];
				}
				outerRings.add(rotatedOuterRing);
			}
			innerPoints = new HashSet<Point2D>(another.innerPoints);
		}
		
		private PathIteratorAnalyze rotate()
		{
			return new PathIteratorAnalyze(this);
		}
		
		// Merges consecutive points that are approximately the same.
		private static Point2D[] eliminatePseudoDuplicates(Point2D[] array)
		{
			// Only neighbours are compared, never the last vertex with the first;
			// [(0,0),(1,0),(1.0000004,0),(1,1)] becomes [(0,0),(1,0),(1,1)].
			for (int i = 1; i < array.length; i++)
			{
				if (Math.abs(array[i - 1].getX() - array[i].getX()) < 1e-6 && Math.abs(array[i - 1].getY() - array[i].getY()) < 1e-6)
				{
					Point2D[] newArray = new Point2D[array.length - 1];
					for (int j = 0; j < i - 1; j++)
					{
						newArray[j] = array[j];
					}
					// eliminating one duplicate point by truncation
					double newX = Tools.truncateValue(array[i - 1].getX(), GUIFactory.DECIMAL_FORMATTER_000000);
					double newY = Tools.truncateValue(array[i - 1].getY(), GUIFactory.DECIMAL_FORMATTER_000000);
					if (newX == array[i - 1].getX() && newY == array[i - 1].getY())
					{
						// no modification
						newArray[i - 1] = array[i - 1];
					}
					else
					{
						newArray[i - 1] = new Point2D.Double(newX, newY);
					}
					for (int j = i + 1; j < array.length; j++)
					{
						newArray[j - 1] = array[j];
					}
					array = newArray;
					// Rechecks the merged point against the one now following it, so a run of
					// three or more near-equal points collapses to one.
					i--;
				}
			}
			return array;
		}
	}
	
	public static void main(String[] args)
	{
		// Prints only the literal false and touches none of the mesh code.
		System.out.println(false);
	}
	
	/**
	 * Holds node, edge and triangle arrays that share node objects; the constructor and getters
	 * keep and return the same arrays, and setAsUnionWith replaces them with merged ones.
	 */
	public static class Mesh
	{
		private Point2D[] nodes;
		private DelaunayEdge[] edges;
		private DelaunayTriangle[] triangles;
		
		public Mesh(Point2D[] nodes, DelaunayEdge[] edges, DelaunayTriangle[] triangles)
		{
			this.nodes = nodes;
			this.edges = edges;
			this.triangles = triangles;
		}
		
		public Point2D[] getNodes()
		{
			return nodes;
		}
		
		public DelaunayEdge[] getEdges()
		{
			return edges;
		}
		
		public DelaunayTriangle[] getTriangles()
		{
			return triangles;
		}
		
		/**
		 * Adds the other mesh's nodes, edges and triangles, merging nodes within 1e-6 and keeping
		 * the existing node object in that case.
		 */
		public synchronized void setAsUnionWith(Mesh mesh)
		{
			// add missing nodes
			List2<Point2D> nodeList = new SmartList<Point2D>(nodes);
			for (Point2D node : mesh.getNodes())
			{
				boolean foundSame = false;
				for (Point2D aNode : nodeList)
				{
					if (areApproximatelyEqual(node, aNode))
					{
						foundSame = true;
						break;
					}
				}
				if (!foundSame)
				{
					nodeList.add(node);
				}
			}
			// add missing edges
			List2<DelaunayEdge> edgeList = new SmartList<DelaunayEdge>(edges);
			for (DelaunayEdge edge : mesh.getEdges())
			{
				// Each endpoint is mapped to the first matching node in the merged list, so edges
				// from both meshes share node objects.
				Point2D node1 = null;
				for (Point2D node : nodeList)
				{
					if (edge.getP1() == node || areApproximatelyEqual(edge.getP1(), node))
					{
						node1 = node;
						break;
					}
				}
				Point2D node2 = null;
				for (Point2D node : nodeList)
				{
					if (edge.getP2() == node || areApproximatelyEqual(edge.getP2(), node))
					{
						node2 = node;
						break;
					}
				}
				boolean alreadyExists = false;
				for (DelaunayEdge anEdge : edgeList)
				{
					// The duplicate check compares references, which works only because both
					// endpoints were mapped onto merged-list nodes just above.
					if ((anEdge.getP1() == node1 && anEdge.getP2() == node2) || (anEdge.getP1() == node2 && anEdge.getP2() == node1))
					{
						alreadyExists = true;
						break;
					}
				}
				if (!alreadyExists)
				{
					edgeList.add(new DelaunayEdge(node1, node2, false));
				}
			}
			// add missing triangles
			List2<DelaunayTriangle> triangleList = new SmartList<DelaunayTriangle>(triangles);
			for (DelaunayTriangle triangle : mesh.getTriangles())
			{
				Point2D node1 = null;
				for (Point2D node : nodeList)
				{
					if (triangle.getP1() == node || areApproximatelyEqual(triangle.getP1(), node))
					{
						node1 = node;
						break;
					}
				}
				Point2D node2 = null;
				for (Point2D node : nodeList)
				{
					if (triangle.getP2() == node || areApproximatelyEqual(triangle.getP2(), node))
					{
						node2 = node;
						break;
					}
				}
				Point2D node3 = null;
				for (Point2D node : nodeList)
				{
					if (triangle.getP3() == node || areApproximatelyEqual(triangle.getP3(), node))
					{
						node3 = node;
						break;
					}
				}
				boolean alreadyExists = false;
				for (DelaunayTriangle aTriangle : triangleList)
				{
					// All six vertex orders count as the same triangle.
					if ((aTriangle.getP1() == node1 && aTriangle.getP2() == node2 && aTriangle.getP3() == node3)
						|| (aTriangle.getP1() == node1 && aTriangle.getP2() == node3 && aTriangle.getP3() == node2)
						|| (aTriangle.getP1() == node2 && aTriangle.getP2() == node1 && aTriangle.getP3() == node3)
						|| (aTriangle.getP1() == node2 && aTriangle.getP2() == node3 && aTriangle.getP3() == node1)
						|| (aTriangle.getP1() == node3 && aTriangle.getP2() == node1 && aTriangle.getP3() == node2)
						|| (aTriangle.getP1() == node3 && aTriangle.getP2() == node2 && aTriangle.getP3() == node1))
					{
						alreadyExists = true;
						break;
					}
				}
				if (!alreadyExists)
				{
					triangleList.add(new DelaunayTriangle(node1, node2, node3));
				}
			}
			// New arrays replace the fields, so callers still holding the old arrays keep the old
			// content.
			nodes = nodeList.toArray(new Point2D[nodeList.size()]);
			edges = edgeList.toArray(new DelaunayEdge[edgeList.size()]);
			triangles = triangleList.toArray(new DelaunayTriangle[triangleList.size()]);
		}
		
		private static boolean areApproximatelyEqual(Point2D p1, Point2D p2)
		{
			return (Math.abs(p1.getX() - p2.getX()) < 1e-6) && (Math.abs(p1.getY() - p2.getY()) < 1e-6);
		}
		
		/**
		 * Same per-coordinate 1e-6 test for a Vertex against a Point2D, used by processLine on its
		 * geometry points.
		 */
		private static boolean areApproximatelyEqual(Vertex p1, Point2D p2)
		{
			return (Math.abs(p1.getX() - p2.getX()) < 1e-6) && (Math.abs(p1.getY() - p2.getY()) < 1e-6);
		}
	}
}
