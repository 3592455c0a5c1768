/*
 * Undoable addition of a reinforcement, either a RealAnchor or a compound family of compiled
 * anchors. redo snapshots the reinforcement state, adds the anchor and synchronizes the
 * reinforcements. undo clears the graphical selection if it points at the anchor or at any member
 * of the family, removes the anchor, synchronizes again and restores the snapshot. Labels and
 * history messages differ for a RealAnchor and for every other kind of anchor.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.gui.MainFrame;

public class AnchorAdditionEdit extends IndependantTalrenEdit {
	
	private final Anchor anchor;
	private final String anchorName;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public AnchorAdditionEdit(Anchor anchor) {
		this.anchor = anchor;
		this.anchorName = anchor.getName();
		// store is called only in redo, so undo restores the state saved just before the most
		// recent redo.
		this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		if (this.anchor instanceof RealAnchor) {
			// The selection is cleared before removal, so the graphical panel does not keep a
			// paintable that is leaving the project.
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.anchor) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		} else if (this.anchor instanceof CompoundReinforcement) {
			// The family is iterated as CompiledAnchor members. The loop stops at the first match,
			// because only one paintable is selected at a time.
			for (CompiledAnchor ca : (CompoundReinforcement<CompiledAnchor>)this.anchor) {
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == ca) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		ProjectUtils.getProject().removeReinforcement(this.anchor);
		ProjectUtils.getProject().synchronizeReinforcements();
		// restore runs after synchronizeReinforcements, so the stored state is what remains once
		// the edit is undone.
		this.reinforcementMemory.restore();
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		this.reinforcementMemory.store();
		ProjectUtils.getProject().addReinforcement(this.anchor);
		ProjectUtils.getProject().synchronizeReinforcements();
		this.done = true;
	}
	
	public String getPresentationName() {
		// The else branch covers compound families and any other Anchor that is not a RealAnchor.
		if (this.anchor instanceof RealAnchor) {
			return Resource.getLabel("ajouter_tirant", new String[]{"%t", this.anchorName});
		} else {
			return Resource.getLabel("ajouter_famille_tirants2", new String[]{"%t", this.anchorName});
		}
	}
	
	public String getDoneMessage() {
		if (this.anchor instanceof RealAnchor) {
			return Resource.getLabel("tirant_cree");
		} else {
			return Resource.getLabel("famille_tirants_creee");
		}
	}
	
}
