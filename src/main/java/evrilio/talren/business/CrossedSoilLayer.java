/*
 * Pairs a soil layer with the start and stop positions where it is crossed, and sorts such pairs
 * by start position alone.
 */
package evrilio.talren.business;

public class CrossedSoilLayer implements Comparable<CrossedSoilLayer>
{

    private final SoilLayer soilLayer;
    private final double startPosition;
    private final double stopPosition;

    public CrossedSoilLayer(SoilLayer soilLayer, double startPosition, double stopPosition)
    {
        this.soilLayer = soilLayer;
        this.startPosition = startPosition;
        this.stopPosition = stopPosition;
    }

    public SoilLayer getSoilLayer()
    {
        return soilLayer;
    }

    public double getStartPosition()
    {
        return startPosition;
    }

    public double getStopPosition()
    {
        return stopPosition;
    }

    /**
     * Only start positions are compared, so a crossing starting at 1.5 sorts before one at 2.0,
     * and two crossings with equal starts compare as 0 whatever their stops or layers.
     */
    @Override
    public int compareTo(CrossedSoilLayer o)
    {
        // on compare les positions de depart des couches traversees
        return Double.compare(startPosition, o.getStartPosition());
    }

    @Override
    public String toString()
    {
        return "CrossedSoilLayer{" + "soilLayer=" + soilLayer.getName() + ", startPosition=" + startPosition + ", stopPosition=" + stopPosition + '}';
    }
}
