/*
 * Read-only view of one wall combination in a situation: whether it is enabled, its limit state,
 * type, character, identifier, a customized flag and nine gamma coefficients. Per-action
 * coefficients are reached through getWallCombinationActionTermForWallAction, which returns the
 * term linking this combination to the given wall action.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWallCombination extends Controllable {

	public ReadOnlySituation getSituation();

	public boolean isEnabled();

	public LimitState getLimitState();

	public CombinationType getCombinationType();

	public CombinationCharacter getCombinationCharacter();

	public int getIdentifier();

	public boolean isCustomized();

	public double getGammaWm();

	public double getGammaWs();

	public double getGammaWsa();

	public double getGammaP();

	public double getGammaB();

	public double getGammaPw();

	public double getGammaPwa();

	public double getGammaPwbase();

	public ReadOnlyWallCombinationActionTerm getWallCombinationActionTermForWallAction(ReadOnlyWallAction wallAction);
}
