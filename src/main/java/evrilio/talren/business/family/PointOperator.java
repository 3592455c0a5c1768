/*
 * Gives each member a 2D point on a line: index i maps to initialPoint plus i times (xIncrement,
 * yIncrement), with each coordinate passed through Tools.truncateValue. Stored exceptions override
 * the computed point. Computed points are memoized in pointCache, so every setter that changes the
 * formula clears the cache and notifies the family. The importer rebuilds the operator from the
 * "initialPoint" child, the increment attributes, and "exception" children that each hold a
 * "point" child.
 */
package evrilio.talren.business.family;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;

public class PointOperator
extends AbstractOperator<Point2D, PointOperator>
implements XMLExportable<PointOperator, PointOperator.PointOperatorImporter>
{

	/**
	 * The given Point2D is stored as is, not copied. The X and Y setters later mutate it in place,
	 * so the caller's object changes too.
	 */
	public PointOperator( Point2D initialPoint, double xIncrement, double yIncrement, AbstractFamily family, String roleName ) {
		super( family, roleName );
		this.initialPoint = initialPoint;
		this.xIncrement = xIncrement;
		this.yIncrement = yIncrement;
		pointCache = new HashMap<Integer, Point2D>();
	}

	private PointOperator( AbstractFamily family ) {
		super( family, null );
		pointCache = new HashMap<Integer, Point2D>();
	}

	public Point2D getInitialPoint() {
		return initialPoint;
	}

	public double getInitialPointX() {
		return initialPoint.getX();
	}

	public double getInitialPointY() {
		return initialPoint.getY();
	}

	/**
	 * Both coordinates are compared, so an equal point keeps the cache and sends no notification;
	 * the new object is stored either way.
	 */
	public void setInitialPoint( Point2D initialPoint ) {
		if ( initialPoint.getX() != this.initialPoint.getX() || initialPoint.getY() != this.initialPoint.getY() ) {
			family.setAsModified( family, null );
			pointCache.clear();
		}
		this.initialPoint = initialPoint;
	}

	/**
	 * Mutates the existing point in place rather than replacing it.
	 */
	public void setInitialPointX( double x ) {
		if ( initialPoint.getX() != x ) {
			family.setAsModified( family, null );
			pointCache.clear();
		}
		initialPoint.setLocation( x, initialPoint.getY() );
	}

	public void setInitialPointY( double y ) {
		if ( initialPoint.getY() != y ) {
			family.setAsModified( family, null );
			pointCache.clear();
		}
		initialPoint.setLocation( initialPoint.getX(), y );
	}

	public double getXIncrement() {
		return xIncrement;
	}

	public void setXIncrement( double xIncrement ) {
		if ( xIncrement != this.xIncrement ) {
			family.setAsModified( family, null );
			pointCache.clear();
		}
		this.xIncrement = xIncrement;
	}

	public double getYIncrement() {
		return yIncrement;
	}

	public void setYIncrement( double yIncrement ) {
		if ( yIncrement != this.yIncrement ) {
			family.setAsModified( family, null );
			pointCache.clear();
		}
		this.yIncrement = yIncrement;
	}

	public Point2D getPoint( int index ) {
		return getValue( index );
	}

	/**
	 * A cached point is returned as the same instance each time. Example: initial point (1, 2)
	 * with increments (0.5, -1) gives (3, -2) for index 4, before truncation.
	 */
	@Override
	public Point2D getRawValue( int index ) {
		if ( pointCache.containsKey( index ) ) {
			return pointCache.get( index );
		}
		else {
			Point2D point = new Point2D.Double(
					Tools.truncateValue( initialPoint.getX() + index * xIncrement, GUIFactory.DECIMAL_FORMATTER_000000 ),
					Tools.truncateValue( initialPoint.getY() + index * yIncrement, GUIFactory.DECIMAL_FORMATTER_000000 )
			);
			pointCache.put( index, point );
			return point;
		}
	}

	/**
	 * Copies the coordinates into this operator's own point and clears the cache because the
	 * formula may change. Exceptions are copied as new points and merged with existing ones, and
	 * the family is not notified.
	 */
	public void setFrom( PointOperator copy ) {
		this.initialPoint.setLocation( copy.initialPoint );
		this.xIncrement = copy.xIncrement;
		this.yIncrement = copy.yIncrement;
		pointCache.clear();
		for ( Map.Entry<Integer, Point2D> e : copy.exceptions.entrySet() )  {
			this.exceptions.put( e.getKey(), new Point2D.Double( e.getValue().getX(), e.getValue().getY() ) );
		}
	}

	public SmartElement exportToXML( String elementName ) {
		SmartElement element = new DefaultSmartElement( elementName );
		// The initial point is written as a child element rather than as attributes, so the
		// importer reads it with getChild2.
		element.addContent2( XMLUtils.exportToXML( initialPoint, "initialPoint" ) );
		element.setAttribute2( "xIncrement", xIncrement );
		element.setAttribute2( "yIncrement", yIncrement );
		for ( Map.Entry<Integer, Point2D> exception : exceptions.entrySet() ) {
			SmartElement exceptionElement = new DefaultSmartElement( "exception" );
			exceptionElement.setAttribute2( "index", exception.getKey() );
			exceptionElement.addContent2( XMLUtils.exportToXML( exception.getValue(), "point" ) );
			element.addContent2( exceptionElement );
		}
		return element;
	}

	private Point2D initialPoint;

	private double xIncrement;

	private double yIncrement;

	private final Map<Integer, Point2D> pointCache;



	public static class PointOperatorImporter
	implements XMLImporter<PointOperator>
	{

		public PointOperator importFromXML( SmartElement element, ReferenceContainer referenceContainer ) throws ReferenceNotFoundException, Exception {
			// The private constructor leaves initialPoint null until the next line assigns it.
			PointOperator operator = new PointOperator( referenceContainer.<AbstractFamily>getReference( "family" ) );
			operator.initialPoint = XMLUtils.importPointFromXML( element.getChild2( "initialPoint" ) );
			operator.xIncrement = element.getAttributeValue2( DOUBLE, "xIncrement" );
			operator.yIncrement = element.getAttributeValue2( DOUBLE, "yIncrement" );
			for ( SmartElement exceptionElement : element.getChildren2( "exception" ) ) {
				operator.exceptions.put(
						exceptionElement.getAttributeValue2( INTEGER, "index" ),
						XMLUtils.importPointFromXML( exceptionElement.getChild2( "point" ) )
				);
			}
			return operator;
		}

	}



}
