package evrilio.talren.gui.painter;

import evrilio.talren.business.Paintable;

/** Painter interface. */
public interface Painter<P extends Paintable> extends ExcentricPainter {
}
