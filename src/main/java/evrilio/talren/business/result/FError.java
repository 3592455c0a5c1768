/*
 * Maps fixed sentinel F values to error kinds, each with its own display label from
 * Resource.getLabel. Lookups scan values() and compare each constant's getFValue with exact ==,
 * returning null when nothing matches.
 */
package evrilio.talren.business.result;

import evrilio.common.Resource;

public enum FError {

  NO_CIRCLE_CALCULATED_AT_THIS_CENTER {

    @Override
    public double getFValue() {
      return 999.;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_999");
    }
  },

  NULL_DRIVING_MOMENT {

    @Override
    public double getFValue() {
      return 998;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_998");
    }
  },

  NO_SOLUTION {

    @Override
    public double getFValue() {
      return 997;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_997");
    }
  },

  NEGATIVE_DRIVING_MOMENT {

    @Override
    public double getFValue() {
      return 996;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_996");
    }
  },

  NEGATIVE_DRIVING_MOMENT_WITH_REINFORCEMENTS {

    @Override
    public double getFValue() {
      return 995;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_995");
    }
  },

  F_TOO_HIGH {

    @Override
    public double getFValue() {
      return 994;
    }


    @Override
    public String toString() {
      return Resource.getLabel("legende_f_994");
    }
  };

  /**
   * Each constant returns a distinct whole number from 994 to 999; getFError depends on these
   * values staying unique.
   */
  public abstract double getFValue();


  public static FError getFError(final int code) {
    return getFError((double) code);
  }


  /**
   * Compares with exact double equality: getFError(996.0) gives NEGATIVE_DRIVING_MOMENT, while
   * 996.0001, 1.5 or NaN give null because no constant matches.
   */
  public static FError getFError(final double f) {
    for (final FError fError : values()) {
      if (fError.getFValue() == f) {
        return fError;
      }
    }
    return null;
  }


  /**
   * Returns null for any ordinary F value; only the six sentinels produce a label string.
   */
  public static String getString(final double f) {
    final FError fError = getFError(f);
    if (fError == null) {
      return null;
    }
    return fError.toString();
  }


}
