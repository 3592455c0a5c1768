/*
 * Records adding an interstitial pressure profile to a stage. Redo adds the profile. Undo
 * deselects it if the panel has it selected and then removes it from the stage. The profile's name
 * is read once at construction and used in the presentation name.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class InterstitialPressureProfileAdditionEdit extends IndependantTalrenEdit {
	private final InterstitialPressureProfile interstitialPressureProfile;
	private final Stage stage;
	private final String interstitialPressureProfileName;

    public InterstitialPressureProfileAdditionEdit(final InterstitialPressureProfile interstitialPressureProfile,
										final Stage stage) {
        this.interstitialPressureProfile = interstitialPressureProfile;
        this.stage = stage;

		// Captured now so the undo and redo label keeps the name the profile had when it was
		// added, even if it is renamed later.
		interstitialPressureProfileName = interstitialPressureProfile.getName();
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        // Identity check, so only this profile object is deselected before removal.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == interstitialPressureProfile)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        stage.removeInterstitialPressureProfile(interstitialPressureProfile);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        stage.addInterstitialPressureProfile(interstitialPressureProfile);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_profil_eau", new String[]{"%m", interstitialPressureProfileName});
    }

    @Override
    public String getDoneMessage() {
		return Resource.getLabel("profil_eau_cree");
    }
}
