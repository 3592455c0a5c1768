/*
 * Lists the tensile calculation modes, where each mode has a short label from toString and a
 * longer sentence suffix. Both come from Resource.getLabel, and each suffix key is its toString
 * key with the prefix itr_ added. The first four IPShearProperty constants use the same toString
 * keys. The code of each mode is its ordinal.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;

/*
 * ATTENTION! Ne changez pas l'ordre de déclaration des valeurs de l'énumération (le code est l'ordinal)
 */
public enum IPTensileProperty implements CodedEnum {


  NO_CALCULATED_FORCE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_pas_effort_calcul");
    }


    @Override
    public String getExplicitSentenceSuffix() {
      return Resource.getLabel("itr_iptr_pas_effort_calcul");
    }
  },

  CALCULATION_ON_PRESCRIBED_EXTERNAL_PART {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_externe_imposee");
    }


    @Override
    public String getExplicitSentenceSuffix() {
      return Resource.getLabel("itr_iptr_calcul_partie_externe_imposee");
    }
  },

  CALCULATION_ON_EXTERNAL_SIDE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_externe");
    }


    @Override
    public String getExplicitSentenceSuffix() {
      return Resource.getLabel("itr_iptr_calcul_partie_externe");
    }
  },

  CALCULATION_ON_INTERNAL_SIDE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_interne");
    }


    @Override
    public String getExplicitSentenceSuffix() {
      return Resource.getLabel("itr_iptr_calcul_partie_interne");
    }
  };


  /** {@inheritDoc} */
  @Override
  public int getCode() {
    return ordinal();
  }


  /**
   * Every constant overrides this method, so any value can safely be asked for its suffix.
   */
  public abstract String getExplicitSentenceSuffix();


  /**
   * Cases 1 to 3 mirror the current ordinals. Anything else, including 0, negative codes and codes
   * of 4 or more, falls back to NO_CALCULATED_FORCE. This means an IPShearProperty code of 4 or 5
   * does not map to a tensile mode.
   */
  public static IPTensileProperty getIPTensilePropertyFromCode(final int code) {
    switch (code) {
    case 1:
      return CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
    case 2:
      return CALCULATION_ON_EXTERNAL_SIDE;
    case 3:
      return CALCULATION_ON_INTERNAL_SIDE;
    default:
      return NO_CALCULATED_FORCE;
    }
  }

}
