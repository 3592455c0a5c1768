package evrilio.common;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Name: GraphicalBounds<br>
 * Description: rectangular extent of a drawn item in real coordinates (y pointing upward). A
 * null bounds is the extent of an item that draws nothing: it is neutral in unions.
 */
public interface GraphicalBounds
{
    /**
     * Tells if these bounds are null bounds, that is the extent of nothing
     * @return true for null bounds
     */
    boolean isNullBounds();

    /**
     * Returns the smallest abscissa
     * @return smallest abscissa (NaN for null bounds)
     */
    double getXMin();

    /**
     * Returns the greatest abscissa
     * @return greatest abscissa (NaN for null bounds)
     */
    double getXMax();

    /**
     * Returns the smallest ordinate
     * @return smallest ordinate (NaN for null bounds)
     */
    double getYMin();

    /**
     * Returns the greatest ordinate
     * @return greatest ordinate (NaN for null bounds)
     */
    double getYMax();

    /**
     * Grows these bounds so that they also hold other bounds
     * @param graphicalBounds other bounds; null bounds change nothing
     * @return these bounds
     */
    GraphicalBounds setAsUnionWith(GraphicalBounds graphicalBounds);

    /**
     * Grows these bounds so that they also hold a rectangle
     * @param rectangle rectangle in real coordinates
     * @return these bounds
     */
    GraphicalBounds setAsUnionWith(Rectangle2D rectangle);

    /**
     * Grows these bounds so that they also hold a line
     * @param point1 one end of the line
     * @param point2 other end of the line
     * @return these bounds
     */
    GraphicalBounds setAsUnionWithLine(Point2D point1, Point2D point2);
}
