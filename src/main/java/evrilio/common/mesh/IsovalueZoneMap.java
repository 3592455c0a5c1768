package evrilio.common.mesh;

import java.util.function.BooleanSupplier;

import evrilio.common.Common;
import evrilio.common.ComparableAffineTransform;
import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;

/**
 * Name: IsovalueZoneMap<br>
 * Description: this "map" keeps in memory every isovalue zone, ie a zone which only includes
 * one isovalue color. In keeps a {@link SmartList} with every zone that has a given color
 * allowing an enhancing display and a <code>SecureArea</code> which allows a quick contouring process.
 */
public class IsovalueZoneMap
{
    /**
     * List of isovalue zones
     */
    private final List2<IsovalueZone> isovalueZones;
    
    /**
     * This list keeps references to isovalueSubzones allowing an easier optimization
     * when necessary.
     */
    private final List2<IsovalueSubzone> isovalueSubzones;
    
    /**
     * Secured globalized area of this zone's map for a quicker contouring
     */
    private SecureArea totalArea = null;
    
    /**
     * Returned total area (when we know that this area does not contain self-intersecting polygons)
     */
    private SecureArea returnedTotalArea = null;
    
    /**
     * The isovalue zone map is empty but calculation is on
     */
    private boolean emptyButCalculated = false;
    
    /**
     * Constructor of <code>IsovalueZoneMap</code>
     */
    public IsovalueZoneMap()
    {
        isovalueZones = new SmartList<>();
        isovalueSubzones = new SmartList<>();
    }

    /**
     * Integrates a subshape with a given color in this <code>IsovalueZoneMap</code>
     * @param isovalueSubzone isovalue subzone (associated with a value and a color) to be added
     */
    public void add(IsovalueSubzone isovalueSubzone)
    {
        add(isovalueSubzone, true);
    }

    /**
     * Integrates a subshape with a given color in this <code>IsovalueZoneMap</code>,
     * with possibility of choosing a fast simple adding or zone-merging additions, the
     * later being the default method
     * @param isovalueSubzone isovalue subzone (associated with a value and a color) to be added
     * @param optimizingZones if set to true zones with a same color and value are merged, if set to false new isovalue subzone is just added to the collection
     */
    public void add(IsovalueSubzone isovalueSubzone, boolean optimizingZones)
    {
        // All changes to the zone list and the cached areas happen under the zones list's own
        // monitor.
        synchronized(isovalueZones)
        {
            if(optimizingZones)
            {
                // Trying to find an IsovalueZone with an equal color and value
                IsovalueZone foundIsovalueZone = null;
                for(IsovalueZone isovalueZone : isovalueZones)
                {
                    // Zones are matched by equality of their valued colors; the first match is
                    // used.
                    if(isovalueZone.getValuedColor().equals(isovalueSubzone.getValuedColor()))
                    {
                        foundIsovalueZone = isovalueZone;
                        break;
                    }
                }

                // If so, we merge the subzone to the existing zone
                if(foundIsovalueZone != null)
                {
                    try
                    {
                        foundIsovalueZone.add(new SecureArea(isovalueSubzone));
                    }
                    catch(Exception e)
                    {
                        // A failed merge is logged and skipped, so that subzone is missing from
                        // the map while the others stay.
                        Common.getLogger().warn("An area failed to be added in this map");
                    }
                }

                // If not, we create a new zone with the subzone's characteristics
                else isovalueZones.add(new IsovalueZone(isovalueSubzone, isovalueSubzone.getValuedColor()));
            }

            // If not, simply adding the zone and keeping a reference for futur optimization
            else
            {
                isovalueZones.add(new IsovalueZone(isovalueSubzone, isovalueSubzone.getValuedColor()));
                // Only unoptimized additions are remembered, for a later optimizeZones call to
                // merge them.
                isovalueSubzones.add(isovalueSubzone);
            }

            // We have reinitialized the secured area and the returned area
            totalArea = null;
            // Both cached areas are cleared after every addition so the next getter recomputes
            // them.
            returnedTotalArea = null;
        }
    }

