package evrilio.talren.gui.print;

import evrilio.common.Nameable;
import evrilio.talren.business.Paintable;

/**
 * Something of the model that can be printed (the project, a phase, a situation): it has a name,
 * it can be painted (its graphical bounds give the frame of its print shots), and the type
 * parameter is the enum of the parts a printer can make of it.
 *
 * @param <T> the enum of the print types of this printable
 */
public interface Printable<T extends Enum<T>> extends Paintable, Nameable
{
	/**
	 * Tells whether isovalues (pore pressures on a mesh) can be computed and shown for this
	 * printable.
	 *
	 * @return true when isovalues can be shown
	 */
	boolean isCompatibleWithIsovalue();
}
