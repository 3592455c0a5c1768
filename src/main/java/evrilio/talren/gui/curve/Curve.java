package evrilio.talren.gui.curve;

import java.awt.geom.Point2D;
import java.util.Arrays;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * This class defines a curve as a title associated with a set of points.
 */
public class Curve {

  private final String        title;

  private final List2<Point2D> points;

  private final String xUnitName;

  private final String yUnitName;

  /**
   * Creates a curve with nothing else than a title and units.
   * 
   * @param title
   * @param xUnitName
   * @param yUnitName
   */
  public Curve(String title, String xUnitName, String yUnitName) {
    // The point list starts empty and no method here adds to it later.
    this(title, new SmartList(), xUnitName, yUnitName);
  }

  /**
   * Creates a curve with a title, an array of points and units.
   * 
   * @param title
   * @param points
   * @param xUnitName
   * @param yUnitName
   */
  public Curve(String title, Point2D[] points, String xUnitName,
      String yUnitName) {
    // Arrays.asList wraps the array without copying, but the delegated constructor copies it
    // again, so the curve does not track later array changes; a null array fails here.
    this(title, new SmartList(Arrays.asList(points)), xUnitName, yUnitName);
  }

  /**
   * Creates a curve with a title, a {@link Sequence} of points and units.
   * 
   * @param title
   * @param points
   * @param xUnitName
   * @param yUnitName
   */
  public Curve(String title, Sequence<Point2D> points, String xUnitName,
      String yUnitName) {
    super();
    this.title = title;
    // The points are copied into a new list so later changes to the caller's sequence do not
    // affect this curve.
    this.points = new SmartList();
    this.points.addAll(points);
    this.xUnitName = xUnitName;
    this.yUnitName = yUnitName;
  }

  /**
   * Returns the points title.
   * 
   * @return the points title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * 
   * @param i
   * @return the point at index i.
   */
  public Point2D getPoint(int i) {
    // The index must lie between 0 and getPointCount() - 1.
    return this.points.get(i);
  }

  /**
   * 
   * @return the point number
   */
  public int getPointCount() {
    return this.points.size();
  }

  /**
   * @return the points as an array.
   */
  public Point2D[] getPoints() {
    // A new array is built on every call, so changing it leaves the curve untouched, though the
    // Point2D objects themselves are shared.
    return this.points.toArray(new Point2D[this.points.size()]);
  }

  /**
   * Returns abscissae unit.
   */
  public String getXUnitName() {
    return this.xUnitName;
  }

  /**
   * Returns ordinate unit.
   */
  public String getYUnitName() {
    return this.yUnitName;
  }

}
