/*
 * Undoable change of a Color property on any object through a getter and setter. The current color
 * is read at construction so undo can write it back; redo writes the new color through the same
 * setter.
 */
package evrilio.talren.gui.undo;

import java.awt.Color;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ColorEdit<T>
extends IndependantTalrenEdit
{
   private final T object;

   private final Color oldValue, newValue;

   private final BiConsumer<T, Color> setter;

   private final String presentationName;

   public ColorEdit(T object, Color newValue, Function<T, Color> getter,
                    BiConsumer<T, Color> setter, String presentationName)
   {
      this.object = object;
      // This must run before anything sets the new color, otherwise undo would restore the new
      // value.
      oldValue = getter.apply(object);
      this.newValue = newValue;
      this.setter = setter;
      this.presentationName = presentationName;
   }

   @Override
   public void undo()
   throws CannotUndoException
   {
      if(!canUndo())
         throw new CannotUndoException();
      done = false;
      setter.accept(object, oldValue);
   }

   @Override
   public void redo()
   throws CannotRedoException
   {
      if(!canRedo())
         throw new CannotRedoException();
      setter.accept(object, newValue);
      done = true;
   }

   @Override
   public String getPresentationName()
   {
      // The name is used unchanged both as the label and as the done message.
      return presentationName;
   }

   @Override
   public String getDoneMessage()
   {
      return getPresentationName();
   }
}
