/*
 * Lists the kinds of fictitious plane, each giving its display text through a Resource label
 * lookup; only AUTOMATIC_SEARCH counts as automatic.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Un type de plan fictif.
 *
 */
public enum FictitiousPlaneType implements XMLExportableEnum<FictitiousPlaneType> {
  
  VERTICAL() {
    @Override
    public String toString() {
      return Resource.getLabel("plan_fictif_vertical");
    }
  },
  
  INCLINED() {
    @Override
    public String toString() {
      return Resource.getLabel("plan_fictif_incline");
    }
  },
  
  AUTOMATIC_SEARCH() {
    @Override
    public String toString() {
      return Resource.getLabel("plan_fictif_automatique");
    }
  };
  
  public boolean isAutomatic() {
    return this == AUTOMATIC_SEARCH;
  }
  
  /**
   * Defined as the negation of isAutomatic, so VERTICAL and INCLINED both return true here and the
   * two tests never agree.
   */
  public boolean isManual() {
    return !isAutomatic();
  }

}
