/*
 * Import message saying that an angle was brought into range. It appends both values to the
 * angle_corrige label, for example (-90.0 => 270.0).
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;

public class CorrectedAngleMessage implements ImportMessage {

    private final double initialValue;
    private final double correctedValue;

    public CorrectedAngleMessage(double initialValue, double correctedValue) {
        this.initialValue = initialValue;
        this.correctedValue = correctedValue;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_corrige") + " (" + initialValue + " => " + correctedValue + ")";
    }
}
