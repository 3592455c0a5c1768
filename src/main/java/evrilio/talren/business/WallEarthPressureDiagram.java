/*
 * Editable counterpart of a read-only earth pressure diagram tied to a situation and a wall
 * action, also exportable as XML and a modification source. The calculated diagram can be cleared
 * or replaced by a sequence of legs with an earth pressure type. Legs can be added and deleted.
 * Manual coordinates, Q values and inclination are set per leg by integer index, and a clone
 * method copies the diagram into a given situation and action.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.result.Leg;

public interface WallEarthPressureDiagram extends ReadOnlyWallEarthPressureDiagram, XMLExportablePrototype, ModificationSource {
	@Override public Situation getSituation(); 
	@Override public WallAction getAction();
	
	public boolean clearCalculatedDiagram();
	public void setCalculatedDiagram(Sequence<Leg> legs, EarthPressureType earthPressureType, boolean updateFromOldBase);
	
	public void addLeg();
	public void deleteLeg(int t);
	public void deleteLegs();	
	public void setManualTopX(int t, double manualTopX);
	public void setManualTopY(int t, double manualTopY);
	public void setManualTopQ(int t, double manualTopQ);
	public void setManualBottomX(int t, double manualBottomX);
	public void setManualBottomY(int t, double manualBottomY);
	public void setManualBottomQ(int t, double manualBottomQ);
	public void setManualInclination(int t, double manualInclination);
	
	//==================== Cloneable ====================
	public WallEarthPressureDiagram cloneWallEarthPressureDiagram(Situation situation, WallAction wallAction);
}
