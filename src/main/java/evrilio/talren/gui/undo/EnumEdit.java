package evrilio.talren.gui.undo;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Édition d'un enum dans un projet de TALREN.
 */
public class EnumEdit<T, E extends Enum<E>> extends IndependantTalrenEdit {

    /**
     * Objet de traitement pour le paramètre édité.
     */
    private final T object;

    /**
     * Ancienne valeur du paramètre.
     */
    private final E oldValue;

    /**
     * Nouvelle valeur du paramètre.
     */
    private final E newValue;

    /**
     * Méthode de traitement (réécriture) du paramètre.
     */
    private final BiConsumer<T, E> setter;

    /**
     * Nom de l'opération (affichée dans le Undo).
     */
    private final String presentationName;


    /**
     * Constructeur.
     *
     * @param object            l'objet traité pour le paramètre
     * @param newValue          la nouvelle valeur du paramètre
     * @param getter            méthode de lecture de la valeur originale du paramètre
     * @param setter            méthode de réécriture de la valeur du paramètre
     * @param presentationName  le nom de l'opération
     */
    public EnumEdit(T object, E newValue, Function<T, E> getter, BiConsumer<T, E> setter, String presentationName) {
        super();
        this.object = object;
        // The old value is read through the getter at construction time. The edit therefore has to
        // be built before the setter applies newValue, or else undo would restore the new value.
        this.oldValue = getter.apply(object);
        this.newValue = newValue;
        this.setter = setter;
        this.presentationName = presentationName;
    }


    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // Undo writes oldValue back and redo writes newValue, both through the same setter, so
        // object stays whatever instance was passed in.
        done = false;
        setter.accept(object, oldValue);
    }


    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Redo always writes the stored newValue, whatever the current value is, so edits made in
        // between that are not recorded get overwritten.
        setter.accept(object, newValue);
        done = true;
    }


    /**
     * @return le nom de l'opération (affichée dans le Undo)
     */
    @Override
    public String getPresentationName() {
        return presentationName;
    }

    @Override
    public String getDoneMessage() {
        return getPresentationName();
    }
}
