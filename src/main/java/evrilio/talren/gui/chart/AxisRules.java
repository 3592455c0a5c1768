package evrilio.talren.gui.chart;

/**
 * Regles affectant les deux axes d'un graphique
 */
public interface AxisRules {

    /** Le bornage de l'axe horizontal en bas */
    AxisBoundingType getHorizontalAxisMinimumBoundingType();

    /** La valeur minimale de l'axe horizontal */
    double getHorizontalAxisMinimum();

    /** Le bornage de l'axe horizontal en haut */
    AxisBoundingType getHorizontalAxisMaximumBoundingType();

    /** La valeur maximale de l'axe horizontal */
    double getHorizontalAxisMaximum();

    /** Le bornage de l'axe vertical en bas */
    AxisBoundingType getVerticalAxisMinimumBoundingType();

    /** La valeur minimale de l'axe vertical */
    double getVerticalAxisMinimum();

    /** Le bornage de l'axe vertical en haut */
    AxisBoundingType getVerticalAxisMaximumBoundingType();

    /** La valeur maximale de l'axe vertical */
    double getVerticalAxisMaximum();
}
