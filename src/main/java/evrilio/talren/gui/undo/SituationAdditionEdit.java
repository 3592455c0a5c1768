package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il crée une {@link Situation}.
 */
public class SituationAdditionEdit extends AbstractSituationAdditionEdit
{
  /**
   * Crée un nouvel objet {@link SituationAdditionEdit} avec la {@link Situation} créée.
   * @param situation -> la situation créée.
   * @param index -> emplacement de la situation créée dans la liste des situations de parentStage.
   * @param parentStage -> stage dans lequel est créée la situation.
   */
  public SituationAdditionEdit(Situation situation, int index, Stage parentStage)
  {
    // Insertion and removal are handled by the parent class; this class only supplies the labels.
    super(situation, index, parentStage);
  }

  @Override
  public String getPresentationName()
  {
    // The situation name is used to fill the %s placeholder in the label.
    return Resource.getLabel("ajouter_situation", new String[] { "%s", situationName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("situation_creee");
  }
}
