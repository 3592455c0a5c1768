package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Un type de détermination du gamma Rd. La détermination peut se faire
 * automatiquement en fonction de la norme et du préfixe, ou manuellement (dans
 * ce cas il s'agit d'une valeur arbitraire définie par un utilisateur).
 *
 */
public enum GammaRdDeterminationType implements XMLExportableEnum<GammaRdDeterminationType> {

  /**
   * Identification auto du gammaRd en fonction de la norme et du préfixe.
   */
  AUTOMATIC(){

    /**
     * @param situation une situation
     * @return le gammaRd déterminé d'après le jeu de coefficients de sécurité
     * de la situation (1 s'il n'y en a pas)
     */
    @Override
    protected double getEffectiveGammaRdImpl(ReadOnlySituation situation) {
      // With no safety factor set, the factor is 1.
      ReadOnlySafetyFactorSet safetyFactorSet = situation.getSafetyFactorSet();
      if (safetyFactorSet == null) {
        return 1.d;
      }
      // The Eurocode 2020 check comes before the plain Eurocode check. Any set type not listed
      // below gives 1.
      if (safetyFactorSet.getSafetyFactorSetType().isEurocode2020()) {
        if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_2020_PERMANENT_COMMON) {
          return 1.1d;
        } else if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_2020_SHORT_TERM_COMMON) {
          return 1.05d;
        } else if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_2020_PERMANENT_SENSIBLE
            || safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_2020_SHORT_TERM_SENSIBLE) {
          return 1.2d;
        } else {
          return 1.d;
        }
      } else if (safetyFactorSet.getSafetyFactorSetType().isEurocode()) {
        if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_FUNDAMENTAL_COMMON) {
          return 1.1d;
        } else if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.EUROCODE_FUNDAMENTAL_SENSIBLE) {
          return 1.2d;
        } else {
          return 1.d;
        }
      } else if (safetyFactorSet.getSafetyFactorSetType().isNFP94281()) {
        if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.NF_P_94_281_LONG_TERM_COMMON) {
          return 1.1d;
        } else if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.NF_P_94_281_SHORT_TERM_COMMON) {
          return 1.05d;
        } else if (safetyFactorSet.getSafetyFactorSetType() == SafetyFactorSetType.NF_P_94_281_LONG_OR_SHORT_TERM_SENSIBLE) {
          return 1.2d;
        } else {
          return 1.d;
        }
      } else {
        return 1.d;
      }
    }

    @Override
    public String toString() {
      return Resource.getLabel("automatique2");
    }

  },
  
  /**
   * Valeur choisie manuellement.
   */
  MANUAL(){
    
    /**
     * @param situation une situation
     * @return le gammaRd défini au niveau de la situation
     */
    @Override
    protected double getEffectiveGammaRdImpl(ReadOnlySituation situation) {
      // The value is read from the situation unchanged, with no bounds check.
      return situation.getGammaRd();
    }
    
    @Override
    public String toString() {
      return Resource.getLabel("personnalise");
    }

  };
  
  /**
   * @param situation une situation acceptée par l'utilisateur
   * @return le gammaRd à appliquer
   */
  public double getEffectiveGammaRd(ReadOnlySituation situation) {
    // The value from the constant's own implementation is returned without any change.
    return getEffectiveGammaRdImpl(situation);
  }

  /**
   * @param situation une situation acceptée par l'utilisateur
   * @return le gammaRd à appliquer
   */
  protected abstract double getEffectiveGammaRdImpl(ReadOnlySituation situation);

}
