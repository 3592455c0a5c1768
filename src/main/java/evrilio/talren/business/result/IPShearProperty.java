/*
 * Lists the shear calculation modes, each shown through a label key passed to Resource.getLabel.
 * The numeric code of each mode is its ordinal, and getIPShearPropertyFromCode converts a stored
 * code back into a constant.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;

/*
 * ATTENTION! Ne changez pas l'ordre de déclaration des valeurs de l'énumération (le code est l'ordinal)
 */
public enum IPShearProperty implements CodedEnum {

  NO_CALCULATED_FORCE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_pas_effort_calcul");
    }
  },

  CALCULATION_ON_PRESCRIBED_EXTERNAL_PART {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_externe_imposee");
    }
  },

  CALCULATION_ON_EXTERNAL_SIDE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_externe");
    }
  },

  CALCULATION_ON_INTERNAL_SIDE {

    @Override
    public String toString() {
      return Resource.getLabel("iptr_calcul_partie_interne");
    }
  },

  LONG_INCLUSION_ON_BOTH_SIDES {

    @Override
    public String toString() {
      return Resource.getLabel("ipci_inclusion_longue");
    }
  },

  PRESCRIBED_SHEAR {

    @Override
    public String toString() {
      return Resource.getLabel("ipci_cisaillement_impose");
    }
  };


  /** {@inheritDoc} */
  @Override
  public int getCode() {
    return ordinal();
  }


  /**
   * The hard-coded cases 1 to 5 equal the current ordinals, so they must change together with the
   * declaration order. Any other code, including 0, negative values and values above 5, returns
   * NO_CALCULATED_FORCE.
   */
  public static IPShearProperty getIPShearPropertyFromCode(final int code) {
    switch (code) {
    case 1:
      return CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
    case 2:
      return CALCULATION_ON_EXTERNAL_SIDE;
    case 3:
      return CALCULATION_ON_INTERNAL_SIDE;
    case 4:
      return LONG_INCLUSION_ON_BOTH_SIDES;
    case 5:
      return PRESCRIBED_SHEAR;
    default:
      return NO_CALCULATED_FORCE;
    }
  }

}
