/*
 * Draws the nail-soil frontal behaviour law as one curve of three points: the origin, a point at
 * pressure p and displacement p/kf, and a point at the same pressure and twice that displacement,
 * so the line rises linearly and then runs flat. p and kf come from static formulas on
 * NailSoilInteractionLawType. The formula is picked by the law type the supplier returns, and it
 * reads only the suppliers that law needs. Every supplier is read again on each point request, so
 * the chart follows the current property values without being rebuilt. Axis names, the vertical
 * unit and the vertical formatter follow the current project's unit system.
 */
package evrilio.talren.gui.wizard;

import java.awt.Color;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.chart.AxisOrder;
import evrilio.talren.gui.chart.AxisRules;
import evrilio.talren.gui.chart.Chart;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.CurveStyle;
import evrilio.talren.gui.chart.DefaultCurve;
import evrilio.talren.gui.chart.DefaultTooltipFeeder;
import evrilio.talren.gui.chart.GeneralNaming;
import evrilio.talren.gui.chart.NumberFormatters;
import evrilio.talren.gui.chart.PointStyle;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.ScriptPair;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.chart.Zone;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * <b>
 *  Chart for NailSoilInteraction
 * </b>
 *
 * <p>
 *  This class displays the frontal behavior in a graphic format.
 *
 *
 */

public class NailSoilInteractionChart implements Chart {
    /**
     * The nail diameter supplier.
     */
    private final DoubleSupplier bSupplier;

    /**
     * The nail-soil interaction law supplier
     */
    private final Supplier<NailSoilInteractionLawType> lawTypeSupplier;

    /**
     * The pressuremeter modulus supplier (PMT)
     */
    private final DoubleSupplier emSupplier;

    /**
     * The pressuremeter pressure supplier (PMT)
     */
    private final DoubleSupplier pfSupplier;

    /**
     * The pressuremeter structural coefficient supplier (PMT)
     */
    private final DoubleSupplier alphaSupplier;

    /**
     * The cone point resistance supplier (CPT)
     */
    private final DoubleSupplier qcSupplier;

    /**
     * The soil type supplier (CPT)
     */
    private final Supplier<NailSoilInteractionSoilType> soilTypeSupplier;

    /**
     * The customized modulus supplier (Customized)
     */
    private final DoubleSupplier ksbSupplier;

    /**
     * The customized pressure supplier (Customized)
     */
    private final DoubleSupplier pMaxSupplier;

    // Style

    /**
     * color for the p curve
     */
    private final static Color CORAL = Color.decode("#FF7F50");

    /**
     * color for the curve points
     */
    private final static Color BLUEVIOLET = Color.decode("#8A2BE2");

    /**
     * NailSoilInteractionChart constructor.
     *
     * @param bSupplier supplier for the property nail diameter
     * @param lawTypeSupplier supplier for the property nail-soil interaction law
     * @param emSupplier supplier for the property pressuremeter modulus (PMT)
     * @param pfSupplier supplier for the property pressuremeter pressure (PMT)
     * @param alphaSupplier supplier for the property pressuremeter structural coefficient (PMT)
     * @param qcSupplier supplier for the property cone point resistance (CPT)
     * @param soilTypeSupplier supplier for the property soil type (CPT)
     * @param ksbSupplier supplier for the property customized modulus (Customized)
     * @param pMaxSupplier supplier for the property customized pressure (Customized)
     */
    public NailSoilInteractionChart(DoubleSupplier bSupplier,
                                    Supplier<NailSoilInteractionLawType> lawTypeSupplier,
                                    DoubleSupplier emSupplier,
                                    DoubleSupplier pfSupplier,
                                    DoubleSupplier alphaSupplier,
                                    DoubleSupplier qcSupplier,
                                    Supplier<NailSoilInteractionSoilType> soilTypeSupplier,
                                    DoubleSupplier ksbSupplier,
                                    DoubleSupplier pMaxSupplier) {
        // Only the suppliers are stored and none is read here, so each later point request sees
        // whatever value its supplier returns at that moment.
        this.bSupplier = bSupplier;
        this.lawTypeSupplier = lawTypeSupplier;
        this.emSupplier = emSupplier;
        this.pfSupplier = pfSupplier;
        this.alphaSupplier = alphaSupplier;
        this.qcSupplier = qcSupplier;
        this.soilTypeSupplier = soilTypeSupplier;
        this.ksbSupplier = ksbSupplier;
        this.pMaxSupplier = pMaxSupplier;
    }

