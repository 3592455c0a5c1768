/*
 * Records a reordering of all range points of an interstitial pressure profile. The constructor
 * keeps the Sequence returned by getInterstitialPressureRangePoints as the old order and the
 * caller's array as the new one. redo and undo rebuild the profile in the same way.
 * removeInterstitialPressureRangePoints empties it, then each point of the chosen order is
 * appended with the single-argument add, so the final order is the iteration order of that
 * Sequence or array. No selection is cleared here.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

public class InterstitialPressureRangePointOrderModificationEdit extends IndependantTalrenEdit {

    /**
     * Read at construction, before the new order is applied; undo replays it after clearing the
     * profile.
     */
    private final Sequence
            <InterstitialPressureRangePoint> oldInterstitialPressureRangePoints;
    private final InterstitialPressureRangePoint[] newInterstitialPressureRangePoints;
    private final InterstitialPressureProfile interstitialPressureProfile;

    public InterstitialPressureRangePointOrderModificationEdit(
                                       InterstitialPressureRangePoint[] newInterstitialPressureRangePoints,
                                       InterstitialPressureProfile interstitialPressureProfile) {
        oldInterstitialPressureRangePoints = interstitialPressureProfile.getInterstitialPressureRangePoints();
        this.newInterstitialPressureRangePoints = newInterstitialPressureRangePoints;
        this.interstitialPressureProfile = interstitialPressureProfile;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        // The profile is cleared first so that the appends below rebuild the list from empty, in
        // exactly the old order.
        interstitialPressureProfile.removeInterstitialPressureRangePoints();
        for (InterstitialPressureRangePoint interstitialPressureRangePoint : oldInterstitialPressureRangePoints)
            interstitialPressureProfile.addInterstitialPressureRangePoint(interstitialPressureRangePoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Same rebuild as undo, this time from the caller's array, so index order in the array
        // becomes the profile's order.
        interstitialPressureProfile.removeInterstitialPressureRangePoints();
        for (InterstitialPressureRangePoint interstitialPressureRangePoint : newInterstitialPressureRangePoints)
            interstitialPressureProfile.addInterstitialPressureRangePoint(interstitialPressureRangePoint);

        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_ordre_point_diagramme");
    }

    public String getDoneMessage() {
        return Resource.getLabel("points_diagramme_reordonnes");
    }
}
