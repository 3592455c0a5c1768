package evrilio.talren.business;

import java.util.Collections;
import java.util.Comparator;
import java.util.function.Supplier;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.CHManyToManyShortestPaths;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.jgrapht.graph.builder.GraphBuilder;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Cette classe fournit les enveloppes supérieure et inférieure du projet.
 *
 */
public class EnvelopeGenerator {
  
  /**
   * Both projects are read through the same accessors; when specifiedProject is set, its geometry
   * is used everywhere and realProject is only passed along to the cache.
   */
  private final ReadOnlyProject realProject;
  private final PolygonizableProject specifiedProject;
  private static final boolean VERBOSE = false;
  
  /**
   * Constructeur.
   * @param realProject le projet
   */
  public EnvelopeGenerator(ReadOnlyProject realProject) {
    this.realProject = realProject;
    this.specifiedProject = null;
  }
  
  /**
   * Constructeur.
   * @param realProject le projet
   * @param specifiedProject le projet déterminant les polygones
   */
  public EnvelopeGenerator(ReadOnlyProject realProject,
      PolygonizableProject specifiedProject) {
    this.realProject = realProject;
    this.specifiedProject = specifiedProject;
  }

  /**
   * Delegates to the single-project constructor, so specifiedProject stays null and the project's
   * own geometry is used.
   */
  public EnvelopeGenerator(Project project) {
    this((ReadOnlyProject) project);
  }

  /**
   * Retourne l'enveloppe supérieure du projet sans tenir compte des polygonaux.
   * @return l'enveloppe supérieure du projet
   */
  public Envelope<Point, Segment> getSlopeEnvelope() {
    return getSlopeEnvelope(null);
  }
  
  /**
   * Retourne l'enveloppe supérieure du projet, en tenant compte des polygonaux
   * éventuels.
   * @param stage le stade (ou null si on veut l'enveloppe sans tenir compte des
   * plygonaux)
   * @return l'enveloppe supérieure du projet
   */
  public Envelope<Point, Segment> getSlopeEnvelope(ReadOnlyStage stage) {
    // The returned time is discarded, so this call has no effect on the result.
    System.currentTimeMillis();
    Envelope<Point, Segment> result = null;
    // Without a specified project the cache works on realProject alone; otherwise the specified
    // project supplies the geometry and realProject is passed as an extra argument.
    if (specifiedProject == null) {
      result = EnvelopeCache.getGeneratedEnvelope(realProject, false,
          stage);
    } else {
      result = EnvelopeCache.getGeneratedEnvelope(specifiedProject, false,
          stage, realProject);
    }
    return result;
  }

  /**
   * Retourne l'éventuelle enveloppe inférieure du projet.
   * @return l'éventuelle enveloppe inférieure du projet
   */
  public Envelope<Point, Segment> getSubstratumEnvelope() {
    System.currentTimeMillis();
    Envelope<Point, Segment> result = null;
    if (specifiedProject == null) {
      // The substratum envelope is always requested with a null stage, so polygonals are never
      // considered for it.
      result = EnvelopeCache.getGeneratedEnvelope(realProject, true, null);
    } else {
      result = EnvelopeCache.getGeneratedEnvelope(specifiedProject, true, null,
          realProject);
    }
    return result;
  }

