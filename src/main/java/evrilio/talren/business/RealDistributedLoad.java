package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.RealDistributedLoadCenterNotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadNegativeAngleError;
import evrilio.talren.business.control.RealDistributedLoadNullFootprintError;
import evrilio.talren.business.control.RealDistributedLoadPoint1NotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadPoint2NotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * A distributed real load.
 * 
 */
public class RealDistributedLoad extends RealLoad implements CompiledDistributedLoad, DistributedLoad,
        XMLExportable<RealDistributedLoad, RealDistributedLoad.RealDistributedLoadImporter>,
        VariabilityProvider<RealDistributedLoad, RealDistributedLoad.RealDistributedLoadRestorator> {

    /**
     * The first point.
     */
    private final Point2D point1;

    /**
     * <code>true</code> if X coordinate of the first point is entered and not calculated.
     */
    private boolean point1XEntered;

    /**
     * <code>true</code> if Y coordinate of the first point is entered and not calculated.
     */
    private boolean point1YEntered;

    /**
     * The distributed load at {@link #point1}.
     */
    private double q1;
    
    /**
     * The second point.
     */
    private final Point2D point2;
    
    /**
     * <code>true</code> if X coordinate of the second point is entered and not calculated.
     */
    private boolean point2XEntered;
    
    /**
     * <code>true</code> if Y coordinate of the second point is entered and not calculated.
     */
    private boolean point2YEntered;
    
    /**
     * The distributed load at {@link #point2}.
     */
    private double q2;
    
    /**
     * The angle.
     */
    private double angle;
    
    /**
     * A temporary {@link #point1}.
     */
    private Point2D temporaryPoint1 = null;
    
    /**
     * A temporary {@link #point2}.
     */
    private Point2D temporaryPoint2 = null;
    
    /**
     * Construct a new {@link RealDistributedLoad}.
     * 
     * @param project
     *            the {@link Project} that owns the distributed load which
     *            returns the maximum distributed load abolute value and the
     *            length of the drawn distributed load
     * @param name
     *            the {@link #name}
     */
    public RealDistributedLoad(Project project, String name) {
        super(project, name);
        this.point1 = new Point2D.Double();
        this.point1XEntered = false;
        this.point1YEntered = false;
        this.q1 = 0.;
        this.point2 = new Point2D.Double();
        this.point2XEntered = false;
        this.point2YEntered = false;
        this.q2 = 0.;
        // The default angle is 90 degrees, the same value used whenever the calculation method is
        // not yield design.
        this.angle = 90.;
    }
    
    /**
     * Construct a new {@link RealDistributedLoad}.
     * 
     * @param project
     *            the {@link Project} that owns the distributed load which
     *            returns the maximum distributed load abolute value and the
     *            length of the drawn distributed load
     * @param serial
     *            the {@link #serial}
     * @param name
     *            the {@link #name}
     */
    public RealDistributedLoad(Project project, String serial, String name) {
        super(project, serial, name);
        this.point1 = new Point2D.Double();
        this.point1XEntered = false;
        this.point1YEntered = false;
        this.q1 = 0.;
        this.point2 = new Point2D.Double();
        this.point2XEntered = false;
        this.point2YEntered = false;
        this.q2 = 0.;
        this.angle = 90.;
    }

    /**
     * @return the {@link #point1} (a clone)
     */
    @Override
    public Point2D getPoint1() {
        // A temporary point, when set, overrides point1 for every getter, but not for the tail,
        // nearest-point, anchor or XML computations, which read point1 directly.
        if(temporaryPoint1 != null) {
            return new Point2D.Double(temporaryPoint1.getX(), temporaryPoint1.getY());
        }
        return new Point2D.Double(point1.getX(), point1.getY());
    }

    /**
     * @return the X coordinate of {@link #point1}
     */
    @Override
    public double getPoint1X() {
        if(temporaryPoint1 != null) {
            return temporaryPoint1.getX();
        }
        return point1.getX();
    }

    /**
     * @return the Y coordinate of {@link #point1}
     */
    @Override
    public double getPoint1Y() {
        if(temporaryPoint1 != null) {
            return temporaryPoint1.getY();
        }
        return point1.getY();
    }

    /**
     * Set the {@link #point1}.
     * 
     * @param point1
     *            the {@link #point1} to set
     */
    public void setPoint1(Point2D point1) {
        if(point1 == null) {
            throw new IllegalArgumentException("Point 1 must be not null");
        }
        // The project is marked as modified only when a coordinate really changes. Setting the
        // same value again does not flag the project. The comparison uses != on doubles, so NaN
        // always counts as a change.
        if(this.point1.getX() != point1.getX() || this.point1.getY() != point1.getY()) {
            this.project.setAsModified(this, null);
        }
        // The location is copied into the final point1 instance, so the caller's point is not kept
        // and later changes to it have no effect here.
        this.point1.setLocation(point1);
    }
    
    /**
     * Set the {@link #point1}.
     * 
     * @param x
     *            the X coordinate of the {@link #point1} to set
     * @param y
     *            the Y coordinate of the {@link #point1} to set
     */
    public void setPoint1(double x, double y) {
        if(point1.getX() != x || point1.getY() != y) {
            this.project.setAsModified(this, null);
        }
        this.point1.setLocation(x, y);
    }

    /**
     * Set the X coordinate of the {@link #point1}.
     * 
     * @param x
     *            the X coordinate of the {@link #point1} to set
     */
    public void setPoint1X(double x) {
        if(point1.getX() != x) {
            this.project.setAsModified(this, null);
        }
        this.point1.setLocation(x, point1.getY());
    }

    /**
     * Set the Y coordinate of the {@link #point1}.
     * 
     * @param y
     *            the Y coordinate of the {@link #point1} to set
     */
    public void setPoint1Y(double y) {
        if(point1.getY() != y) {
            this.project.setAsModified(this, null);
        }
        this.point1.setLocation(point1.getX(), y);
    }

    /**
     * @return the {@link #point1XEntered}
     */
    @Override
    public boolean isPoint1XEntered() {
        return point1XEntered;
    }

    /**
     * Set the {@link #point1XEntered}.
     * 
     * @param point1XEntered
     *            the {@link #point1XEntered} to set
     */
    @Override
    public void setPoint1XEntered(boolean point1XEntered) {
        if(this.point1XEntered != point1XEntered) {
            this.project.setAsModified(this, null);
        }
        this.point1XEntered = point1XEntered;
    }

    /**
     * @return the {@link #point1YEntered}
     */
    @Override
    public boolean isPoint1YEntered() {
        return point1YEntered;
    }

    /**
     * Set the {@link #point1YEntered}.
     * 
     * @param point1YEntered
     *            the {@link #point1YEntered} to set
     */
    @Override
    public void setPoint1YEntered(boolean point1YEntered) {
        if(this.point1YEntered != point1YEntered) {
            this.project.setAsModified(this, null);
        }
        this.point1YEntered = point1YEntered;
    }

    
    /**
     * @param paintInfo
     *            the {@link PaintInfo}
     * @return the left tail point of this distributed load
     */
    @Override
    public Point2D getLeftTailPoint(PaintInfo paintInfo) {
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
        double realQ1 = getQ1();
        double realAngleToUse;
        if(project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null) {
            // Only a yield design calculation method uses the entered angle; every other method
            // draws the load at 90 degrees. When no current stage or situation exists, the
            // project's default calculation method decides instead.
            realAngleToUse = project.getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() ? angle
                    : 90.;
        }
        else {
            realAngleToUse = project.getDefaultCalculationMethod().isYieldDesign() ? angle : 90.;
        }
        // Tail of the first arrow: point1 offset by a length proportional to q1 / maxAbsQ, along
        // realAngleToUse in degrees. Example: pixel length 40, zoom 2, q1 = 5, maxAbsQ = 10 and
        // angle 90 give an offset of (0, 10) in model units. The base is point1, not getPoint1(),
        // so a temporary point does not move this tail.
        return new Point2D.Double(point1.getX() + (project.getDistributedLoadPixelLength() / zoomFactor) * realQ1 / maxAbsQ
                * Math.cos(realAngleToUse * Math.PI / 180.), point1.getY() + (project.getDistributedLoadPixelLength() / zoomFactor) * realQ1
                / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.));
    }
    
    /**
     * @param paintInfo
     *            the {@link PaintInfo}
     * @return the right tail point of this distributed load
     */
    @Override
    public Point2D getRightTailPoint(PaintInfo paintInfo) {
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
        double realQ2 = getQ2();
        
        double realAngleToUse;
        if(project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = project.getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() ? angle
                    : 90.;
        }
        else {
            realAngleToUse = project.getDefaultCalculationMethod().isYieldDesign() ? angle : 90.;
        }
        return new Point2D.Double(point2.getX() + (project.getDistributedLoadPixelLength() / zoomFactor) * realQ2 / maxAbsQ
                * Math.cos(realAngleToUse * Math.PI / 180.), point2.getY() + (project.getDistributedLoadPixelLength() / zoomFactor) * realQ2
                / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.));
    }

    /**
     * Returns the point of the drawn load (the tail line or any leg) that is nearest to the given
     * point, in model coordinates. It uses the same angle rule and scaling as the tail points.
     */
    public Point2D getNearestPoint(Point2D point, PaintInfo paintInfo) {
        // The search starts with the segment joining the two tails. Each leg then replaces it only
        // if it lies strictly closer to the given point, so on a tie the tail segment wins.
        Point2D nearestPoint = SegmentUtils.getNearestPointOnSegment(getLeftTailPoint(paintInfo), getRightTailPoint(paintInfo),
                point);
        double distance = nearestPoint.distance(point);
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
        
        double realAngleToUse;
        if(project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = project.getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() ? angle
                    : 90.;
        }
        else {
            realAngleToUse = project.getDefaultCalculationMethod().isYieldDesign() ? angle : 90.;
        }
 
        double realQ1 = getQ1();
        double realQ2 = getQ2();
        // The number of legs depends on the paint info, so the result can change with zoom.
        int legCount = DistributedLoadUtils.getLegCount(this, paintInfo);
        for (int i = 0; i < legCount; i++) {
            // Fraction along the segment for leg i, from 0 at point1 to 1 at point2. Example: 5
            // legs give 0, 0.25, 0.5, 0.75 and 1. With a leg count of 1 this divides 0 by 0, so
            // the factor becomes NaN.
            double factor = (double) i / ((double) legCount - 1.);
            double inverseFactor = 1. - factor;
            
            // The normalised load at this leg is interpolated linearly between q1 and q2. Example:
            // q1 = 2, q2 = 6 and maxAbsQ = 10 give 0.4 at factor 0.5.
            double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
            Point2D headPoint = new Point2D.Double(point1.getX() * inverseFactor + point2.getX() * factor, point1.getY() * inverseFactor
                    + point2.getY() * factor);
            Point2D tailPoint = new Point2D.Double(headPoint.getX() + (project.getDistributedLoadPixelLength() / zoomFactor) * currentQ
                    * Math.cos(realAngleToUse * Math.PI / 180.), headPoint.getY() + (project.getDistributedLoadPixelLength() / zoomFactor)
                    * currentQ * Math.sin(realAngleToUse * Math.PI / 180.));
            Point2D currentPoint = SegmentUtils.getNearestPointOnSegment(headPoint, tailPoint, point);
            double currentDistance = currentPoint.distance(point);
            
            if(currentDistance < distance) {
                distance = currentDistance;
                nearestPoint = currentPoint;
            }
        }
        return nearestPoint;
    }

    /**
     * @return the {@link #q1}
     */
    @Override
    public double getQ1() {
        return q1;
    }

    /**
     * Set the {@link #q1}.
     * 
     * @param q1
     *            the {@link #q1} to set
     */
    public void setQ1(double q1) {
        if(this.q1 != q1) {
            this.project.setAsModified(this, null);
        }
        this.q1 = q1;
    }
    /**
     * @return the {@link #point2} (a clone)
     */
    @Override
    public Point2D getPoint2() {
        if(temporaryPoint2 != null) {
            return new Point2D.Double(temporaryPoint2.getX(), temporaryPoint2.getY());
        }
        return new Point2D.Double(point2.getX(), point2.getY());
    }

    /**
     * @return the X coordinate of {@link #point2}
     */
    @Override
    public double getPoint2X() {
        if(temporaryPoint2 != null) {
            return temporaryPoint2.getX();
        }
        return point2.getX();
    }

    /**
     * @return the Y coordinate of {@link #point2}
     */
    @Override
    public double getPoint2Y() {
        if(temporaryPoint2 != null) {
            return temporaryPoint2.getY();
        }
        return point2.getY();
    }

    /**
     * Set the {@link #point2}.
     * 
     * @param point2
     *            the {@link #point2} to set
     */
    public void setPoint2(Point2D point2) {
        if(point2 == null) {
            throw new IllegalArgumentException("Point 2 must be not null");
        }
        if(this.point2.getX() != point2.getX() || this.point2.getY() != point2.getY()) {
            this.project.setAsModified(this, null);
        }
        this.point2.setLocation(point2);
    }
    
    /**
     * Set the {@link #point2}.
     * 
     * @param x
     *            the X coordinate of the {@link #point2} to set
     * @param y
     *            the Y coordinate of the {@link #point2} to set
     */
    public void setPoint2(double x, double y) {
        if(point2.getX() != x || point2.getY() != y) {
            this.project.setAsModified(this, null);
        }
        this.point2.setLocation(x, y);
    }

    /**
     * Set the X coordinate of the {@link #point2}.
     * 
     * @param x
     *            the X coordinate of the {@link #point2} to set
     */
    public void setPoint2X(double x) {
        if(point2.getX() != x) {
            this.project.setAsModified(this, null);
        }
        this.point2.setLocation(x, point2.getY());
    }

    /**
     * Set the Y coordinate of the {@link #point2}.
     * 
     * @param y
     *            the Y coordinate of the {@link #point2} to set
     */
    public void setPoint2Y(double y) {
        if(point2.getY() != y) {
            this.project.setAsModified(this, null);
        }
        this.point2.setLocation(point2.getX(), y);
    }

    @Override
    public boolean isPoint2XEntered() {
        return point2XEntered;
    }

    /**
     * Set the {@link #point2XEntered}.
     * 
     * @param point2XEntered
     *            the {@link #point2XEntered} to set
     */
    @Override
    public void setPoint2XEntered(boolean point2XEntered) {
        if(this.point2XEntered != point2XEntered) {
            this.project.setAsModified(this, null);
        }
        this.point2XEntered = point2XEntered;
    }

    @Override
    public boolean isPoint2YEntered() {
        return point2YEntered;
    }

    /**
     * Set the {@link #point2YEntered}.
     * 
     * @param point2YEntered
     *            the {@link #point2YEntered} to set
     */
    @Override
    public void setPoint2YEntered(boolean point2YEntered) {
        if(this.point2YEntered != point2YEntered) {
            this.project.setAsModified(this, null);
        }
        this.point2YEntered = point2YEntered;
    }

    /**
     * @return the {@link #q2}
     */
    @Override
    public double getQ2() {
        return q2;
    }

    /**
     * Set the {@link #q2}.
     * 
     * @param q2
     *            the {@link #q2} to set
     */
    public void setQ2(double q2) {
        if(this.q2 != q2) {
            this.project.setAsModified(this, null);
        }
        this.q2 = q2;
    }

    @Override
    public double getAbsoluteQ() {
        // Returns the larger magnitude of the two end loads. Example: q1 = -3 and q2 = 2 give 3.
        return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
    }

    /**
     * @return the {@link #angle}
     */
    @Override
    public double getAngle() {
        return angle;
    }

    /**
     * Set the {@link #angle}.
     * 
     * @param angle
     *            the {@link #angle} to set
     */
    public void setAngle(double angle) {
        if(this.angle != angle) {
            this.project.setAsModified(this, null);
        }
        this.angle = angle;
    }
    
    /**
     * Set a temporary {@link #point1}.
     * Set to <code>null</code> to hide it.
     * 
     * @param temporaryPoint1
     *            the temporary {@link #point1} to set
     */
    public void setTemporaryPoint1(Point2D temporaryPoint1) {
        // The reference is stored as is, without a copy, and the project is not marked as
        // modified. This is a display-only override that the getters return until it is reset to
        // null.
        this.temporaryPoint1 = temporaryPoint1;
    }
    
    /**
     * Set a temporary {@link #point2}.
     * Set to <code>null</code> to hide it.
     * 
     * @param temporaryPoint2
     *            the temporary {@link #point2} to set
     */
    public void setTemporaryPoint2(Point2D temporaryPoint2) {
        this.temporaryPoint2 = temporaryPoint2;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
    }
    
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // With no selection type given, selection covers the whole distributed load.
        return getSelectionBounds(paintInfo, DistributedLoadSelectionType.ALL_THE_DISTRIBUTED_LOAD);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo, DistributedLoadSelectionType selectionType) {
        return DistributedLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
    }
    
    @Override
    public String getPaintName() {
        return name;
    }
    
    /**
     * @param keepComments
     *            <code>true</code> to keep the comments
     * @return a clone of this {@link RealDistributedLoad}
     */
    public RealDistributedLoad cloneDistributedLoad(boolean keepComments) {
        // The clone is built with the project and name, so it receives a new serial from the
        // constructor rather than this load's serial. The group is not copied, and comments are
        // cloned only when keepComments is true. The temporary points are not carried over either.
        RealDistributedLoad distributedLoad = new RealDistributedLoad(project, name);
        if (keepComments) {
            distributedLoad.comments.addAll(comments, (Comment comment) -> comment.cloneComment(distributedLoad));
        }

        // setLocation copies the coordinates, so the clone never shares a Point2D instance with
        // this load.
        distributedLoad.point1.setLocation(point1);
        distributedLoad.point1XEntered = point1XEntered;
        distributedLoad.point1YEntered = point1YEntered;
        distributedLoad.q1 = q1;

        distributedLoad.point2.setLocation(point2);
        distributedLoad.point2XEntered = point2XEntered;
        distributedLoad.point2YEntered = point2YEntered;
        distributedLoad.q2 = q2;

        distributedLoad.angle = angle;
        return distributedLoad;
    }
    
    /**
     * This adds every validation control for the load to the given set and returns that same set.
     * Each control receives this load and judges it itself.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        controlSet.addControl(new RealLoadEmptyNameError(this));
        controlSet.addControl(new DistributedLoadEmptyPoint1XError(this));
        controlSet.addControl(new DistributedLoadEmptyPoint1YError(this));
        controlSet.addControl(new DistributedLoadEmptyPoint2XError(this));
        controlSet.addControl(new DistributedLoadEmptyPoint2YError(this));
        controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMinError(this));
        controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMaxError(this));
        controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMinError(this));
        controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMaxError(this));
        controlSet.addControl(new RealDistributedLoadPoint1NotOnSegmentWarning(this));
        controlSet.addControl(new RealDistributedLoadPoint2NotOnSegmentWarning(this));
        controlSet.addControl(new RealDistributedLoadCenterNotOnSegmentWarning(this));
        controlSet.addControl(new RealDistributedLoadNullFootprintError(this));
        controlSet.addControl(new RealDistributedLoadNegativeAngleError(this));
        return controlSet;
    }

    /**
     * Only q1 and q2 are offered as variable parameters, not the points or the angle.
     */
    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        return new SmartList().
                add2(new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q1)).
                add2(new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q2));
    }

    @Override
    public Image getThumbnailIcon() {
        return evrilio.talren.gui.image.Image.getImage("distributed_load_mini_icon.png");
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("charge_repartie");
    }
    
    @Override
    public LoadFamily<?, ?> transformToFamily() {
        return new DistributedLoadFamily(project, this);
    }

    // =======================================================================
    // INNER CLASSES
    // =======================================================================

    /**
     * A simple {@link VariabilityProviderRestorator} for {@link RealDistributedLoad}s.
     */
    public static class RealDistributedLoadRestorator implements VariabilityProviderRestorator<RealDistributedLoad> {

        @Override
        public RealDistributedLoad restoreFromXML(SmartElement importer, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // The load is not rebuilt from the XML. It is looked up in the already imported
            // project by its "providerIndex", so the project must be registered as the "project"
            // reference and its loads must be loaded first.
            return (RealDistributedLoad) ((Project) referenceContainer.getReference("project"))
                    .getLoad(importer.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
        }
    };
    
    @Override
    public Point2D getAnchorForComments() {
        // The comment anchor is the midpoint of the stored points. Example: (0,0) and (4,2) give
        // (2,1).
        return new Point2D.Double((point1.getX()+point2.getX())/2.,(point1.getY()+point2.getY())/2.);
    }
    
    @Override
    public Segment getSegment() {
        // This load always reports no segment.
        return null;
    }
    
    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement exporter = new DefaultSmartElement(elementName);
        // The "type" attribute holds the simple class name. The importer does not read it, so it
        // presumably lets the caller pick this importer.
        exporter.setAttribute2("type", this.getClass().getSimpleName());
        exporter.setAttribute2("name", name);
        for(Comment comment : comments) {
            exporter.addContent2(comment, "comment");
        }
        if(group != null) {
            exporter.setAttribute2("group", group.getSerial());
        }
        // The points are written as child elements, while the flags, loads, angle and serial are
        // written as attributes. RealDistributedLoadImporter reads them back under the same names.
        exporter.addContent2(XMLUtils.exportToXML(point1, "point1"));
        exporter.setAttribute2("point1XEntered", Boolean.valueOf(point1XEntered));
        exporter.setAttribute2("point1YEntered", Boolean.valueOf(point1YEntered));
        exporter.setAttribute2("q1", Double.valueOf(q1));
        exporter.addContent2(XMLUtils.exportToXML(point2, "point2"));
        exporter.setAttribute2("point2XEntered", Boolean.valueOf(point2XEntered));
        exporter.setAttribute2("point2YEntered", Boolean.valueOf(point2YEntered));
        exporter.setAttribute2("q2", Double.valueOf(q2));
        exporter.setAttribute2("angle", Double.valueOf(angle));
        exporter.setAttribute2("serial", serial);
        return exporter;
    }

    public static class RealDistributedLoadImporter implements XMLImporter<RealDistributedLoad> {

        @Override
        public RealDistributedLoad importFromXML(SmartElement importer, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // When the serial is missing, a fresh one is generated, so an older file still yields
            // a load with a serial.
            String serial = importer.getAttributeValue2("serial", SerialGenerator.generateSerial());
            RealDistributedLoad newRealDistributedLoad = new RealDistributedLoad((Project) referenceContainer
                    .getReference("project"), serial, importer.getAttributeValue2("name"));
            // The load is registered as "commentable" before its comments are imported, so that
            // comment importers can look it up through the reference container.
            referenceContainer.addReference("commentable", newRealDistributedLoad);
            for (SmartElement commentExporter : importer.getChildren2("comment")) {
                String type;
                if (commentExporter.attributeExists2("type")) {
                    type = commentExporter.getAttributeValue2("type");
                } else {
                    // A comment without a "type" attribute is read as a StandardComment.
                    type = StandardComment.class.getSimpleName();
                }
                Comment nextComment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentExporter,
                        referenceContainer);
                // Comments of an unknown type are skipped with a warning instead of failing the
                // import.
                if (nextComment != null) {
                    newRealDistributedLoad.comments.add(nextComment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }
            if(importer.attributeExists2("group")) {
                // The group is resolved by its serial, so the group must already be registered in
                // the reference container.
                newRealDistributedLoad.group = (LoadGroup) referenceContainer.getReference(importer.getAttributeValue2("group"));
            }
            newRealDistributedLoad.point1.setLocation(XMLUtils.importPointFromXML(importer.getChild2("point1")));
            // A missing "entered" flag defaults to true, which means the coordinate is treated as
            // typed in rather than calculated. The constructors default the flags to false
            // instead.
            newRealDistributedLoad.point1XEntered = importer.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1XEntered", Boolean.valueOf(true));
            newRealDistributedLoad.point1YEntered = importer.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1YEntered", Boolean.valueOf(true));
            // q1, q2 and angle have no default here and are cast straight to Double, so these
            // attributes are expected to be present.
            newRealDistributedLoad.q1 = importer.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q1");
            newRealDistributedLoad.point2.setLocation(XMLUtils.importPointFromXML(importer.getChild2("point2")));
            newRealDistributedLoad.point2XEntered = importer.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2XEntered", Boolean.valueOf(true));
            newRealDistributedLoad.point2YEntered = importer.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2YEntered", Boolean.valueOf(true));
            newRealDistributedLoad.q2 = importer.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q2");
            newRealDistributedLoad.angle = importer.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
            return newRealDistributedLoad;
        }
    }
}
