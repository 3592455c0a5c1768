package evrilio.talren.business;

/**
 * Une surcharge générale appliquée sur le terrain.
 *
 */
public interface GeneralLoad extends SoilAction, Paintable {

}
