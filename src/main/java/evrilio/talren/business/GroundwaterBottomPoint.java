package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Cette interface représente les points de définition du bas de la nappe.
 *
 */
public interface GroundwaterBottomPoint extends ReadOnlyGroundwaterBottomPoint, MixedGroundwaterPoint {

  /**
   * Moves this groundwater bottom point to the given coordinates.
   */
  public void setLocation(double x, double y);

  public void setLocation(Point2D p);
  
  public void setLocation(Vertex v);

  /**
   * Returns a copy of this point attached to the given stage.
   */
  public GroundwaterBottomPoint cloneGroundwaterBottomPoint(Stage stage);
  
}
