/*
 * Binds an enum-valued component to an EnumSource that reads and writes the current constant.
 */
package evrilio.talren.gui.undo.component;

public interface UndoableEnumComponent<T extends Enum<T>> extends UndoableComponent<UndoableEnumComponent.EnumSource<T>> {

    static interface EnumSource<T extends Enum<T>> extends UndoableComponent.Source {
        public T getValue();
        public void setValue(T value);
    }

}
