/*
 * Makes addEdit refuse every following edit, so each edit of this kind stays its own undo step.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.UndoableEdit;

public abstract class IndependantTalrenEdit extends AbstractTalrenEdit {
    protected IndependantTalrenEdit() {
    }

    @Override
    public boolean addEdit(final UndoableEdit anEdit) {
        return false;
    }
}
