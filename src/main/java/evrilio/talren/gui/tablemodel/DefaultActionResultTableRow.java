/*
 * Holds one row of an action result table as fixed values given at construction. NaN marks a value
 * the row does not have: each of the three components vk, hk and mk is visible exactly when it is
 * not NaN. The first two constructors stand for force actions (vk and hk, no mk) and moment
 * actions (mk only). The third sets all three. Nothing is recomputed after construction, and the
 * application point and description have no visibility test.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.result.StabilityResultManager;

public class DefaultActionResultTableRow implements ActionResultTableRow {

    private final StabilityResultManager stabilityResultManager;
    private final String actionName;
    private final String actionNature;
    private final String actionCharacter;
    /**
     * Vertical component, NaN when the row carries no vertical value.
     */
    private final double vkValue;
    /**
     * Horizontal component, NaN when the row carries no horizontal value.
     */
    private final double hkValue;
    /**
     * Moment component, NaN when the row carries no moment value.
     */
    private final double mkValue;
    private final double applicationPointXValue;
    private final double applicationPointYValue;
    private final String actionDescription;

    /**
     * Row for an action with vertical and horizontal components only: mk is forced to NaN, so
     * isMkValueVisible returns false and the other two visibility tests depend on the values
     * passed.
     */
    public DefaultActionResultTableRow(final StabilityResultManager stabilityResultManager,
                                       final String actionName,
                                       final String actionNature,
                                       final String actionCharacter,
                                       final double vkValue,
                                       final double hkValue,
                                       final double applicationPointXValue,
                                       final double applicationPointYValue,
                                       final String actionDescription) {
        this.stabilityResultManager = stabilityResultManager;
        this.actionName = actionName;
        this.actionNature = actionNature;
        this.actionCharacter = actionCharacter;
        this.vkValue = vkValue;
        this.hkValue = hkValue;
        // NaN here, not 0, is what makes the moment cell hidden rather than shown as zero.
        this.mkValue = Double.NaN;
        this.applicationPointXValue = applicationPointXValue;
        this.applicationPointYValue = applicationPointYValue;
        this.actionDescription = actionDescription;
    }

    /**
     * Row for a moment-only action: vk and hk are forced to NaN. For example, mk 12.5 gives
     * isMkValueVisible true and both isVkValueVisible and isHkValueVisible false.
     */
    public DefaultActionResultTableRow(final StabilityResultManager stabilityResultManager,
                                       final String actionName,
                                       final String actionNature,
                                       final String actionCharacter,
                                       final double mkValue,
                                       final double applicationPointXValue,
                                       final double applicationPointYValue,
                                       final String actionDescription) {
        this.stabilityResultManager = stabilityResultManager;
        this.actionName = actionName;
        this.actionNature = actionNature;
        this.actionCharacter = actionCharacter;
        this.vkValue = Double.NaN;
        this.hkValue = Double.NaN;
        this.mkValue = mkValue;
        this.applicationPointXValue = applicationPointXValue;
        this.applicationPointYValue = applicationPointYValue;
        this.actionDescription = actionDescription;
    }

    /**
     * Row with all three components. Passing NaN for any of them still hides that cell, since
     * visibility is only a NaN test.
     */
    public DefaultActionResultTableRow(final StabilityResultManager stabilityResultManager,
                                       final String actionName,
                                       final String actionNature,
                                       final String actionCharacter,
                                       final double vkValue,
                                       final double hkValue,
                                       final double mkValue,
                                       final double applicationPointXValue,
                                       final double applicationPointYValue,
                                       final String actionDescription) {
        this.stabilityResultManager = stabilityResultManager;
        this.actionName = actionName;
        this.actionNature = actionNature;
        this.actionCharacter = actionCharacter;
        this.vkValue = vkValue;
        this.hkValue = hkValue;
        this.mkValue = mkValue;
        this.applicationPointXValue = applicationPointXValue;
        this.applicationPointYValue = applicationPointYValue;
        this.actionDescription = actionDescription;
    }

    @Override
    public String getActionName() {
        return this.actionName;
    }

    @Override
    public String getActionNature() {
        return this.actionNature;
    }

    @Override
    public String getActionCharacter() {
        return this.actionCharacter;
    }

    @Override
    public double getVkValue() {
        return this.vkValue;
    }

    /**
     * Double.isNaN is needed because NaN never equals itself, so comparing with == Double.NaN
     * would always be false.
     */
    @Override
    public boolean isVkValueVisible() {
        return !(Double.isNaN (this.vkValue));
    }

    @Override
    public double getHkValue() {
        return this.hkValue;
    }

    @Override
    public boolean isHkValueVisible() {
        return !(Double.isNaN (this.hkValue));
    }

    @Override
    public double getMkValue() {
        return this.mkValue;
    }

    @Override
    public boolean isMkValueVisible() {
        return !(Double.isNaN (this.mkValue));
    }

    /**
     * The application point has no NaN test, so callers get the stored value as given, NaN
     * included.
     */
    @Override
    public double getApplicationPointX() {
        return this.applicationPointXValue;
    }

    @Override
    public double getApplicationPointY() {
        return this.applicationPointYValue;
    }

    @Override
    public String getActionDescription() {
        return this.actionDescription;
    }

}
