/*
 * Makes the addition of a strip or a strip family undoable. Redo stores a reinforcement snapshot,
 * then adds the strip to the project and resynchronizes. Undo clears the graphical panel's
 * selection if it points at the strip or one of its compiled strips, removes the strip,
 * resynchronizes and then restores the snapshot. Whether the strip is a RealStrip decides which
 * labels are used.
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

/** Une classe qui sert à gérer l'ajout d'une bande (ou d'une famille de bandes).
 * 
 *
 */
public class StripAdditionEdit extends IndependantTalrenEdit{
	
	private final Strip strip;
	private final String stripName;
	
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public StripAdditionEdit(Strip strip) {
		this.strip=strip;
		stripName=strip.getName();
		
		reinforcementMemory=new MemoryEdit.ReinforcementMemory();
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
						
		done=false;
		
		// A RealStrip is compared directly, and a compound family is compared element by element;
		// any other strip type leaves the selection untouched.
		if (strip instanceof RealStrip) {
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()==strip)
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		else if (strip instanceof CompoundReinforcement ) {
			// The loop stops at the first compiled strip that is the selected paintable, since
			// clearing the selection once is enough.
			for (CompiledStrip compiledStrip : (CompoundReinforcement<CompiledStrip>)strip)
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()==compiledStrip) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
		}

		ProjectUtils.getProject().removeReinforcement(strip);
		ProjectUtils.getProject().synchronizeReinforcements();

		// Restored after removal and resynchronization, the mirror of redo, which stores the
		// snapshot before adding.
		reinforcementMemory.restore();
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
		
		reinforcementMemory.store();

		ProjectUtils.getProject().addReinforcement(strip);

		ProjectUtils.getProject().synchronizeReinforcements();
		
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		if (strip instanceof RealStrip)
			return Resource.getLabel("ajouter_bande", new String[] {"%b", stripName});
		else
			return Resource.getLabel("ajouter_famille_bandes2", new String[] {"%b", stripName});
	}
	
	@Override
	public String getDoneMessage() {
		if (strip instanceof RealStrip)
			return Resource.getLabel("bande_creee");
		else
			return Resource.getLabel("famille_bandes_creee");
	}

}
