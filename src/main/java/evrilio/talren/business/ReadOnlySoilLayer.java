/*
 * Read-only view of a soil layer: display color and pattern, weight and strength values, intrinsic
 * curve and anisotropy tables, and nail, partial factor and permeability settings. Both tables are
 * offered by index, by count and as a Sequence, and everything else is a single accessor or flag.
 */
package evrilio.talren.business;

import java.awt.Color;

import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlySoilLayer extends Serialed, Controllable {
    /**
     * Redeclared from a supertype with ReadOnlyProject as its declared type, so code holding a
     * soil layer reaches the project without a cast.
     */
    @Override
    ReadOnlyProject getProject();

    Color getColor();

    Pattern getPattern();

    double getVolumicWeight();

    boolean isFavorableAction();

    double getFrictionAngle();

    IntrinsicCurveType getIntrinsicCurveType();

    Sequence<? extends ReadOnlyIntrinsicCurveValue> getIntrinsicCurveValues();

    ReadOnlyIntrinsicCurveValue getIntrinsicCurveValue(int index);

    int getIntrinsicCurveValueCount();

    double getCohesion();

    double getCohesionVariation();

    CohesionType getCohesionType();

    boolean isAnisotropy();

    ReadOnlyAnisotropyValue getAnisotropyValue(int index);

    int getAnisotropyValueCount();

    Sequence<? extends ReadOnlyAnisotropyValue> getAnisotropyValues();

    double getQs();

    double getLimitPressure();

    double getHorizontalModulus();

    boolean isSpecificWeights();

    double getGammaGamma();

    double getGammaC();

    double getGammaTanPhi();

    boolean isNailParametersForced();

    boolean isPermeabilityDefined();

    double getXPermeability();

    double getYPermeability();
}
