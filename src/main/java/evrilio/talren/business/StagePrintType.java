/*
 * Print choices for a stage; DATA is its single constant.
 */
package evrilio.talren.business;

public enum StagePrintType {

	DATA;
}
