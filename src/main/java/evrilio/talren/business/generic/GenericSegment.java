/*
 * Edge between GenericPoint ends that returns a ReadOnlyPolygon for a given ReadOnlyStage through
 * getUnderPolygon.
 */
package evrilio.talren.business.generic;

import evrilio.talren.business.Edge;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Prosty odcinek (kraw) zbudowany z punktow.
 */
public interface GenericSegment<P extends GenericPoint> extends Edge<P> {
    public ReadOnlyPolygon getUnderPolygon( final ReadOnlyStage onStage );
}
