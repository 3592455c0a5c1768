package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

import evrilio.common.Tools;

/**
 * Methods to use with the project point.
 */
public final class PointUtils
{
    /**
     * Static utility holder; it is never instantiated.
     */
    private PointUtils() {
    }

    /**
     * A comparator for comparing the names of Points.
     * <p>
     * Integer names come first, in numeric order; other names follow, in lexicographic order.
     */
    public static final Comparator<Point> POINT_NAME_COMPARATOR = new Comparator<Point>()
    {
        @Override
        public int compare(Point o1, Point o2)
        {
            int number1, number2;
            boolean isNumber1, isNumber2;
            try
            {
                // Leading zeros and signs are accepted by parseInt, so "007" and "7" compare as
                // equal numbers; a null name throws NumberFormatException and is treated as
                // non-numeric.
                number1 = Integer.parseInt(o1.getName());
                isNumber1 = true;
            }
            catch (NumberFormatException e)
            {
                number1 = 0;
                isNumber1 = false;
            }
            try
            {
                number2 = Integer.parseInt(o2.getName());
                isNumber2 = true;
            }
            catch (NumberFormatException e)
            {
                number2 = 0;
                isNumber2 = false;
            }
            // Numeric names always sort before non-numeric ones, so "10" comes before "A", and "2"
            // before "10" because the comparison is numeric.
            if (isNumber1)
                if (isNumber2) // number vs number
                    return number1 - number2;
                else
                // number vs char
                    return -1;
            else if (isNumber2) // char vs number
                return 1;
            // Reached only when neither name is an integer; this is a case-sensitive lexicographic
            // order.
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Tells whether two points are the same or not.
     *
     * @param p1 point 1
     * @param p2 point 2
     *
     * @return true if both points are at the same location, false otherwise
     */
    public static boolean equals(Point2D p1, Point2D p2)
    {
        // Tolerance is 0.001 on each axis separately, so (0, 0) and (0.0009, 0.0009) count as
        // equal even though their distance exceeds 0.001.
        return Tools.areApproximatelyEqual(p1.getX(), p2.getX(), 0.001)
            && Tools.areApproximatelyEqual(p1.getY(), p2.getY(), 0.001);
    }

    /**
     * Tells whether two points are the same or not.
     * 
     * @param p1 point 1
     * @param p2 point 2
     * 
     * @return true if both points are at the same location, false otherwise
     */
    public static boolean equals(Point2D p1, Vertex p2)
    {
        return Tools.areApproximatelyEqual(p1.getX(), p2.getX(), 0.001)
        && Tools.areApproximatelyEqual(p1.getY(), p2.getY(), 0.001);
    }

    /**
     * Tells whether two points are the same or not.
     * 
     * @param p1 point 1
     * @param x2 point 2, x location
     * @param y2 point 2, y location
     * 
     * @return true if both points are at the same location, false otherwise
     */
    public static boolean equals(Point2D p1, double x2, double y2)
    {
        return Tools.areApproximatelyEqual(p1.getX(), x2, 0.001)
               && Tools.areApproximatelyEqual(p1.getY(), y2, 0.001);
    }

    /**
     * Tells whether two points are the same or not.
     *
     * @param x1 point 1, x location
     * @param y1 point 1, y location
     * @param x2 point 2, x location
     * @param y2 point 2, y location
     *
     * @return true if both points are at the same location, false otherwise
     */
    public static boolean equals(double x1, double y1, double x2, double y2)
    {
        return Tools.areApproximatelyEqual(x1, x2, 0.001)
               && Tools.areApproximatelyEqual(y1, y2, 0.001);
    }

    /**
     * <p>
     * Returns the next name of a point to be created. Points are numbered thanks to a sequential number.<br>
     * Deleted points are not taken into account, which means after calls to that method, elements labeled like
     * "5" may exist while "3" may not exist anymore, and "4" did never exist.
     * <p>
     * Once this number has been found, an "offset" value may be added to ever return valid numbers if required.
     * 
     * @param offset how many time points have been created compared to what the current project knows
     * @return a valid next point number
     */
    public static String getNextValidNumber(int offset)
    {
        return getNextValidNumber(offset, ProjectUtils.getProject());
    }

    /**<p>
     * Returns the next name of a point to be created. Points are numbered thanks to a sequential number.<br>
     * Deleted points are not taken into account, which means after calls to that method, elements labeled like
     * "5" may exist while "3" may not exist anymore, and "4" did never exist.
     * <p>
     * Once this number has been found, an "offset" value may be added to ever return valid numbers if required.
     * 
     * @param offset how many time points have been created compared to what the current project knows
     * @param project the project to examine
     * @return a valid next point number
     */
    public static String getNextValidNumber(int offset, ReadOnlyProject project)
    {
        // Starting at 0 means a project with no numeric names yields "1" when offset is 0.
        int max = 0;
        for (Point point : project.getPoints())
            try
            {
                int current = Integer.parseInt(point.getName());
                if (current > max)
                    max = current;
            }
            catch (NumberFormatException e)
            {
                // Non-numeric names are ignored
            }
        // Example: names "3", "7" and "A" with offset 2 give "10". Negative numeric names never
        // raise the maximum.
        return "" + (max + offset + 1);
    }

    /**
     * Returns the absolute angle of the segment (center,distant).
     *
     * @param centerPoint the point constituting the angle center
     * @param distantPoint a point to compare with, in order to get the angle value
     *
     * @return the absolute angle (in radians) of the segment (center,distant).
     */
    public static double getAbsoluteAngle(Point2D centerPoint, Vertex distantPoint)
    {
        // Exact double comparisons handle the axis-aligned cases, where the atan division would be
        // undefined or lose the quadrant. Coincident points return 0.
        if (centerPoint.getX() == distantPoint.getX())
        {
            if (centerPoint.getY() == distantPoint.getY())
                return 0.d;
            else if (distantPoint.getY() > centerPoint.getY())
                return Math.PI / 2;
            else
                return 3 * Math.PI / 2;
        }
        else if (centerPoint.getY() == distantPoint.getY())
            if (distantPoint.getX() > centerPoint.getX())
                return 0.d;
            else
                return Math.PI;

        // atan only returns values in (-pi/2, pi/2); the branches below shift the result so it
        // lies in [0, 2pi).
        double rawAngle = Math.atan((distantPoint.getY() - centerPoint.getY()) / (distantPoint.getX() - centerPoint.getX()));

        // Example: a center at (0,0) and a point at (-1,-1) give a raw angle of pi/4, and adding
        // pi yields 5pi/4.
        if (distantPoint.getX() < centerPoint.getX())
            // 2nd or 3rd quadrant
            return rawAngle + Math.PI;
        else if (distantPoint.getY() < centerPoint.getY())
            // 4th quadrant
            return rawAngle + 2 * Math.PI;
        // 1st quadrant
        return rawAngle;
    }

    /**
     * Returns the absolute angle of the segment (center,distant).
     * 
     * @param centerPoint the point constituting the angle center
     * @param distantPoint a point to compare with, in order to get the angle value
     * 
     * @return the absolute angle (in radians) of the segment (center,distant).
     */
    public static double getAbsoluteAngle(Vertex centerPoint, Point2D distantPoint)
    {
        // This overload uses the same algorithm as the Point2D-to-Vertex version, with the
        // argument types swapped.
        if (centerPoint.getX() == distantPoint.getX())
        {
            if (centerPoint.getY() == distantPoint.getY())
                return 0.d;
            else if (distantPoint.getY() > centerPoint.getY())
                return Math.PI / 2;
            else
                return 3 * Math.PI / 2;
        }
        else if (centerPoint.getY() == distantPoint.getY())
            if (distantPoint.getX() > centerPoint.getX())
                return 0.d;
            else
                return Math.PI;

        double rawAngle = Math.atan((distantPoint.getY() - centerPoint.getY()) / (distantPoint.getX() - centerPoint.getX()));

        if (distantPoint.getX() < centerPoint.getX())
            // 2nd or 3rd quadrant
            return rawAngle + Math.PI;
        else if (distantPoint.getY() < centerPoint.getY())
            // 4th quadrant
            return rawAngle + 2 * Math.PI;
        // 1st quadrant
        return rawAngle;
    }

    /**
     * Returns the absolute angle of the segment (center,distant).
     * 
     * @param centerPoint the point constituting the angle center
     * @param distantPoint a point to compare with, in order to get the angle value
     * 
     * @return the absolute angle (in radians) of the segment (center,distant).
     */
    public static double getAbsoluteAngle(Vertex centerPoint, Vertex distantPoint)
    {
        // This overload uses the same algorithm for two vertices.
        if (centerPoint.getX() == distantPoint.getX())
        {
            if (centerPoint.getY() == distantPoint.getY())
                return 0.d;
            else if (distantPoint.getY() > centerPoint.getY())
                return Math.PI / 2;
            else
                return 3 * Math.PI / 2;
        }
        else if (centerPoint.getY() == distantPoint.getY())
            if (distantPoint.getX() > centerPoint.getX())
                return 0.d;
            else
                return Math.PI;

        double rawAngle = Math.atan((distantPoint.getY() - centerPoint.getY()) / (distantPoint.getX() - centerPoint.getX()));

        if (distantPoint.getX() < centerPoint.getX())
            // 2nd or 3rd quadrant
            return rawAngle + Math.PI;
        else if (distantPoint.getY() < centerPoint.getY())
            // 4th quadrant
            return rawAngle + 2 * Math.PI;
        // 1st quadrant
        return rawAngle;
    }
}
