package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il supprime plusieurs {@link Situation}s.
 */
public class SituationsDeletionEdit extends IndependantTalrenEdit
{
  /**
   * Séquence des Situations supprimées.
   */
  private final Sequence<Situation> situations;

  /**
   * Stage auquel appartient la situation supprimée.
   */
  private final Stage parentStage;

  /**
   * Mémento lié aux situations supprimées.
   */
  private final MemoryEdit.SituationMemory situationMemory;

  /**
   * Crée un nouvel objet {@link SituationsDeletionEdit} avec la séquence des {@link Situation}s supprimées.
   * @param situations -> la séquence des situations supprimées
   * @param parentStage -> le stage dans lequel les situations sont supprimées.
   */
  public SituationsDeletionEdit(Sequence<Situation> situations, Stage parentStage)
  {
    this.situations = situations;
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
    // on ajoute les situations au Stage
    for (Situation situation : situations)
    {
      // Each situation is appended at the end, so the original interleaving with situations that
      // were not deleted is not preserved.
      parentStage.addSituation(situation, parentStage.getSituationCount());
    }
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
    // on sauvegarde les attributs spéciaux des situations
    situationMemory.store();
    // on supprime les fichiers résultat des situations à supprimer
    for (Situation situation : situations)
    {
      // The result files are removed on every redo; undo does not bring them back.
      situation.removeResultFiles();
    }
    // on supprime les situations du Stage
    parentStage.removeSituations();
    // on met la situation actuelle à null
    parentStage.setCurrentSituation(null);
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("supprimer_situations");
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("situations_supprimees");
  }
}
