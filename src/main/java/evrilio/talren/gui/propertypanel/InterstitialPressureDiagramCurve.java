/*
 * Turns an interstitial pressure profile into a single solid royal-blue chart curve. Its fragments
 * come from InterstitialPressureProfileUtils.getDiagram, with one two-point
 * InterstitialPressureDiagramCurveFragment for each diagram leg, and it has no separate data
 * points. Unit and number formatting depend on the unit system of the project that owns the
 * profile's stage, and that system is read again on every call.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.text.Format;
import java.text.ParseException;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.CurveData;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.CurveStyle;
import evrilio.talren.gui.chart.GeneralNaming;
import evrilio.talren.gui.chart.Naming;
import evrilio.talren.gui.chart.Script;

/**
 * Describes the curve of the pressure diagram of an {@link InterstitialPressureProfile}.
 *
 * @see CurveFragment
 */
public class InterstitialPressureDiagramCurve implements Curve {

    private final InterstitialPressureProfile interstitialPressureProfile;

    /**
     * Same colour as the points drawn by InterstitialPressureDiagramCurveFragment, whose
     * connecting segments use a lighter blue.
     */
    private static final Color ROYALBLUE = Color.decode("#4169E1");

    /**
     * Constructor.
     *
     * @param interstitialPressureProfile the given {@link InterstitialPressureProfile}
     */
    public InterstitialPressureDiagramCurve(InterstitialPressureProfile interstitialPressureProfile) {
        this.interstitialPressureProfile = interstitialPressureProfile;
    }

    @Override
    public Naming getNaming() {
        // The first argument is null and only the localized pressure label is supplied.
        return new GeneralNaming(null, new Script(Resource.getLabel("pression_interstitielle")));
    }

    @Override
    public Unit getUnit() {
        // KN gives kilopascals, MN megapascals, and any other system tonnes per square metre,
        // matching the vertical axis unit of InterstitialPressureDiagramChart.
        if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return Units.KILOPASCAL;
        }
        if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return Units.MEGAPASCAL;
        }
        return Units.TONNE_PER_SQUARED_METER;
    }

    @Override
    public Sequence<CurveFragment> getFragments() {
        // Each leg of the computed diagram becomes one fragment, so a diagram with three legs
        // yields three fragments and six plotted points, and an empty diagram yields an empty
        // list.
        return new SmartList<>(InterstitialPressureProfileUtils.getDiagram(interstitialPressureProfile).stream()
                .map(InterstitialPressureDiagramCurveFragment::new)
                .toArray(InterstitialPressureDiagramCurveFragment[]::new));
    }

    @Override
    public Sequence<CurveData> getDatas() {
        // No standalone data points; every plotted value comes from the fragments.
        return new SmartList<>(0);
    }

    @Override
    public Color getColor() {
        return ROYALBLUE;
    }

    @Override
    public CurveStyle getStyle() {
        return CurveStyle.SOLID;
    }

    @Override
    public Formatter getFormatter() {
        // Each method looks up the unit-dependent formatter again instead of keeping one, so
        // values formatted after a change of the project's unit system use the new system.
        return new Formatter() {
            @Override
            public String valueToString(double value) throws ParseException {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile
                        .getStage().getProject()).valueToString(value);
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile
                        .getStage().getProject()).valueToString(value);
            }

            @Override
            public Object stringToValue(String string) throws ParseException {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile
                        .getStage().getProject()).stringToValue(string);
            }

            @Override
            public Format getFormat() {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile
                        .getStage().getProject()).getFormat();
            }
        };
    }

    @Override
    public boolean isShady() {
        return false;
    }

    public boolean isMirrored() {
        return false;
    }

    @Override
    public Object getUserObject() {
        return null;
    }

    public boolean isEnvelope() {
        return false;
    }
}
