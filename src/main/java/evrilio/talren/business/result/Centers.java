/*
 * Keeps candidate rotation centers, one per point, each with the lowest FMin seen so far, and
 * tells which center has the smallest FMin.
 */
package evrilio.talren.business.result;

import java.util.Collections;
import java.util.Comparator;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Cette classe décrit un ensemble de centres de rotation potentiels
 * et leurs FMin associés
 *
 */
public class Centers {

    private final List2<Center> centers = new SmartList<>();

    private Center fMinCenter = null;

    /**
     * Center.equals compares only points, so indexOf finds the entry at the same point whatever
     * its FMin. A lower FMin replaces that entry and moves it to the end: with (P, 1.4) stored,
     * adding (P, 1.2) replaces it, while adding (P, 1.5) changes nothing. The cached minimum is
     * cleared on every call.
     */
    public void addIfNeeded(Center candidate) {
        fMinCenter = null;
        // L'ajout sert si le centre n'existe pas ou s'il existe avec un plus grand FMin
        int indexOfCenter = centers.indexOf(candidate);
        if (indexOfCenter == -1)
            centers.add(candidate);
        else if (candidate.getFMin() < centers.get(indexOfCenter).getFMin()) {
            centers.remove(indexOfCenter);
            centers.add(candidate);
        }
    }

    public Sequence<Center> getCenters() {
        return centers.cloneSequence();
    }

    /**
     * Sorts the stored list itself by ascending FMin, so getCenters keeps that order until a later
     * addition is appended at the end.
     */
    public Sequence<Center> getSortedCenters() {

        Collections.sort(centers, new Comparator<Center>() {
            @Override
            public int compare(Center o1, Center o2) {
                return Double.compare(o1.getFMin(), o2.getFMin());
            }
        });

        return getCenters();
    }

    /**
     * Works out the minimum once and caches it until the next addIfNeeded. Returns null when there
     * are no centers.
     */
    public synchronized Center getFMinCenter() {
        if (fMinCenter == null) {
            Sequence<Center> sortedCenters = getSortedCenters();
            if (!sortedCenters.isEmpty()) {
                fMinCenter = sortedCenters.getFirst();
            }
        }

        return fMinCenter;
    }

    public int getSize() {
        return centers.size();
    }

    public double getFMinForPoint(ImmutablePoint point) {
        for (Center center : centers) {
            if (center.getPoint().equals(point))
                return center.getFMin();
        }

        return Double.NaN;
    }
}
