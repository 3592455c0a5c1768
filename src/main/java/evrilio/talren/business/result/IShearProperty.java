/*
 * Lists the shear inclusion behaviours. Each one gives a label and a sentence that depends on the
 * IPShearProperty mode it is paired with. getCode returns the ordinal, and
 * getIShearPropertyFromCode reverses it for codes 1 to 7. Each getExplicitSentence builds its
 * label key as icis_ipci_ followed by its own code and the paired mode's code. Pairs that have no
 * key in the code return an empty string, not null.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;

public enum IShearProperty implements CodedEnum {

  NOTHING {

    // Unlike the other constants, this one returns null instead of a label, so any caller that
    // shows the value must handle null.
    @Override
    public String toString() {
      return null;
    }


    // Only shear codes 0 and 5 give a sentence here. A null ipci throws NullPointerException at
    // getCode, as in every constant.
    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 0) {
        return Resource.getLabel("icis_ipci_0_0");
      } else if (ipci.getCode() == 5) {
        return Resource.getLabel("icis_ipci_0_5");
      } else {
        return "";
      }
    }
  },

  LONG_RIGID_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_longue_resistante");
    }


    // For example, CALCULATION_ON_EXTERNAL_SIDE has code 2, so it selects the key icis_ipci_1_2.
    // LONG_INCLUSION_ON_BOTH_SIDES and PRESCRIBED_SHEAR fall through to an empty string.
    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 1) {
        return Resource.getLabel("icis_ipci_1_1");
      } else if (ipci.getCode() == 2) {
        return Resource.getLabel("icis_ipci_1_2");
      } else if (ipci.getCode() == 3) {
        return Resource.getLabel("icis_ipci_1_3");
      } else {
        return "";
      }
    }
  },

  LONG_FLEXIBLE_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_longue_peu_resistante");
    }


    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 1) {
        return Resource.getLabel("icis_ipci_2_1");
      } else if (ipci.getCode() == 2) {
        return Resource.getLabel("icis_ipci_2_2");
      } else if (ipci.getCode() == 3) {
        return Resource.getLabel("icis_ipci_2_3");
      } else {
        return "";
      }
    }
  },

  SHORT_RIGID_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_courte_resistante");
    }


    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 1) {
        return Resource.getLabel("icis_ipci_3_1");
      } else if (ipci.getCode() == 2) {
        return Resource.getLabel("icis_ipci_3_2");
      } else if (ipci.getCode() == 3) {
        return Resource.getLabel("icis_ipci_3_3");
      } else {
        return "";
      }
    }
  },

  SHORT_FLEXIBLE_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_courte_peu_resistante");
    }


    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 1) {
        return Resource.getLabel("icis_ipci_4_1");
      } else if (ipci.getCode() == 2) {
        return Resource.getLabel("icis_ipci_4_2");
      } else if (ipci.getCode() == 3) {
        return Resource.getLabel("icis_ipci_4_3");
      } else {
        return "";
      }
    }
  },

  TR_BY_TWO_CRITERION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_limitation_tr_sur_2");
    }


    // This is the only constant that accepts code 4 (LONG_INCLUSION_ON_BOTH_SIDES); it also
    // accepts code 5.
    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 4) {
        return Resource.getLabel("icis_ipci_5_4");
      } else if (ipci.getCode() == 5) {
        return Resource.getLabel("icis_ipci_5_5");
      } else {
        return "";
      }
    }
  },

  RIGID_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_resistante");
    }


    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 5) {
        return Resource.getLabel("icis_ipci_6_5");
      } else {
        return "";
      }
    }
  },

  FLEXIBLE_INCLUSION {

    @Override
    public String toString() {
      return Resource.getLabel("icis_inclusion_peu_resistante");
    }


    @Override
    public String getExplicitSentence(final IPShearProperty ipci) {
      if (ipci.getCode() == 5) {
        return Resource.getLabel("icis_ipci_7_5");
      } else {
        return "";
      }
    }
  };


  /** {@inheritDoc} */
  @Override
  public int getCode() {
    return ordinal();
  }


  /**
   * Implementations compare ipci.getCode() and do not compare the constants themselves. Because
   * that code is an ordinal, reordering IPShearProperty would silently change which sentence is
   * chosen.
   */
  public abstract String getExplicitSentence(IPShearProperty ipci);


  /**
   * Cases 1 to 7 equal the current ordinals of the declared constants. Code 0 and any unlisted
   * code, negative ones included, return NOTHING.
   */
  public static IShearProperty getIShearPropertyFromCode(final int code) {
    switch (code) {
    case 1:
      return LONG_RIGID_INCLUSION;
    case 2:
      return LONG_FLEXIBLE_INCLUSION;
    case 3:
      return SHORT_RIGID_INCLUSION;
    case 4:
      return SHORT_FLEXIBLE_INCLUSION;
    case 5:
      return TR_BY_TWO_CRITERION;
    case 6:
      return RIGID_INCLUSION;
    case 7:
      return FLEXIBLE_INCLUSION;
    default:
      return NOTHING;
    }
  }

}
