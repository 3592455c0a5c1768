/*
 * Exposes a project's points, segments and polygons, its x bounds and substratum bottom, and
 * accepts polygon additions, removals and replacements.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface PolygonizableProject
	{
	Sequence<Point> getPoints();
	Sequence<Segment> getSegments();
	Sequence<? extends ReadOnlyPolygon> getPolygons();
	double getXMin();
	double getXMax();
	double getSubstratumBottomCotation();
	void addPolygon(Polygon polygon);
	void addPolygons(Sequence<Polygon> polygons);
	void removePolygon(ReadOnlyPolygon polygon);
	void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor);

	/**
	 * Returns the wider Project interface to callers that hold only this view.
	 */
	Project getProjectInstance();
	EnvelopeCacheKey getEnvelopeCacheKey(boolean clearCache, ReadOnlyStage stage);
	}
