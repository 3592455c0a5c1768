package evrilio.talren.business;

import evrilio.common.Nameable;

/**
 * Defines a paintable object that has a name.
 */
public interface ElementaryPaintable extends Paintable, Nameable {

}
