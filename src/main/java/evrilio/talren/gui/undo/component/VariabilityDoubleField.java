/*
 * A double field whose descriptor comes from an AvailableParameter, and which installs a
 * VariabilityPlugin tied to that parameter and to itself.
 */
package evrilio.talren.gui.undo.component;

import evrilio.talren.business.variability.AvailableParameter;

public class VariabilityDoubleField extends DoubleField implements VariabilityField {


    public VariabilityDoubleField(DoubleSource source, AvailableParameter availableParameter) {
        super(source, availableParameter.getDescriptor());
        installPlugin(new VariabilityPlugin(availableParameter, this));
    }


}
