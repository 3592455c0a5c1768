package evrilio.talren.gui.chart;

import java.awt.Color;

/**
 * This interface defines a zone to fill on the Y graphic axis
 */
public interface Zone {

  /**
   * @return the minX
   */
  public double getMinX();

  /**
   * @return the maxX
   */
  public double getMaxX();

  /**
   * @return the minY
   */
  public double getMinY();

  /**
   * @return the maxY
   */
  public double getMaxY();

  /**
   * @return the color
   */
  public Color getColor();

}
