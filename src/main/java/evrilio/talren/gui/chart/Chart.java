package evrilio.talren.gui.chart;

import evrilio.common.Formatter;
import evrilio.common.Sequence;
import evrilio.talren.business.Unit;

/**
 * Definit un graphique
 */
public interface Chart {

    /** Le titre du graphique */
    ScriptPair getTitle();

    /** Les courbes de ce graphique */
    Sequence<Curve> getCurves();

    /** Les zones de ce graphique */
    Sequence<Zone> getZones();

    /** Le nom de l'axe horizontal */
    Script getHorizontalAxisName();

    /** L'unite de l'axe horizontal */
    Unit getHorizontalAxisUnit();

    /** Le formatter de l'axe horizontal */
    Formatter getHorizontalAxisFormatter();

    /** Le nom de l'axe vertical */
    Script getVerticalAxisName();

    /** L'unite de l'axe vertical */
    Unit getVerticalAxisUnit();

    /** Le formatter de l'axe vertical */
    Formatter getVerticalAxisFormatter();

    /** Si l'axe horizontal est logarithmique ou pas */
    boolean isHorizontalAxisLogarithmic();

    /** Si l'axe vertical est logarithmique ou pas */
    boolean isVerticalAxisLogarithmic();

    /** Les regles sur les axes */
    AxisRules getAxisRules();

    /** Son effet de bord pour fabriquer les tooltips */
    TooltipFeeder getTooltipFeeder();
}
