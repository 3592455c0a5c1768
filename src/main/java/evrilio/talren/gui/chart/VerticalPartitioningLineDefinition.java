package evrilio.talren.gui.chart;

import java.awt.Color;

/**
 * A vertical line defining a partitioning
 */
public class VerticalPartitioningLineDefinition {

  /**
   * Immutable description of one vertical line, drawn at the given abscissa in chart coordinates.
   */
  private final double     abscissa;
  private final Color      color;
  private final CurveStyle curveStyle;

  /**
   * Constructor for the line
   * 
   * @param abscissa
   *          the abscissa
   * @param color
   *          the line color
   * @param curveStyle
   *          the line curve style
   */
  public VerticalPartitioningLineDefinition(double abscissa, Color color,
      CurveStyle curveStyle) {
    // Values are stored as given, with no check for null color or style.
    this.abscissa = abscissa;
    this.color = color;
    this.curveStyle = curveStyle;
  }

  /**
   * @return the abscissa
   */
  public double getAbscissa() {
    return abscissa;
  }

  /**
   * @return the color
   */
  public Color getColor() {
    return color;
  }

  /**
   * @return the curveStyle
   */
  public CurveStyle getCurveStyle() {
    return curveStyle;
  }

}
