package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * A polygon is a closed shape defined by a succession of segments.
 * It can also contain holes, described by inner segments.
 */
public interface Polygon extends ReadOnlyPolygon, Commentable, XMLExportablePrototype
{
    /**
     * Narrows the inherited return type to the mutable Project.
     */
    @Override
    public Project getProject();
    
    /**
     * Sets the name of this polygon.
     * 
     * @param name a new name
     */
    public void setName(String name);

    /**
     * Narrows the inherited return type to mutable segments; each inner sequence below describes
     * one hole.
     */
    @Override
    public Sequence<Segment> getSegments();

    @Override
    public Sequence<Sequence<Segment>> getInnerSegments();
    
    /**
     * Refreshes this entity.
     */
    public void refresh();
}
