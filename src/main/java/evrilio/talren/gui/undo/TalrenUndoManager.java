/*
 * Swing undo manager that holds the application's undo history with no size limit and accepts only
 * TalrenEdit instances. undoOrRedoTo walks the history one step at a time to a chosen edit,
 * writing a line to the history panel for each step. undo and redo also keep the project's
 * modified flag in line with the edit recorded as saved. An optional task set through
 * addAdditionalTask runs after each undo, each redo and each accepted addition.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

public class TalrenUndoManager extends UndoManager {
    private Runnable additionalTask;

    public TalrenUndoManager() {
        super();
        // A negative limit means the inherited manager never trims old edits.
        setLimit(-1);
        additionalTask = null;
    }

    /**
     * Replaces any previously set task and returns this manager so the call can be chained.
     */
    public TalrenUndoManager addAdditionalTask(Runnable additionalTask) {
        this.additionalTask = additionalTask;
        return this;
    }

    public TalrenEdit getEdit(int index) {
        return (TalrenEdit) edits.get(index);
    }

    public TalrenEdit[] getEdits() {
        TalrenEdit[] talrenEdits = new TalrenEdit[edits.size()];
        
        for (int i = 0; i < edits.size(); ++i)
            talrenEdits[i] = (TalrenEdit) edits.get(i);
            
        return talrenEdits;
    }

    public int getEditCount() {
        return edits.size();
    }

    public TalrenEdit getLastDoneEdit() {
        return (TalrenEdit) editToBeUndone();
    }

    /**
     * A null target means undoing everything. Indices are positions in the history, with -1 for
     * nothing done. For example, with edits A, B and C, C last done and target A, the first branch
     * undoes C, then B, and stops when A is next to undo, so the target itself stays done.
     */
    public void undoOrRedoTo(TalrenEdit talrenEdit) throws CannotUndoException, CannotRedoException {
        TalrenEdit[] talrenEdits = getEdits();
        TalrenEdit lastDoneEdit = getLastDoneEdit();

        int currentIndex = -1;
        
        if (lastDoneEdit != null) {
            if (! Tools.contains(talrenEdits, lastDoneEdit))
                throw new InternalError();
            currentIndex = Tools.indexOf(talrenEdits, lastDoneEdit);
        }

        int targetIndex = -1;

        if (talrenEdit != null) {
            if (! Tools.contains(talrenEdits, talrenEdit))
                throw new IllegalArgumentException("Specified edit doesn't belong to registered edits");
            targetIndex = Tools.indexOf(talrenEdits, talrenEdit);
        }

        if (currentIndex == targetIndex)
            return;

        if (currentIndex > targetIndex) {
            while (true) {
                try {
                    // The name is read before the step because after undo it would describe the
                    // next edit.
                    String actionString = getUndoPresentationName();
                    undo();
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[]{"%a", Tools.convertToPretty(actionString)}));
                }
                catch (CannotUndoException e) {
                    break;
                }

                if (editToBeUndone() == talrenEdit)
                    break;
            }

            MainFrame.getMainFrame().updateAll();

            if (additionalTask != null)
                additionalTask.run();
        }
        else {
            // Redoes until the target is the last done edit or nothing is left to redo.
            while (editToBeUndone() != talrenEdit) {
                try {
                    String actionString = getRedoPresentationName();
                    redo();
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[]{"%a", Tools.convertToPretty(actionString)}));
                }
                catch (CannotRedoException e) {
                    break;
                }
            }

            MainFrame.getMainFrame().updateAll();

            if (additionalTask != null)
                additionalTask.run();
        }
    }

    public synchronized void undo() throws CannotUndoException {
        super.undo();

        if (additionalTask != null)
            additionalTask.run();

        // Reaching the edit that was current at save time clears the modified flag; any other
        // position marks the project modified.
        if (getLastDoneEdit() == MainFrame.getMainFrame().getSavedEdit())
            ProjectUtils.getProject().resetModified();
        else
            ProjectUtils.getProject().setAsModified(null, null);
    }

    public synchronized void redo() throws CannotRedoException {
        super.redo();

        if (additionalTask != null)
            additionalTask.run();

        if (getLastDoneEdit() == MainFrame.getMainFrame().getSavedEdit())
            ProjectUtils.getProject().resetModified();
        else
            ProjectUtils.getProject().setAsModified(null, null);
    }

    public synchronized boolean addEdit(UndoableEdit anEdit) {
        // Other edits are reported as absorbed, so they never enter the history and the casts in
        // getEdit and getEdits hold.
        if (! (anEdit instanceof TalrenEdit))
            return true;

        boolean result = super.addEdit(anEdit);

        if (additionalTask != null)
            additionalTask.run();

        return result;
    }

    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        System.gc();
    }
}