  /**
   * Retourne une enveloppe du projet, supérieure ou inférieure.
   * @param substratum pour une enveloppe du substratum si true, du ST sinon
   * @param stage le stade (ou null pour une enveloppe ne tenant compte d'aucun
   * polygonal)
   * @return une enveloppe du projet
   */
  protected Envelope<Point, Segment> getEnvelope(boolean substratum,
      ReadOnlyStage stage) {
    final double XEPS = 0.001;
    // A project whose X range is inverted or narrower than 0.001 has no left-to-right envelope, so
    // null is returned.
    if ((specifiedProject == null ? realProject.getXMin()
        : specifiedProject.getXMin()) > (specifiedProject == null
            ? realProject.getXMax() : specifiedProject.getXMax())
        || Tools.areApproximatelyEqual(specifiedProject == null ? realProject.getXMin()
            : specifiedProject.getXMin(), specifiedProject == null
            ? realProject.getXMax() : specifiedProject.getXMax(), XEPS)) {
      return null;
    }
    List2<Point> points1 = getXMinPointsImpl();
    if (points1.isEmpty()) {
      return null;
    }
    List2<Point> points2 = getXMaxPointsImpl();
    if (points2.isEmpty()) {
      return null;
    }
    // Endpoints are ordered by ordinate, lowest first for the substratum and highest first
    // otherwise, so the first pair that connects gives the outermost path.
    Comparator<Vertex> comparator = substratum ? Vertex.VERTEX_ORDINATE_COMPARATOR : Collections.reverseOrder(Vertex.VERTEX_ORDINATE_COMPARATOR);
    Collections.sort(points1, comparator);
    Collections.sort(points2, comparator);
    // The edge supplier is null, so every edge must be given explicitly as a Segment object.
    GraphBuilder<Point, Segment, ? extends SimpleWeightedGraph<
    Point, Segment>> builder
    = SimpleWeightedGraph.createBuilder((Supplier<Segment>) null);
    for (Point point : specifiedProject == null ? realProject.getPoints()
        : specifiedProject.getPoints()) {
      try {
        // Exceptions here are ignored, so a point the builder rejects is simply left out of the
        // graph.
        builder.addVertex(point);
      } catch (Exception e) {
      }
    }
    double yRef;
    // yRef lies 1 unit beyond the extreme ordinate, below for the substratum and above otherwise.
    // For example, points with Y from 2 to 10 give 1 for the substratum and 11 for the slope.
    if (substratum) {
      yRef = (specifiedProject == null ? realProject.getPoints()
          : specifiedProject.getPoints()).stream().mapToDouble(Vertex::getY).
          min().orElse(0) - 1;
    } else {
      yRef = (specifiedProject == null ? realProject.getPoints()
          : specifiedProject.getPoints()).stream().mapToDouble(Vertex::getY).
          max().orElse(0) + 1;
    }
    boolean accuptu = !substratum;
    for (Segment segment : specifiedProject == null
        ? realProject.getSegments() : specifiedProject.getSegments()) {
      if (stage == null) {
        try {
          // Edge weights come from each segment's differential area against yRef, so the cheapest
          // path follows the outer boundary. A failed insertion, such as a duplicate pair of
          // points, drops that segment.
          builder.addEdge(segment.getPoint1(), segment.getPoint2(), segment,
              segment.getDifferentialArea(yRef, !substratum));
        } catch (Exception e) {

        }
      } else {
        Sequence<ReadOnlyPolygon> polys
        = segment.getLinkedEnabledPolygons(stage, () -> specifiedProject == null
            ? realProject.getPolygons() : specifiedProject.getPolygons(), accuptu);
        // With a stage, only segments that border one or two enabled polygons are kept as edges.
        if (polys.size() == 1 || polys.size() == 2) {
          try {
            builder.addEdge(segment.getPoint1(), segment.getPoint2(), segment,
                segment.getDifferentialArea(yRef, !substratum));
          } catch (Exception e) {
          }
        }
      }
    }
    try {
      SimpleWeightedGraph<Point, Segment> graph = builder.build();
      CHManyToManyShortestPaths<Point, Segment> chManyToManyShortestPaths = null;
      try {
        // A NullPointerException while building the contraction hierarchy makes the method return
        // null.
        chManyToManyShortestPaths = new CHManyToManyShortestPaths(graph);
      } catch (NullPointerException e) {
      }
      if (chManyToManyShortestPaths == null) {
        return null;
      }
      List2<Segment> path = null;
      // Only the first connecting pair in sorted order is used; the loop does not compare paths
      // between pairs.
      A:
        for (Point p1 : points1) {
          for (Point p2 : points2) {
            GraphPath<Point, Segment> graphPath = chManyToManyShortestPaths.getPath(p1, p2);
            if (graphPath != null) {
              path = new SmartList(graphPath.getEdgeList());
              break A;
            }
          }
        }
      if (path != null) {
        // Pour corriger une anomalie, on supprime une paire de segments consécutifs
        // identiques (début et fin)
        if (path.size() > 2) {
          if (path.get(0) == path.get(1)) {
            System.out.println("anomalie d'enveloppe au début");
            System.out.println("remove "+path.get(0).getPoint1().getX()+" "+path.get(0).getPoint1().getY()+" "+path.get(0).getPoint2().getX()+" "+path.get(0).getPoint2().getY());
            System.out.println("remove "+path.get(1).getPoint1().getX()+" "+path.get(1).getPoint1().getY()+" "+path.get(1).getPoint2().getX()+" "+path.get(1).getPoint2().getY());
            path.remove(1);
            path.remove(0);
          }
          if (path.get(path.size()-2) == path.get(path.size()-1)) {
            System.out.println("anomalie d'enveloppe à la fin");
            System.out.println("remove "+path.get(path.size()-2).getPoint1().getX()+" "+path.get(path.size()-2).getPoint1().getY()+" "+path.get(path.size()-2).getPoint2().getX()+" "+path.get(path.size()-2).getPoint2().getY());
            System.out.println("remove "+path.get(path.size()-1).getPoint1().getX()+" "+path.get(path.size()-1).getPoint1().getY()+" "+path.get(path.size()-1).getPoint2().getX()+" "+path.get(path.size()-1).getPoint2().getY());
            path.remove(path.size()-1);
            path.remove(path.size()-1);
          }
        }
        return specifiedProject == null ? new DefaultEnvelope<>(realProject, path)
            : new DefaultEnvelope<>(specifiedProject, path);
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Retourne l'ensemble des points de l'enveloppe du projet situés à l'abscisse
   * minimale.
   * @return l'ensemble des points de l'enveloppe du projet situés à l'abscisse
   * minimale
   */
  public Sequence<Point> getXMinPoints() {
    return getXMinPointsImpl();
  }
  
  /**
   * Retourne l'ensemble des points de l'enveloppe du projet situés à l'abscisse
   * minimale.
   * @return l'ensemble des points de l'enveloppe du projet situés à l'abscisse
   * minimale
   */
  private List2<Point> getXMinPointsImpl() {
    final double XEPS = 0.001;
    List2<Point> result = new SmartList();
    for (Point point : specifiedProject == null ? realProject.getPoints()
        : specifiedProject.getPoints()) {
      if (Tools.areApproximatelyEqual(point.getX(), specifiedProject == null ?
          realProject.getXMin() : specifiedProject.getXMin(), XEPS) &&
          !point.getLinkedSegments(() -> specifiedProject == null ?
              realProject.getSegments() : specifiedProject.getSegments()).isEmpty()) {
        result.add(point);
      }
    }
    return result;
  }
  
  /**
   * Retourne l'ensemble des points situés à l'abscisse maximale de l'enveloppe
   * du projet.
   * @return l'ensemble des points situés à l'abscisse maximale de l'enveloppe
   * du projet
   */
  public Sequence<Point> getXMaxPoints() {
    return getXMaxPointsImpl();
  }
  
  /**
   * Retourne l'ensemble des points situés à l'abscisse maximale de l'enveloppe
   * du projet.
   * @return l'ensemble des points situés à l'abscisse maximale de l'enveloppe
   * du projet
   */
  private List2<Point> getXMaxPointsImpl() {
    final double XEPS = 0.001;
    List2<Point> result = new SmartList();
    for (Point point : specifiedProject == null ? realProject.getPoints()
        : specifiedProject.getPoints()) {
      if (Tools.areApproximatelyEqual(point.getX(), specifiedProject == null ?
          realProject.getXMax() : specifiedProject.getXMax(), XEPS) &&
          !point.getLinkedSegments(() -> specifiedProject == null ?
              realProject.getSegments() : specifiedProject.getSegments()).isEmpty()) {
        result.add(point);
      }
    }
    return result;
  }

  /**
   * Retourne le meilleur chemin partant d'un point parmi un ensemble de
   * points situés à l'abscisse minimale.
   * @param points l'ensemble des points à partir desquels on veut déterminer
   * le meilleur chemin
   * @param ptComparator le comparateur de points servant à les ordonner
   * @param pathComparator le comparateur de chemins permettant de déterminer le
   * meilleur
   * @param stage le stade à considérer (null si on veut l'enveloppe sans tenir
   * compte de polygonaux)
   * @return le meilleur chemin partant d'un point parmi un ensemble de
   * points situés à l'abscisse minimale
   */
  public Sequence<Segment> getBestPathFromXMinPoints(Sequence<Point> points,
      Comparator<Vertex> ptComparator,
      Comparator<Sequence<Segment>> pathComparator,
      ReadOnlyStage stage, boolean acceptSubstratum) {
    // copie de liste
    List2<Point> xMinPoints = new SmartList(points);
    // Every start point shares the same empty currentPath, which is copied before each recursion
    // rather than modified.
    Collections.sort(xMinPoints, ptComparator);
    List2<List2<Segment>> bestPaths = new SmartList();
    List2<Segment> currentPath = new SmartList();
    for (Point xMinPoint : xMinPoints) {
      List2<Segment> bestPath = getBestPathFromPoint(xMinPoint, currentPath,
          pathComparator, stage, acceptSubstratum);
      if (bestPath != null) {
        bestPaths.add(bestPath);
      }
    }
    if (bestPaths.isEmpty()) {
      return null;
    }
    // On supprime les segments situés à l'abscisse minimale
    for (List2<Segment> bestPath : bestPaths) {
      for (Segment segment : bestPath.toArray(new Segment[bestPath.size()])) {
        if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), specifiedProject == null ?
            realProject.getXMin() : specifiedProject.getXMin(), 0.001)
            && Tools.areApproximatelyEqual(segment.getPoint2().getX(),
                specifiedProject == null ? realProject.getXMin() : specifiedProject.getXMin(), 0.001)) {
          bestPath.remove(segment);
        } else {
          break;
        }
      }
    }
    // Returns a copy of the best path according to pathComparator; the method returns null if no
    // start point reaches the maximum X.
    return Collections.min(bestPaths, pathComparator).cloneSequence();
  }

