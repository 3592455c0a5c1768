/*
 * Editable counterpart of a read-only wall combination, also exportable as XML and modifiable. It
 * sets whether the combination is enabled, plus its limit state, combination type and character,
 * and integer identifier. It also sets the partial coefficients, one setter per gamma factor. The
 * action term lookup is narrowed to return the mutable term type. synchronizeWallActions and a
 * clone method that copies the combination into a given situation complete the contract.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

public interface WallCombination extends ReadOnlyWallCombination, XMLExportablePrototype, Modifiable {

	//==================== ReadOnlyWallCombination ====================
	@Override public Situation getSituation();
	
	public void setEnabled(boolean enabled);
	public void setLimitState(LimitState limitState);
	public void setCombinationType(CombinationType combinationType);
	public void setCombinationCharacter(CombinationCharacter combinationCharacter);
	/**
	 * The identifier is a plain integer.
	 */
	public void setIdentifier(int identifier);
	
	//Partial coefficients
	public void setGammaWm(double gammaWm);
	public void setGammaWs(double gammaWs);
	public void setGammaWsa(double gammaWsa);
	public void setGammaP(double gammaP);
	public void setGammaB(double gammaB);
	public void setGammaPw(double gammaPw);
	public void setGammaPwa(double gammaPwa);
	public void setGammaPwbase(double gammaPwbase);
	
	//==================== Getters ====================
	@Override public WallCombinationActionTerm getWallCombinationActionTermForWallAction(ReadOnlyWallAction wallAction);
	
	//==================== Helpers ====================
	public void synchronizeWallActions();

	//==================== Cloneable ====================
	public WallCombination cloneWallCombination(Situation situation);
}
