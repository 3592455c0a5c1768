package evrilio.talren.gui.chart;

/**
 * Les differents ordres d'axes possibles
 */
public enum AxisOrder {

    /** L'axe vertical versus l'axe horizontal */
    VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS,

    /** L'axe horizontal versus l'axe vertical */
    HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS
}
