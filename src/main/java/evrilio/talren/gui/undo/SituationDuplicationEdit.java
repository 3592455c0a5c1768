package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il duplique une {@link Situation}.
 */
public class SituationDuplicationEdit extends AbstractSituationAdditionEdit
{
  /** Situation dupliquée. */
  private final Situation duplicatedSituation;

  /** Nom de la situation dupliquée. */
  private final String duplicatedSituationName;

  /**
   * Crée un nouvel objet {@link SituationDuplicationEdit} avec la {@link Situation} dupliquée.
   * @param situation -> la situation créée.
   * @param index -> emplacement de la situation créée dans la liste des situations de parentStage.
   * @param parentStage -> stage dans lequel est créée la situation.
   * @param duplicatedSituation -> situation dupliquée.
   */
  public SituationDuplicationEdit(Situation situation, int index, Stage parentStage, Situation duplicatedSituation)
  {
    // The base class manages the new copy; here only the source and its name are kept for the
    // label.
    super(situation, index, parentStage);
    this.duplicatedSituation = duplicatedSituation;
    // The source name is captured now so the label does not change if the source is renamed
    // afterward.
    this.duplicatedSituationName = duplicatedSituation.getName();
  }

  @Override
  public String getPresentationName()
  {
    // %s1 is the source situation and %s2 the new copy.
    return Resource.getLabel("dupliquer_situation_en", new String[] { "%s1", duplicatedSituationName, "%s2", situationName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("situation_dupliquee");
  }
}
