package evrilio.talren.gui.chart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the charts whose ordinate is a soil level: the charts so marked in one panel share the
 * same vertical range.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SoilOnOrdinate {
}
