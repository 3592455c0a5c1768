package evrilio.talren.business.generic;

/**
 * Punkt zewnetrznego lustra wody.
 */
public interface GenericExternalGroundwaterPoint extends GenericMixedGroundwaterPoint {
}
