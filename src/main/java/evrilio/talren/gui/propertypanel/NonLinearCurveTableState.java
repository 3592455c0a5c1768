/*
 * Button states of the curve table, by point limits and selection.
 */
package evrilio.talren.gui.propertypanel;

public enum NonLinearCurveTableState
{
   LIST_MINIMUM, LIST_NOT_SELECTED, LIST_SELECTED, LIST_MAXIMUM
}
