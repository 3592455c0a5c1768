/*
 * A vertex that is paintable and movable, carrying a pore pressure value and a movement of any
 * movement type.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyPolygonalSurfacePoint
extends Vertex, Paintable, Controllable, ReadOnlyMovablePoint {
    
    double getPorePressure();
    
    ReadOnlyPointMovement<?> getMovement();
}
