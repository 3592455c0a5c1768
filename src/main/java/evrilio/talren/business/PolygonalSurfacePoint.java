/*
 * Declares a mutable surface point that joins the vertex, read-only, XML-export and movable-point
 * views, and adds setters for location, pore pressure and movement.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;

public interface PolygonalSurfacePoint extends Vertex, ReadOnlyPolygonalSurfacePoint,
	XMLExportablePrototype, MovablePoint
{
	void setLocation(double x,double y);
	void setLocation(Point2D nouvelleLocalisation);
	void setLocation(Vertex vertex);
	void setPorePressure(double porePressure);
	@Override
	PointMovement<?> getMovement();
	void setMovement(PointMovement<?> pointMovement);

	PolygonalSurfacePoint clonePolygonalSurfacePoint(Situation situation);
	}
