package evrilio.talren.gui.chart;

/**
 * Les differents types de bornage pour un axe
 */
public enum AxisBoundingType {

    /** Aucun bornage */
    NO_BOUNDING,

    /** Bornage par rognage */
    CROPPING_BOUNDING,

    /** Bornage impose */
    IMPOSED_BOUNDING
}
