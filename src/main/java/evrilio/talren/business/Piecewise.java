package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * A piecewise transmits the interactions between a nail and a soil.
 */
public interface Piecewise extends ReadOnlyPiecewise, XMLExportablePrototype, ModificationSource
{
    /**
     * Narrows the read-only return type so that callers of the mutable interface get the mutable
     * interaction.
     */
    @Override
    public NailSoilInteraction getNailSoilInteraction();
    
    /**
     * Sets the Kf factor for this piecewise.
     * 
     * @param kf the Kf factor to set
     */
    public void setKf(double kf);

    /**
     * Sets the pa/pb.
     * 
     * @param p a pa/pb to set
     */
    public void setP(double p);

    /**
     * @param owner the nail soil interaction owning the clone
     * @return the cloned piecewise
     */
    public Piecewise clonePiecewise(NailSoilInteraction owner);

}
