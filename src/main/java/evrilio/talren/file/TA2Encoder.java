/*
 * Builds a line-oriented text file, with values separated by spaces, that describes one
 * calculation Situation. In a fixed order and with no labels, it writes the project header, method
 * options, failure-surface search, geometry, soil layers, hydraulics, seismic coefficients, loads,
 * reinforcements and partial safety factors. All writing happens in the constructor, which asks a
 * KernelCompilator for the compiled points, segments, envelope, groundwater and loads, and turns
 * object references into 1-based positions within those sequences. The write overloads and newLine
 * share the writer and the lineEmpty flag. Where a parameter is under study, the Situation's
 * current study value replaces the stored one, and problems go to a message list read through
 * getMessages.
 */
package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Nail;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Strip;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.WeightingType;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.generic.GenericDistributedLoad;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericLinearLoad;
import evrilio.talren.business.generic.GenericMoment;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericRelativePoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.ExternalGroundwaterDeterminator;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.gui.Launcher;

/**
 * Keeps per-instance writer state, so each encoder writes exactly one file; callers construct it
 * and then read getMessages.
 */
public class TA2Encoder {

    /**
     * Opened in the constructor and closed at the end of its body or in the catch; it stays null
     * until the FileWriter is created, which is why the catch tests it before closing.
     */
    private BufferedWriter bufferedWriter = null;
    /**
     * True initially and right after newLine, telling write(String) to omit the leading space for
     * the first token of a line.
     */
    private boolean lineEmpty = true;

    /**
     * Warnings collected while encoding; the same list is handed to KernelCompilator, and
     * IOExceptions and unsupported reinforcement types are added here as well.
     */
    private final List2<Message> messages = new SmartList<>();

    static {
        // The symbols come from the default locale, but the decimal separator is forced to a
        // point, so numbers formatted through OUTPUT_FORMATTER keep a point even in locales that
        // use a comma. This static block assigns the final field declared just below it, which
        // Java allows for a simple assignment.
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator('.');
        // The pattern 0.0000 asks for four fraction digits; write(double) trims trailing zeros
        // from the formatted text afterwards.
        OUTPUT_FORMATTER = new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.0000", decimalFormatSymbols));
    }
    private static final Formatter OUTPUT_FORMATTER;

