/*
 * Gives each member an enum constant: every index gets initialValue unless an exception is stored
 * for it. XML export writes the initial value as an attribute and one "exception" child per
 * override. The nested importer needs the enum class, supplied through instance, to read those
 * attributes back, and takes the family from the reference container under "family".
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLImporter;

public class EnumOperator<E extends Enum<E> & XMLExportableEnum<E>>
extends AbstractOperator<E, EnumOperator<E>>
implements XMLExportable<EnumOperator<E>, EnumOperator.EnumOperatorImporter<E>>
{

	public EnumOperator( E initialValue, AbstractFamily family, String roleName ) {
		super( family, roleName );
		this.initialValue = initialValue;
	}

	private EnumOperator( AbstractFamily family ) {
		super( family, null );
	}

	public E getInitialValue() {
		return initialValue;
	}

	public void setInitialValue( E initialValue ) {
		// Enum constants are singletons, so a reference comparison is enough to detect a change.
		if ( initialValue != this.initialValue ) {
			family.setAsModified( family, null );
		}
		this.initialValue = initialValue;
	}

	/**
	 * The index has no effect; values vary across members only through exceptions.
	 */
	public E getRawValue( int index ) {
		return initialValue;
	}

	/**
	 * Merges rather than replaces the exceptions, and does not notify the family.
	 */
	public void setFrom( EnumOperator<E> copy ) {
		this.initialValue = copy.initialValue;
		for ( Map.Entry<Integer, E> e : copy.exceptions.entrySet() ) {
			this.exceptions.put( e.getKey(), e.getValue() );
		}
	}

	public SmartElement exportToXML( String elementName ) {
		SmartElement element = new DefaultSmartElement( elementName );
		element.setAttribute2( "initialValue", initialValue );
		for ( Map.Entry<Integer, E> exception : exceptions.entrySet() ) {
			SmartElement exceptionElement = new DefaultSmartElement( "exception" );
			exceptionElement.setAttribute2( "index", exception.getKey() );
			exceptionElement.setAttribute2( "value", exception.getValue() );
			element.addContent2( exceptionElement );
		}
		return element;
	}

	private E initialValue;



	public static class EnumOperatorImporter<E extends Enum<E> & XMLExportableEnum<E>>
	implements XMLImporter<EnumOperator<E>>
	{

		/**
		 * Private so that importers are obtained through instance, which binds the enum class used
		 * to parse attribute values.
		 */
		private EnumOperatorImporter( Class<E> enumClass ) {
			this.enumClass = enumClass;
		}

		public EnumOperator<E> importFromXML( SmartElement element, ReferenceContainer referenceContainer ) throws ReferenceNotFoundException, Exception {
			// XML does not store the role name, so an imported operator has a null role name.
			EnumOperator<E> operator = new EnumOperator<E>( referenceContainer.<AbstractFamily>getReference( "family" ) );
			operator.initialValue = element.getAttributeValue2( enumClass, "initialValue" );
			for ( SmartElement exceptionElement : element.getChildren2( "exception" ) ) {
				operator.exceptions.put(
						exceptionElement.getAttributeValue2( INTEGER, "index" ),
						exceptionElement.getAttributeValue2( enumClass, "value" )
				);
			}
			return operator;
		}

		private final Class<E> enumClass;

		public static <E extends Enum<E> & XMLExportableEnum<E>> EnumOperatorImporter<E> instance( Class<E> enumClass ) {
			return new EnumOperatorImporter<E>( enumClass );
		}

	}



}
