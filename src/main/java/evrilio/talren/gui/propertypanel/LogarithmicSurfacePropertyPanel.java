package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.Situation;

/**
 * Defines the property panel of logarithmic slip surfaces.
 */
public class LogarithmicSurfacePropertyPanel extends AbstractIntervalSurfacePropertyPanel {

    /**
     * Constructor with default values.
     * 
     * @param situation situation of the surface to edit
     */
    public LogarithmicSurfacePropertyPanel(final Situation situation) {
        // The true flag is passed to the interval surface panel; its meaning is defined there.
        super(situation, true);
    }

}
