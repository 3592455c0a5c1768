/*
 * Implements an undoable edit that mirrors a whole slope project left to right about x = 0, and
 * can put it back. Redo saves the polygon memory and the substratum soil layers, runs
 * reverseSlope, re-applies those soil layers and clears each situation's "limit emergence abscissa
 * entered" flag. Undo runs reverseSlope again, restores both memories and writes back the flags
 * captured by the constructor. reverseSlope negates every x coordinate it touches and reverses or
 * swaps ordered lists and pairs so that left-to-right order is kept. It also replaces angles a by
 * 180 - a and negates signed quantities such as moments.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Comment;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.Load;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Moment;
import evrilio.talren.business.MomentFamily;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class SlopeReversalEdit extends IndependantTalrenEdit
{
    /**
     * Filled by store at the start of redo and applied by restore in undo; this class never
     * restores it in redo.
     */
    private final MemoryEdit.PolygonMemory polygonMemory = new MemoryEdit.PolygonMemory();
    /**
     * Holds the soil layers assigned to the substratum polygon, at project level and per stage, so
     * they can be applied again after reverseSlope reruns the polygonizer.
     */
    private final SubstratumPolygonMemory substratumPolygonMemory = new SubstratumPolygonMemory();
    /**
     * Flag values per situation, taken when the edit is built; redo clears every flag and undo
     * writes these values back.
     */
    private final Map<Situation, Boolean> limitEmergenceAbscissaStates = new HashMap<Situation, Boolean>();

    /**
     * Snapshots, for every situation of every stage, whether its limit emergence abscissa was
     * entered. Only situations existing at this moment get an entry, and undo looks each current
     * situation up in this map.
     */
    public SlopeReversalEdit()
    {
        Iterator<Stage> stageIterator =
        ProjectUtils.getProject().getStages().iterator();

        while (stageIterator.hasNext())
        {
            Stage stage = stageIterator.next();
            Iterator<Situation> situationIterator =
                stage.getSituations().iterator();
            
            while (situationIterator.hasNext())
            {
                Situation situation = situationIterator.next();
                limitEmergenceAbscissaStates.put(situation, Boolean.valueOf(situation.isLimitEmergenceAbscissaEntered()));
            }
        }
    }

    @Override
    public void undo() throws CannotUndoException
    {
        // Undo proceeds only when the inherited canUndo allows it; otherwise a CannotUndoException
        // is thrown and nothing changes.
        if (canUndo())
        {
            done = false;
            // Mirroring is its own inverse: negating twice, swapping twice, reversing a list twice
            // and applying 180 - a twice all return the original values. So this second run puts
            // coordinates, loads and situation parameters back as they were before redo.
            reverseSlope();
            // Restored after the second mirroring, so the polygon memory is applied on top of what
            // the polygonizer run inside reverseSlope produced.
            polygonMemory.restore();
            // The substratum soil layers saved at the start of redo are applied again to the
            // current substratum polygon.
            substratumPolygonMemory.restore();
            Iterator<Stage> stageIterator = ProjectUtils.getProject().getStages().iterator();

            while (stageIterator.hasNext())
            {
                Stage stage = stageIterator.next();
                Iterator<Situation> situationIterator =
                    stage.getSituations().iterator();
                
                while (situationIterator.hasNext())
                {
                    Situation situation = situationIterator.next();
                    // Writes back the flag the constructor captured for this situation;
                    // booleanValue is called on the lookup result, so the map must hold an entry
                    // for every situation present now.
                    situation.setLimitEmergenceAbscissaEntered(limitEmergenceAbscissaStates.get(situation).booleanValue());
                }
            }
        }
        else
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo() throws CannotRedoException
    {
        // Like undo, redo is refused with CannotRedoException unless the inherited canRedo allows
        // it.
        if (canRedo())
        {
            // Both memories are filled before reverseSlope, so they hold the pre-mirror polygon
            // state and soil layer assignments that undo needs.
            polygonMemory.store();
            substratumPolygonMemory.store();
            reverseSlope();
            // reverseSlope reruns the polygonizer, so the substratum soil layers are applied again
            // at once; restore finds that polygon by its substratum flag in the current list, not
            // by a stored reference.
            substratumPolygonMemory.restore();
            Iterator<Stage> stageIterator = ProjectUtils.getProject().getStages().iterator();

            while (stageIterator.hasNext())
            {
                Stage stage = stageIterator.next();
                Iterator<Situation> situationIterator = stage.getSituations().iterator();

                while (situationIterator.hasNext())
                {
                    Situation situation = situationIterator.next();
                    // After mirroring, every situation is marked as having no entered limit
                    // emergence abscissa, even though reverseSlope has already negated the stored
                    // value; undo writes the old flags back.
                    situation.setLimitEmergenceAbscissaEntered(false);
                }
            }
            // done is set only once all changes above have completed.
            done = true;
        }
        else
        {
            throw new CannotRedoException();
        }
    }
    
    // Mirrors the whole project about the vertical axis x = 0.
    private void reverseSlope()
    {
        // xMin is saved before it is overwritten because the new xMax is derived from it. For xMin
        // = -10 and xMax = 40, the new bounds are xMin = -40 and xMax = 10, so xMin stays below
        // xMax.
        double x = ProjectUtils.getProject().getXMin();
        ProjectUtils.getProject().setXMin(- ProjectUtils.getProject().getXMax());
        ProjectUtils.getProject().setXMax(- x);
        Iterator<Point> pointIterator = ProjectUtils.getProject().getPoints().iterator();

        while (pointIterator.hasNext())
        {
            Point point = pointIterator.next();
            // Each point is mirrored in place; y is unchanged because the reflection axis is
            // vertical.
            point.setLocation(- point.getX(), point.getY());
            Iterator<Comment> commentIterator = point.getComments().iterator();

            while (commentIterator.hasNext())
            {
                Comment comment = commentIterator.next();
                // A comment's x offset relative to its owner is mirrored as well, so the comment
                // stays on the mirrored side of that owner.
                comment.setRelativePointX(- comment.getRelativePointX());
            }
        }
        (new ProjectPolygonizer(ProjectUtils.getProject(),
                                PolygonizationMode.NORMAL)).run();
        // The polygonizer runs in NORMAL mode on the mirrored points just before this refresh.
        // Segment comments below are handled only afterwards, on the segments the project holds
        // once both have run.
        ProjectUtils.getProject().refreshGeometry();
        Iterator<Segment> segmentIterator = ProjectUtils.getProject().getSegments().iterator();

        while (segmentIterator.hasNext())
        {
            Segment segment = segmentIterator.next();
            Iterator<Comment> commentIterator = segment.getComments().iterator();

            while (commentIterator.hasNext())
            {
                Comment comment = commentIterator.next();
                // Same relative-x mirroring as for point comments.
                comment.setRelativePointX(- comment.getRelativePointX());
            }
        }
        Iterator<Load> loadIterator = ProjectUtils.getProject().getLoads().iterator();

        while (loadIterator.hasNext())
        {
            Load load = loadIterator.next();
            // Each load is dispatched first on its kind (distributed, linear or moment), then on
            // whether it is a single compiled load or a compound family. A load matching none of
            // these branches keeps its geometry, but its comments are still mirrored below.
            if (load instanceof DistributedLoad)
            {
                if (load instanceof CompiledLoad)
                {
                    // The cast requires every compiled distributed load to be a
                    // RealDistributedLoad; any other class would raise ClassCastException.
                    RealDistributedLoad realDistributedLoad = (RealDistributedLoad) load;
                    // Point 1 is read before it is overwritten because it becomes the new point 2.
                    Point2D point2D = realDistributedLoad.getPoint1();
                    // The two ends swap roles as well as being mirrored, so their left-to-right
                    // order is kept. For example, point1 (2, 5) and point2 (6, 5) become point1
                    // (-6, 5) and point2 (-2, 5).
                    realDistributedLoad.setPoint1(- realDistributedLoad.getPoint2X(), realDistributedLoad.getPoint2Y());
                    realDistributedLoad.setPoint2(- point2D.getX(), point2D.getY());
                    // Intensities follow their ends. With q1 = 10 at x = 2 and q2 = 20 at x = 6,
                    // mirroring gives q1 = 20 at x = -6 and q2 = 10 at x = -2.
                    double q = realDistributedLoad.getQ1();
                    realDistributedLoad.setQ1(realDistributedLoad.getQ2());
                    realDistributedLoad.setQ2(q);
                    // The 180 - a rule leaves 90 unchanged and turns 60 into 120; applied twice it
                    // gives the original angle back, which undo relies on.
                    realDistributedLoad.setAngle(180 - realDistributedLoad.getAngle());
                }
                else if (load instanceof CompoundLoad)
                {
                    // A compound family describes its members through operators. A point operator
                    // has an initial point, x and y increments and per-index exceptions; a scalar
                    // operator has an initial value, an increment and exceptions. The point 1 and
                    // point 2 operators, and the Q1 and Q2 operators, are swapped here just like
                    // the two ends of a single load.
                    DistributedLoadFamily distributedLoadFamily = (DistributedLoadFamily) load;
                    // The whole state of the point 1 operator is read before it is overwritten
                    // with mirrored point 2 data.
                    Point2D initialPoint1 = distributedLoadFamily.getPoint1Operator().getInitialPoint();
                    double xIncrement1 = distributedLoadFamily.getPoint1Operator().getXIncrement();
                    double yIncrement1 = distributedLoadFamily.getPoint1Operator().getYIncrement();
                    // Exceptions are copied into arrays first, so the loops below walk a fixed
                    // snapshot while removeException and addException change the operators'
                    // exception sets.
                    Map.Entry<Integer, Point2D>[] point1Entries =
                        distributedLoadFamily.getPoint1Operator().getExceptions().toArray(new Map.Entry[distributedLoadFamily.getPoint1Operator().getExceptions().size()]);
                    
                    distributedLoadFamily.getPoint1Operator().setInitialPoint(new Point2D.Double(- distributedLoadFamily.getPoint2Operator().getInitialPoint().getX(), distributedLoadFamily.getPoint2Operator().getInitialPoint().getY()));
                    // The x increment changes sign so that member offsets along x are mirrored
                    // too; the y increment is kept.
                    distributedLoadFamily.getPoint1Operator().setXIncrement(- distributedLoadFamily.getPoint2Operator().getXIncrement());
                    distributedLoadFamily.getPoint1Operator().setYIncrement(distributedLoadFamily.getPoint2Operator().getYIncrement());

                    Map.Entry<Integer, Point2D>[] entriesBis;

                    {
                        entriesBis = distributedLoadFamily.getPoint2Operator().getExceptions().toArray(new Map.Entry[distributedLoadFamily.getPoint2Operator().getExceptions().size()]);
                    }

                    // Old point 1 exceptions are removed first, so none of them survives into the
                    // new point 1 data.
                    for (Map.Entry<Integer, Point2D> point1Entry : point1Entries)
                    {
                        distributedLoadFamily.getPoint1Operator().removeException(point1Entry.getKey().intValue());
                    }
                    // Each point 2 exception moves to point 1 under the same index, mirrored in x.
                    // It is removed from point 2 so that point 2 can receive the old point 1
                    // exceptions below.
                    for (Map.Entry<Integer, Point2D> point2Entry : entriesBis)
                    {
                        int n = point2Entry.getKey().intValue();
                        Point2D point2D = point2Entry.getValue();
                        distributedLoadFamily.getPoint2Operator().removeException(n);
                        distributedLoadFamily.getPoint1Operator().addException(n, new Point2D.Double(- point2D.getX(), point2D.getY()));
                    }
                    // Point 2 takes the saved initial point and increments of the old point 1,
                    // mirrored the same way.
                    distributedLoadFamily.getPoint2Operator().setInitialPoint(new Point2D.Double(- initialPoint1.getX(), initialPoint1.getY()));
                    distributedLoadFamily.getPoint2Operator().setXIncrement(- xIncrement1);
                    distributedLoadFamily.getPoint2Operator().setYIncrement(yIncrement1);
                    // The saved point 1 exceptions go to point 2, mirrored, which completes the
                    // swap; index keys are unchanged, so member n keeps its override.
                    for (Map.Entry<Integer, Point2D> point1Entry : point1Entries)
                    {
                        Point2D point2D = point1Entry.getValue();
                        distributedLoadFamily.getPoint2Operator().addException(point1Entry.getKey().intValue(), new Point2D.Double(- point2D.getX(), point2D.getY()));
                    }
                    // Intensity operators are swapped without any sign change, matching the swap
                    // of q1 and q2 for a single load.
                    double q1InitialValue = distributedLoadFamily.getQ1Operator().getInitialValue();
                    double q1Increment = distributedLoadFamily.getQ1Operator().getIncrement();
                    Map.Entry<Integer, Double>[] q1Entries = distributedLoadFamily.getQ1Operator().getExceptions().toArray(new Map.Entry[distributedLoadFamily.getQ1Operator().getExceptions().size()]);

                    distributedLoadFamily.getQ1Operator().setInitialValue(distributedLoadFamily.getQ2Operator().getInitialValue());
                    distributedLoadFamily.getQ1Operator().setIncrement(distributedLoadFamily.getQ2Operator().getIncrement());
                    for (Map.Entry<Integer, Double> q1Entry : q1Entries)
                    {
                        distributedLoadFamily.getQ1Operator().removeException(q1Entry.getKey().intValue());
                    }

                    Map.Entry<Integer, Double>[] newQ1Entries =
                        distributedLoadFamily.getQ2Operator().getExceptions().toArray(new Map.Entry[distributedLoadFamily.getQ2Operator().getExceptions().size()]);

                    // Same three steps as for the point operators: Q1 exceptions were cleared
                    // above, Q2 exceptions now move to Q1, and Q2 then receives the saved Q1
                    // exceptions.
                    for (Map.Entry<Integer, Double> q2Entry : newQ1Entries)
                    {
                        int n = q2Entry.getKey().intValue();
                        distributedLoadFamily.getQ2Operator().removeException(n);
                        distributedLoadFamily.getQ1Operator().addException(n, q2Entry.getValue().doubleValue());
                    }
                    distributedLoadFamily.getQ2Operator().setInitialValue(q1InitialValue);
                    distributedLoadFamily.getQ2Operator().setIncrement(q1Increment);
                    for (Map.Entry<Integer, Double> q1Entry : q1Entries)
                    {
                        distributedLoadFamily.getQ2Operator().addException(q1Entry.getKey().intValue(), q1Entry.getValue().doubleValue());
                    }
                    // The initial angle goes to 180 - a and the increment changes sign. If member
                    // angles step from the initial value by multiples of the increment, each
                    // member's angle also becomes 180 minus its old value. For example, initial 60
                    // and increment 10 become 120 and -10, so a next member of 70 becomes 110.
                    distributedLoadFamily.getAngleOperator().setInitialValue(180 - distributedLoadFamily.getAngleOperator().getInitialValue());
                    distributedLoadFamily.getAngleOperator().setIncrement(- distributedLoadFamily.getAngleOperator().getIncrement());
                    Map.Entry<Integer, Double>[] angleEntries =
                        distributedLoadFamily.getAngleOperator().getExceptions().toArray(new Map.Entry[distributedLoadFamily.getAngleOperator().getExceptions().size()]);

                    // Angle exceptions are rewritten under their own index with 180 - value; an
                    // override of 45 becomes 135.
                    for (Map.Entry<Integer, Double> angleEntry : angleEntries)
                    {
                        int n = angleEntry.getKey().intValue();
                        distributedLoadFamily.getAngleOperator().removeException(n);
                        distributedLoadFamily.getAngleOperator().addException(n, 180 - angleEntry.getValue().doubleValue());
                    }
                }
            }
            else if (load instanceof LinearLoad)
            {
                if (load instanceof CompiledLoad)
                {
                    // Same cast requirement as for distributed loads; only the single point and
                    // the angle change.
                    RealLinearLoad realLinearLoad = (RealLinearLoad) load;
                    realLinearLoad.setPoint(- realLinearLoad.getPointX(), realLinearLoad.getPointY());
                    realLinearLoad.setAngle(180 - realLinearLoad.getAngle());
                }
                else if (load instanceof CompoundLoad)
                {
                    // A linear load family has one point operator and one angle operator, each
                    // mirrored in place rather than swapped with a partner.
                    LinearLoadFamily linearLoadFamily = (LinearLoadFamily) load;
                    linearLoadFamily.getPointOperator().setInitialPoint(new Point2D.Double(- linearLoadFamily.getPointOperator().getInitialPoint().getX(), linearLoadFamily.getPointOperator().getInitialPoint().getY()));
                    linearLoadFamily.getPointOperator().setXIncrement(- linearLoadFamily.getPointOperator().getXIncrement());
                    Map.Entry<Integer, Point2D>[] entriesBis;

                    {
                        entriesBis = linearLoadFamily.getPointOperator().getExceptions().toArray(new Map.Entry[linearLoadFamily.getPointOperator().getExceptions().size()]);
                    }

                    // The snapshot lets each point exception be removed and re-added, mirrored in
                    // x, under its own index.
                    for (Map.Entry<Integer, Point2D> pointEntry : entriesBis)
                    {
                        int n = pointEntry.getKey().intValue();
                        Point2D point2D = pointEntry.getValue();
                        linearLoadFamily.getPointOperator().removeException(n);
                        linearLoadFamily.getPointOperator().addException(n, new Point2D.Double(- point2D.getX(), point2D.getY()));
                    }
                    linearLoadFamily.getAngleOperator().setInitialValue(180 - linearLoadFamily.getAngleOperator().getInitialValue());
                    linearLoadFamily.getAngleOperator().setIncrement(- linearLoadFamily.getAngleOperator().getIncrement());
                    Map.Entry<Integer, Double>[] angleEntries;

                    {
                        angleEntries = linearLoadFamily.getAngleOperator().getExceptions().toArray(new Map.Entry[linearLoadFamily.getAngleOperator().getExceptions().size()]);
                    }

                    // Angle exceptions follow the same 180 - value rule.
                    for (Map.Entry<Integer, Double> angleEntry : angleEntries)
                    {
                        int n = angleEntry.getKey().intValue();
                        linearLoadFamily.getAngleOperator().removeException(n);
                        linearLoadFamily.getAngleOperator().addException(n, 180 - angleEntry.getValue().doubleValue());
                    }
                }
            }
            else if (load instanceof Moment)
            {
                if (load instanceof CompiledLoad)
                {
                    RealMoment realMoment = (RealMoment) load;
                    realMoment.setPoint(- realMoment.getPointX(), realMoment.getPointY());
                    // Reflection reverses the sense of rotation, so the moment changes sign; M =
                    // 15 becomes -15.
                    realMoment.setM(- realMoment.getM());
                }
                else if (load instanceof CompoundLoad)
                {
                    // Point handling matches linear families. The moment operator negates its
                    // initial value, its increment and every exception, so an exception of -8
                    // becomes 8.
                    MomentFamily momentFamily = (MomentFamily) load;
                    momentFamily.getPointOperator().setInitialPoint(new Point2D.Double(- momentFamily.getPointOperator().getInitialPoint().getX(), momentFamily.getPointOperator().getInitialPoint().getY()));
                    momentFamily.getPointOperator().setXIncrement(- momentFamily.getPointOperator().getXIncrement());
                    Map.Entry<Integer, Point2D>[] entriesBis;

                    {
                        entriesBis = momentFamily.getPointOperator().getExceptions().toArray(new Map.Entry[momentFamily.getPointOperator().getExceptions().size()]);
                    }

                    for (Map.Entry<Integer, Point2D> pointEntry : entriesBis)
                    {
                        int n = pointEntry.getKey().intValue();
                        Point2D point2D = pointEntry.getValue();
                        momentFamily.getPointOperator().removeException(n);
                        momentFamily.getPointOperator().addException(n, new Point2D.Double(- point2D.getX(), point2D.getY()));
                    }
                    momentFamily.getMOperator().setInitialValue(- momentFamily.getMOperator().getInitialValue());
                    momentFamily.getMOperator().setIncrement(- momentFamily.getMOperator().getIncrement());
                    Map.Entry<Integer, Double>[] mEntries;

                    {
                        mEntries = momentFamily.getMOperator().getExceptions().toArray(new Map.Entry[momentFamily.getMOperator().getExceptions().size()]);
                    }

                    for (Map.Entry<Integer, Double> mEntry : mEntries)
                    {
                        int n = mEntry.getKey().intValue();
                        momentFamily.getMOperator().removeException(n);
                        momentFamily.getMOperator().addException(n, - mEntry.getValue().doubleValue());
                    }
                }
            }

            // Comments of every load are mirrored, whichever branch above applied.
            Iterator<Comment> commentIterator = load.getComments().iterator();

            while (commentIterator.hasNext())
            {
                Comment comment = commentIterator.next();
                comment.setRelativePointX(- comment.getRelativePointX());
            }
        }

        Iterator<Reinforcement> reinforcementIterator =
        ProjectUtils.getProject().getReinforcements().iterator();

        while (reinforcementIterator.hasNext())
        {
            Reinforcement reinforcement =
                                              reinforcementIterator.next();
            
            // Reinforcements follow the load pattern. A compiled one, cast to RealReinforcement,
            // has its point mirrored and its angle set to 180 - a.
            if (reinforcement instanceof CompiledReinforcement)
            {
                RealReinforcement realReinforcement =
                    (RealReinforcement) reinforcement;
                
                realReinforcement.setPoint(- realReinforcement.getPointX(),
                                           realReinforcement.getPointY());
                realReinforcement.setAngle(180 - realReinforcement.getAngle());
            }
            else if (reinforcement instanceof CompoundReinforcement)
            {
                // Only the point and angle operators of the family are used, and both are mirrored
                // in place like those of a linear load family.
                ReinforcementFamily<?, ?> reinforcementFamily =
                    (ReinforcementFamily) reinforcement;

                reinforcementFamily.getPointOperator()
                                       .setInitialPoint(new Point2D.Double(
                                                                           - reinforcementFamily
                                                                                 .getPointOperator()
                                                                                 .getInitialPoint()
                                                                                 .getX(),
                                                                           reinforcementFamily
                                                                               .getPointOperator()
                                                                               .getInitialPoint()
                                                                               .getY()));
                reinforcementFamily.getPointOperator()
                                       .setXIncrement(- reinforcementFamily
                                                            .getPointOperator()
                                                            .getXIncrement());

                Map.Entry<Integer, Point2D>[] entriesBis =
                    reinforcementFamily.getPointOperator().getExceptions()
                                           .toArray(new Map.Entry[
                                                    reinforcementFamily
                                                        .getPointOperator()
                                                        .getExceptions()
                                                        .size()]);

                // Each point exception from the snapshot above is removed and re-added under its
                // index, mirrored in x.
                for (Map.Entry<Integer, Point2D> pointEntry : entriesBis)
                {
                    int n = pointEntry.getKey().intValue();
                    Point2D point2D = pointEntry.getValue();

                    reinforcementFamily.getPointOperator().removeException(n);
                    reinforcementFamily.getPointOperator()
                                           .addException(n, new Point2D.Double(
                                                                               - point2D
                                                                                     .getX(),
                                                                               point2D
                                                                                   .getY()));
                }
                // The initial angle and increment follow the same 180 - a and sign-change rule as
                // load families.
                reinforcementFamily.getAngleOperator()
                                    .setInitialValue(180 - reinforcementFamily
                                                               .getAngleOperator()
                                                               .getInitialValue());
                reinforcementFamily.getAngleOperator()
                                   .setIncrement(- reinforcementFamily
                                                       .getAngleOperator()
                                                       .getIncrement());
                Map.Entry<Integer, Double>[] angleEntries =
                    reinforcementFamily.getAngleOperator()
                                                    .getExceptions()
                                                    .toArray(new Map.Entry[
                                                             reinforcementFamily
                                                                 .getAngleOperator()
                                                                 .getExceptions()
                                                                 .size()]);

                // Angle exceptions become 180 - value, so 30 becomes 150.
                for (Map.Entry<Integer, Double> angleEntry : angleEntries)
                {
                    int n = angleEntry.getKey().intValue();

                    reinforcementFamily.getAngleOperator().removeException(n);
                    reinforcementFamily.getAngleOperator()
                                       .addException(n, 180 -
                                                    angleEntry.getValue()
                                                                  .doubleValue());
                }
            }
            
            Iterator<Comment> commentIterator =
            reinforcement.getComments().iterator();

            while (commentIterator.hasNext())
            {
                Comment comment = commentIterator.next();
                
                comment.setRelativePointX(- comment.getRelativePointX());
            }
        }

        // Comments attached directly to the project are mirrored after those of points, segments,
        // loads and reinforcements.
        Iterator<Comment> commentIterator =
        ProjectUtils.getProject().getComments().iterator();

        while (commentIterator.hasNext())
        {
            Comment comment = commentIterator.next();
            
            comment.setRelativePointX(- comment.getRelativePointX());
        }

        Iterator<Stage> stageIterator = ProjectUtils.getProject().getStages()
            .iterator();

        while (stageIterator.hasNext())
        {
            Stage stage = stageIterator.next();

            // Data computed for the old geometry is discarded, not mirrored: the calculated
            // interstitial pressure mesh, the isovalues and the limit conditions.
            stage.clearCalculatedInterstitialPressureMesh();
            stage.clearIsovalues();
            stage.setLimitConditions(null);

            // Groundwater points are copied before any is moved, because the loop below writes
            // index n - 1 - i while it still needs to read other indexes.
            Point2D[] points = new Point2D[stage.getGroundwaterPointCount()];
            double[] angles = new double[points.length];

            for (int i = 0; i < points.length; i++)
            {
                GroundwaterPoint groundwaterPoint =
                    stage.getGroundwaterPoint(i);
                
                points[i] = new Point2D.Double(groundwaterPoint.getX(),
                                               groundwaterPoint.getY());
                angles[i] = groundwaterPoint.getAngle();
            }
            
            // The list order is reversed while x is negated, so a line ordered by increasing x
            // stays ordered. Points at x = 0, 10, 20 become -20, -10, 0 in index order. Each
            // point's angle moves with it to its new index, unchanged.
            for (int i = 0; i < points.length; i++)
            {
                GroundwaterPoint groundwaterPoint =
                    stage.getGroundwaterPoint(points.length - 1 - i);
                
                groundwaterPoint.setLocation(- points[i].getX(),
                                             points[i].getY());
                groundwaterPoint.setAngle(angles[i]);
            }
            
            // Bottom points are reversed and mirrored in the same way, with no angle to carry.
            points = new Point2D[stage.getGroundwaterBottomPointCount()];

            for (int i = 0; i < points.length; i++)
            {
                GroundwaterBottomPoint groundwaterBottomPoint =
                    stage.getGroundwaterBottomPoint(i);
                
                points[i] = new Point2D.Double(groundwaterBottomPoint.getX(),
                                               groundwaterBottomPoint.getY());
            }
            
            for (int i = 0; i < points.length; i++)
            {
                GroundwaterBottomPoint groundwaterBottomPoint =
                    stage.getGroundwaterBottomPoint(points.length - 1 - i);
                
                groundwaterBottomPoint.setLocation(- points[i].getX(),
                                                   points[i].getY());
            }
            // External groundwater points are also copied, reversed and mirrored.
            points = new Point2D[stage.getExternalGroundwaterPointCount()];

            for (int i = 0; i < points.length; i++)
            {
                ExternalGroundwaterPoint externalGroundwaterPoint =
                    stage.getExternalGroundwaterPoint(i);
                
                points[i] = new Point2D.Double(externalGroundwaterPoint.getX(),
                                               externalGroundwaterPoint.getY());
            }
            
            for (int i = 0; i < points.length; i++)
            {
                ExternalGroundwaterPoint externalGroundwaterPoint =
                    stage.getExternalGroundwaterPoint(points.length - 1 - i);
                
                externalGroundwaterPoint.setLocation(- points[i].getX(),
                                                     points[i].getY());
            }
            
            Iterator<MeshNode> meshNodeIterator =
            stage.getMeshNodes().iterator();

            while (meshNodeIterator.hasNext())
            {
                MeshNode meshNode = meshNodeIterator.next();

                // Mesh nodes are mirrored in place, with no reordering.
                meshNode.setLocation(- meshNode.getX(), meshNode.getY());
            }

            Iterator<Situation> situationIterator =
                stage.getSituations().iterator();

            while (situationIterator.hasNext())
            {
                Situation situation = situationIterator.next();

                // The coefficient changes sign. For the imposed passage point, only the x value is
                // touched.
                situation.setAhgCoefficient(- situation.getAhgCoefficient());
                situation.setImposedPassagePointX(- situation.getImposedPassagePointX());
                
                // Mirroring swaps the input and output intervals as well as their left and right ends
                Point2D inputLeftPoint = situation.getLeftInputIntervalPoint();
                Point2D inputRightPoint = situation.getRightInputIntervalPoint();
                Point2D outputLeftPoint =
                    situation.getLeftOutputIntervalPoint();
                Point2D outputRightPoint =
                    situation.getRightOutputIntervalPoint();

                // All four points are read before the first setter runs. Example: an input
                // interval from x = 0 to 5 and an output interval from 20 to 30 become an input
                // interval from -30 to -20 and an output interval from -5 to 0. Each interval
                // stays left to right, and y values are kept.
                situation.setLeftInputIntervalPoint(- outputRightPoint.getX(),
                                                    outputRightPoint.getY());
                situation.setRightOutputIntervalPoint(- inputLeftPoint.getX(),
                                                      inputLeftPoint.getY());
                situation.setRightInputIntervalPoint(- outputLeftPoint.getX(),
                                                     outputLeftPoint.getY());
                situation
                    .setLeftOutputIntervalPoint(- inputRightPoint.getX(),
                                                inputRightPoint.getY());

                // Division counts swap along with their intervals, so the former output interval's
                // count now belongs to the input interval.
                int n = situation.getInputIntervalDivisionCount();

                situation
                    .setInputIntervalDivisionCount(situation
                                                       .getOutputIntervalDivisionCount());
                situation.setOutputIntervalDivisionCount(n);

                double emergenceAbscissa =
                    situation.getLimitEmergenceAbscissa();
                
                // Only the stored abscissa is negated here; whether it counts as entered is set by
                // redo and undo.
                situation.setLimitEmergenceAbscissa(- emergenceAbscissa);

                // angles is reused here to hold pore pressures, which travel with their points
                // while the polygonal surface list is reversed and mirrored like the groundwater
                // points.
                points = new Point2D[situation
                    .getPolygonalSurfacePointCount()];
                angles = new double[points.length];

                for (int i = 0; i < points.length; i++)
                {
                    PolygonalSurfacePoint polygonalSurfacePoint =
                        situation.getPolygonalSurfacePoint(i);
                    
                    points[i] = new Point2D.Double(polygonalSurfacePoint.getX(),
                                                   polygonalSurfacePoint.getY());
                    angles[i] = polygonalSurfacePoint.getPorePressure();
                }
                for (int i = 0; i < points.length; i++)
                {
                    PolygonalSurfacePoint polygonalSurfacePoint =
                        situation.getPolygonalSurfacePoint(points.length - 1 -
                                                           i);
                    
                    polygonalSurfacePoint.setLocation(- points[i].getX(),
                                                      points[i].getY());
                    polygonalSurfacePoint.setPorePressure(angles[i]);
                }
                // The start point x changes sign, the angle along x becomes 180 - a and the angle
                // along y only changes sign, so 30 and 10 become 150 and -10.
                situation.setStartPointX(- situation.getStartPointX());
                situation.setAngleAlongX(180 - situation.getAngleAlongX());
                situation.setAngleAlongY(- situation.getAngleAlongY());

                // Earth pressure range points are mirrored in place and keep their order.
                for (int i = 0; i < situation.getEarthPressureRangePointCount();
                         i++)
                {
                    situation.getEarthPressureRangePoint(i)
                             .setLocation(- situation
                                                .getEarthPressureRangePoint(i)
                                                .getX(),
                                          situation
                                              .getEarthPressureRangePoint(i)
                                              .getY());
                }
                // The outer commentIterator variable is reused for situation comments and then for
                // stage comments.
                commentIterator = situation.getComments().iterator();
                while (commentIterator.hasNext())
                {
                    Comment comment = commentIterator.next();

                    comment.setRelativePointX(- comment.getRelativePointX());
                }
            }
            commentIterator = stage.getComments().iterator();
            while (commentIterator.hasNext())
            {
                Comment comment = commentIterator.next();

                comment.setRelativePointX(- comment.getRelativePointX());
            }
        }
        
        // The graphical panel is updated once, after every model change above has been applied.
        MainFrame.getMainFrame().getGraphicalPanel()
                                .update(true);
    }

    @Override
    public String getPresentationName()
    {
        // Name of the edit for undo and redo presentation, looked up by key through Resource.
        return Resource.getLabel("retourner_coupe_sol");
    }

    @Override
    public String getDoneMessage()
    {
        // Message text, looked up by key through Resource like the presentation name.
        return Resource.getLabel("coupe_sol_retournee");
    }
    
    /**
     * Records soil layer assignments for substratum polygons: per substratum polygon, one element
     * for the project level and one per stage. restore writes them onto whichever polygon carries
     * the substratum flag at that time.
     */
    protected static class SubstratumPolygonMemory
    {
        /**
         * Element order matters: restore applies elements in list order, so for the same target
         * the later element wins.
         */
        private final List2<MemoryElement> memoryElements =
            new SmartList<MemoryElement>();

        protected SubstratumPolygonMemory()
        {
        }

        protected void store()
        {
            // Clearing first makes each store replace the previous snapshot rather than append to
            // it.
            memoryElements.clear();

            Iterator<Polygon> polygonIterator =
            ProjectUtils.getProject().getPolygons().iterator();

            while (polygonIterator.hasNext())
            {
                Polygon polygon = polygonIterator.next();

                if (polygon.isSubstratumPolygon())
                {
                    // The project-level assignment is added first as an element with no stage,
                    // then one element per stage in stage order; with two stages, each substratum
                    // polygon adds three elements.
                    memoryElements.add(new MemoryElement(
                                                         ProjectUtils
                                                             .getProject()
                                                             .getAffectedSoilLayerForPolygon(polygon)));
                    for (Stage stage : ProjectUtils.getProject().getStages())
                    {
                        memoryElements
                            .add(new MemoryElement(stage,
                                                   stage
                                                       .getAffectedSoilLayerForPolygon(polygon)));
                    }
                }
            }
        }

        protected void restore()
        {
            // If several polygons are flagged as substratum, the loop keeps the last one; if none
            // is flagged, restore changes nothing.
            Polygon substratumPolygon = null;
            Iterator<Polygon> polygonIterator = ProjectUtils.getProject().getPolygons()
                .iterator();

            while (polygonIterator.hasNext())
            {
                Polygon polygon = polygonIterator.next();

                if (polygon.isSubstratumPolygon())
                {
                    substratumPolygon = polygon;
                }
            }
            // Every stored element is applied to this single polygon, even if store saw more than
            // one substratum polygon; later elements then overwrite earlier ones for the same
            // project or stage.
            if (substratumPolygon != null)
            {
                Iterator<MemoryElement> memoryElementIterator =
                memoryElements.iterator();
                
                while (memoryElementIterator.hasNext())
                {
                    MemoryElement memoryElement = memoryElementIterator.next();
                    
                    // A null stage marks the project-level element.
                    if (memoryElement.stage == null)
                    {
                        ProjectUtils
                            .getProject()
                            .setAffectedSoilLayerForPolygon(substratumPolygon,
                                                            memoryElement.affectedSoilLayer);
                    }
                    else
                    {
                        memoryElement
                            .stage
                            .setAffectedSoilLayerForPolygon(substratumPolygon,
                                                            memoryElement.affectedSoilLayer);
                    }
                }
            }
        }

        /**
         * Soil layer affected to the substratum polygon, for the project
         * (no stage) or for a given stage.
         *
         * @see MemoryEdit.PolygonMemory
         */
        private class MemoryElement
        {
            /**
             * null for the project-level assignment; otherwise the stage that owns this
             * assignment.
             */
            private final Stage stage;
            private final SoilLayer affectedSoilLayer;

            /**
             * Project-level form, delegating with a null stage.
             */
            private MemoryElement(SoilLayer affectedSoilLayer)
            {
                this(null, affectedSoilLayer);
            }

            private MemoryElement(Stage stage, SoilLayer affectedSoilLayer)
            {
                super();
                this.stage = stage;
                this.affectedSoilLayer = affectedSoilLayer;
            }
        }
    }
}
