package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de nature de la situation
 * <ul>
 * <li>LONG_OR_SHORT_TERM pour une situation durable ou transitoire</li>
 * <li>ACCIDENTAL pour une situation accidentelle</li>
 * <li>SEISMIC pour une situation sismique</li>
 * </ul>
 * 
 */
public enum SituationNature implements XMLExportableEnum<SituationNature>
{
  /**
   * Type durable ou transitoire
   */
  LONG_OR_SHORT_TERM
  {
    /**
     * Retourne le libellé de la ressource 'durable_ou_transitoire'
     * 
     * @return le libellé de la ressource 'durable_ou_transitoire'
     */
    @Override
    public String toString()
    {
      // The label comes from the resource bundle at each call rather than being fixed, so toString
      // may differ with the loaded resources; code that stores or compares this value should use
      // name() instead, which stays stable.
      return Resource.getLabel("durable_ou_transitoire");
    }
  },
  /**
   * Type accidentel
   */
  ACCIDENTAL
  {
    /**
     * Retourne le libellé de la ressource 'accidentelle'
     * 
     * @return le libellé de la ressource 'accidentelle'
     */
    @Override
    public String toString()
    {
      // As for the other constants, this label is resolved through Resource on every call, so it
      // is not a stable key for persistence or comparison.
      return Resource.getLabel("accidentelle");
    }
  },
  /**
   * Type sismique
   */
  SEISMIC
  {
    /**
     * Retourne le libellé de la ressource 'sismique'
     * 
     * @return le libellé de la ressource 'sismique'
     */
    @Override
    public String toString()
    {
      // Display text only, looked up by the key "sismique"; if the key is absent the result is
      // whatever Resource.getLabel returns for an unknown key.
      return Resource.getLabel("sismique");
    }
  }
}
