/*
 * Vertex tied to a segment with GenericPoint ends and a double relative position on it.
 */
package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Punkt po³o¿ony wzglednie na szczece.
 */
public interface GenericRelativePoint extends Vertex {
    public GenericSegment<? extends GenericPoint> getSegment();
    public double getRelativePosition();
}
