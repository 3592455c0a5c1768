package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Point fini de la nappe mixee
 */
public interface MixedGroundwaterPoint extends ReadOnlyMixedGroundwaterPoint, XMLExportablePrototype, ModificationSource {

    /**
     * {@inheritDoc}
     */
    @Override
    Stage getStage();

}
