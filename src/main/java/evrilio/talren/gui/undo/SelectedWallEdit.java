package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Situation;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.gui.propertypanel.WallItem;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il change le mur sélectionné dans une {@link Situation}.
 */
public class SelectedWallEdit extends ComboBoxEdit<WallItem>
{
  /** Situation dont l'utilisateur change le mur sélectionné. */
  private final Situation situation;

  /** Valeur de {@link Situation#isWallPassiveEarthPressureEnabled()} avant le passage sur un mur cellulaire, restaurée à
   *  l'annulation. */
  private Boolean previousPassiveEarthPressureEnabled;

  /**
   * Type de détermination de la base du mur avant le passage sur un mur cellulaire, restauré à l'annulation.
   */
  private WallBaseDeterminationType previousWallBaseDeterminationType;

  /**
   * Crée un nouvel objet {@link SelectedWallEdit} avec l'ancien et le nouveau {@link WallItem} sélectionnés.
   * @param situation -> la {@link Situation} dont le mur est modifié
   * @param oldValue -> l'objet {@link WallItem} affiché avant le changement d'élément sélectionné
   * @param newValue -> l'objet {@link WallItem} affiché après le changement d'élément sélectionné
   * @param objectSource -> source gérant la valeur dont on veut changer l'élément sélectionné.
   * @param presentationName -> nom de l'action.
   */
  public SelectedWallEdit(Situation situation, WallItem oldValue, WallItem newValue,
      UndoableComboBox.ObjectSource<WallItem> objectSource, String presentationName)
  {
    super(oldValue, newValue, objectSource, presentationName);
    this.situation = situation;
    // null means "nothing saved": undo only restores the values that redo actually changed.
    this.previousPassiveEarthPressureEnabled = null;
    this.previousWallBaseDeterminationType = null;
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // This is set only when redo switched to a cellular wall; for other walls, undo leaves the
    // flag alone.
    if (previousPassiveEarthPressureEnabled != null)
    {
      situation.setWallPassiveEarthPressureEnabled(previousPassiveEarthPressureEnabled);
      // The saved value is reset so a later undo cannot restore it twice.
      previousPassiveEarthPressureEnabled = null;
    }
    if (previousWallBaseDeterminationType != null)
    {
      // This still uses the selected wall, because the old combo value is applied only afterwards,
      // at the end of undo; reordering would write to the wrong wall info.
      situation.getWallInfoForWall(situation.getSelectedWall()).setBaseDeterminationType(previousWallBaseDeterminationType);
      previousWallBaseDeterminationType = null;
    }
    // The combo value is restored last, after the cellular-wall side effects have been reverted on
    // the wall they were applied to.
    objectSource.setValue(oldValue);
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // The new wall is selected first so getSelectedWall below refers to the cellular wall whose
    // info is forced to automatic.
    objectSource.setValue(newValue);
    // si on passe sur un mur cellulaire, il faut désactiver la prise en compte de la poussée passive
    if (newValue.getWall() != null && newValue.getWall().getWallType().isCellular())
    {
      // sauvegarde de la valeur précédente
      previousPassiveEarthPressureEnabled = situation.isWallPassiveEarthPressureEnabled();
      // Cellular walls get no passive earth pressure; the previous value was saved just above for
      // undo.
      situation.setWallPassiveEarthPressureEnabled(false);
      // The previous base determination type is captured before it is forced to AUTOMATIC_BASE.
      previousWallBaseDeterminationType = situation.getWallInfoForWall(situation.getSelectedWall()).getBaseDeterminationType();
      situation.getWallInfoForWall(situation.getSelectedWall())
          .setBaseDeterminationType(WallBaseDeterminationType.AUTOMATIC_BASE);
    }
    done = true;
  }
}
