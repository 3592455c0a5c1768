package evrilio.common.task;

import java.awt.Font;

/**
 * A Substance font policy which also provides the default font to use
 * in the task console.
 */
public interface FontPolicy extends org.jvnet.substance.fonts.FontPolicy {

	/**
	 * @return the default font
	 */
	Font getDefaultFont();
	
}
