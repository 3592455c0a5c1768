package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * A modifiable anisotropy value of a {@code SoilLayer}, made of an angle and a cohesion, which can be
 * exported to XML.
 * 
 */

public interface AnisotropyValue extends ReadOnlyAnisotropyValue, XMLExportablePrototype, ModificationSource {

    /** {@inheritDoc} */
    
    @Override
    public SoilLayer getSoilLayer();

    /**
     * Sets the angle of this anisotropy value.
     * 
     * @param angle the new angle.
     */
    
    public void setAngle(double angle);

    /**
     * Sets the cohesion of this anisotropy value.
     * 
     * @param cohesion the new cohesion.
     */
    
    public void setCohesion(double cohesion);

    /**
     * Returns a clone of this anisotropy value, but which is attached to the specified soil layer and
     * not this layer.
     * 
     * @param soilLayer the Soil Layer the cloned anisotropy value is attached to.
     * @return A clone of this AnisotropyValue, linked to the specified soil layer.
     */
    
    public AnisotropyValue cloneAnisotropyValue(SoilLayer soilLayer);
}
