/*
 * Editable counterpart of read-only wall information, also exportable as XML and a modification
 * source. It narrows the situation and wall getters to mutable types. It sets the base
 * determination type and the two base point Y values, each with a flag for whether it was entered.
 * A clone method copies it into a given situation.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface WallInfo extends ReadOnlyWallInfo, XMLExportablePrototype, ModificationSource {
	//==================== ReadOnlyWallInfo ====================
	@Override public Situation getSituation();
	@Override public Wall getWall();
	
	public void setBaseDeterminationType(WallBaseDeterminationType baseDeterminationType);
	public void setBasePoint1Y(double basePoint1Y);
	public void setBasePoint1YEntered(boolean basePoint1YEntered);
	public void setBasePoint2Y(double basePoint2Y);
	public void setBasePoint2YEntered(boolean basePoint2YEntered);
	
	//==================== Cloneable ====================
	public WallInfo cloneWallInfo(Situation situation);
}
