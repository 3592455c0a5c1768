/*
 * Mutable form of ReadOnlyShearValue. It redeclares the inherited getters for the nail shear
 * profile and for the external, internal and whole diagram values, each readable by index or as a
 * Sequence, and adds a method that adds one DiagramValue to each of the three groups. It also acts
 * as an XML-exportable prototype and as a modification source.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface ShearValue
        extends ReadOnlyShearValue,
        XMLExportablePrototype,
        ModificationSource {

    @Override
    NailShearProfile getNailShearProfile();

    @Override
    Sequence<DiagramValue> getExternalDiagramValues();

    @Override
    DiagramValue getExternalDiagramValue(int index);

    void addExternalDiagramValue(DiagramValue value);

    @Override
    Sequence<DiagramValue> getInternalDiagramValues();

    @Override
    DiagramValue getInternalDiagramValue(int index);

    void addInternalDiagramValue(DiagramValue value);

    @Override
    Sequence<DiagramValue> getWholeDiagramValues();

    @Override
    DiagramValue getWholeDiagramValue(int index);

    void addWholeDiagramValue(DiagramValue value);
}
