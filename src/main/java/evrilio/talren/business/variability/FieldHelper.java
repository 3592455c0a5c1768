/*
 * Describes how a parameter field is edited: blanking, bounds, step, formatting and label.
 */
package evrilio.talren.business.variability;

import evrilio.common.Formatter;

public interface FieldHelper {

	boolean isBlankableField();

	double getFieldMin();

	double getFieldMax();

	double getFieldStep();

	Formatter getFieldFormatter();

	String getFieldEditPresentationName();

}
