/*
 * Writable view of how one nail interacts with one soil layer, tied to its parent NailShearProfile
 * and holding a replaceable sequence of Piecewise segments, with a clone that attaches the copy to
 * another shear profile.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

public interface NailSoilInteraction extends ReadOnlyNailSoilInteraction, XMLExportablePrototype, Modifiable {
    @Override
    NailShearProfile getNailShearProfile();

    @Override
    SoilLayer getSoilLayer();

    @Override
    Sequence<Piecewise> getPiecewises();

    @Override
    Piecewise getPiecewise(int i);

    /**
     * NailSoilInteractionLawType.generatePiecewises builds sequences whose pieces take this
     * interaction as parent, ready for setPiecewises.
     */
    void clearPiecewises();

    void setPiecewises(Sequence<Piecewise> piecewises);

    /**
     * Returns a clone of the current {@code NailSoilInteraction} for the given {@code NailShearProfile}
     */
    NailSoilInteraction cloneNailSoilInteraction(NailShearProfile nailShearProfile);
}