    //コンストラクタ
    public TA2Encoder(final Situation situation, final File ta2File) {

        // An IOException anywhere in the body is recorded as a warning after the writer is closed.
        // The file can be left partly written.
        try{
            //ファイル名.ta2が既に存在する場合は初期化
            if (ta2File.exists()) {
                // The result of delete is not checked; the FileWriter created next truncates an
                // existing file in any case.
                ta2File.delete();
            }
            // FileWriter(File) encodes with the platform default charset, so non-ASCII characters
            // in project texts come out according to the machine that writes the file.
            bufferedWriter = new BufferedWriter(new FileWriter(ta2File));   //bufferedWriterにwriteできる形式で代入

            // Built before any writing because the geometry, groundwater and load sections read
            // its produced sequences, and every position written later must refer to the order in
            // which those sequences were written.
            KernelCompilator compilator = new KernelCompilator(situation, messages);

            // Header: business number, location and calculation title, one per line. Nothing is
            // labelled, so every later value is identified only by its place in the file.
            write(situation.getStage().getProject().getBusinessNumber());
            newLine();
            write(situation.getStage().getProject().getLocation());
            newLine();
            write(situation.getStage().getProject().getCalculationTitle());
            newLine();
            // StringTokenizer returns no empty tokens, so blank comment lines are dropped and the
            // count matches the lines that follow: a comment "a\n\nb" writes 2, then a, then b. A
            // carriage return before a newline stays at the end of its token.
            StringTokenizer tokenizer = new StringTokenizer(situation.getStage().getProject().getUserComments(), "\n");
            final int count = tokenizer.countTokens();
            write(count);
            newLine();
            for (int i = 0; i < count; i++) {
                write(tokenizer.nextToken());
                newLine();
            }
            // One line holds the method code, a constant 1, the exponent code shifted to start at
            // 1, and another constant 1.
            write(situation.getCalculationMethod().getCode());
            write(1);
            write(situation.getTgAlphaExponent().getCode() + 1);
            write(1);
            newLine();
            // The subdivision count is written only for slice methods whose pressures come from a
            // mesh, given or calculated; every other case writes 1.
            if (situation.getCalculationMethod().isSliceMethod() && (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || situation.getStage().getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)) {
                write(situation.getStage().getCalculationSubdivisionCount());
            } else {
                write(1);
            }
            newLine();
            write(2);
            newLine();
            // Yield design puts the project discretization in this slot; the other methods put the
            // slice count there.
            if (situation.getCalculationMethod().isYieldDesign()) {
                write(situation.getStage().getProject().getDiscretization());
            } else {
                write(situation.getSliceCount());
            }
            newLine();
            Sequence<? extends GenericSegment<? extends GenericPoint>> producedSegments = compilator.getProducedSegments();
            // Each branch starts with a tag line for the kind of search: 4 for yield design, 1 for
            // manual circular, 2 for polygonal, 3 for automatic circular and 0 when none applies.
            if (situation.getCalculationMethod().isYieldDesign()) {
                write(4);
                newLine();
                // Each interval point is written as x, y and the 1-based position of its segment
                // among the produced segments, which are themselves written later in the same
                // order.
                GenericRelativePoint producedLeftInputIntervalPoint = compilator.getProducedLeftInputIntervalPoint();
                write(producedLeftInputIntervalPoint.getX());
                write(producedLeftInputIntervalPoint.getY());
                write(producedSegments.indexOf2(producedLeftInputIntervalPoint.getSegment()) + 1);
                newLine();
                GenericRelativePoint producedRightInputIntervalPoint = compilator.getProducedRightInputIntervalPoint();
                write(producedRightInputIntervalPoint.getX());
                write(producedRightInputIntervalPoint.getY());
                write(producedSegments.indexOf2(producedRightInputIntervalPoint.getSegment()) + 1);
                newLine();
                GenericRelativePoint producedLeftOutputIntervalPoint = compilator.getProducedLeftOutputIntervalPoint();
                write(producedLeftOutputIntervalPoint.getX());
                write(producedLeftOutputIntervalPoint.getY());
                write(producedSegments.indexOf2(producedLeftOutputIntervalPoint.getSegment()) + 1);
                newLine();
                GenericRelativePoint producedRightOutputIntervalPoint = compilator.getProducedRightOutputIntervalPoint();
                write(producedRightOutputIntervalPoint.getX());
                write(producedRightOutputIntervalPoint.getY());
                write(producedSegments.indexOf2(producedRightOutputIntervalPoint.getSegment()) + 1);
                newLine();
                write(situation.getInputIntervalDivisionCount());
                write(situation.getOutputIntervalDivisionCount());

                newLine();
                // Upward concavity maps to 1 and any other direction to -1.
                write(situation.getConcavityDirection() == ConcavityDirection.CONCAVITY_UPWARD ? 1 : -1);
                write(situation.getAccuracyOnRadius());
                // For a single spiral the center angle is written negated, so the sign marks that
                // case, while other scan types write their code plus 1; an angle of 30 becomes
                // -30.
                write(situation.getScanType() == ScanType.SINGLE_SPIRAL ? -situation.getCenterAngle() : situation.getScanType().getCode() + 1);
                newLine();
                write(situation.getStage().getProject().getSpimpr());
                write(situation.getStage().getProject().getNcmax());
                write(situation.getStage().getProject().getNexter());
                newLine();
                // Writes 1 when no soil layer condition is set and -1 otherwise; the condition
                // line follows only in the second case.
                write(situation.getSoilLayerConditionCount() == 0 ? 1 : -1);
                newLine();
                if (situation.getSoilLayerConditionCount() > 0) {
                    // The condition line holds the relation code plus 1, then one signed 1-based
                    // soil layer position per condition, negated for a refused passage. Only
                    // conditions 0 and 1 are read, and a single condition is written twice, so a
                    // refused passage through the third layer gives -3 -3.
                    write(situation.getSoilLayerConditionRelation().getCode() + 1);
                    int ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                    if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                        ns = -ns;
                    }
                    write(ns);
                    if (situation.getSoilLayerConditionCount() == 1) {
                        write(ns);
                    } else {
                        ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                    }
                    newLine();
                }

            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                write(1);
                newLine();
                // The center grid follows: start point, x and y increments, two angles, then the
                // center counts along x and y.
                write(situation.getStartPointX());
                write(situation.getStartPointY());
                write(situation.getXIncrement());
                write(situation.getYIncrement());
                write(situation.getAngleAlongX());
                write(situation.getAngleAlongY());
                write(situation.getXCenterCount());
                write(situation.getYCenterCount());

                newLine();
                // The search type code is negated when soil layer conditions exist, the same
                // signal the yield design branch gives with its -1 flag.
                write(situation.getSoilLayerConditionCount() == 0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());
                write(situation.getIncrementOnRadius());
                write(situation.getIncrementOnRadiusCount());
                newLine();
                // An extra line follows only for these two search types: the imposed point's
                // coordinates, or the tangent layer's 1-based position, with 0 for the substratum.
                if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                    write(situation.getImposedPassagePointX());
                    write(situation.getImposedPassagePointY());
                    newLine();
                } else if (situation.getCircularSearchType() == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
                    if (situation.isSubstratumAssigned()) {
                        write(0);
                    } else {
                        write(situation.getStage().getProject().getSoilLayers().indexOf2(situation.getAssignedSoilLayer()) + 1);
                    }
                    newLine();
                }
                // The same condition encoding appears in the yield design and automatic circular
                // branches.
                if (situation.getSoilLayerConditionCount() > 0) {
                    write(situation.getSoilLayerConditionRelation().getCode() + 1);
                    int ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                    if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                        ns = -ns;
                    }
                    write(ns);
                    if (situation.getSoilLayerConditionCount() == 1) {
                        write(ns);
                    } else {
                        ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                    }
                    newLine();
                }
                // The limit emergence abscissa closes the manual circular section on its own line.
                write(situation.getLimitEmergenceAbscissa());
                newLine();

            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                write(2);
                newLine();
                // totalCount ends as the product of the location counts, which is the number of
                // distinct surfaces, and starts at 1 so the product is neutral; points with 2 and
                // 3 locations give 6 surfaces.
                int totalCount = 1;
                int[] countsPerPoint = new int[situation.getPolygonalSurfacePointCount()];
                // Keeps each point's candidate locations so the enumeration below can pick the
                // location at that point's current index.
                Map<PolygonalSurfacePoint, Sequence<Point2D>> map = new HashMap<PolygonalSurfacePoint, Sequence<Point2D>>();
                for (int i = 0; i < countsPerPoint.length; i++) {
                    PolygonalSurfacePoint polygonalSurfacePoint = situation.getPolygonalSurfacePoint(i);
                    totalCount *= polygonalSurfacePoint.getMovement().getLocationCount();
                    countsPerPoint[i] = polygonalSurfacePoint.getMovement().getLocationCount();
                    map.put(polygonalSurfacePoint, polygonalSurfacePoint.getMovement().getAllLocations());
                }
                List2<Point2D[]> surfaces = new SmartList<Point2D[]>();
                int[] currentIndices = new int[situation.getPolygonalSurfacePointCount()];
                // Steps through every combination like an odometer: index 0 moves fastest, and any
                // index that reaches its count resets to 0 and carries into the next, until the
                // last index overflows. With counts 2 and 3 the order is (0,0) (1,0) (0,1) (1,1)
                // (0,2) (1,2); the next step reaches (0,3), which ends the loop.
                while (currentIndices[currentIndices.length - 1] < countsPerPoint[countsPerPoint.length - 1]) {
                    Point2D[] points = new Point2D[situation.getPolygonalSurfacePointCount()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = map.get(situation.getPolygonalSurfacePoint(i)).get(currentIndices[i]);
                    }

                    //点群の情報をsurfacesにadd
                    surfaces.add(points);
                    currentIndices[0]++;
                    // Carries are checked from left to right after the increment, so a carry that
                    // makes index i reach its own count is passed on in the next pass of this
                    // loop.
                    for (int i = 1; i < currentIndices.length; i++) {
                        if (currentIndices[i - 1] == countsPerPoint[i - 1]) {
                            currentIndices[i - 1] = 0;
                            currentIndices[i]++;
                        }
                    }
                }
                // Each surface gets its own copy of every point, so 6 surfaces of 2 points write
                // 12 nodes even where locations repeat.
                write(totalCount * situation.getPolygonalSurfacePointCount());
                newLine();
                // Nodes are numbered from 1 in surface order, which lets the surface list below
                // refer to each surface's nodes as a consecutive run.
                int index = 0;
                for (Point2D points[] : surfaces) {
                    for (int i = 0; i < points.length; i++) {
                        index++;
                        write(index);
                        write(points[i].getX());
                        write(points[i].getY());
                        // The pore pressure comes from the surface point at position i, not from
                        // the chosen location, so all surfaces share the same per-point pressures;
                        // without hydraulic data given along the surface, 0 is written.
                        if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
                            write(situation.getPolygonalSurfacePoint(i).getPorePressure());
                        } else {
                            write(0d);
                        }
                        newLine();
                    }
                }
                write(totalCount);
                newLine();
                // The counter restarts so that each surface lists the node numbers written for it:
                // with 2 points per surface, surface 3 lists nodes 5 and 6.
                index = 0;
                for (int i = 0; i < surfaces.size(); i++) {
                    write(i + 1);
                    write(situation.getPolygonalSurfacePointCount());
                    // Each surface header holds its number, its point count and a constant 1, and
                    // a line of node numbers follows it.
                    write(1);
                    newLine();
                    for (int j = 0; j < situation.getPolygonalSurfacePointCount(); j++) {
                        index++;
                        write(index);
                    }
                    newLine();
                }
            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
                write(3);
                newLine();
                // Unlike the manual branch, the signed search code comes after the interval count
                // and the radius increment on the same line.
                write(situation.getIntervalCount());
                write(situation.getIncrementOnRadius());
                write(situation.getSoilLayerConditionCount() == 0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());
                newLine();
                if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                    write(situation.getImposedPassagePointX());
                    write(situation.getImposedPassagePointY());
                    newLine();
                } else if (situation.getCircularSearchType() == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
                    if (situation.isSubstratumAssigned()) {
                        write(0);
                    } else {
                        write(situation.getStage().getProject().getSoilLayers().indexOf2(situation.getAssignedSoilLayer()) + 1);
                    }
                    newLine();
                }
                if (situation.getSoilLayerConditionCount() > 0) {
                    write(situation.getSoilLayerConditionRelation().getCode() + 1);
                    int ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                    if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                        ns = -ns;
                    }
                    write(ns);
                    if (situation.getSoilLayerConditionCount() == 1) {
                        write(ns);
                    } else {
                        ns = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                    }
                    newLine();
                }
                write(situation.getLimitEmergenceAbscissa());
                newLine();
            } else {
                // With no failure-surface search defined, only tag 0 is written.
                write(0);
                newLine();
            }
            // A line holding a constant 1 separates the search section from the geometry.
            write(1);
            newLine();

            Sequence<? extends GenericPoint> producedPoints = compilator.getProducedPoints();
            // Points are numbered from 1 in compilator order; segment, envelope and load
            // references below are positions in these same sequences.
            write(producedPoints.size());
            newLine();
            for (int i = 0; i < producedPoints.size(); i++) {
                write(i + 1);
                write(producedPoints.get(i).getX());
                write(producedPoints.get(i).getY());
                newLine();
            }
            write(producedSegments.size());
            newLine();
            for (int i = 0; i < producedSegments.size(); i++) {
                write(i + 1);
                write(producedPoints.indexOf2(producedSegments.get(i).getVertex1()) + 1);
                write(producedPoints.indexOf2(producedSegments.get(i).getVertex2()) + 1);
                // The soil number is the 1-based position of the layer the stage assigns to the
                // polygon under the segment, or 0 when no polygon lies under it.
                ReadOnlyPolygon underPolygon = producedSegments.get(i).getUnderPolygon(situation.getStage());
                int nSoil;
                if (underPolygon == null) {
                    nSoil = 0;
                } else {
                    nSoil = situation.getStage().getProject().getSoilLayers().indexOf2(situation.getStage().getAffectedSoilLayerForPolygon(underPolygon)) + 1;
                }
                write(nSoil);
                write(1);
                newLine();
            }
            // Envelope edges are written only as 1-based positions among the produced segments, so
            // they must be the same segment objects the compilator produced.
            Sequence<? extends GenericSegment<GenericPoint>> envelopeSegments = compilator.getProducedSlopeEnvelope().getEnvelopeEdges();
            write(envelopeSegments.size());
            newLine();
            for (int i = 0; i < envelopeSegments.size(); i++) {
                write(producedSegments.indexOf2(envelopeSegments.get(i)) + 1);
                newLine();
            }

            Sequence<SoilLayer> soilLayers = situation.getStage().getProject().getSoilLayers();
            // The section header holds the layer count, a constant 1 and the unit system code.
            write(soilLayers.size());
            write(1);
            write(situation.getStage().getProject().getUnitSystem().getCode());
            newLine();
            for (int i = 0; i < soilLayers.size(); i++) {
                write(i + 1);
                // This pattern repeats for every soil, nail, anchor and strip value: an object
                // that is a VariabilityProvider whose parameter is currently studied contributes
                // the Situation's current study value instead of its stored value.
                if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT)) {
                    write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT));
                } else {
                    write(soilLayers.get(i).getVolumicWeight());
                }
                // An anisotropic layer puts -1 and 0 where the cohesion and its variation go; its
                // angle and cohesion pairs are written after all layers.
                if (soilLayers.get(i).isAnisotropy()) {
                    write(-1);
                    write(0);
                } else {
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION));
                    } else {
                        write(soilLayers.get(i).getCohesion());
                    }
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION));
                    } else {
                        write(soilLayers.get(i).getCohesionVariation());
                    }
                }
                // A linear curve writes the friction angle. A nonlinear curve writes minus its
                // point count, for example -4 for four sigma and tau pairs, and those pairs follow
                // on their own line after the layer line.
                if (soilLayers.get(i).getIntrinsicCurveType() == IntrinsicCurveType.LINEAR) {
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE));
                    } else {
                        write(soilLayers.get(i).getFrictionAngle());
                    }
                } else {
                    write(-soilLayers.get(i).getIntrinsicCurveValueCount());
                }
                // Computed once and used both for the flag here and for the extra line of qs,
                // limit pressure and horizontal modulus after the layer line, so the flag and that
                // line always agree.
                final boolean nailsPassingThroughExist = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayers.get(i)).hasNailsPassingThrough();
                write(nailsPassingThroughExist ? 1 : 0);
                // A layer with specific weights uses its own gamma; otherwise the set's S1 factor
                // is used, or its primed version when the action is favorable.
                if (soilLayers.get(i).isSpecificWeights()) {
                    write(soilLayers.get(i).getGammaGamma());
                } else {
                    final double s1 = situation.getSafetyFactorSet().getGammaS1();
                    final double primeS1 = situation.getSafetyFactorSet().getGammaPrimeS1();
                    write(soilLayers.get(i).isFavorableAction() ? primeS1 : s1);
                }

                // ゲタ係数を γc, γτg に乗算する(降伏設計法のときのみ Xf、それ以外は 1)
                double xf = 1.0;
                if ( situation.getCalculationMethod().isYieldDesign() ) {
                    xf = situation.getXF();
                }

                // The factor multiplies both the cohesion factor and the tan phi factor: with xf
                // 1.2 and a cohesion factor of 1.3, the value written is 1.56.
                if (soilLayers.get(i).isSpecificWeights()) {
                    write(xf * soilLayers.get(i).getGammaC());
                } else {
                    final double cPrime = situation.getSafetyFactorSet().getGammaCPrime();
                    final double cu = situation.getSafetyFactorSet().getGammaCu();
                    write(xf * ( soilLayers.get(i).getCohesionType() == CohesionType.EFFECTIVE ? cPrime : cu ) );
                }
                if (soilLayers.get(i).isSpecificWeights()) {
                    write( xf * soilLayers.get(i).getGammaTanPhi());
                } else {
                    write(xf * situation.getSafetyFactorSet().getGammaPhi());
                }

                // A per-layer ru is written only when the stage gives ru by layer and pressures do
                // not come from a mesh. NaN or infinite values become 0, and write(0d) prints 0
                // just like write(0) because integral doubles lose their fraction.
                if (situation.getStage().isRuValueByLayer() && situation.getStage().getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH && situation.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
                    double ru = situation.getStage().getRuValueForLayer(soilLayers.get(i));
                    if (Double.isNaN(ru) || Double.isInfinite(ru)) {
                        write(0d);
                    } else {
                        write(ru);
                    }
                } else {
                    write(0);
                }
                // A constant 1 closes the layer line.
                write(1);
                newLine();
                if (soilLayers.get(i).getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR) {
                    for (IntrinsicCurveValue intrinsicCurveValue : soilLayers.get(i).getIntrinsicCurveValues()) {
                        write(intrinsicCurveValue.getSigma());
                        write(intrinsicCurveValue.getTau());
                    }
                    newLine();
                }
                if (nailsPassingThroughExist) {
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION));
                    } else {
                        write(soilLayers.get(i).getQs());
                    }
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE));
                    } else {
                        write(soilLayers.get(i).getLimitPressure());
                    }
                    if (soilLayers.get(i) instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
                    } else {
                        write(soilLayers.get(i).getHorizontalModulus());
                    }
                    newLine();
                }
            }

            // Only the first anisotropic layer is found, and only its values are written, one
            // angle and cohesion pair per line.
            SoilLayer anisotropySoilLayer = null;
            for (SoilLayer soilLayer : soilLayers) {
                if (soilLayer.isAnisotropy()) {
                    anisotropySoilLayer = soilLayer;
                    break;
                }
            }
            if (anisotropySoilLayer != null) {
                for (AnisotropyValue anisotropyValue : anisotropySoilLayer.getAnisotropyValues()) {
                    write(anisotropyValue.getAngle());
                    write(anisotropyValue.getCohesion());
                    newLine();
                }
            }
            // The hydraulic condition code is written in every case; the water weight and the
            // blocks after it are written only when the condition is not NOTHING.
            write(situation.getStage().getHydraulicConditionType().getCode());
            newLine();
            if (situation.getStage().getHydraulicConditionType() != HydraulicConditionType.NOTHING) {
                if (situation.isParameterCurrentlyStudied(situation.getStage().getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT)) {
                    write(situation.getStudiedParameterCurrentValue(situation.getStage().getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
                } else {
                    write(situation.getStage().getProject().getWaterVolumicWeight());
                }
                newLine();
                // Read before the branches because the external groundwater choice further down
                // also tests its size.
                Sequence<? extends GenericGroundwaterPoint> producedGroundwaterPoints = compilator.getProducedGroundwaterPoints();
                if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER) {
                    Sequence<? extends GenericGroundwaterBottomPoint> producedGroundwaterBottomPoints;
                    // Without a defined bottom an empty list is used, so the count line shows 0
                    // bottom points and no bottom lines follow.
                    if (situation.getStage().isGroundwaterBottomDefined()) {
                        producedGroundwaterBottomPoints = compilator.getProducedGroundwaterBottomPoints();
                    } else {
                        producedGroundwaterBottomPoints = new SmartList<GenericGroundwaterBottomPoint>();
                    }
                    // Phreatic points carry x, y and an angle, bottom points carry only x and y,
                    // and each list is numbered from 1.
                    write(producedGroundwaterPoints.size());
                    write(producedGroundwaterBottomPoints.size());
                    newLine();
                    for (int i = 0; i < producedGroundwaterPoints.size(); i++) {
                        write(i + 1);
                        write(producedGroundwaterPoints.get(i).getX());
                        write(producedGroundwaterPoints.get(i).getY());
                        write(producedGroundwaterPoints.get(i).getAngle());
                        newLine();
                    }
                    for (int i = 0; i < producedGroundwaterBottomPoints.size(); i++) {
                        write(i + 1);
                        write(producedGroundwaterBottomPoints.get(i).getX());
                        write(producedGroundwaterBottomPoints.get(i).getY());
                        newLine();
                    }
                } else if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || situation.getStage().getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
                    // Mesh nodes are written with their pressure, then triangles as three 1-based
                    // positions in the same node sequence.
                    Sequence<MeshNode> meshNodes = situation.getStage().getMeshNodes();
                    write(meshNodes.size());
                    newLine();
                    for (int i = 0; i < meshNodes.size(); i++) {
                        write(i + 1);
                        write(meshNodes.get(i).getX());
                        write(meshNodes.get(i).getY());
                        write(meshNodes.get(i).getPressure());
                        newLine();
                    }
                    Sequence<MeshTriangle> meshTriangles = situation.getStage().getMeshTriangles();
                    write(meshTriangles.size());
                    newLine();
                    for (int i = 0; i < meshTriangles.size(); i++) {
                        write(i + 1);
                        write(meshNodes.indexOf2(meshTriangles.get(i).getNode1()) + 1);
                        write(meshNodes.indexOf2(meshTriangles.get(i).getNode2()) + 1);
                        write(meshNodes.indexOf2(meshTriangles.get(i).getNode3()) + 1);
                        newLine();
                    }
                }
                // Manually defined external groundwater is used unless the pressures come from a
                // calculated mesh; with fewer than two points, 0 is written.
                if (situation.getStage().isExternalGroundwaterManuallyDefined() && situation.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
                    Sequence<? extends GenericExternalGroundwaterPoint> externalGroundwaterPoints = compilator.getProducedExternalGroundwaterPoints();
                    if (externalGroundwaterPoints.size() >= 2) {
                        // The number written is the point count minus one. The values line then
                        // gives each point's x and the y of every point but the last, so three
                        // points give x1 y1 x2 y2 x3.
                        write(externalGroundwaterPoints.size() >= 2 ? externalGroundwaterPoints.size() - 1 : 0);
                        newLine();
                        if (externalGroundwaterPoints.size() >= 2) {
                            for (int i = 0; i < externalGroundwaterPoints.size(); i++) {
                                write(externalGroundwaterPoints.get(i).getX());
                                if (i < externalGroundwaterPoints.size() - 1) {
                                    write(externalGroundwaterPoints.get(i).getY());
                                }
                            }
                            newLine();
                        }
                    } else {
                        write(0);
                        newLine();
                    }
                } else if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER && producedGroundwaterPoints.size() >= 2) {
                    // Otherwise, when the phreatic line has at least two points, the external
                    // groundwater is derived from the compilator; if the determinator does not
                    // report it correct, 0 is written.
                    ExternalGroundwaterDeterminator externalGroundwaterDeterminator = new ExternalGroundwaterDeterminator(compilator);
                    if (externalGroundwaterDeterminator.isCorrect()) {
                        Sequence<Vertex> externalGroundwaterPoints = externalGroundwaterDeterminator.getExternalGroundwaterPoints();
                        write(externalGroundwaterPoints.size() >= 2 ? externalGroundwaterPoints.size() - 1 : 0);
                        newLine();
                        if (externalGroundwaterPoints.size() >= 2) {
                            // Here each x is followed by the y of the next point, so three points
                            // give x1 y2 x2 y3 x3.
                            for (int i = 0; i < externalGroundwaterPoints.size(); i++) {
                                write(externalGroundwaterPoints.get(i).getX());
                                if (i < externalGroundwaterPoints.size() - 1) {
                                    write(externalGroundwaterPoints.get(i + 1).getY());
                                }
                            }
                            newLine();
                        }
                    } else {
                        write(0);
                        newLine();
                    }
                } else {
                    write(0);
                    newLine();
                }
            }
            // A seismic flag, followed by the horizontal and vertical coefficients only when
            // characteristics are defined.
            write(situation.isSeismicCharacteristicsDefined() ? 1 : 0);
            newLine();
            if (situation.isSeismicCharacteristicsDefined()) {
                write(situation.getAhgCoefficient());
                write(situation.getAvgCoefficient());
                newLine();
            }
            Sequence<? extends GenericDistributedLoad> producedDistributedLoads = compilator.getProducedDistributedLoads();
            Sequence<? extends GenericLinearLoad> producedLinearLoads = compilator.getProducedLinearLoads();
            Sequence<? extends GenericMoment> producedMoments = compilator.getProducedMoments();
            // The counts of distributed loads, linear loads and moments share one line, then the
            // records of each kind follow in that order.
            write(producedDistributedLoads.size());
            write(producedLinearLoads.size());
            write(producedMoments.size());
            newLine();
            for (int i = 0; i < producedDistributedLoads.size(); i++) {
                write(i + 1);
                // A distributed load refers to its segment by 1-based position; the 1d after it
                // and the trailing 1 and 0 are constants, and gammaQ is the set's load factor.
                write(producedSegments.indexOf2(producedDistributedLoads.get(i).getSegment()) + 1);
                write(1d);
                write(producedDistributedLoads.get(i).getQ1());
                write(producedDistributedLoads.get(i).getQ2());
                write(producedDistributedLoads.get(i).getAngle());
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1);
                write(0);
                newLine();
            }
            for (int i = 0; i < producedLinearLoads.size(); i++) {
                write(i + 1);
                // A linear load line holds intensity, point, angle, spread base width and spread
                // angle, gammaQ, then the constants 1 1 1 0.
                write(producedLinearLoads.get(i).getQ());
                write(producedLinearLoads.get(i).getPoint().getX());
                write(producedLinearLoads.get(i).getPoint().getY());
                write(producedLinearLoads.get(i).getAngle());
                write(producedLinearLoads.get(i).getSpreadBaseWidth());
                write(producedLinearLoads.get(i).getSpreadAngle());
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1);
                write(1);
                write(1);
                write(0);
                newLine();
            }
            for (int i = 0; i < producedMoments.size(); i++) {
                write(i + 1);
                // A moment line holds its value, point and gammaQ, then the constants 1 1 0.
                write(producedMoments.get(i).getM());
                write(producedMoments.get(i).getPoint().getX());
                write(producedMoments.get(i).getPoint().getY());
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1);
                write(1);
                write(0);
                newLine();
            }

            // Only reinforcements enabled for this stage are kept. For the LT version type the
            // list stays empty, so the count written is 0 and no reinforcement records follow.
            List2<CompiledReinforcement> reinforcements = new SmartList<CompiledReinforcement>();
            if (Launcher.getLastGoodVersionType() != VersionType.LT) {
                for (CompiledReinforcement compiledReinforcement : situation.getStage().getProject().getCompiledReinforcements()) {
                    if (situation.getStage().isReinforcementEnabled(compiledReinforcement.getSignature())) {
                        reinforcements.add(compiledReinforcement);
                    }
                }
            }
            write(reinforcements.size());
            newLine();
            // Records are numbered by position in the filtered list, and the second token is a
            // type tag: 1 nail, 2 anchor, 3 strip, 4 strut. Each supported type writes two lines.
            for (int i = 0; i < reinforcements.size(); i++) {
                if (reinforcements.get(i) instanceof CompiledNail) {
                    CompiledNail nail = (CompiledNail) reinforcements.get(i);

                    write(i + 1);
                    write(1);
                    // When tr is not precalculated, it is derived as the bar's cross-section area
                    // times the elastic limit: a diameter of 0.032 and a limit of 500 give pi
                    // times 0.032 squared over 4 times 500, about 0.4021.
                    if (nail.isTrPrecalculated()) {
                        if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE)) {
                            write(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
                        } else {
                            write(nail.getTr());
                        }
                    } else {
                        double elasticalLimit;
                        if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT)) {
                            elasticalLimit = situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
                        } else {
                            elasticalLimit = nail.getElasticalLimit();
                        }

                        write(Math.PI * nail.getBarDiameter() * nail.getBarDiameter() / 4 * elasticalLimit);
                    }
                    write(nail.getHorizontalSpacing());
                    write(nail.getPointX());
                    write(nail.getPointY());
                    if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_LENGTH)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_LENGTH));
                    } else {
                        write(nail.getLength());
                    }
                    write(nail.getAngle());
                    write(nail.getSpreadBaseWidth());
                    write(nail.getSpreadAngle());
                    write(0d);
                    write(1);
                    write(0);
                    newLine();
                    double rsc;
                    if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE)) {
                        rsc = situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
                    } else {
                        rsc = nail.getRsc();
                    }
                    // 0 is written in place of the grout resistance when that resistance is to be
                    // calculated from qs.
                    write(nail.isRscCalculatedWithQs() ? 0d : rsc);
                    write(nail.getEquivalentRadius());
                    write(nail.getCalculationRule().getCode() + 1);
                    double rcis;
                    if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR)) {
                        rcis = situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR);
                    } else {
                        rcis = nail.getImposedShear();
                    }
                    // -1 marks variable shear. Its values come on an extra line, written only when
                    // the shear is variable and the calculation rule imposes shear.
                    write(nail.isVariableShear() ? -1d : rcis);

                    write(0);
                    if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
                    } else {
                        write(nail.getPlasticizationMoment());
                    }
                    if (nail instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_RIGIDITY)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_RIGIDITY));
                    } else {
                        write(nail.getEi());
                    }
                    write(nail.getCriticalAngle());

                    // Two modes are packed into one number, the tensile code times 2 plus 1 minus
                    // the shear code: tensile 1 with shear 0 gives 3, and tensile 0 with shear 1
                    // gives 0.
                    write(nail.getTensileCalculationMode().getCode() * 2 + (1 - nail.getShearCalculationMode().getCode()));

                    newLine();
                    if (nail.isVariableShear() && nail.getCalculationRule().isShearImposed()) {
                        for (int j = 0; j < nail.getVariableShearValueCount(); j++) {
                            write(nail.getVariableShearValue(j).getShear());
                        }
                        newLine();
                    }
                } else if (reinforcements.get(i) instanceof CompiledAnchor) {
                    CompiledAnchor anchor = (CompiledAnchor) reinforcements.get(i);
                    write(i + 1);
                    write(2);
                    if (anchor instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
                    } else {
                        write(anchor.getTr());
                    }
                    write(anchor.getHorizontalSpacing());
                    write(anchor.getPointX());
                    write(anchor.getPointY());
                    double groutedLength;
                    if (anchor instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUTED_LENGTH)) {
                        groutedLength = situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUTED_LENGTH);
                    } else {
                        groutedLength = anchor.getGroutedLength();
                    }
                    double ungroutedLength;
                    if (anchor instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH)) {
                        ungroutedLength = situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH);
                    } else {
                        ungroutedLength = anchor.getUngroutedLength();
                    }
                    // The length slot takes the ungrouted length plus half the grouted length, so
                    // 6 and 4 give 8; the grouted length itself follows after the spread values.
                    write(ungroutedLength + groutedLength / 2);
                    write(anchor.getAngle());
                    write(anchor.getSpreadBaseWidth());
                    write(anchor.getSpreadAngle());
                    write(groutedLength);
                    write(1);
                    write(0);
                    newLine();
                    if (anchor instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE));
                    } else {
                        write(anchor.getRqs());
                    }
                    write(0);
                    write(anchor.getCalculationRule().getCode() + 1);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    newLine();
                } else if (reinforcements.get(i) instanceof CompiledStrip) {
                    CompiledStrip strip = (CompiledStrip) reinforcements.get(i);
                    write(i + 1);
                    write(3);
                    if (strip instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE));
                    } else {
                        write(strip.getTr());
                    }
                    write(strip.getHorizontalSpacing());
                    write(strip.getPointX());
                    write(strip.getPointY());
                    // The strip length fills the same slot nails use for their length; struts
                    // write 0 there.
                    if (strip instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_LENGTH)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_LENGTH));
                    } else {
                        write(strip.getLength());
                    }
                    write(strip.getAngle());
                    write(strip.getSpreadBaseWidth());
                    write(strip.getSpreadAngle());
                    write(0d);
                    write(1);
                    write(0);
                    newLine();
                    write(0);
                    write(strip.getWidth());
                    write(0);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    // The strip calculation mode code, doubled, fills the packed mode slot that
                    // nails use.
                    write(strip.getCalculationMode().getCode() * 2);
                    newLine();
                } else if (reinforcements.get(i) instanceof CompiledStrut) {
                    CompiledStrut strut = (CompiledStrut) reinforcements.get(i);
                    write(i + 1);
                    write(4);
                    if (strut instanceof VariabilityProvider && situation.isParameterCurrentlyStudied((VariabilityProvider) strut, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE)) {
                        write(situation.getStudiedParameterCurrentValue((VariabilityProvider) strut, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
                    } else {
                        write(strut.getTr());
                    }
                    write(strut.getHorizontalSpacing());
                    write(strut.getPointX());
                    write(strut.getPointY());
                    write(0d);
                    write(strut.getAngle());
                    write(strut.getSpreadBaseWidth());
                    write(strut.getSpreadAngle());
                    write(0d);
                    write(1);
                    write(0);
                    newLine();
                    write(0);
                    write(0);
                    write(0);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    newLine();
                } else {
                    // Any other reinforcement type writes no record and adds a warning naming it.
                    messages.add(new Message(Resource.getLabel("renforcement_non_gere") + " (" + reinforcements.get(i) + getClass().getSimpleName() + ")", ControlGravity.WARNING));
                }
            }
            // The strip parameter line (surface friction, depth friction, backfill weight and
            // weighting factor) is written only when some strip is enabled for the stage, whether
            // compiled directly or held inside a compound.
            Sequence<Strip> strips = situation.getStage().getProject().getReinforcements(Strip.class);
            boolean atLeastOneStripIsEnabled = false;


            // A break inside a compound's loop leaves only that inner loop; the flag is set either
            // way, and the outer loop carries on.
            for (Strip strip : strips) {
                if (!(strip instanceof CompiledReinforcement)) {
                    if (strip instanceof CompoundReinforcement) {
                        for (CompiledStrip compiledStrip : (CompoundReinforcement<CompiledStrip>) strip) {
                            if (situation.getStage().isReinforcementEnabled(compiledStrip.getSignature())) {
                                atLeastOneStripIsEnabled = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (situation.getStage().isReinforcementEnabled(((CompiledReinforcement) strip).getSignature())) {
                        atLeastOneStripIsEnabled = true;
                        break;
                    }
                }
            }

            if (atLeastOneStripIsEnabled) {
                // Prefers an enabled RealStrip whose surface friction coefficient is being
                // studied. Otherwise it takes the first strip that is compiled, or the first child
                // of the first non-empty compound, without checking whether that strip is enabled.
                // The same choice is repeated for the depth friction coefficient and the backfill
                // weight.
                CompiledStrip stripOfInterest = null;
                for (Strip strip : strips) {
                    if (strip instanceof RealStrip && situation.getStage().isReinforcementEnabled(((RealStrip) strip).getSignature()) && situation.isParameterCurrentlyStudied((RealStrip) strip, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT)) {
                        stripOfInterest = (CompiledStrip) strip;
                        break;
                    }
                }
                if (stripOfInterest == null) {
                    for (Strip strip : strips) {
                        if (strip instanceof CompiledStrip) {
                            stripOfInterest = (CompiledStrip) strip;
                            break;
                        } else if (strip instanceof CompoundReinforcement) {
                            CompoundReinforcement<CompiledStrip> compoundReinforcement = (CompoundReinforcement<CompiledStrip>) strip;
                            if (compoundReinforcement.getReinforcementCount() > 0) {
                                stripOfInterest = compoundReinforcement.getReinforcementAt(0);
                                break;
                            }
                        }
                    }
                }
                if (stripOfInterest instanceof RealStrip && situation.isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT)) {
                    write(situation.getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT));
                } else {
                    write(stripOfInterest.getMu0());
                }
                stripOfInterest = null;
                for (Strip strip : strips) {
                    if (strip instanceof RealStrip && situation.getStage().isReinforcementEnabled(((RealStrip) strip).getSignature()) && situation.isParameterCurrentlyStudied((RealStrip) strip, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT)) {
                        stripOfInterest = (CompiledStrip) strip;
                        break;
                    }
                }
                if (stripOfInterest == null) {
                    for (Strip strip : strips) {
                        if (strip instanceof CompiledStrip) {
                            stripOfInterest = (CompiledStrip) strip;
                            break;
                        } else if (strip instanceof CompoundReinforcement) {
                            CompoundReinforcement<CompiledStrip> compoundReinforcement = (CompoundReinforcement<CompiledStrip>) strip;
                            if (compoundReinforcement.getReinforcementCount() > 0) {
                                stripOfInterest = compoundReinforcement.getReinforcementAt(0);
                                break;
                            }
                        }
                    }
                }
                if (stripOfInterest instanceof RealStrip && situation.isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT)) {
                    write(situation.getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT));
                } else {
                    write(stripOfInterest.getMu1());
                }

                stripOfInterest = null;
                for (Strip strip : strips) {
                    if (strip instanceof RealStrip && situation.getStage().isReinforcementEnabled(((RealStrip) strip).getSignature()) && situation.isParameterCurrentlyStudied((RealStrip) strip, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT)) {
                        stripOfInterest = (CompiledStrip) strip;
                        break;
                    }
                }
                if (stripOfInterest == null) {
                    for (Strip strip : strips) {
                        if (strip instanceof CompiledStrip) {
                            stripOfInterest = (CompiledStrip) strip;
                            break;
                        } else if (strip instanceof CompoundReinforcement) {
                            CompoundReinforcement<CompiledStrip> compoundReinforcement = (CompoundReinforcement<CompiledStrip>) strip;
                            if (compoundReinforcement.getReinforcementCount() > 0) {
                                stripOfInterest = compoundReinforcement.getReinforcementAt(0);
                                break;
                            }
                        }
                    }
                }
                if (stripOfInterest instanceof RealStrip && situation.isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT)) {
                    write(situation.getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT));
                } else {
                    write(stripOfInterest.getBackfillVolumicWeight());
                }
                final double s1 = situation.getSafetyFactorSet().getGammaS1();
                final double primeS1 = situation.getSafetyFactorSet().getGammaPrimeS1();
                stripOfInterest = null;
                // The weighting factor comes from an enabled compiled strip, found directly or
                // inside a compound: S1 when its weighting is MAJORATING, the primed S1 otherwise.
                for (Strip strip : strips) {
                    if (!(strip instanceof CompiledStrip)) {
                        if (strip instanceof CompoundReinforcement) {
                            for (CompiledStrip compiledStrip : (CompoundReinforcement<CompiledStrip>) strip) {
                                if (situation.getStage().isReinforcementEnabled(compiledStrip.getSignature())) {
                                    stripOfInterest = compiledStrip;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (situation.getStage().isReinforcementEnabled(((CompiledStrip) strip).getSignature())) {
                            stripOfInterest = (CompiledStrip) strip;
                            break;
                        }
                    }
                }
                write(stripOfInterest.getWeightingType() == WeightingType.MAJORATING ? s1 : primeS1);
                newLine();
            }
            // A line holding 1 is written only when the filtered reinforcement list is not empty.
            if (!reinforcements.isEmpty()) {
                write(1);
                newLine();
            }
            // Three zeros follow on their own line in every case.
            write(0);
            write(0);
            write(0);
            newLine();
            // The same enabled test as for strips, applied to nails; the factor chosen below reads
            // the qs origin of an enabled nail.
            boolean atLeastOneNailIsEnabled = false;
            Sequence<Nail> nails = situation.getStage().getProject().getReinforcements(Nail.class);
            for (Nail nail : nails) {
                if (!(nail instanceof CompiledReinforcement)) {
                    if (nail instanceof CompoundReinforcement) {
                        for (CompiledNail compiledNail : (CompoundReinforcement<CompiledNail>) nail) {
                            if (situation.getStage().isReinforcementEnabled(compiledNail.getSignature())) {
                                atLeastOneNailIsEnabled = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (situation.getStage().isReinforcementEnabled(((CompiledReinforcement) nail).getSignature())) {
                        atLeastOneNailIsEnabled = true;
                        break;
                    }
                }
            }
            // A qs origin of CURVES selects the Ab factor and any other origin the Es factor;
            // without an enabled nail, the Ab factor is written.
            final double qsclAb = situation.getSafetyFactorSet().getGammaQsclAb();
            final double qsclEs = situation.getSafetyFactorSet().getGammaQsclEs();
            if (atLeastOneNailIsEnabled) {
                CompiledNail nailOfInterest = null;
                for (Nail nail : nails) {
                    if (!(nail instanceof CompiledNail)) {
                        if (nail instanceof CompoundReinforcement) {
                            for (CompiledNail compiledNail : (CompoundReinforcement<CompiledNail>) nail) {
                                if (situation.getStage().isReinforcementEnabled(compiledNail.getSignature())) {
                                    nailOfInterest = compiledNail;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (situation.getStage().isReinforcementEnabled(((CompiledNail) nail).getSignature())) {
                            nailOfInterest = (CompiledNail) nail;
                            break;
                        }
                    }
                }
                write(nailOfInterest.getQsOrigin() == QsOrigin.CURVES ? qsclAb : qsclEs);
            } else {
                write(qsclAb);
            }

            // Anchors get the same treatment with the qsti factors, and their value goes on the
            // same line as the nail factor.
            Sequence<Anchor> anchors = situation.getStage().getProject().getReinforcements(Anchor.class);
            boolean atLeastOneAnchorIsEnabled = false;
            for (Anchor anchor : anchors) {
                if (!(anchor instanceof CompiledReinforcement)) {
                    if (anchor instanceof CompoundReinforcement) {
                        for (CompiledAnchor compiledAnchor : (CompoundReinforcement<CompiledAnchor>) anchor) {
                            if (situation.getStage().isReinforcementEnabled(compiledAnchor.getSignature())) {
                                atLeastOneAnchorIsEnabled = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (situation.getStage().isReinforcementEnabled(((CompiledReinforcement) anchor).getSignature())) {
                        atLeastOneAnchorIsEnabled = true;
                        break;
                    }
                }
            }
            final double qstiAb = situation.getSafetyFactorSet().getGammaQstiAb();
            final double qstiEs = situation.getSafetyFactorSet().getGammaQstiEs();
            if (atLeastOneAnchorIsEnabled) {
                CompiledAnchor anchorOfInterest = null;
                for (Anchor anchor : anchors) {
                    if (!(anchor instanceof CompiledAnchor)) {
                        if (anchor instanceof CompoundReinforcement) {
                            for (CompiledAnchor compiledAnchor : (CompoundReinforcement<CompiledAnchor>) anchor) {
                                if (situation.getStage().isReinforcementEnabled(compiledAnchor.getSignature())) {
                                    anchorOfInterest = compiledAnchor;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (situation.getStage().isReinforcementEnabled(((CompiledAnchor) anchor).getSignature())) {
                            anchorOfInterest = (CompiledAnchor) anchor;
                            break;
                        }
                    }
                }
                write(anchorOfInterest.getQsOrigin() == QsOrigin.CURVES ? qstiAb : qstiEs);
            } else {
                write(qstiAb);
            }


            /*
             * Finalization
             */
            write(situation.getSafetyFactorSet().getGammaQsba());
            // These set factors and the effective gamma Rd complete the line begun with the nail
            // and anchor factors, which is the last line of the file.
            write(situation.getSafetyFactorSet().getGammaPl());
            write(situation.getSafetyFactorSet().getGammaAclo());
            write(situation.getSafetyFactorSet().getGammaAtir());
            write(situation.getSafetyFactorSet().getGammaAban());
            write(situation.getSafetyFactorSet().getGammaBu());
            //   Rd

            write(situation.getGammaRdDeterminationType().getEffectiveGammaRd(situation));
            newLine();

            // Closing flushes the buffer; without it the file could stay empty or cut short.
            bufferedWriter.close();
        }
        catch (IOException exception){
            // Closing here releases the file even when writing failed; a failure on close is
            // ignored, so the exception recorded is the one that stopped the encoding.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (IOException exceptionReceivedWhenClosingFile) {
                }
            }
            messages.add(new Message(exception.toString(), ControlGravity.WARNING));
        }
    }


    /**
     * Returns the warnings collected while the constructor ran, through the list's cloneSequence;
     * it has content only after construction, since all encoding happens there.
     */
    public Sequence<Message> getMessages() {

        return messages.cloneSequence();

    }

    /**
     * Every token passes through here: the first token of a line is written as is and each later
     * one gets a single leading space, so values never carry separators of their own.
     */
    private void write(final String data) throws IOException {
        if (lineEmpty) {
            bufferedWriter.write(data);
            lineEmpty = false;
        } else {
            bufferedWriter.write(" " + data);
        }
    }

    /**
     * Integers are written in plain decimal form, for example -3.
     */
    private void write(final int data) throws IOException {
        write("" + data);
    }

    /**
     * Shortens a double's decimal text. Up to four fraction digits are kept as printed, longer
     * fractions are rounded through OUTPUT_FORMATTER, and trailing zeros and the fraction of an
     * integral value are dropped; an exponent is cut off first and put back at the end.
     */
    private void write(final double data) throws IOException {
        String s = "" + data;
        s = s.replace(",", ".");
        // Text with more than one point is written unchanged.
        if (s.indexOf(".") != s.lastIndexOf(".")) {
            write("" + data);
            return;
        }
        // The exponent is split off so the length test and the rounding see only the mantissa:
        // 1.23456789E-5 gives mantissa 1.23456789 and exponent -5, and is written as 1.2346E-5
        // when the formatter rounds to four digits.
        final int indexOfE = s.toUpperCase().indexOf("E");
        String exponent = "";
        if (indexOfE > -1) {
            exponent = s.substring(indexOfE + 1);
            s = s.substring(0, indexOfE);
        }
        final int indexOfPoint = s.indexOf(".");
        // True when more than four digits follow the point: for 0.123456 the point is at index 1
        // and the length of 8 exceeds 6.
        if (s.length() > indexOfPoint + 5) {
            s = OUTPUT_FORMATTER.format(Double.parseDouble(s));
            // Trailing zeros are trimmed from the formatted text, and four zeros remove five
            // characters so the point goes too. With four-digit formatting, 0.500001 becomes
            // 0.5000 and is written 0.5, 2.0000 becomes 2, and 0.1200 becomes 0.12.
            if (s.endsWith("0000")) {
                s = s.substring(0, s.length() - 5);
            } else if (s.endsWith("000")) {
                s = s.substring(0, s.length() - 3);
            } else if (s.endsWith("00")) {
                s = s.substring(0, s.length() - 2);
            } else if (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
        } else if ((int) data == data) {
            s = s.substring(0, indexOfPoint);
        }
        if (!exponent.isEmpty()) {
            s += "E" + exponent;
        }
        write(s);
    }

    /**
     * Lines end with CRLF on every platform, and resetting the flag makes the next token start
     * without a space.
     */
    private void newLine() throws IOException {
        bufferedWriter.write("\r\n");
        lineEmpty = true;
    }

}
