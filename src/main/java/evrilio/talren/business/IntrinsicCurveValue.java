/*
 * A mutable sigma and tau pair owned by a soil layer; cloning takes the soil layer the copy will
 * belong to.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface IntrinsicCurveValue extends ReadOnlyIntrinsicCurveValue, XMLExportablePrototype, ModificationSource {
	@Override
	SoilLayer getSoilLayer();

	void setSigma(double sigma);

	void setTau(double tau);

	IntrinsicCurveValue cloneIntrinsicCurveValue(SoilLayer newSoilLayer);
}
