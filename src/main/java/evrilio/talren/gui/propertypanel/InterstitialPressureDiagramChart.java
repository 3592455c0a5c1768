/*
 * Supplies the chart settings for a single interstitial pressure profile: one curve built from the
 * profile, no zones, no title and no axis rules. The horizontal axis shows local abscissa in
 * metres and the vertical axis shows pressure. Every pressure-related setting reads the unit
 * system of the project that owns the profile's stage at the moment it is called, so the vertical
 * label, unit and formatter follow that project's current choice. The curve and the lists are
 * created anew on each call rather than kept.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.chart.AxisOrder;
import evrilio.talren.gui.chart.AxisRules;
import evrilio.talren.gui.chart.Chart;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.DefaultTooltipFeeder;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.ScriptPair;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.chart.Zone;

/**
 * Describes which chart should be use to display the given {@link InterstitialPressureProfile}.
 */
public class InterstitialPressureDiagramChart implements Chart {

    private final InterstitialPressureProfile interstitialPressureProfile;

    /**
     * Constructor.
     *
     * @param interstitialPressureProfile the {@link InterstitialPressureProfile} to display
     */
    public InterstitialPressureDiagramChart(InterstitialPressureProfile interstitialPressureProfile) {
        this.interstitialPressureProfile = interstitialPressureProfile;
    }

    @Override
    public ScriptPair getTitle() {
        return null;
    }

    @Override
    public Sequence<Curve> getCurves() {
        // Wraps a new InterstitialPressureDiagramCurve in a one-element list; the curve builds its
        // fragments from the profile only when asked.
        return new SmartList<Curve>(1).add2(new InterstitialPressureDiagramCurve(interstitialPressureProfile));
    }

    @Override
    public Sequence<Zone> getZones() {
        return new SmartList<>(0);
    }

    @Override
    public Script getHorizontalAxisName() {
        return new Script(Resource.getLabel("x_local_m"));
    }

    @Override
    public Unit getHorizontalAxisUnit() {
        return Units.METER;
    }

    @Override
    public Formatter getHorizontalAxisFormatter() {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    public Script getVerticalAxisName() {
        // The localized label holds the placeholder %u, which is replaced by the project's
        // pressure unit string before the script is built.
        return new Script(Resource.getLabel2("pression_interstitielle_u")
                .withString("%u")
                .replacedBy(interstitialPressureProfile.getStage().getProject().getUnitSystem().getPressureUnitString())
                .compiled());
    }

    @Override
    public Unit getVerticalAxisUnit() {
        // KN maps to kilopascals and MN to megapascals; any other unit system falls through to
        // tonnes per square metre. InterstitialPressureDiagramCurve.getUnit uses the same mapping,
        // so the two must change together.
        if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return Units.KILOPASCAL;
        }
        if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return Units.MEGAPASCAL;
        }
        return Units.TONNE_PER_SQUARED_METER;
    }

    @Override
    public Formatter getVerticalAxisFormatter() {
        return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject());
    }

    @Override
    public boolean isHorizontalAxisLogarithmic() {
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
        // Tooltips give the vertical value against the horizontal one, that is pressure versus
        // local abscissa.
        return new DefaultTooltipFeeder(AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS);
    }
}
