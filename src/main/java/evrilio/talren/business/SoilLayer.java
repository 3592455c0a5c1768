/*
 * Extends the read-only soil layer view with setters for the layer's name and display, weight,
 * friction, cohesion, intrinsic curve, anisotropy, nail and permeability settings, plus clone and
 * thumbnail methods. XML export and modification tracking come from the interfaces it extends.
 * Several read-only getters are redeclared here with @Override so they appear on the modifiable
 * type.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.Image;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

/**
 * Defines a modifiable soil layer.
 */
public interface SoilLayer extends ReadOnlySoilLayer, XMLExportablePrototype, Modifiable {
	void setName(String name);

	void setColor(Color color);

	void setPattern(Pattern pattern);

	void setVolumicWeight(double volumicWeight);

	void setFavorableAction(boolean favorable);

	void setFrictionAngle(double frictionAngle);

	void setIntrinsicCurveType(IntrinsicCurveType intrinsicCurveType);

	@Override
	Sequence<IntrinsicCurveValue> getIntrinsicCurveValues();

	@Override
	IntrinsicCurveValue getIntrinsicCurveValue(int intrinsicCurveValueIndex);

	/**
	 * The no-argument form leaves the new value to the implementation, while the next overload
	 * adds the value it is given.
	 */
	void addIntrinsicCurveValue();

	void addIntrinsicCurveValue(IntrinsicCurveValue intrinsicCurveValue);

	/**
	 * Takes the two values themselves rather than their positions, unlike
	 * removeIntrinsicCurveValue, which works by index.
	 */
	void switchIntrinsicCurveValues(IntrinsicCurveValue intrinsicCurveValue1,
			IntrinsicCurveValue intrinsicCurveValue2);

	void removeIntrinsicCurveValue(int intrinsicCurveValueIndex);

	void setCohesion(double cohesion);

	void setCohesionVariation(double cohesionResistanceVariationPercentage);

	void setCohesionType(CohesionType cohesionType);

	void setAnisotropy(boolean anisotropy);

	@Override
	AnisotropyValue getAnisotropyValue(int anisotropyValueIndex);

	@Override
	Sequence<AnisotropyValue> getAnisotropyValues();

	void setQs(double qs);

	void setLimitPressure(double limitPressure);

	void setHorizontalModulus(double horizontalModulus);

	void setSpecificWeights(boolean specificWeights);

	void setGammaGamma(double minGammaGamma);

	void setGammaC(double minGammaC);

	void setGammaTanPhi(double minGammaTanPhi);

	void setNailParametersForced(boolean nailParametersForced);

	void setPermeabilityDefined(boolean permeabilityDefined);

	void setXPermeability(double xPermeability);

	void setYPermeability(double yPermeability);

	SoilLayer cloneSoilLayer();

	/**
	 * This overload takes the project for the copy, while the no-argument form takes none; both
	 * return a modifiable SoilLayer.
	 */
	SoilLayer cloneSoilLayer(Project project);

	Image getThumbnailIcon();

	@Override
	Project getProject();
}
