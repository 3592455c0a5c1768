/*
 * Records the insertion of one range point into an interstitial pressure profile at a fixed
 * position so it can be undone and redone. redo inserts the stored point at the stored index and
 * marks the edit done. undo first clears the graphical panel's selection if it is that point, then
 * removes the point from the profile. Each method throws when the inherited canUndo or canRedo
 * check fails.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureRangePointAdditionEdit extends IndependantTalrenEdit {

    /**
     * Held by identity: undo removes this same object and redo reinserts it, so the profile gets
     * back the very point that was taken out.
     */
    private final InterstitialPressureRangePoint interstitialPressureRangePoint;
    private final InterstitialPressureProfile interstitialPressureProfile;
    /**
     * Position given by the caller and passed unchanged to the two-argument add on every redo.
     */
    private final int index;

    public InterstitialPressureRangePointAdditionEdit(
                                       InterstitialPressureRangePoint interstitialPressureRangePoint,
                                       InterstitialPressureProfile interstitialPressureProfile,int index) {
        this.interstitialPressureRangePoint = interstitialPressureRangePoint;
        this.interstitialPressureProfile = interstitialPressureProfile;
        this.index = index;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        // The selection is dropped before removal so the panel does not keep selecting a point
        // that is no longer in the profile.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == interstitialPressureRangePoint)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        interstitialPressureProfile.removeInterstitialPressureRangePoint(interstitialPressureRangePoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        interstitialPressureProfile.addInterstitialPressureRangePoint(interstitialPressureRangePoint,index);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_point_diagramme");
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_diagramme_cree");
    }
}