    @Override
    public ScriptPair getTitle() {
        // The title is a single script built from the frontal behaviour label, with no second
        // part.
        return new ScriptPair(new Script(Resource.getLabel("loi_comportement_frontal")));
    }

    @Override
    public Sequence<Curve> getCurves() {
        // The chart has a single curve, named after the pressure label, declared in kilopascals
        // and drawn as a solid coral line.
        DefaultCurve curve = new DefaultCurve(
                new GeneralNaming(null, new Script(Resource.getLabel("pression2"))),
                Units.KILOPASCAL,
                CORAL,
                CurveStyle.SOLID,
                NumberFormatters.DECIMAL_FORMATTER_000,
                false);
        // The fragment keeps no arrays: every coordinate is recomputed from the suppliers when the
        // chart asks for it.
        curve.addFragment(new CurveFragment() {
            @Override
            public int getPointCount() {
                // A null law gives an empty fragment, and any chosen law gives exactly three
                // points, indexed 0, 1 and 2.
                return lawTypeSupplier.get() == null ? 0 : 3;
            }

            @Override
            public double getX(int i) {
                // Index 0 is always the origin, so no law value is read for it.
                if (i == 0) return 0;
                double kf = 0;
                double p = 0;

                // Each branch reads only the inputs its law uses: CUSTOMIZED takes b, ksb and
                // pMax; PMT takes b, em, pf and alpha; CPT takes b, qc and the soil type.
                if (lawTypeSupplier.get() == NailSoilInteractionLawType.CUSTOMIZED) {
                    kf = NailSoilInteractionLawType.customizedKf(bSupplier.getAsDouble(), ksbSupplier.getAsDouble());
                    p = NailSoilInteractionLawType.customizedP(pMaxSupplier.getAsDouble());
                }
                else if (lawTypeSupplier.get() == NailSoilInteractionLawType.PMT) {
                    kf = NailSoilInteractionLawType.pmtKf(bSupplier.getAsDouble(), emSupplier.getAsDouble(),
                            pfSupplier.getAsDouble(), alphaSupplier.getAsDouble());
                    p = NailSoilInteractionLawType.pmtP(bSupplier.getAsDouble(), emSupplier.getAsDouble(),
                            pfSupplier.getAsDouble(), alphaSupplier.getAsDouble());
                }
                else if (lawTypeSupplier.get() == NailSoilInteractionLawType.CPT) {
                    kf = NailSoilInteractionLawType.cptKf(bSupplier.getAsDouble(), qcSupplier.getAsDouble(), soilTypeSupplier.get());
                    p = NailSoilInteractionLawType.cptP(bSupplier.getAsDouble(), qcSupplier.getAsDouble(), soilTypeSupplier.get());
                }

                // Index 1 ends the linear part where the pressure first reaches p; for example p =
                // 100 and kf = 50000 give x = 100 / 50000 = 0.002.
                if (i == 1) return p / kf;
                // Any other index, which is 2 for this fragment, doubles that displacement at the
                // same pressure; with the numbers above x = 200 / 50000 = 0.004.
                return (2 * p) / kf;
            }

            // The min, max and percentile accessors all return the point's own x, so each point is
            // plotted with no spread around it.
            public double getMinX(int i) {
                return getX(i);
            }

            public double getMaxX(int i) {
                return getX(i);
            }

            public double getPercentile25(int i) {
                return getX(i);
            }

            public double getPercentile50(int i) {
                return getX(i);
            }

            public double getPercentile75(int i) {
                return getX(i);
            }

            @Override
            public double getY(int i) {
                // The same origin rule as getX; every other index sits at height p, which makes
                // points 1 and 2 a horizontal segment.
                if(i == 0) return 0;
                double p = 0;

                if (lawTypeSupplier.get() == NailSoilInteractionLawType.CUSTOMIZED) {
                    p = NailSoilInteractionLawType.customizedP(pMaxSupplier.getAsDouble());
                }
                else if (lawTypeSupplier.get() == NailSoilInteractionLawType.PMT) {
                    p = NailSoilInteractionLawType.pmtP(bSupplier.getAsDouble(), emSupplier.getAsDouble(),
                            pfSupplier.getAsDouble(), alphaSupplier.getAsDouble());
                }
                else if (lawTypeSupplier.get() == NailSoilInteractionLawType.CPT) {
                    p = NailSoilInteractionLawType.cptP(bSupplier.getAsDouble(), qcSupplier.getAsDouble(), soilTypeSupplier.get());
                }

                // p is computed separately from getX, so the two stay on the same point only
                // because both call the same formula with the same suppliers.
                return p;
            }

            @Override
            public PointStyle getPointStyle(int i) {
                // Points are drawn as blue-violet circles, while the segments between them use the
                // coral colour of the curve.
                return PointStyle.CIRCULAR;
            }

            @Override
            public Color getPointColor(int i) {
                return BLUEVIOLET;
            }

            @Override
            public CurveStyle getFragmentStyle() {
                return CurveStyle.SOLID;
            }

            @Override
            public Color getFragmentColor() {
                return CORAL;
            }

            public boolean isEnvelope() {
                return false;
            }
        });
        // The one curve is added to a new list, and the result of add2 is returned as the curve
        // sequence.
        return new SmartList<Curve>(1).add2(
                curve
        );
    }

