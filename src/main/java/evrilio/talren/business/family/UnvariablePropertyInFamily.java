/*
 * Marker annotation for fields and methods. With SOURCE retention it exists only in source code
 * and is not visible through reflection.
 */
package evrilio.talren.business.family;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention( RetentionPolicy.SOURCE )
@Target( {ElementType.FIELD, ElementType.METHOD} )

public @interface UnvariablePropertyInFamily
{
}
