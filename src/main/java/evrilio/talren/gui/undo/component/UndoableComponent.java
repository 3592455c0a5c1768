package evrilio.talren.gui.undo.component;

/**
 * Component whose shown value mirrors a source and whose user changes are recorded as undoable
 * edits.
 */
public interface UndoableComponent< S extends UndoableComponent.Source > {

    public S getSource();

    /**
     * Refreshes the value shown by the component from its source.
     */
    public void updateValueFromSource();

    // ==================== TYPES ==================

    public interface Source {}

} // end UndoableComponent
