/*
 * Lists the two ways a wall base can be determined, automatically or by manual definition. Each
 * constant's toString returns a localized label found by resource key, so the displayed text
 * differs from name(). The enum is exportable to XML through XMLExportableEnum.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum WallBaseDeterminationType
   implements XMLExportableEnum<WallBaseDeterminationType> {

   AUTOMATIC_BASE {
      @Override
      public String toString() {
         return Resource.getLabel("base_determinee_automatiquement");
      }
   },
   MANUAL_BASE {
      @Override
      public String toString() {
         return Resource.getLabel("base_definie_manuellement");
      }
   },
}
