/*
 * Raises an information-level notice when groundwater lies inside, or within 0.001 of, a zone
 * built on the selected wall's base. It applies to a local external wall calculation in a stage
 * with groundwater conditions. isPassedImpl takes the base segment from the wall type's automatic
 * base line, or from the wall info's base ordinates, and extends it into a quadrilateral by the
 * wall type's arbitrary length. It then tests the groundwater points, first for containment in a
 * SecureArea and then for distance to a JTS polygon of the same outline. Any exception during this
 * geometry makes the control fail.
 */
package evrilio.talren.business.control;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationSimplifiedGroundwaterPressureUnderWallInformation extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSimplifiedGroundwaterPressureUnderWallInformation(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (!wallCalculation) {
            return true;
        }

        if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
            return true;
        }

        if (controllable.getSelectedWall() == null) {
            return true;
        }

        if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }

        try {
            final boolean cellularWall = controllable.getSelectedWall().getWallType().isCellular();
            final ReadOnlyWallInfo wallInfo = controllable.getWallInfoForWall(controllable.getSelectedWall());

            // Cellular walls always use the automatic base, so their wall info's base
            // determination type is not read. For other walls, wallInfo supplies both the type
            // and, in the else branch, the base ordinates.
            final WallBaseDeterminationType baseDeterminationType = cellularWall ? WallBaseDeterminationType.AUTOMATIC_BASE : wallInfo.getBaseDeterminationType();

            final List2<Vertex> vertices = new SmartList<Vertex>(2);
            // The automatic base line supplies the abscissae in both modes; in the non-automatic
            // mode only the ordinates are replaced by the wall info's base point Y values. For
            // example, a line from (0,2) to (4,2) with base ordinates 1 and 1.5 gives vertices
            // (0,1) and (4,1.5).
            Line2D baseLine = controllable.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(controllable.getSelectedWall());

            if (baseDeterminationType == WallBaseDeterminationType.AUTOMATIC_BASE) {
                vertices.add(new VertexPoint(baseLine.getX1(), baseLine.getY1()));
                vertices.add(new VertexPoint(baseLine.getX2(), baseLine.getY2()));
            } else {
                vertices.add(new VertexPoint(baseLine.getX1(), wallInfo.getBasePoint1Y()));
                vertices.add(new VertexPoint(baseLine.getX2(), wallInfo.getBasePoint2Y()));
            }

            // Surface : base + verticales de longueur arbitraire
            Path2D path = new Path2D.Double();
            path.moveTo(vertices.getFirst().getX(), vertices.getFirst().getY());
            path.lineTo(vertices.getLast().getX(), vertices.getLast().getY());
            // Both verticals are offset by the same arbitraryLength added to Y. The zone's extent,
            // and whether it lies above or below the base, therefore follows the value and sign
            // the wall type returns.
            double arbitraryLength = controllable.getSelectedWall().getWallType().getArbitraryLength(controllable.getSelectedWall());
            path.lineTo(vertices.getLast().getX(), vertices.getLast().getY() + arbitraryLength);
            path.lineTo(vertices.getFirst().getX(), vertices.getFirst().getY() + arbitraryLength);
            path.closePath();



            SecureArea area = new SecureArea(path);


            // Un des points de la nappe est dans la surface
            if (controllable.getStage().getGroundwaterPoints().stream().anyMatch(groundwaterPoint -> area.contains(groundwaterPoint.getPoint2D()))) {
                return false;
            }

            // The polygon uses the same geometry factory as the points built below, so both sides
            // of the distance check come from one factory.
            final Polygon polygon = PolygonUtils.getJTSPolygonFrom(path, ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);

            // Pas de nappe à moins de 1mm de la surface (en dessous ou à l'intérieur)
            return controllable.getStage().getGroundwaterPoints().stream()
                .map(groundwaterPoint -> new Coordinate(groundwaterPoint.getX(), groundwaterPoint.getY()))
                .map(coordinate -> new Point(new CoordinateArraySequence(new Coordinate[] {coordinate}), ProjectUtils.MILLIMETER_GEOMETRY_FACTORY))
                .noneMatch(point -> polygon.distance(point) < 0.001);
        } catch (Exception e) {
            // En cas d'erreur de calcul, le contrôle échoue
            return false;
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_nappe_simplifiee_avertissement");
    }

}
