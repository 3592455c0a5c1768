/*
 * Three constants, external, internal and whole, exportable to XML as an enum.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

public enum DimensioningPart implements XMLExportableEnum<DimensioningPart>
{
    EXTERNAL,
    INTERNAL,
    WHOLE;
}
