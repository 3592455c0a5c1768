/*
 * Records the removal of one range point from an interstitial pressure profile. The constructor
 * looks up the point's position with indexOf2 before anything is removed, so the edit must be
 * built while the point is still in the profile. redo clears the panel selection if it holds that
 * point, removes the point and marks the edit done. undo reinserts the same object at the captured
 * index, which puts it back in its original place among the others.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureRangePointDeletionEdit extends IndependantTalrenEdit {

    private final InterstitialPressureRangePoint interstitialPressureRangePoint;
    private final InterstitialPressureProfile interstitialPressureProfile;
    private final int index;

    public InterstitialPressureRangePointDeletionEdit(
            InterstitialPressureRangePoint interstitialPressureRangePoint,
            InterstitialPressureProfile interstitialPressureProfile) {
        this.interstitialPressureRangePoint = interstitialPressureRangePoint;
        this.interstitialPressureProfile = interstitialPressureProfile;

        // Taken at construction while the point is still listed, so undo can return it to the same
        // slot instead of appending it at the end.
        index = interstitialPressureProfile.getInterstitialPressureRangePoints()
                                           .indexOf2(interstitialPressureRangePoint);
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;
        interstitialPressureProfile.addInterstitialPressureRangePoint(interstitialPressureRangePoint,index);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // The selection is cleared before removal, just as the addition edit does in its undo, so
        // no removed point stays selected.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == interstitialPressureRangePoint)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        interstitialPressureProfile.removeInterstitialPressureRangePoint(interstitialPressureRangePoint);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("supprimer_point_diagramme");
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_diagramme_supprime");
    }
}
