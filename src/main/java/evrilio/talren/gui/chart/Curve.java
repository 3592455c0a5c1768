package evrilio.talren.gui.chart;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.Sequence;
import evrilio.talren.business.Unit;

/**
 * Definit une courbe affichee dans un {@link Chart}
 */
public interface Curve {

    /** Le nommage de cette courbe */
    Naming getNaming();

    /** L'unite de cette courbe */
    Unit getUnit();

    /** Les fragments */
    Sequence<CurveFragment> getFragments();

    /** Les donnees */
    Sequence<CurveData> getDatas();

    /** La couleur globale de cette courbe */
    Color getColor();

    /** Le style global de cette courbe */
    CurveStyle getStyle();

    /** Le formatter de cette courbe */
    Formatter getFormatter();

    /** Si l'aire sous-jacente a cette courbe doit etre ombree ou pas */
    boolean isShady();

    /** L'objet utilisateur associe a cette courbe */
    Object getUserObject();
}
