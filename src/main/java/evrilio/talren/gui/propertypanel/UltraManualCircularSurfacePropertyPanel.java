/*
 * Property panel that passes its situation, and false, to the interval surface base class.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.Situation;

public class UltraManualCircularSurfacePropertyPanel extends AbstractIntervalSurfacePropertyPanel {

	public UltraManualCircularSurfacePropertyPanel(Situation situation) {
		super(situation, false);
	}
}
