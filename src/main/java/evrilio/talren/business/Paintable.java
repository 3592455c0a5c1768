package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A graphical element which can be painted and selected.
 */
public interface Paintable
{
    /**
     * Returns the graphical bounds.
     * 
     * @param paintInformation the paint information
     * @return the graphical bounds
     */
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInformation);

    /**
     * Returns the selection region handler.
     * <p>
     * The selection bounds specifies how to select the element.
     * 
     * @param paintInformation the paint information
     * @return the selection region
     */
    public SelectionBounds getSelectionBounds(PaintInfo paintInformation);

    /**
     * Returns the paint name.
     * <p>
     * To be used to name the element when it is painted.
     * 
     * @return the paint name
     */
    public String getPaintName();
}
