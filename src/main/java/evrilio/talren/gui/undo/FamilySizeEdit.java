package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.undo.component.IntegerField;

/**
 * Edition du nombre de stages.
 */
public class FamilySizeEdit extends IntegerFieldEdit {

    /**
     * Mémorisation de la table des efforts.
     */
    private final MemoryEdit.LoadMemory loadMemory;

    /**
     * Mémorisation de la table des renforcements.
     */
    private final MemoryEdit.ReinforcementMemory reinforcementMemory;


    /**
     * Constructeur de la classe FamilySizeEdit.
     *
     * @param oldValue             la valeur initiale
     * @param newValue             la nouvelle valeur
     * @param integerSource        la classe faisant appel
     * @param presentationName     le nom de l'opération
     */
    public FamilySizeEdit(int oldValue, int newValue, IntegerField.IntegerSource integerSource,
                          String presentationName) {
        super(oldValue, newValue, integerSource, presentationName);

        // The memories are created empty here. They are filled by store in redo, before the stage
        // count changes.
        loadMemory = new MemoryEdit.LoadMemory();
        reinforcementMemory = new MemoryEdit.ReinforcementMemory();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        done = false;

        // The old stage count is set first, and then the loads and reinforcements are synchronized
        // to it.
        integerSource.setValue(oldValue);

        // Synchronisation automatique des efforts
        ProjectUtils.getProject().synchronizeLoads();

        // Synchronisation automatique des renforcements
        ProjectUtils.getProject().synchronizeReinforcements();

        // The stored tables are restored after synchronizing, so that they replace whatever
        // resizing produced.
        loadMemory.restore();

        reinforcementMemory.restore();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // The tables are stored before the count changes, because synchronizing to a smaller count
        // can drop entries that undo must bring back.
        loadMemory.store();

        reinforcementMemory.store();

        integerSource.setValue(newValue);

        // Synchronisation automatique des efforts
        ProjectUtils.getProject().synchronizeLoads();

        // Synchronisation automatique des renforcements
        ProjectUtils.getProject().synchronizeReinforcements();

        done = true;
    }
}
