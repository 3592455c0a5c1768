/*
 * Puts the two end points of a distributed load into a fixed order and picks an angle value from
 * that order. Pairs that are not vertical are ordered left to right and get angle 90. Vertical
 * pairs are ordered along the project's slope envelope when both points lie on it, and otherwise
 * top to bottom. They get angle 180 when the first point is lower, and 0 otherwise. The fields
 * never change after construction.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;

/**
 * Distributed load parameters
 */
public class DistributedLoadParameters
{
    private final Point2D point1;

    private final Point2D point2;

    private final double angle;

    public DistributedLoadParameters(final Point point1, final Point point2)
    {
        this(point1.getLocation(), point2.getLocation());
    }

    public DistributedLoadParameters(final Point2D point1, final Point2D point2)
    {
        // Dans tous les cas, point1.x <= point2.x

        if (point1.getX() < point2.getX())
        {
            this.point1 = point1;
            this.point2 = point2;
            angle = 90;
        }
        else if (point1.getX() > point2.getX())
        {
            // For example, (2,5) and (1,3) are swapped here, giving point1 (1,3), point2 (2,5) and
            // angle 90.
            this.point1 = point2;
            this.point2 = point1;
            angle = 90;
        }
        else
        {
            // With equal x the segment is vertical, so x cannot decide the order. The envelope is
            // rebuilt from the current project each time this branch runs.
            final Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope();
            if (slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(point1) && slopeEnvelope.isPointInEnvelope(point2))
            {
                // Si les deux points se trouvent sur le talus, point1 précède point2 le long du talus

                if (slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(point1) < slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(point2))
                {
                    this.point1 = point1;
                    this.point2 = point2;
                }
                else
                {
                    this.point1 = point2;
                    this.point2 = point1;
                }

                // Equal positions along the envelope fall into the else branch, so the given
                // point2 becomes point1.
                angle = this.point1.getY() < this.point2.getY() ? 180 : 0;
            }
            else
            {
                // Si les deux points ne se trouvent pas sur le talus, point1.y >= point2.y

                if (point1.getY() > point2.getY())
                {
                    this.point1 = point1;
                    this.point2 = point2;
                }
                else
                {
                    this.point1 = point2;
                    this.point2 = point1;
                }

                // After the swap above, point1.y is never below point2.y, so the angle here is
                // always 0. For (4,1) and (4,6), point1 becomes (4,6).
                angle = this.point1.getY() < this.point2.getY() ? 180 : 0;
            }
        }
    }

    public double getAngle()
    {
        return angle;
    }

    public Point2D getPoint1()
    {
        return point1;
    }

    public Point2D getPoint2()
    {
        return point2;
    }
}
