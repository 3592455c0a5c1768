package evrilio.talren.gui;

import evrilio.common.Resource;

/**
 * Evaluation of usability, especially based on performances and memory
 * consumption.
 */
public enum UserExperience {

  /** The experience is excellent. */
  EXCELLENT {

    @Override
    public String toString() {
      return Resource.getLabel("excellente");
    }

  },

  /** The experience is good. */
  GOOD {

    @Override
    public String toString() {
      return Resource.getLabel("bonne");
    }

  },

  /** The experience is mean. */
  MEAN {

    @Override
    public String toString() {
      return Resource.getLabel("moyenne");
    }

  },

  /** The experience is bad. */
  BAD {

    @Override
    public String toString() {
      return Resource.getLabel("mauvaise");
    }

  };

  /**
   * Determines the user experience associated to the given memory ratio.
   * 
   * @param memoryRatio
   *          The memory part consumed, between 0 and 1.
   * @return The user experience corresponding to the memory ratio.
   */
  public static UserExperience getUserExperience(double memoryRatio) {
    // Bounds are inclusive, for example 0.5 gives EXCELLENT, 0.8 GOOD and 0.9 MEAN. Anything above
    // 0.9, including values above 1, gives BAD, while negative values give EXCELLENT.
    if (memoryRatio <= 0.5) {
      return EXCELLENT;

    } else if (memoryRatio <= 0.8) {
      return GOOD;

    } else if (memoryRatio <= 0.9) {
      return MEAN;
    }
    return BAD;
  }

}
