package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Per-stage, per-layer soil parameters for the nail interaction law. Which setters matter depends
 * on the law type.
 */
public interface NailSoilInteractionSoilLayerDefinition extends ReadOnlyNailSoilInteractionSoilLayerDefinition,
        XMLExportablePrototype, ModificationSource {
    @Override
    Stage getStage();

    @Override
    SoilLayer getSoilLayer();

    /**
     * Sets the law type that will be used to determine the different piecewises for this soil layer and nail
     */
    void setLawType(NailSoilInteractionLawType lawType);

    /**
     * If the law type is "PMT", sets the initial modulus em, (EM)
     */
    void setEm(double em);

    /**
     * If the law type is "PMT", sets the maximum limit pressure, pf (PF)
     */
    void setPf(double pf);

    /**
     * If the law type is "PMT", sets the viscosity coefficient alpha.
     */
    void setAlpha(double alpha);

    /**
     * If the law type is "CPT", sets the cone penetration resistance qc.
     */
    void setQc(double qc);

    /**
     * If the law type is "CPT", sets the type of soil.
     */
    void setSoilType(NailSoilInteractionSoilType soilType);

    /**
     * If the law type is "G Nu", sets the shear modulus G
     */
    void setG(double g);

    /**
     * If the law type is "G Nu", sets the Poisson coefficient Nu
     */
    void setNu(double nu);

    /**
     * If the law type is "free input", sets the horizontal modulus (ksb)
     */
    void setHorizontalModulus(double horizontalModulus);

    /**
     * If the law type is "free input", sets the intrinsic maximum pressure (pf).
     */
    void setMaximalPressure(double maximalPressure);

    /**
     * Returns a clone of the current NailSoilInteractionSoilLayerDefinition for the given {@code Stage}
     */
    NailSoilInteractionSoilLayerDefinition cloneNailSoilInteractionSoilLayerDefinition(Stage stage);
}
