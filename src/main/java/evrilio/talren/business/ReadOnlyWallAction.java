package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * One load seen as a wall action in a situation, with its nature, character and combination
 * coefficients.
 */
public interface ReadOnlyWallAction extends Controllable {
    /**
     * @return Situation to which this wall action belongs.
     */
    public ReadOnlySituation getSituation();

    /**
     * @return The load this wall action is based on.
     */
    public LoadSignature getLoad();

    /**
     * @return Identifier of this action (1 for first load, 2 for the second
     * one, etc.).
     */
    public int getIdentifier();

    /**
     * @return Whether this wall action is active or not.
     */
    public boolean isEnabled();

    /**
     * @return Wall action nature (permanent or variable).
     */
    public ActionNature getActionNature();

    /**
     * @return Wall action character (favorable or unfavorable).
     */
    public ActionCharacter getActionCharacter();

    /**
     * @return Wall action coefficient Psi0.
     */
    public double getPsi0();

    /**
     * @return Wall action coefficient Psi1.
     */
    public double getPsi1();

    /**
     * @return Wall action coefficient Psi2.
     */
    public double getPsi2();

    /**
     * @return Wall combination factor (inferior).
     */
    public double getGammaInf();

    /**
     * @return Wall combination factor (superior).
     */
    public double getGammaSup();
}
