package evrilio.talren.kernel;

import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.WallAction;

/**
 * This POJO holds data linked to the subcalculation context:
 * <ul>
 *   <li>the kind of calculation that is running, either "normal" or wall earth pressures;</li>
 *   <li>the type of wall earth pressures if it is computed;</li>
 *   <li>the considered action;</li>
 *   <li>whether the cohesion is neutralized or not.</li>
 * </ul>
 *
*/
public class CalculationContext {
  private final EarthPressureType wallEarthPressureType;
  private final WallAction consideredAction;
  private final boolean cohesionNeutralized;

  /**
   * This constructor creates a calculation context for the stability of the retained soil alone.
   */
  public CalculationContext() {
    // All-null context: not an earth pressure subcalculation and every action neutralized.
    wallEarthPressureType = null;
    consideredAction = null;
    cohesionNeutralized = false;
  }

  /**
   * This constructor creates a calculation context only for the calculation of wall earth pressures, for a defined type.
   *
   * @param wallEarthPressureType
   * @param cohesionNeutralized
   */
  public CalculationContext(EarthPressureType wallEarthPressureType, boolean cohesionNeutralized) {
    this.wallEarthPressureType = wallEarthPressureType;
    consideredAction = null;
    this.cohesionNeutralized = cohesionNeutralized;
  }

  /**
   * This constructor creates a calculation context for the stability of the retained soil only with a considered action.
   *
   * @param wallEarthPressureType
   * @param consideredAction
   * @param cohesionNeutralized
   */
  public CalculationContext(EarthPressureType wallEarthPressureType, WallAction consideredAction, boolean cohesionNeutralized) {
    this.wallEarthPressureType = wallEarthPressureType;
    this.consideredAction = consideredAction;
    this.cohesionNeutralized = cohesionNeutralized;
  }

  /**
   * Tells if the calculation is a subcalculation for wall earth pressures or not.
   *
   * @return
   */
  public boolean isEarthPressureSubcalculation() {
    // A non-null earth pressure type is the only marker of a subcalculation; the constructors do
    // not check it against the other fields.
    return wallEarthPressureType != null;
  }

  /**
   * Returns the type of earth pressures computed.
   *
   * @return
   */
  public EarthPressureType getWallEarthPressureType() {
    return wallEarthPressureType;
  }

  /**
   * Tells if the considered actions are all neutralized or not
   *
   * @return
   */
  public boolean isSoilWeightOnlyStudied() {
    // A null action here means only the soil weight is studied, which includes every context built
    // with the first two constructors.
    return consideredAction == null;
  }

  /**
   * Returns the considered action or <b>null</b> if all actions are neutralized.
   *
   * @return
   */
  public WallAction getConsideredAction() {
    return consideredAction;
  }

  /**
   * Returns true if the cohesion is neutralized, false otherwise.
   *
   * @return
   */
  public boolean isCohesionNeutralized() {
    return cohesionNeutralized;
  }

  @Override
  public String toString() {
    return "CalculationContext{" +
        "wallEarthPressureType=" + wallEarthPressureType +
        ", consideredAction=" + consideredAction +
        ", cohesionNeutralized=" + cohesionNeutralized +
        '}';
  }
}
