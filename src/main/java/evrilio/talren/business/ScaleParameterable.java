package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * [Business Interface]
 * Describes a class whose parameters are restricted by
 * scale usage choice.
 */
public interface ScaleParameterable extends ReadOnlyScaleParameterable {
    
    /**
     * The kutch scale selection and the manual scale matter only for their matching scale choice
     * type.
     */
    void setScaleChoiceType(ScaleChoiceType scaleChoiceType);
    
    //for automatically kutsched scale
    void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales);
    
    void setManualScale(double manualScale);
}
