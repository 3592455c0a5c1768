package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Un <i>edit</i> associé à un changement d'état de boutons radios.
 * @param <T> Le type (<tt>Enum</tt>) des énumérés associés aux boutons radios.
 */

public class RadioButtonEdit<T extends Enum<T>> extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final T oldValue;
 /**
  * The presentation name shows this value, so the "Refaire" label always names the value that redo
  * applies.
  */
 private final T newValue;
 private final UndoableEnumComponent.EnumSource<T> enumSource;
 private final String presentationName;

 // Constructeur

 /**
  * Construit un <i>edit</i> associé à un changement d'état de boutons radios.
  * @param oldValue L'ancienne valeur de l'énuméré.
  * @param newValue La nouvelle valeur de l'énuméré.
  * @param enumSource Le composant auquel est associé le changement.
  * @param presentationName Le nom de l'<i>edit</i> pour la présentation (Annuler/Refaire).
  */

 public RadioButtonEdit(T oldValue, T newValue, UndoableEnumComponent.EnumSource<T> enumSource,
  String presentationName)
  {
   this.oldValue = oldValue;
   this.newValue = newValue;
   this.enumSource = enumSource;
   this.presentationName = presentationName;
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  enumSource.setValue(oldValue);
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // Unlike undo, done is set only after the value is applied, so a failing setValue leaves the
  // edit marked as not done.
  enumSource.setValue(newValue);
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  // With presentationName "Mode" and newValue MANUAL this reads "Mode (MANUAL)"; a null newValue
  // would fail here.
  return this.presentationName+" ("+this.newValue.toString()+")";
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return getPresentationName();
 }
}
