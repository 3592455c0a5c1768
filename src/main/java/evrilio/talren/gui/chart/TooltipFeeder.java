package evrilio.talren.gui.chart;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * A tooltip feeder, giving necessary information for a chart tooltip
 */
public interface TooltipFeeder {

  /**
   * Finds the curves under a given point
   * 
   * @param chart
   *          the current chart
   * @param currentPoint
   *          the current point
   * @return the {@link Sequence} of {@link Curve}
   */
  Sequence<Curve> getCurvesAtPoint(Chart chart, Point2D currentPoint);

  /**
   * Finds the point nearest to the given point
   * 
   * @param chart
   *          the current chart
   * @param currentPoint
   *          the current point
   * @param converter
   *          the {@link CoordinateSystemConverter}
   * @return the {@link Point2D} for the nearest point
   */
  Point2D findNearestPoint(Chart chart, Point2D currentPoint,
      CoordinateSystemConverter converter);

  /**
   * Returns the tooltip lines feeding the tooltip at the point
   * 
   * @param chart
   *          the current chart
   * @param curves
   *          the {@link Sequence} of {@link Curve}
   * @param point
   *          the {@link Point2D}
   * @return the {@link Sequence} of {@link Script}
   */
  Sequence<Script> getTooltipLines(Chart chart, Sequence<Curve> curves,
      Point2D point);

}
