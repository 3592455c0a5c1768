/*
 * Gives each member a double, either one constant or the progression initialValue + index *
 * increment. Per-index exceptions take precedence through getValue. Setters notify the family only
 * when the value actually changes. The nested importer rebuilds an operator from the element
 * written by exportToXML and takes the family from the reference container under the key "family".
 * The role name is not part of the XML and stays null.
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

public class DoubleOperator
extends AbstractOperator<Double, DoubleOperator>
implements XMLExportable<DoubleOperator, DoubleOperator.DoubleOperatorImporter>
{

	/**
	 * Constant mode sets increment to 0.0, and getRawValue returns constantValue for every index.
	 */
	public DoubleOperator( double constantValue, AbstractFamily family, String roleName ) {
		super( family, roleName );
		initialValue = constantValue;
		this.constantValue = true;
		increment = 0.0;
	}

	/**
	 * Progression mode: with initialValue 2.0 and increment 0.5, index 0 gives 2.0 and index 3
	 * gives 3.5.
	 */
	public DoubleOperator( double initialValue, double increment, AbstractFamily family, String roleName ) {
		super( family, roleName );
		this.initialValue = initialValue;
		this.increment = increment;
		constantValue = false;
	}

	/**
	 * Used only by the importer, which assigns the fields afterwards; the role name is null.
	 */
	private DoubleOperator( AbstractFamily family ) {
		super( family, null );
	}

	public double getInitialValue() {
		return initialValue;
	}

	public void setInitialValue( double initialValue ) {
		if ( initialValue != this.initialValue ) {
			family.setAsModified( family, null );
		}
		this.initialValue = initialValue;
	}

	public boolean isConstantValue() {
		return constantValue;
	}

	public void setConstantValue( boolean constantValue ) {
		if ( constantValue != this.constantValue ) {
			family.setAsModified( family, null );
		}
		this.constantValue = constantValue;
	}

	public double getIncrement() {
		return increment;
	}

	public void setIncrement( double increment ) {
		if ( increment != this.increment ) {
			family.setAsModified( family, null );
		}
		this.increment = increment;
	}

	/**
	 * Primitive form of getValue, so exceptions still override the computed value.
	 */
	public double getValue2( int index ) {
		return getValue( index ).doubleValue();
	}

	@Override
	public Double getRawValue( int index ) {
		// In constant mode the increment is ignored, even if setIncrement has since stored a
		// non-zero value.
		if ( constantValue ) {
			return initialValue;
		}
		else {
			return initialValue + index * increment;
		}
	}

	/**
	 * Copies the formula and merges the source's exceptions into this operator. Existing
	 * exceptions at other indexes are kept, and the family is not notified.
	 */
	public void setFrom( DoubleOperator copy ) {
		this.initialValue = copy.initialValue;
		this.constantValue = copy.constantValue;
		this.increment = copy.increment;
		for ( Map.Entry<Integer, Double> e : copy.exceptions.entrySet() ) {
			this.exceptions.put( e.getKey(), e.getValue() );
		}
	}

	public SmartElement exportToXML( String elementName ) {
		SmartElement element = new DefaultSmartElement( elementName );
		element.setAttribute2( "initialValue", initialValue );
		element.setAttribute2( "constantValue", constantValue );
		element.setAttribute2( "increment", increment );
		// Each exception becomes an "exception" child with index and value attributes, in
		// ascending index order.
		for ( Map.Entry<Integer, Double> exception : exceptions.entrySet() ) {
			SmartElement exceptionElement = new DefaultSmartElement( "exception" );
			exceptionElement.setAttribute2( "index", exception.getKey() );
			exceptionElement.setAttribute2( "value", exception.getValue() );
			element.addContent2( exceptionElement );
		}
		return element;
	}

	private double initialValue;

	private boolean constantValue;

	private double increment;



	public static class DoubleOperatorImporter
	implements XMLImporter<DoubleOperator>
	{

		public DoubleOperator importFromXML( SmartElement element, ReferenceContainer referenceContainer ) throws ReferenceNotFoundException, Exception {
			DoubleOperator operator = new DoubleOperator( (AbstractFamily) referenceContainer.getReference( "family" ) );
			operator.initialValue = element.getAttributeValue2( DOUBLE, "initialValue" );
			operator.constantValue = element.getAttributeValue2( BOOLEAN, "constantValue" );
			operator.increment = element.getAttributeValue2( DOUBLE, "increment" );
			for ( SmartElement exceptionElement : element.getChildren2( "exception" ) ) {
				operator.exceptions.put(
						exceptionElement.getAttributeValue2( INTEGER, "index" ),
						exceptionElement.getAttributeValue2( DOUBLE, "value" )
				);
			}
			return operator;
		}

	}



}
