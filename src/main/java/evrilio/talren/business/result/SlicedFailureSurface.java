/*
 * Extends a failure surface with scalar results and an indexed sequence of slices that can be
 * replaced through setSlices.
 */
package evrilio.talren.business.result;

import evrilio.common.Sequence;

public interface SlicedFailureSurface extends FailureSurface {

    double getLambda();

    double getMu();

    double getRelevance();

    int getRootCount();

    Sequence<Slice> getSlices();

    Slice getSlice(int i);

    int getSliceCount();

    void setSlices(Sequence<Slice> slices);

    boolean areSlicesRead();
}
