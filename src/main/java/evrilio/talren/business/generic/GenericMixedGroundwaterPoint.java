package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Wspolny typ punktow wod gruntowych.
 */
public interface GenericMixedGroundwaterPoint extends Vertex {;}
