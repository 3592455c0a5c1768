/*
 * One shear result at a point of a nail shear profile. It carries the dimensioning part, the
 * limiting failure mode and four shear values. It also holds three diagram series, external,
 * internal and whole, each offered as a sequence, by index and by count.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface ReadOnlyShearValue {

    ReadOnlyNailShearProfile getNailShearProfile();

    double getPoint();
    DimensioningPart getDimensioningPart();
    LimitingFailureMode getLimitingFailureMode();

    double getExternalShear();
    double getInternalShear();
    /**
     * Exposed next to the external, internal and whole shear values as a fourth value.
     */
    double getDynamicallySelectedShear();
    double getWholeShear();

    /**
     * Each of the three diagram series has its own sequence, indexed getter and count.
     */
    Sequence<? extends ReadOnlyDiagramValue> getExternalDiagramValues();
    ReadOnlyDiagramValue getExternalDiagramValue(int index);
    int getExternalDiagramValueCount();
    Sequence<? extends ReadOnlyDiagramValue>  getInternalDiagramValues();
    ReadOnlyDiagramValue getInternalDiagramValue(int index);
    int getInternalDiagramValueCount();
    Sequence<? extends ReadOnlyDiagramValue>  getWholeDiagramValues();
    ReadOnlyDiagramValue getWholeDiagramValue(int index);
    int getWholeDiagramValueCount();
}
