package evrilio.talren.business;

import java.awt.Color;

import evrilio.common.Nameable;

/**
 * Activable Objects include {@link NailingHead}s, {@link Structure}s or
 * modifications within {@link Stage}s
 */
public interface Activable extends ActivablePrototype, Nameable, Paintable {
	/**
	 * Color to use for displaying inactive {@link Activable} elements
	 */
	Color DISABLED_COLOR = new Color(200, 200, 200, 150);
}