    /**
     * Optimizes the zones map when the different color zones were added by one
     * @param stopped tells if the optimization has to be stopped
     */
    public void optimizeZones(BooleanSupplier stopped)
    {
        // Nothing to optimize
        if(isovalueSubzones.isEmpty()) return;
        
        // Zones are merged into a separate list so the current zones stay in place until the merge
        // completes.
        List2<IsovalueZone> list = new SmartList<>();
        // Stopping before or during the merge leaves the existing zones and subzones unchanged.
        if(stopped.getAsBoolean()) return;
        
        synchronized(isovalueZones)
        {
        // Going through all subzones to a register if everything is optimized
        for(IsovalueSubzone isovalueSubzone : isovalueSubzones)
        {
            IsovalueZone foundIsovalueZone = null;
            // Trying to find an IsovalueZone with an equal color and value
            for(IsovalueZone isovalueZone : list)
            {
                if(isovalueZone.getValuedColor().equals(isovalueSubzone.getValuedColor()))
                {
                    foundIsovalueZone = isovalueZone;
                    break;
                }
            }
            // If so, we merge the subzone to the existing zone
            if(foundIsovalueZone != null)
            {
                try
                {
                    foundIsovalueZone.add(new SecureArea(isovalueSubzone));
                }
                catch(Exception e)
                {
                    // A failed merge is logged and the subzone's area is left out of the result.
                    Common.getLogger().warn("An area failed to be added in this map");
                }
            }

            // If not, we create a new zone with the subzone's characteristics
            else list.add(new IsovalueZone(isovalueSubzone, isovalueSubzone.getValuedColor()));
            if(stopped.getAsBoolean()) return;
        }

        // Changing lists
        synchronized(isovalueZones)
        {
            // Checked again under the lock, so a stop request never leaves the map half replaced.
            if(stopped.getAsBoolean()) return;
            isovalueZones.clear();
            isovalueZones.addAll(list);
            // The subzones are cleared only after the zones are replaced; totalArea is not cleared
            // here.
            isovalueSubzones.clear();
        }
        }
    }
    
    /**
     * Returns total areas resulting from combining the areas of the
     * existing isovalue zones
     * @return total areas of the zones in this map
     */
    public SecureArea getTotalArea()
    {
        // The area is checked and built under the zones lock, so only one thread builds it.
        synchronized(isovalueZones)
        {
            // Returning previously calculated totalArea
            if(totalArea != null) return totalArea;

            // Otherwise, calculated area and returning it
            totalArea = new SecureArea();
            for(SecureArea isovalueZone : isovalueZones)
            {
                // An area that fails to combine is logged and left out of the total.
                try { totalArea.add(isovalueZone); }
                catch(Exception e)
                {
                    Common.getLogger().warn("An area failed to be added is the total area");
                }
            }

            return totalArea;
        }
    }
    
    /**
     * Returned total area (when we know that this area does not contain self-intersecting polygons)
     * @return returned total area
     */
    public SecureArea getReturnedTotalArea()
    {
        // Fetching real-scale in fact
        SecureArea theTotalArea = getTotalArea();
        
        // Returning previously defined
        if(returnedTotalArea != null) return returnedTotalArea;
        
        // Built from the current total area and kept until the next add clears it.
        returnedTotalArea =
            new SecureArea(theTotalArea.createTransformedArea(ComparableAffineTransform.RETURNING_TRANSFORM));
        
        return returnedTotalArea;
    }
    
    /**
     * Returns a duplicate of the isovalue zones array
     * @return a duplicate of the isovalue zones array
     */
    public IsovalueZone [] getIsovalueZones()
    {
        // Returns a snapshot array; later changes to the map do not affect it.
        synchronized(isovalueZones) { return isovalueZones.toArray(new IsovalueZone [isovalueZones.size()]); }
    }

    /**
     * Returns if the zone map is empty but calculation is on
     * @return if the zone map is empty but calculation is on
     */
    public boolean isEmptyButCalculated() { return emptyButCalculated; }
    
    /**
     * Sets if the zone map is empty but calculation is on
     * @param pEmptyButCalculated if the zone map is empty but calculation is on
     */
    public void setEmptyButCalculated(boolean pEmptyButCalculated) { emptyButCalculated = pEmptyButCalculated; }
}
