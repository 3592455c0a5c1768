/*
 * Nail-soil interaction parameters for one soil layer in one stage. It holds a law type, a soil
 * type, and scalar parameters returned as stored.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyNailSoilInteractionSoilLayerDefinition extends Controllable {

    ReadOnlyStage getStage();

    ReadOnlySoilLayer getSoilLayer();

    NailSoilInteractionLawType getLawType();

    double getEm();
    double getPf();
    double getAlpha();
    double getQc();

    NailSoilInteractionSoilType getSoilType();
    double getG();
    double getNu();
    double getHorizontalModulus();
    double getMaximalPressure();

}
