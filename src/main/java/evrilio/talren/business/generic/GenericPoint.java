package evrilio.talren.business.generic;

import evrilio.talren.business.Point;
import evrilio.talren.business.Vertex;

/**
 * Punkt powiazany z odpowiadajacym mu punktem projektu.
 */
public interface GenericPoint extends Vertex {
    /**
     * Project point this one was produced from.
     */
    public Point getOriginal();
}
