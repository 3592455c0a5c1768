/*
 * Makes the deletion of a strip or a strip family undoable. The constructor records the strip's
 * position among the project's reinforcements and, for a RealStrip only, a variability snapshot
 * holder. Redo stores the snapshots, clears the panel selection if it points at the strip or one
 * of its compiled strips, then removes the strip and resynchronizes. Undo reinserts the strip at
 * its position, resynchronizes and restores the snapshots.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.gui.MainFrame;

/** Une classe qui sert à gérer la suppression d'une bande (ou d'une famille de bandes).
 * 
 *
 */
public class StripDeletionEdit extends IndependantTalrenEdit{
	
	private final Strip strip;
	private final String stripName;
	private final int stripIndex;
	
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	
	public StripDeletionEdit(Strip strip) {
		this.strip=strip;
		stripName=strip.getName();
		// Taken while the strip is still in the list, so undo can put it back at this position.
		stripIndex=ProjectUtils.getProject().getReinforcements().indexOf2(strip);
		reinforcementMemory=new MemoryEdit.ReinforcementMemory();
		
		// Only a RealStrip gets a variability handler; for families this stays null, and both undo
		// and redo skip it.
		if (strip instanceof RealStrip)
			variabilityProviderMemoryHandler=new MemoryEdit.VariabilityProviderMemoryHandler((RealStrip)strip);
		else
			variabilityProviderMemoryHandler=null;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
						
		done=false;
		ProjectUtils.getProject().addReinforcement(strip, stripIndex);
		ProjectUtils.getProject().synchronizeReinforcements();

		reinforcementMemory.restore();
		if (variabilityProviderMemoryHandler!=null)
			variabilityProviderMemoryHandler.restore();
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

		// Snapshots are stored before the selection is cleared and the strip is removed, so they
		// hold the state with the strip still present.
		reinforcementMemory.store();
		
		if (variabilityProviderMemoryHandler!=null)
			variabilityProviderMemoryHandler.store();
		
		if (strip instanceof RealStrip) {
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()==strip)
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		else if (strip instanceof CompoundReinforcement ) {
			// Stops at the first compiled strip that matches the selection.
			for (CompiledStrip compiledStrip : (CompoundReinforcement<CompiledStrip>)strip)
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()==compiledStrip) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
		}

		ProjectUtils.getProject().removeReinforcement(strip);

		ProjectUtils.getProject().synchronizeReinforcements();

		done=true;
	}
	
	@Override
	public String getPresentationName() {
		if (strip instanceof RealStrip)
			return Resource.getLabel("supprimer_bande", new String[] {"%b", stripName});
		else
			return Resource.getLabel("supprimer_famille_bandes", new String[] {"%b", stripName});
	}
	
	@Override
	public String getDoneMessage() {
		if (strip instanceof RealStrip)
			return Resource.getLabel("bande_supprimee");
		else
			return Resource.getLabel("famille_bandes_supprimee");
	}

}
