package evrilio.talren.business;

/**
 * Implémentation de Unit.
 * Cette classe peut être utilisée telle quelle quand "raw unit" et "net unit"
 * sont une seule et même chaîne de caractères.
 *
 */
public class GeneralUnit implements Unit {

  /**
   * Chaîne de caractères de l'unité.
   */
  private final String unitString;
  
  /**
   * Construit une unité générale.
   * @param unitString la chaîne de caractères de l'unité
   */
  public GeneralUnit(String unitString) {
    this.unitString = unitString;
  }

  @Override
  public String getRawUnit() {
    return unitString;
  }

  @Override
  public String getNetUnit() {
    // The net unit is the same string as the raw unit.
    return getRawUnit();
  }

}
