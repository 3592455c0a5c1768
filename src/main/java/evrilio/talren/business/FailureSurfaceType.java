package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Cette énumération recense les types de surface de rupture traités dans
 * Talren.
 *
 */
public enum FailureSurfaceType implements XMLExportableEnum<FailureSurfaceType>,
    CodedEnum {

  /**
   * Surface circulaire automatique.
   */
  AUTOMATIC_CIRCULAR_SURFACE() {

    @Override
    public String toString() {
      return Resource.getLabel("automatic_circular_surface");
    }

  },

  /**
   * Surface circulaire manuelle.
   */
  MANUAL_CIRCULAR_SURFACE() {

    @Override
    public String toString() {
      return Resource.getLabel("manual_circular_surface");
    }

  },
  
  /**
   * Surface circulaire ultra-manuelle.
   */
  ULTRA_MANUAL_CIRCULAR_SURFACE() {
    
    @Override
    public String toString() {
      return Resource.getLabel("ultra_manual_circular_surface");
    }
    
  },

  /**
   * Surface polygonale.
   */
  POLYGONAL_SURFACE() {

    @Override
    public String toString() {
      return Resource.getLabel("polygonal_surface");
    }

  };

  /**
   * Indique si la surface de rupture est circulaire.
   * @return true si la surface de rupture est circulaire, false sinon
   */
  public boolean isCircular() {
    return !isPolygonal();
  }

  /**
   * Indique si la surface de rupture est polygonale.
   * @return true si la surface de rupture est polygonale, false sinon
   */
  public boolean isPolygonal() {
    // Every other constant counts as circular, so adding a new constant makes it circular by
    // default.
    return this == POLYGONAL_SURFACE;
  }
  
  @Override
  public int getCode() {
    return ordinal();
  }
  
  /**
   * Cette méthode permet d'obtenir le type de surface depuis son code.
   * @param code un code (son indice dans la liste des constantes)
   * @return le type de surface correspondant, ou null s'il n'y en a aucun
   */
  public static FailureSurfaceType getFailureSurfaceTypeFromCode(int code) {
    for (FailureSurfaceType type : values()) {
      if (type.getCode() == code) {
        return type;
      }
    }
    return null;
  }

}