    @Override
    public Sequence<Zone> getZones() {
        // The returned list is empty, so the chart has no zones.
        return new SmartList<Zone>(0);
    }

    @Override
    public Script getHorizontalAxisName() {
        // The displacement label receives the project's length unit string as the value for its %u
        // placeholder.
        return new Script(Resource.getLabel(
                "deplacement_u",
                new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}));
    }

    @Override
    public Unit getHorizontalAxisUnit() {
        // The horizontal unit is the metre for every unit system.
        return Units.METER;
    }

    @Override
    public Formatter getHorizontalAxisFormatter() {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    public Script getVerticalAxisName() {
        // The pressure label receives the project's pressure unit string for %u, in the same way
        // as the horizontal name.
        return new Script(Resource.getLabel(
                "pression_p",
                new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}));
    }

    @Override
    public Unit getVerticalAxisUnit() {
        // KN maps to kilopascal and MN to megapascal; any other unit system falls back to tonne
        // per square metre.
        if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.KN)
            return Units.KILOPASCAL;
        if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.MN)
            return Units.MEGAPASCAL;
        return Units.TONNE_PER_SQUARED_METER;
    }

    @Override
    public Formatter getVerticalAxisFormatter() {
        // The vertical formatter is chosen by PropertyPanelUtils from the current project.
        return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
    }

    @Override
    public boolean isHorizontalAxisLogarithmic() {
        // Both axes are linear.
        return false;
    }

    @Override
    public boolean isVerticalAxisLogarithmic() {
        return false;
    }

    public boolean isVerticalAxisReversed() {
        return false;
    }

    @Override
    public AxisRules getAxisRules() {
        return null;
    }

    public boolean isEnvelope() {
        return false;
    }

    @Override
    public TooltipFeeder getTooltipFeeder() {
        // Tooltips give values in vertical-versus-horizontal order, which here is pressure against
        // displacement.
        return new DefaultTooltipFeeder(AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS);
    }
}
