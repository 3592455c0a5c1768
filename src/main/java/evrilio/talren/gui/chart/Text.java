package evrilio.talren.gui.chart;

import java.awt.Color;

/**
 * A text displayed at a position in the chart
 */
public class Text implements CurveData {

  /**
   * The text and its placement are fixed at construction; the position is given in chart values,
   * not pixels.
   */
  private final SizedString text;
  private final double x;
  private final double y;
  private final double orientation;
  private final Color color;

  /**
   * Constructor for the text
   * 
   * @param text
   *          the {@link SizedString} associated
   * @param x
   *          the lower X value for the text
   * @param y
   *          the lower Y value for the text
   * @param orientation
   *          the orientation of the text
   * @param color
   *          the color of the text
   */
  public Text(SizedString text, double x, double y, double orientation,
      Color color) {
    // No argument is checked, so a null text or color is kept as given and handed on to whoever
    // draws it.
    this.text = text;
    this.x = x;
    this.y = y;
    this.orientation = orientation;
    this.color = color;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.CurveData#getText()
   */
  public SizedString getText() {
    return text;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.CurveData#getX()
   */
  public double getX() {
    return x;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.CurveData#getY()
   */
  public double getY() {
    return y;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.CurveData#getOrientation()
   */
  public double getOrientation() {
    return orientation;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.CurveData#getColor()
   */
  public Color getColor() {
    return color;
  }

}
