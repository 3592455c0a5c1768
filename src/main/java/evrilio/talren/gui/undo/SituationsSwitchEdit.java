package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il échange deux situations.
 */
public class SituationsSwitchEdit extends IndependantTalrenEdit
{
  /** Première situation échangée. */
  private final Situation situation1;

  /** Nom de la première situation échangée. */
  private final String situation1Name;

  /** Deuxième situation échangée. */
  private final Situation situation2;

  /** Nom de la deuxième situation échangée. */
  private final String situation2Name;

  /** Stage auquel appartiennent les situations échangées. */
  private final Stage parentStage;

  /**
   * Crée un nouvel objet {@link SituationsSwitchEdit} avec les deux objets switchés.
   * @param situation1 -> première {@link Situation} échangée
   * @param situation2 -> deuxième {@link Situation} échangée
   * @param parentStage -> stage dans lequel les deux situations doivent être échangées
   */
  public SituationsSwitchEdit(Situation situation1, Situation situation2, Stage parentStage)
  {
    this.situation1 = situation1;
    this.situation1Name = situation1.getName();
    this.situation2 = situation2;
    this.situation2Name = situation2.getName();
    this.parentStage = parentStage;
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    // A swap is its own inverse, so undo and redo run the same call.
    done = false;
    // échange les situations
    parentStage.switchSituations(situation1, situation2);
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // échange les situations
    parentStage.switchSituations(situation1, situation2);
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    // The names captured at construction fill %s1 and %s2.
    return Resource.getLabel("echanger_situations_et", new String[] { "%s1", situation1Name, "%s2", situation2Name });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("situations_echangees");
  }
}
