/*
 * Undoable removal of a reinforcement, the mirror of AnchorAdditionEdit. The anchor's position in
 * the reinforcement list is recorded at construction, so undo puts it back at the same position.
 * redo snapshots the reinforcement memory, and for a RealAnchor also its variability-provider
 * state. It then clears any graphical selection of the anchor or of its family members, removes
 * the anchor and synchronizes. undo reinserts the anchor, synchronizes, then restores the
 * snapshots.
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

public class AnchorDeletionEdit extends IndependantTalrenEdit {
	
	private final Anchor anchor;
	private final String anchorName;
	private final int anchorIndex;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public AnchorDeletionEdit(Anchor anchor) {
		this.anchor = anchor;
		this.anchorName = anchor.getName();
		// The index is computed at construction, so the edit must be built while the anchor is
		// still in the list. Undo reuses this index even if other reinforcements have moved since.
		this.anchorIndex = ProjectUtils.getProject().getReinforcements().indexOf2(anchor);
		this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		// Only a RealAnchor gets a variability-provider handler. Otherwise the field is null, and
		// both undo and redo check for that.
		if (anchor instanceof RealAnchor) {
			this.variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealAnchor)anchor);
		} else {this.variabilityProviderMemoryHandler = null; }
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		ProjectUtils.getProject().addReinforcement(this.anchor, this.anchorIndex);
		ProjectUtils.getProject().synchronizeReinforcements();
		// The reinforcement memory is restored before the variability state, and both only after
		// the anchor is back and synchronized.
		this.reinforcementMemory.restore();
		if (this.variabilityProviderMemoryHandler != null) {
			this.variabilityProviderMemoryHandler.restore();
		}
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		// The snapshots are taken before removal, while the anchor is still part of the project.
		this.reinforcementMemory.store();
		if (this.variabilityProviderMemoryHandler != null) {
			this.variabilityProviderMemoryHandler.store();
		}
		if (this.anchor instanceof RealAnchor) {
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.anchor) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		} else if (this.anchor instanceof CompoundReinforcement) {
			// Same selection clearing as in AnchorAdditionEdit: the loop stops at the first
			// selected family member.
			for (CompiledAnchor ca : (CompoundReinforcement<CompiledAnchor>)this.anchor) {
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == ca) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		ProjectUtils.getProject().removeReinforcement(this.anchor);
		ProjectUtils.getProject().synchronizeReinforcements();
		this.done = true;
	}
	
	public String getPresentationName() {
		if (this.anchor instanceof RealAnchor) {
			return Resource.getLabel("supprimer_tirant", new String[]{"%t", this.anchorName});
		} else {
			return Resource.getLabel("supprimer_famille_tirants", new String[]{"%t", this.anchorName});
		}
	}
	
	public String getDoneMessage() {
		if (this.anchor instanceof RealAnchor) {
			return Resource.getLabel("tirant_supprime");
		} else {
			return Resource.getLabel("famille_tirants_supprimee");
		}
	}
	
}
