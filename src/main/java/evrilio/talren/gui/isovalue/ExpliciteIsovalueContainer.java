/*
 * Isovalue container compiling its values on request from a parent progress monitor and a
 * whiteboard, returning a monitor.
 */
package evrilio.talren.gui.isovalue;

import evrilio.common.ProgressMonitor;
import evrilio.common.mesh.IsovalueContainer;
import evrilio.common.task.Whiteboard;

public interface ExpliciteIsovalueContainer extends IsovalueContainer {
	ProgressMonitor compileIsovalue(ProgressMonitor parentMonitor, Whiteboard whiteboard);
}
