/*
 * Records the removal of every range point from an interstitial pressure profile in one step. The
 * constructor keeps the profile's current Sequence of points. redo clears the graphical selection
 * if it is any of those points, then empties the profile with
 * removeInterstitialPressureRangePoints and marks the edit done. undo appends the kept points back
 * one by one, in their stored order.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureRangePointsDeletionEdit extends IndependantTalrenEdit {

    private final Sequence
            <InterstitialPressureRangePoint> interstitialPressureRangePoints;
    private final InterstitialPressureProfile interstitialPressureProfile;

    public InterstitialPressureRangePointsDeletionEdit(
                                       InterstitialPressureProfile interstitialPressureProfile) {
        // Captured before redo empties the profile; undo depends on it still listing the points in
        // their former order.
        interstitialPressureRangePoints = interstitialPressureProfile.getInterstitialPressureRangePoints();
        this.interstitialPressureProfile = interstitialPressureProfile;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        // Each stored point is appended with the single-argument add, so the order comes from the
        // kept Sequence.
        for (InterstitialPressureRangePoint interstitialPressureRangePoint : interstitialPressureRangePoints)
            interstitialPressureProfile.addInterstitialPressureRangePoint(interstitialPressureRangePoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // contains2 tests the selected paintable against the whole kept Sequence, so if any one of
        // the deleted points is selected, the selection is cleared before removal.
        if (interstitialPressureRangePoints.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        interstitialPressureProfile.removeInterstitialPressureRangePoints();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("supprimer_points_diagramme");
    }

    public String getDoneMessage() {
        return Resource.getLabel("points_diagramme_supprimes");
    }
}
