/*
 * Outcome ResultCarousel derives from comparing a parameter's plus and minus results.
 */
package evrilio.talren.business.variability;

public enum Tendency {

	FAVORABLE, UNFAVORABLE

}
