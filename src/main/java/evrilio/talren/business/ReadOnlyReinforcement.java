/*
 * Entered reinforcement, with flags telling whether its X and Y were entered, and the groups it
 * contains.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlyReinforcement extends GeneralReinforcement, Controllable, ReadOnlyCommentable {

    /**
     * Redeclared to return the mutable Project type.
     */
    @Override
    public Project getProject();

    boolean isPointXEntered();
    boolean isPointYEntered();

    Sequence<? extends ReadOnlyReinforcementGroup> getGroups();
}
