package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Interface representant un LoadGroup lors de l'execution (il peut etre modifie)
 */
public interface LoadGroup extends ReadOnlyLoadGroup, XMLExportablePrototype, ModificationSource {
    
    /**
     * {@inheritDoc}
     */
    @Override
    Project getProject();
    
    /**
     * Modifie le nom du groupe d'actions.
     * @param name le nouveau nom du groupe d'actions
     */
    void setName(String name);
    
}
