/*
 * Marks types with the node types and subpanel types they target. It uses source retention, so it
 * is dropped at compile time and cannot be read by reflection.
 */
package evrilio.talren.gui.tool;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@Documented
public @interface TargetNode {

	public NodeType[] nodeTypes();
	/**
	 * When omitted, no subpanel types are listed.
	 */
	public SubpanelType[] subpanelTypes() default {};

}
