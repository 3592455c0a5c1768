/*
 * Object that can be checked: it adds its controls to a set and gives its project.
 */
package evrilio.talren.business.control;

import evrilio.common.Nameable;
import evrilio.talren.business.ReadOnlyProject;

public interface Controllable extends Nameable {

	ControlSet getControls(final ControlSet controlSet);
	
	ReadOnlyProject getProject();
	
}
