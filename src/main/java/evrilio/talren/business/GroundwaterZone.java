package evrilio.talren.business;

import java.awt.geom.Path2D;

import org.locationtech.jts.geom.Coordinate;

/**
 * Une zone de nappe délimitée par deux points de nappe.
 *
 */
public class GroundwaterZone {

  /**
   * The array length decides the zone's shape: 4 coordinates means parallel, and anything else is
   * treated as a fan.
   */
  private final Coordinate[] coordinates;
  private final Path2D path;
  private final ReadOnlyGroundwaterPoint p1;
  private final ReadOnlyGroundwaterPoint p2;

  public GroundwaterZone(Coordinate[] coordinates, Path2D path,
      ReadOnlyGroundwaterPoint p1, ReadOnlyGroundwaterPoint p2) {
    this.coordinates = coordinates;
    this.path = path;
    this.p1 = p1;
    this.p2 = p2;
  }

  /**
   * Indique si le point est contenu dans la zone.
   * 
   * @param x l'abscisse
   * @param y l'ordonnée
   * @return true si le point est contenu dans la zone, false sinon
   */
  public boolean contains(double x, double y) {
    // Containment is tested on the path, not on the coordinates.
    return path.contains(x, y);
  }
  
  /**
   * Indique si la zone peut s'assimiler à un trapèze, auquel cas les lignes de
   * niveau peuvent être parallèles les unes aux autres, ou si la zone peut s'
   * assimiler à un triangle (dans lequel cas les lignes de niveau sont en ventail).
   * Cela dépend du nombre de points de la zone.
   * @return true si la zone peut s'assimiler à un trapèze, auquel cas les lignes
   * de niveau peuvent être parallèles les unes aux autres, ou si la zone peut s'
   * assimiler à un triangle (dans lequel cas les lignes de niveau sont en ventail).
   */
  public boolean isParallel() {
    return coordinates.length == 4;
  }
  
  /**
   * Indique le point d'intersection si la zone peut s'assimiler à un triangle,
   * en éventail.
   * Retourne null si la zone peut s'assimiler à un trapèze, auquel cas les lignes
   * sont parallèles.
   * @return le point d'intersection si la zone peut s'assimiler à un triangle,
   * en éventail.
   * Retourne null si la zone peut s'assimiler à un trapèze, auquel cas les lignes
   * sont parallèles.
   */
  public Coordinate getIntersectionCoordinate() {
    // In a fan zone, the intersection point is taken from coordinates[1], so the second coordinate
    // must be the apex.
    return isParallel() ? null : coordinates[1];
  }
  
  /**
   * Indique l'angle de l'éventuel trapèze. Si la zone est un triangle, cette
   * valeur est NaN.
   * @return l'angle de l'éventuel trapèze
   */
  public double getAngle() {
    // A parallel zone uses the angle of p1 only; p2's angle is ignored.
    return isParallel() ? p1.getAngle() : Double.NaN;
  }

}
