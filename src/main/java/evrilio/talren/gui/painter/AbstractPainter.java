package evrilio.talren.gui.painter;

import evrilio.talren.business.Paintable;

/**
 * Base class for painters, holding the paintable to be painted.
 * @param <P> The class of paintable to be painted
 */
public abstract class AbstractPainter<P extends Paintable> implements Painter<P> {
	
	/**
	 * The object this painter draws, fixed at construction.
	 */
	protected final P paintable;
	
	protected AbstractPainter(P paintable) {
		this.paintable = paintable;
	}

}
