/*
 * Scale settings: a choice type, a sequence of selected Kutch scales and a manual scale value.
 * ReadOnlyProject extends this interface.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface ReadOnlyScaleParameterable {

    public ScaleChoiceType getScaleChoiceType();
    public Sequence<KutchScale> getSelectedKutchScales();
    public double getManualScale();

}
