package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * A point movement defines a possible movement for a movable point.
 */
public interface PointMovement<M extends PointMovement> extends ReadOnlyPointMovement<M>, XMLExportablePrototype, ModificationSource
{
    /**
     * Narrows the inherited return type to the mutable movable point.
     */
    @Override
    public MovablePoint getMovablePoint();
    
    /**
     * @param newPoint the movable point of the clone
     * @return the new cloned Point Movement
     */
    public M clonePointMovement(MovablePoint newPoint);
}
