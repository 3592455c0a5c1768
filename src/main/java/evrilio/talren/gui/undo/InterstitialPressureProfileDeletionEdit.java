/*
 * Records deleting an interstitial pressure profile from a stage while keeping its place. The
 * constructor reads the profile's name and its index in the stage's profile list. Redo deselects
 * the profile if it is selected and removes it, and undo puts it back at the saved index.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureProfileDeletionEdit extends IndependantTalrenEdit {
    private final InterstitialPressureProfile interstitialPressureProfile;
	private final Stage stage;
	private final String interstitialPressureProfileName;
	private final int interstitialPressureProfileIndex;

	public InterstitialPressureProfileDeletionEdit(final InterstitialPressureProfile interstitialPressureProfile,
										final Stage stage) {
        this.interstitialPressureProfile = interstitialPressureProfile;
		this.stage = stage;

		interstitialPressureProfileName = interstitialPressureProfile.getName();
		// Must be read before removal; a profile that was first in the list has index 0, and undo
		// reinserts it first.
		interstitialPressureProfileIndex = stage.getInterstitialPressureProfiles().indexOf2(interstitialPressureProfile);
	}


	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
		done = false;

		stage.addInterstitialPressureProfile(interstitialPressureProfile, interstitialPressureProfileIndex);
	}

	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == interstitialPressureProfile)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        stage.removeInterstitialPressureProfile(interstitialPressureProfile);
		done = true;
	}

    @Override
    public String getPresentationName() {
		// Uses the name read at construction, so the label does not change if the profile is
		// renamed afterwards.
		return Resource.getLabel("supprimer_profil_eau", new String[]{"%m", interstitialPressureProfileName});
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("profil_eau_supprime");
    }

}
