/*
 * Hit-test contract: each implementation answers whether a given point falls inside it.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

public interface SelectionBounds {

	boolean contains(Point2D point);

}
