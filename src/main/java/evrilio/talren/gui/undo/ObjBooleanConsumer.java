/*
 * Functional callback that takes an object and a primitive boolean flag.
 */
package evrilio.talren.gui.undo;

@FunctionalInterface
public interface ObjBooleanConsumer<T> {
	void accept(T t, boolean value);
}
