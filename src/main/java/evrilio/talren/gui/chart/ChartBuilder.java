package evrilio.talren.gui.chart;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;

/**
 * Fabrique des {@link Chart}s
 */
public class ChartBuilder {

    /** Le titre */
    private ScriptPair title = null;

    /** Les courbes */
    private final List2<Curve> curves = new SmartList<Curve>();

    /** Les zones */
    private final List2<Zone> zones = new SmartList<Zone>();

    /** Le nom de l'axe horizontal */
    private Script horizontalAxisName = null;

    /** L'unite de l'axe horizontal */
    private Unit horizontalAxisUnit = Units.NO_UNIT;

    /** Le formatter de l'axe horizontal */
    private Formatter horizontalAxisFormatter = GUIFactory.DECIMAL_FORMATTER_00;

    /** Le nom de l'axe vertical */
    private Script verticalAxisName = null;

    /** L'unite de l'axe vertical */
    private Unit verticalAxisUnit = Units.NO_UNIT;

    /** Le formatter de l'axe vertical */
    private Formatter verticalAxisFormatter = GUIFactory.DECIMAL_FORMATTER_00;

    /** Si l'axe horizontal est logarithmique ou pas */
    private boolean horizontalAxisLogarithmic = false;

    /** Si l'axe vertical est logarithmique ou pas */
    private boolean verticalAxisLogarithmic = false;

    /** Les regles sur les axes */
    private AxisRules axisRules = null;

    /** Le tooltip feeder */
    private TooltipFeeder tooltipFeeder = null;

    /** Est-ce qu'un chart a ete construit ? */
    private boolean alreadyBuilt = false;

    /** Constructeur */
    private ChartBuilder() {
    }

    /** Definit la valeur de "title" */
    public ChartBuilder setTitle(final ScriptPair title) {
	// A null title is accepted here but makes build throw.
	this.title = title;
	return this;
    }

    /** Ajoute une valeur a "curves" */
    public ChartBuilder addCurve(final Curve curve) {
	// Curves and zones keep the order in which they are added; duplicates are not filtered.
	curves.add(curve);
	return this;
    }

    /** Ajoute une valeur a "zones" */
    public ChartBuilder addZone(final Zone zone) {
	zones.add(zone);
	return this;
    }

    /** Definit la valeur de "horizontalAxisName" */
    public ChartBuilder setHorizontalAxisName(final Script horizontalAxisName) {
	this.horizontalAxisName = horizontalAxisName;
	return this;
    }

    /** Definit la valeur de "horizontalAxisUnit" */
    public ChartBuilder setHorizontalAxisUnit(final Unit horizontalAxisUnit) {
	this.horizontalAxisUnit = horizontalAxisUnit;
	return this;
    }

    /** Definit la valeur de "horizontalAxisFormatter" */
    public ChartBuilder setHorizontalAxisFormatter(final Formatter horizontalAxisFormatter) {
	this.horizontalAxisFormatter = horizontalAxisFormatter;
	return this;
    }

    /** Definit la valeur de "verticalAxisName" */
    public ChartBuilder setVerticalAxisName(final Script verticalAxisName) {
	this.verticalAxisName = verticalAxisName;
	return this;
    }

    /** Definit la valeur de "verticalAxisUnit" */
    public ChartBuilder setVerticalAxisUnit(final Unit verticalAxisUnit) {
	this.verticalAxisUnit = verticalAxisUnit;
	return this;
    }

    /** Definit la valeur de "verticalAxisFormatter" */
    public ChartBuilder setVerticalAxisFormatter(final Formatter verticalAxisFormatter) {
	this.verticalAxisFormatter = verticalAxisFormatter;
	return this;
    }

    /** Definit la valeur de "horizontalAxisLogarithmic" */
    public ChartBuilder setHorizontalAxisLogarithmic(final boolean horizontalAxisLogarithmic) {
	this.horizontalAxisLogarithmic = horizontalAxisLogarithmic;
	return this;
    }

    /** Definit la valeur de "verticalAxisLogarithmic" */
    public ChartBuilder setVerticalAxisLogarithmic(final boolean verticalAxisLogarithmic) {
	this.verticalAxisLogarithmic = verticalAxisLogarithmic;
	return this;
    }

    /** Definit la valeur de "axisRules" */
    public ChartBuilder setAxisRules(final AxisRules axisRules) {
	this.axisRules = axisRules;
	return this;
    }

    /** Definit la valeur de "tooltipFeeder" */
    public ChartBuilder setTooltipFeeder(final TooltipFeeder tooltipFeeder) {
	this.tooltipFeeder = tooltipFeeder;
	return this;
    }

    /** Construit */
    public Chart build() {
	// A builder yields one chart only, because the chart reads this builder's fields live rather
	// than copying them.
	if (alreadyBuilt) {
	    throw new IllegalStateException("This builder has already built a chart");
	}
	// Title is the only required value; names, rules and the tooltip feeder may stay null, units
	// default to Units.NO_UNIT and formatters to GUIFactory.DECIMAL_FORMATTER_00.
	if (title == null) {
	    throw new IllegalStateException("Title must be set before building");
	}

	// Set only after the checks pass, so a failed build can be retried once the title is set.
	alreadyBuilt = true;
	return new ChartImpl();
    }

    /** Une instance */
    public static ChartBuilder instance() {
	return new ChartBuilder();
    }

    ///////////////// ChartImpl /////////////////

    /** Impl */
    private class ChartImpl implements Chart {

	@Override
	public ScriptPair getTitle() {
	    return title;
	}

	@Override
	public Sequence<Curve> getCurves() {
	    // Each call returns a fresh copy, so callers cannot alter the builder's list through it.
	    return curves.cloneSequence();
	}

	@Override
	public Sequence<Zone> getZones() {
	    return zones.cloneSequence();
	}

	@Override
	public Script getHorizontalAxisName() {
	    return horizontalAxisName;
	}

	@Override
	public Unit getHorizontalAxisUnit() {
	    return horizontalAxisUnit;
	}

	@Override
	public Formatter getHorizontalAxisFormatter() {
	    return horizontalAxisFormatter;
	}

	@Override
	public Script getVerticalAxisName() {
	    return verticalAxisName;
	}

	@Override
	public Unit getVerticalAxisUnit() {
	    return verticalAxisUnit;
	}

	@Override
	public Formatter getVerticalAxisFormatter() {
	    return verticalAxisFormatter;
	}

	@Override
	public boolean isHorizontalAxisLogarithmic() {
	    return horizontalAxisLogarithmic;
	}

	@Override
	public boolean isVerticalAxisLogarithmic() {
	    return verticalAxisLogarithmic;
	}

	@Override
	public AxisRules getAxisRules() {
	    return axisRules;
	}

	@Override
	public TooltipFeeder getTooltipFeeder() {
	    return tooltipFeeder;
	}
    }
}
