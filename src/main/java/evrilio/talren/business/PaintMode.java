package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Fill mode used to paint the elements.
 * <ul>
 *  <li>Default colors
 *  <li>Patterns
 *  <li>No fill
 * </ul>
 */
public enum PaintMode implements XMLExportableEnum<PaintMode>
{
    /**
     * Each constant overrides toString to return a localized label from the resource bundle, so
     * the displayed text depends on the active locale rather than the constant name.
     */
    COLORS()
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("couleurs_defaut");
        }
    },

    PATTERNS()
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("motifs");
        }
    },

    NOTHING()
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("aucun_remplissage");
        }
    };
}
