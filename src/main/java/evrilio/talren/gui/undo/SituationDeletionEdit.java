package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il supprime une {@link Situation}.
 */
public class SituationDeletionEdit extends IndependantTalrenEdit
{
  /** Situation supprimée. */
  private final Situation situation;

  /** Nom de la situation supprimée. */
  private final String situationName;

  /** Index auquel est ajouté la situation supprimé lorsqu'on veut annuler l'action de suppression (afin que la situation soit
   *  ajoutée au même endroit dans la liste). */
  private final int index;

  /** Stage auquel appartient la situation supprimée. */
  private final Stage parentStage;

  /** Mémento lié à {@link #situation}. */
  private final MemoryEdit.SituationMemory situationMemory;

  /**
   * Crée un nouvel objet {@link SituationDeletionEdit} avec la {@link Situation} supprimée.
   * @param situation -> la situation supprimée.
   * @param parentStage -> le stage dans lequel la situation est supprimée.
   */
  public SituationDeletionEdit(Situation situation, Stage parentStage)
  {
    this.situation = situation;
    this.situationName = situation.getName();
    // -1 stays if the situation is not found in parentStage.
    int foundIndex = -1;
    for (int i = 0; i < parentStage.getSituationCount(); i++)
    {
      // This compares references, so an equal but distinct situation does not match.
      if (situation == parentStage.getSituation(i))
      {
        // pas de break : on mémorise le dernier indice trouvé
        foundIndex = i;
      }
    }
    // With duplicates, the last occurrence is kept.
    this.index = foundIndex;
    this.parentStage = parentStage;
    this.situationMemory = new MemoryEdit.SituationMemory();
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // on ajoute la situation au Stage
    parentStage.addSituation(situation, index);
    // on restaure le mémento
    situationMemory.restore();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // on sauvegarde les attributs spéciaux de la situation
    situationMemory.store();
    // on supprime les fichiers résultat de la situation à supprimer
    parentStage.getSituation(index).removeResultFiles();
    // on supprime la situation du Stage
    parentStage.removeSituation(index);
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("supprimer_situation_2", new String[] { "%s", situationName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("situation_supprimee");
  }
}
