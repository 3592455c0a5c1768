package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Cette interface représente les points de définition de la nappe externe.
 *
 */
public interface ExternalGroundwaterPoint extends ReadOnlyExternalGroundwaterPoint, MixedGroundwaterPoint {

  /**
   * Moves this external groundwater point to the given coordinates.
   */
  public void setLocation(double x, double y);

  public void setLocation(Point2D p);
  
  public void setLocation(Vertex v);

  /**
   * Returns a copy of this point attached to the given stage.
   */
  public ExternalGroundwaterPoint cloneExternalGroundwaterPoint(Stage stage);
 
}
