/*
 * Finds the stretches of the groundwater line lying outside the terrain, all within the
 * constructor. It closes the envelope's surface vertices down to the substratum bottom into a JTS
 * polygon, gathers the groundwater points and the points where the groundwater line meets the
 * surface line, nudges each to sit inside or beside that polygon, sorts them, and groups
 * consecutive pairs whose midpoint lies outside into snippets. The snippets are chained into one
 * point list joined by points 1000 below their ends, and the result counts as incorrect when any
 * snippet is not level.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;
import java.util.Collections;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericPoint;

public class ExternalGroundwaterDeterminator {
	private final List2<Vertex> externalGroundwaterPoints;
	private final List2<ExternalGroundwaterSnippet> externalGroundwaterSnippets;
	private final boolean correct;
	
	public ExternalGroundwaterDeterminator( final KernelCompilator compilator ) {
		Sequence<? extends GenericGroundwaterPoint> producedGroundwaterPoints = compilator.getProducedGroundwaterPoints();
		final double substratumBottomCotation = compilator.getProject().getSubstratumBottomCotation();

		// wspó³rzêdne powierzchni terenu
		Sequence<GenericPoint> envelopePoints = compilator.getProducedSlopeEnvelope().getEnvelopeVertices(); 

		// tworzenie poligonu reprezentuj¹cego powierzchniê
		List2<Coordinate> list = new SmartList<Coordinate>();
		for( GenericPoint pt: envelopePoints ) {
			list.add( new Coordinate( pt.getX(), pt.getY() ) );
		}

		// The ring runs along the surface vertices in envelope order, straight down at the last x
		// to the bottom, back along the bottom to the first x, and up to the first vertex; surface
		// (0,10),(20,4) with bottom b gives (0,10),(20,4),(20,b),(0,b),(0,10).
		list.add( new Coordinate( envelopePoints.getLast().getX(), substratumBottomCotation ) );
		list.add( new Coordinate( envelopePoints.getFirst().getX(), substratumBottomCotation ) );
		// Repeating the first coordinate closes the ring, which a JTS LinearRing requires.
		list.add( new Coordinate( envelopePoints.getFirst().getX(), envelopePoints.getFirst().getY() ) );

		LinearRing slopeRing = new LinearRing( new CoordinateArraySequence( list.toArray( new Coordinate[ list.size() ] ) ), ProjectUtils.GEOMETRY_FACTORY);
		Polygon slopePolygon = new Polygon( slopeRing, new LinearRing[0], ProjectUtils.GEOMETRY_FACTORY );

		// tworzenie linii dla terenu
		Coordinate[] coordinates = new Coordinate[ envelopePoints.size() ];
		for( int i = 0; i < coordinates.length; i++ ) {
			coordinates[i] = new Coordinate( envelopePoints.get(i).getX(), envelopePoints.get(i).getY() );
		}
		LineString slopeLineString = new LineString( new CoordinateArraySequence( coordinates ), ProjectUtils.GEOMETRY_FACTORY );

		// tworzenie linii dla uk³adu w*d
		coordinates = new Coordinate[ producedGroundwaterPoints.size() ];
		for( int i = 0; i < coordinates.length; i++ ) {
			coordinates[i] = new Coordinate( producedGroundwaterPoints.get(i).getX(), producedGroundwaterPoints.get(i).getY() );
		}
		LineString groundwaterLineString = new LineString( new CoordinateArraySequence( coordinates ), ProjectUtils.GEOMETRY_FACTORY );

		// poszukiwanie przeciêæ
		Geometry intersection = slopeLineString.intersection( groundwaterLineString );

		// lista definicji przeciêæ i innych punktów do analizowania
		List2<Vertex> pointsToAnalyze = new SmartList<Vertex>();


		// przeniesienie wszystkich istotnych punktów w*da
		for( GenericGroundwaterPoint gwPoint: producedGroundwaterPoints ) {
			// Groundwater points go in first, so an intersection point with identical coordinates
			// is dropped by addIfNotPresent rather than added twice.
			addIfNotPresent( pointsToAnalyze, determineCorrectPoint( gwPoint, slopePolygon, compilator.getProject() ) );
		}

		// dodanie definicji przeciêcia, jeœli istnieje
		if( intersection instanceof Point ) {//pojedynczy punkt przeciêcia
			addIfNotPresent( pointsToAnalyze, determineCorrectPoint( (Point) intersection, slopePolygon, compilator.getProject() ) );
		}else if( intersection instanceof MultiPoint ) {//przeciêcie to zbiór punktów
			// JTS models MultiPoint as a GeometryCollection, so this branch has to be tested
			// before the GeometryCollection one.
			MultiPoint multiPoint = (MultiPoint) intersection;
			for( int i = 0; i < multiPoint.getNumGeometries(); i++ ) {
				addIfNotPresent( pointsToAnalyze, determineCorrectPoint( (Point) multiPoint.getGeometryN( i ), slopePolygon, compilator.getProject() ) );
			}
		}else if( intersection instanceof LineString ) {//przeciêcia to linia
			// A line result means the groundwater runs along the surface; every vertex of the
			// shared stretch is kept.
			LineString lineString = (LineString) intersection;
			for( int i = 0; i < lineString.getNumPoints(); i++ ) {
				addIfNotPresent( pointsToAnalyze, determineCorrectPoint( lineString.getPointN( i ), slopePolygon, compilator.getProject() ) );
			}
		}else if( intersection instanceof GeometryCollection ) {//przeciêcie to kolekcja powy¿szych
			// Mixed results and MultiLineString, which JTS also models as a GeometryCollection,
			// arrive here; only their points and line strings are used.
			GeometryCollection geometryCollection = (GeometryCollection) intersection;
			for( int i = 0; i < geometryCollection.getNumGeometries(); i++ ) {
				Geometry geometry = geometryCollection.getGeometryN( i );
				if( geometry instanceof Point ) {//pojedynczy punkt przeciêcia
					addIfNotPresent( pointsToAnalyze, determineCorrectPoint( (Point) geometry, slopePolygon, compilator.getProject() ) );
				}else if( geometry instanceof LineString ) {//przeciêcia to linia
					LineString lineString = (LineString) geometry;
					for( int j = 0; j < lineString.getNumPoints(); j++ ) {
						addIfNotPresent( pointsToAnalyze, determineCorrectPoint( lineString.getPointN( j ), slopePolygon, compilator.getProject() ) );
					}
				}else {
					Common.getLogger().warn( "Unknown type of geometry inside a GeometryCollection object (" + geometry.getClass() + ")" );
				}
			}
		}else {
			// Other geometry types are only logged, and the analysis goes on with the points
			// already gathered.
			Common.getLogger().warn( "Unknown type of geometry (" + intersection.getClass() + ")" );
		}

		// sortowanie punktów
		Collections.sort( pointsToAnalyze, Vertex.VERTEX_ABSCISSA_COMPARATOR );
		
		// szukanie wycinkow lezacych poza poligonem terenu
		externalGroundwaterSnippets = new SmartList<ExternalGroundwaterSnippet>();
		// Holds the run currently outside the polygon; it is non-empty only while such a run is
		// open.
		List2<Vertex> tempPointList = new SmartList<Vertex>();
		for( int i = 1; i < pointsToAnalyze.size(); i++ ) {
			Vertex point1 = pointsToAnalyze.get( i - 1 );
			Vertex point2 = pointsToAnalyze.get( i );
			// Each pair is judged by its midpoint alone.
			Point2D midPoint = new Point2D.Double( ( point1.getX() + point2.getX() ) / 2d, ( point1.getY() + point2.getY() ) / 2d );
			Point midPoint2 = new Point( new CoordinateArraySequence( new Coordinate[]{ new Coordinate( midPoint.getX(), midPoint.getY() ) } ), ProjectUtils.GEOMETRY_FACTORY );
			// contains is false on the polygon boundary, so the 0.0005 distance test keeps
			// stretches lying on the surface from counting as outside.
			if( !slopePolygon.contains( midPoint2 ) && !slopePolygon.isWithinDistance( midPoint2, 0.0005d ) ) {
				// A new run starts with point1; in a continuing run point1 is already its last
				// point.
				if( tempPointList.isEmpty() ) {
					tempPointList.add( point1 );
				}
				tempPointList.add( point2 );
			}else if( !tempPointList.isEmpty() ) {
				// Pairs A-B and B-C outside followed by C-D inside produce one snippet [A, B, C].
				externalGroundwaterSnippets.add( new ExternalGroundwaterSnippet( tempPointList.cloneSequence() ) );
				tempPointList.clear();
			}
		}
		// A run still open when the points end becomes the last snippet.
		if( !tempPointList.isEmpty() ) {
			externalGroundwaterSnippets.add( new ExternalGroundwaterSnippet( tempPointList.cloneSequence() ) );
		}

		// wycinki laczone punktami obnizonymi o 1000 m
		externalGroundwaterPoints = new SmartList<Vertex>();
		boolean notValid = false;
		for( int i = 0; i < externalGroundwaterSnippets.size(); i++ ) {
			ExternalGroundwaterSnippet snippet = externalGroundwaterSnippets.get( i );
			if( i > 0 ) {
				ExternalGroundwaterSnippet previousSnippet = externalGroundwaterSnippets.get( i - 1 );
				// Two points 1000 below the previous snippet's last point and the next snippet's
				// first point join them: an end at (12, 5) and a start at (30, 5) give (12, -995)
				// and (30, -995).
				externalGroundwaterPoints.add( new VertexPoint( previousSnippet.getPoints().getLast().getX(), previousSnippet.getPoints().getLast().getY() - 1000d, true ) );
				externalGroundwaterPoints.add( new VertexPoint( snippet.getPoints().getFirst().getX(), snippet.getPoints().getFirst().getY() - 1000d, true ) );
			}
			externalGroundwaterPoints.addAll( snippet.getPoints() );
			if( !snippet.isValid() ) {
				notValid = true;
			}
		}
		
		// One snippet that is not level makes the whole result incorrect; with no snippets both
		// lists stay empty and correct is true.
		correct = !notValid;
	}
	
	public Sequence<Vertex> getExternalGroundwaterPoints() {
		return externalGroundwaterPoints.cloneSequence();
	}
	
	public Sequence<ExternalGroundwaterSnippet> getExternalGroundwaterSnippets() {
		return externalGroundwaterSnippets.cloneSequence();
	}

	public boolean isCorrect() {
		return correct;
	}
	
	private static Vertex determineCorrectPoint( final Point point, final Polygon slopePolygon, final Project project ) {
		return determineCorrectPoint( new VertexPoint( point.getX(), point.getY() ), slopePolygon, project );
	}
	
	private static Vertex determineCorrectPoint( final Vertex vertex, final Polygon slopePolygon, final Project project ) {
		// Exact comparison: only points whose x equals the project's getXMin or getXMax exactly
		// are kept unchanged.
		if( vertex.getX() == project.getXMin() || vertex.getX() == project.getXMax() ) {
			//punkty na skrajach projektu pozostaja bez zmian
			return vertex;
		}else {
			Vertex roundedVertex = new VertexPoint( vertex.getX(), vertex.getY(), true );
			Point roundedPoint = new Point( new CoordinateArraySequence( new Coordinate[]{ new Coordinate( roundedVertex.getX(), roundedVertex.getY() ) } ), ProjectUtils.GEOMETRY_FACTORY );
			// The rounded copy is accepted only when strictly inside the polygon; otherwise it is
			// shifted 0.001 back toward the original x (rounded down gets plus 0.001, rounded up
			// gets minus 0.001) with y unchanged, and that shifted point is returned without a
			// containment test.
			if( slopePolygon.contains( roundedPoint ) ) { 
				//zaokraglony punkt lezy w poligonie terenu
				return roundedVertex;
			}else if( roundedVertex.getX() < vertex.getX() ) {
				//przesuniecie w prawo
				return new VertexPoint( roundedVertex.getX() + 0.001d, roundedVertex.getY(), true );
			}else if( roundedVertex.getX() > vertex.getX() ) {
				//przesuniecie w lewo
				return new VertexPoint( roundedVertex.getX() - 0.001d, roundedVertex.getY(), true );
			}else {
				// When rounding left x unchanged, the right shift is kept if it lands inside the
				// polygon, otherwise the left shift is returned.
				Vertex newRoundedVertex = new VertexPoint( roundedVertex.getX() + 0.001d, roundedVertex.getY(), true );
				if( slopePolygon.contains( new Point( new CoordinateArraySequence( new Coordinate[]{ new Coordinate( newRoundedVertex.getX(), newRoundedVertex.getY() ) } ), ProjectUtils.GEOMETRY_FACTORY ) ) ) {
					//przesuniecie w prawo
					return newRoundedVertex;
				}else {
					//przesuniecie w lewo
					return new VertexPoint( roundedVertex.getX() - 0.001d, roundedVertex.getY(), true );
				}
			}
		}
	}
	
	/**
	 * Duplicates are found by exact x and y equality in a linear scan, and the entry already in
	 * the list is the one kept.
	 */
	private static void addIfNotPresent( final List2<Vertex> list, final Vertex vertex  ) {
		for( Vertex aVertex: list ) {
			if( aVertex.getX() == vertex.getX() && aVertex.getY() == vertex.getY() ) {
				return;
			}
		}
		list.add( vertex );
	}
}
