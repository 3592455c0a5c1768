package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Cette interface représente les points de définition de la ligne de nappe en
 * pression intersticielle.
 *
 */
public interface GroundwaterPoint extends ReadOnlyGroundwaterPoint, MixedGroundwaterPoint {

  public void setLocation(double x, double y);

  public void setLocation(Point2D p);
  
  public void setLocation(Vertex v);
  
  /**
   * The angle of this point is the one GroundwaterZone uses for a parallel zone.
   */
  public void setAngle(double angle);

  /**
   * Returns a copy of this point attached to the given stage.
   */
  public GroundwaterPoint cloneGroundwaterPoint(Stage stage);
  
}
