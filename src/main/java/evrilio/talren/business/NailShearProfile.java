package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

/**
 * Specifies a writable view of the shear parameter of a nail.
 *
 */
public interface NailShearProfile extends ReadOnlyNailShearProfile, XMLExportablePrototype, Modifiable {
    /**
     * Narrowed from the read-only view so callers get a writable object without casting.
     */
    @Override
    Stage getStage();

    @Override
    ReinforcementSignature getReinforcementSignature();

    /**
     * Sets the number of calculation points along the nail.
     */
    void setCalculationPointCount(int calculationPointCount);

    /**
     * Returns the writable interactions. Each one's getNailShearProfile() is expected to be this
     * profile.
     */
    @Override
    Sequence<NailSoilInteraction> getNailSoilInteractions();

    @Override
    NailSoilInteraction getNailSoilInteraction(int index);

    /**
     * Sets a new {@code Sequence} of {@code NailSoilInteraction}.
     */
    void setNailSoilInteractions(Sequence<NailSoilInteraction> nailSoilInteractions);

    /**
     * Sets whether the soil is allowed to plasticize or not.
     */
    void setSoilPlasticizing(boolean soilPlasticizing);

    /**
     * Sets whether the nail is allowed to plasticize or not.
     */
    void setNailPlasticizing(boolean nailPlasticizing);

    /**
     * Sets the maximum length of a nail division
     */
    void setMaximalNailStep(double maximalNailStep);

    /**
     * Sets the number of increment for loading the nail
     */
    void setLoadIncrementCount(int loadIncrementCount);

    /**
     * Sets the maximum iteration count for the resolution of the nail-soil equilibrium on one nail element.
     */
    void setMaximalIterationCount(int maximalIterationCount);

    /**
     * Relative tolerance on the stress on the nail element, for the resolution of the nail-soil equilibrium on one nail
     * element.
     */
    void setRelativeTolerance(double relativeTolerance);

    /**
     * Initial incremental displacement for the resolution of the nail-soil equilibrium on one nail element
     */
    void setInitialLoadStep(double initialLoadStep);

    /**
     * Sets the incremental displacement of free soil for the resolution of the nail-soil equilibrium on one nail
     * element
     */
    void setFreeDisplacementStep(double freeDisplacementStep);

    @Override
    Sequence<ShearValue> getShearValues();

    @Override
    ShearValue getShearValue(int i);

    /**
     * The boolean result presumably reports whether anything was cleared. It is returned without
     * any documented guarantee.
     */
    boolean clearShearValues();

    /**
     * Sets a new {@code Sequence} of shear values.
     */
    void setShearValues(Sequence<ShearValue> shearValues);

    /**
     * Synchronizes the data of the NailShearProfile wrt its Nail parent
     */
    void synchronizeShear();

    /**
     * Returns a clone of the current {@code NailShearProfile} for the given {@code Stage}
     */
    NailShearProfile cloneNailShearProfile(Stage stage);
}
