package evrilio.talren.business;

/**
 * Un renforcement général du terrain.
 *
 */
public interface GeneralReinforcement extends SoilAction, Paintable {

}