  /**
   * Retourne le meilleur chemin partant d'un point donné vers l'extrémité droite.
   * @param point le point à partir duquel on veut déterminer le meilleur chemin
   * @param workingPath un chemin sur lequel on doit se baser
   * @param pathComparator le comparateur de chemins permettant de déterminer le
   * meilleur
   * @param stage le stade à considérer (null si on veut l'enveloppe sans tenir
   * compte des polygonaux)
   * @return le meilleur chemin partant d'un point donné vers l'extrémité droite
   */
  private List2<Segment> getBestPathFromPoint(Point point,
      Sequence<Segment> workingPath,
      Comparator<Sequence<Segment>> pathComparator,
      ReadOnlyStage stage, boolean acceptSubstratum) {
    boolean verbose = VERBOSE;
    verbose = false;
    if (verbose) {
      System.out.println("    getBestPathFromPoint "+point+" "+stage+" "+workingPath);
    }
    // This is the end of the recursion: reaching the maximum X within 0.001 returns an empty path,
    // which the callers then fill in from the front.
    if (Tools.areApproximatelyEqual(point.getX(), specifiedProject == null ?
        realProject.getXMax() : specifiedProject.getXMax(), 0.001)) {
      if (verbose) {
        System.out.println("    A sur Xmax");
      }
      return new SmartList();
    }
    List2<Segment> followingSegments = new SmartList();
    Segment lastSegmentInPath = workingPath.isEmpty() ? null
        : workingPath.getLast();
    for (Segment segment : point.getLinkedSegments(() -> specifiedProject ==
        null ? realProject.getSegments() : specifiedProject.getSegments())) {
      // Without a stage, a segment may continue the path if it borders fewer than two polygons.
      // With a stage, it must border exactly one enabled polygon. The segment just used is never
      // taken again.
      if (stage == null && segment != lastSegmentInPath
          && segment.getLinkedPolygons(() -> specifiedProject == null ?
              realProject.getPolygons(): specifiedProject.getPolygons(), acceptSubstratum)
          .size() < 2) {
        followingSegments.add(segment);
      }
      if (stage != null && segment != lastSegmentInPath
          && segment.getLinkedEnabledPolygons(stage, () -> specifiedProject ==
          null ? realProject.getPolygons() : specifiedProject.getPolygons(), acceptSubstratum)
          .size() == 1) {
        followingSegments.add(segment);
      }
    }
    if (followingSegments.isEmpty()) {
      if (verbose) {
        System.out.println("    B pas de segment suivant");
      }
      return null;
    }
    List2<List2<Segment>> bestPaths = new SmartList();
    A:
      for (Segment s : followingSegments) {
        if (workingPath.contains(s)) {
          continue;
        }
        Point nextPoint = s.getOtherPoint(point);
        // Skips any segment that leads back to a point already on the working path, which prevents
        // cycles. The search can still be exponential on dense meshes.
        for (Segment s2 : workingPath) {
          if (s2.getPoint1() == nextPoint || s2.getPoint2() == nextPoint) {
            continue A;
          }
        }
        List2<Segment> nextWorkingPath = new SmartList();
        nextWorkingPath.addAll(workingPath);
        nextWorkingPath.add(s);
        List2<Segment> bestPath = getBestPathFromPoint(s.getOtherPoint(point),
            nextWorkingPath, pathComparator, stage, acceptSubstratum);
        if (bestPath != null) {
          bestPath.add(0, s);
          bestPaths.add(bestPath);
        }
      }
    if (bestPaths.isEmpty()) {
      if (verbose) {
        System.out.println("    C pas de chemin suivant");
      }
      return null;
    } else {
      if (verbose) {
        System.out.println("    D chemin OK");
      }
      // Returns null if no branch reaches the maximum X; otherwise returns the minimum according
      // to pathComparator.
      return Collections.min(bestPaths, pathComparator);
    }
  }

}
