/*
 * Editable counterpart of a read-only term linking one wall action to a wall combination, also
 * exportable as XML and a modification source. It narrows both getters to mutable types, sets
 * gamma, psi and the psi type, and clones itself into a given combination.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface WallCombinationActionTerm extends ReadOnlyWallCombinationActionTerm, XMLExportablePrototype, ModificationSource {		
	//==================== ReadOnlyWallCombinationActionTerm ====================
	@Override public WallCombination getWallCombination();
	@Override public WallAction getWallAction();
	
	public void setGamma(double gamma);
	public void setPsi(double psi);
	public void setPsiType(PsiType psiType);

	//==================== Cloneable ====================
	public WallCombinationActionTerm cloneWallCombinationActionTerm(WallCombination wallCombination);
}
