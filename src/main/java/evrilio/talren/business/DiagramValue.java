/*
 * Combines read-only diagram value access with XML prototype export, redeclaring getShearValue to
 * return ShearValue.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

public interface DiagramValue extends ReadOnlyDiagramValue, XMLExportablePrototype
{
    @Override
    public ShearValue getShearValue();
}
