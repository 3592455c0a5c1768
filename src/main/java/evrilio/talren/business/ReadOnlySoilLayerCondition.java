/*
 * Read-only link that ties one situation to one soil layer, tagged with a SoilLayerConditionType.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlySoilLayerCondition extends Controllable {

    ReadOnlySituation getSituation();

    ReadOnlySoilLayer getSoilLayer();

    SoilLayerConditionType getSoilLayerConditionType();
}
