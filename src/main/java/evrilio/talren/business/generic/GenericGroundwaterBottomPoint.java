package evrilio.talren.business.generic;

/**
 * Punkt spodu wod gruntowych.
 */
public interface GenericGroundwaterBottomPoint extends GenericMixedGroundwaterPoint {;}
