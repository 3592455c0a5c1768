package evrilio.talren.gui.chart;

import java.awt.Color;

import org.apache.commons.math3.analysis.UnivariateFunction;

import evrilio.common.Formatter;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

/**
 * This class defines a curve based on a standard {@link UnivariateFunction}
 */
public class StandardFunctionCurve implements Curve {

  private final UnivariateFunction standardFunction;
  private final double             minX;
  private final double             maxX;
  private final Formatter          formatter;
  private final int                discretization;
  private final Color              color;
  private final CurveStyle         style;

  /**
   * Creates a curve according to a given function
   * 
   * @param standardFunction
   * @param minX
   * @param maxX
   * @param formatter
   */
  public StandardFunctionCurve(UnivariateFunction standardFunction,
      double minX, double maxX, Formatter formatter) {
    // Ten intervals, giving eleven sample points, is the default discretization.
    this(standardFunction, minX, maxX, formatter, 10);
  }

  /**
   * Creates a curve according to a function with a given discretization
   * 
   * @param standardFunction
   * @param minX
   * @param maxX
   * @param formatter
   * @param discretization
   */
  public StandardFunctionCurve(UnivariateFunction standardFunction,
      double minX, double maxX, Formatter formatter, int discretization) {
    // Without an explicit color and style the curve is drawn solid black.
    this(standardFunction, minX, maxX, formatter, discretization, Color.BLACK,
        CurveStyle.SOLID);
  }

  /**
   * Creates a curve according to a given function and with a color and a style
   * 
   * @param standardFunction
   * @param minX
   * @param maxX
   * @param formatter
   * @param color
   * @param style
   */
  public StandardFunctionCurve(UnivariateFunction standardFunction,
      double minX, double maxX, Formatter formatter, Color color,
      CurveStyle style) {
    this(standardFunction, minX, maxX, formatter, 10, color, style);
  }

  /**
   * Creates a curve according to a given function, a discretization a color and
   * a style
   * 
   * @param standardFunction
   * @param minX
   * @param maxX
   * @param formatter
   * @param discretization
   * @param color
   * @param style
   */
  public StandardFunctionCurve(UnivariateFunction standardFunction,
      double minX, double maxX, Formatter formatter, int discretization,
      Color color, CurveStyle style) {
    this.standardFunction = standardFunction;
    this.minX = minX;
    this.maxX = maxX;
    this.formatter = formatter;
    this.discretization = discretization;
    this.color = color;
    this.style = style;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getNaming()
   */
  public Naming getNaming() {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getUnit()
   */
  public Unit getUnit() {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getFragments()
   */
  public Sequence<CurveFragment> getFragments() {
    // A single fragment covers the whole range; it is rebuilt on every call and reads the fields
    // at that moment.
    return new SmartList().add2(new CurveFragment() {

      public boolean isEnvelopeCurve() {
        return false;
      }

      public int getPointCount() {
        // The function is sampled at discretization + 1 evenly spaced points so both ends are
        // included; with the default of 10 over [0, 5] the samples fall at 0, 0.5, ..., 5.
        return discretization + 1;
      }

      public double getX(int index) {
        // Linear interpolation from minX at index 0 to maxX at index discretization, for example
        // index 3 of 10 gives factor 0.3 and x = 0.7 * minX + 0.3 * maxX. A discretization of zero
        // makes the factor NaN for index 0.
        double factor = (double) index / (double) discretization;
        return minX * (1 - factor) + maxX * factor;
      }

      // The x value is recomputed exactly as in getX so each Y always matches its abscissa.
      public double getY(int index) {
        double factor = (double) index / (double) discretization;
        double x = minX * (1 - factor) + maxX * factor;
        // The function is evaluated lazily on every call, so a costly or changing function is hit
        // again each time the chart reads a point.
        return standardFunction.value(x);
      }

      public PointStyle getPointStyle(int index) {
        return PointStyle.NONE;
      }

      public Color getPointColor(int index) {
        return null;
      }

      // Null fragment style and color leave the choice to the curve-level color and style.
      public CurveStyle getFragmentStyle() {
        return null;
      }

      public Color getFragmentColor() {
        return null;
      }

    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getDatas()
   */
  public Sequence<CurveData> getDatas() {
    // A function curve carries no text annotations, so an empty sequence is returned.
    return new SmartList(0);
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getColor()
   */
  public Color getColor() {
    return color;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getStyle()
   */
  public CurveStyle getStyle() {
    return style;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getFormatter()
   */
  public Formatter getFormatter() {
    return formatter;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#isShady()
   */
  public boolean isShady() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see evrilio.talren.gui.chart.Curve#getUserObject()
   */
  public Object getUserObject() {
    return null;
  }
}
