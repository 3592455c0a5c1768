package evrilio.talren.gui.wizard;

import evrilio.common.Resource;

/**
 * Type de calcul d'un accelerogramme.
 *
 */
public enum AccelerogramCalculationType
{
  /** Calcul des déplacements dans le sens positif.  */
  POSITIVE_SIGN_ONLY
  {
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
      return Resource.getLabel("deplacements_positifs");
    }
  },

  /** Calcul des déplacements dans le sens négatif.  */
  NEGATIVE_SIGN_ONLY
  {
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
      return Resource.getLabel("deplacements_negatifs");
    }
  },

  /** Calcul des déplacements dans les deux sens.  */
  BOTH_SIGNS_ALGEBRAICALLY_CUMULATED
  {
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
      return Resource.getLabel("deplacements_cumules");
    }
  };

  /**
   * Retourne true si le mode de calcul implique les déplacements positifs.
   *
   * @return true si le mode de calcul implique les déplacements positifs
   */
  public boolean calculatesPositiveDisplacements()
  {
    // Both-signs mode counts as positive as well, so only NEGATIVE_SIGN_ONLY returns false here.
    return this != NEGATIVE_SIGN_ONLY;
  }

  /**
   * Retourne true si le mode de calcul implique les déplacements négatifs.
   *
   * @return true si le mode de calcul implique les déplacements négatifs
   */
  public boolean calculatesNegativeDisplacements()
  {
    // Both-signs mode counts as negative as well, so only POSITIVE_SIGN_ONLY returns false here.
    return this != POSITIVE_SIGN_ONLY;
  }
}
