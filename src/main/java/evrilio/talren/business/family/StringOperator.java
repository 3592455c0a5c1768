/*
 * Gives each member a string built from a schema: every occurrence of INDEX_PATTERN is replaced by
 * the one-based member number, and stored exceptions override the result. Changing the schema
 * notifies the family. XML export writes the schema attribute and one "exception" child per
 * override, with a "string" attribute.
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

public class StringOperator
extends AbstractOperator<String, StringOperator>
implements XMLExportable<StringOperator, StringOperator.StringOperatorImporter>
{

	public StringOperator( String schema, AbstractFamily family, String roleName ) {
		super( family, roleName );
		this.schema = schema;
	}

	private StringOperator( AbstractFamily family ) {
		super( family, null );
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema( String schema ) {
		// Compares with equals against the current schema, so notification happens only when the
		// text actually changes.
		if ( !this.schema.equals( schema ) ) {
			family.setAsModified( family, null );
		}
		this.schema = schema;
	}

	public String getString( int index ) {
		return getValue( index );
	}

	/**
	 * Numbers are one-based and replacement is literal, not a regex: schema "Nail %n" gives "Nail
	 * 1" for index 0 and "Nail 3" for index 2.
	 */
	public String getRawValue( int index ) {
		return schema.replace( INDEX_PATTERN, String.valueOf( index + 1 ) );
	}

	/**
	 * Merges the source's exceptions into this operator and does not notify the family.
	 */
	public void setFrom( StringOperator copy ) {
		this.schema = copy.schema;
		for ( Map.Entry<Integer, String> e : copy.exceptions.entrySet() ) {
			this.exceptions.put( e.getKey(), e.getValue() );
		}
	}

	public SmartElement exportToXML( String elementName ) {
		SmartElement element = new DefaultSmartElement( elementName );
		element.setAttribute2( "schema", schema );
		for ( Map.Entry<Integer, String> exception : exceptions.entrySet() ) {
			SmartElement exceptionElement = new DefaultSmartElement( "exception" );
			exceptionElement.setAttribute2( "index", exception.getKey() );
			exceptionElement.setAttribute2( "string", exception.getValue() );
			element.addContent2( exceptionElement );
		}
		return element;
	}

	private String schema;

	public static final String INDEX_PATTERN = "%n";



	public static class StringOperatorImporter
	implements XMLImporter<StringOperator>
	{

		public StringOperator importFromXML( SmartElement element, ReferenceContainer referenceContainer ) throws ReferenceNotFoundException, Exception {
			// The role name is null after import because the XML does not carry it.
			StringOperator operator = new StringOperator( referenceContainer.<AbstractFamily>getReference( "family" ) );
			operator.schema = element.<String>getAttributeValue2( "schema" );
			for ( SmartElement exceptionElement : element.getChildren2( "exception" ) ) {
				operator.exceptions.put(
						exceptionElement.getAttributeValue2( INTEGER, "index" ),
						exceptionElement.<String>getAttributeValue2( "string" )
				);
			}
			return operator;
		}

	}



}
