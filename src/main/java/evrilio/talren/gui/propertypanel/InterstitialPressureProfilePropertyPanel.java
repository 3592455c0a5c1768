package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.business.Stage;

/**
 * General panel storing the tab panel for the {@link InterstitialPressureProfile}s.
 */
public class InterstitialPressureProfilePropertyPanel extends AbstractPropertyPanel {

    private final Stage stage;
    private final InterstitialPressureProfileTabPanel interstitialPressureProfileTabPanel;

    /**
     * Constructor.
     *
     * @param stage the stage for which you want to get the {@link InterstitialPressureProfile}s
     */
    public InterstitialPressureProfilePropertyPanel(Stage stage) {
        // No profile is preselected; a null selection leaves the list unselected.
        this(stage, null);
    }

    /**
     * @param stage                       the stage for which you want to get the {@link InterstitialPressureProfile}s
     * @param interstitialPressureProfile the {@link InterstitialPressureProfile} you want to select
     */
    public InterstitialPressureProfilePropertyPanel(Stage stage, InterstitialPressureProfile interstitialPressureProfile) {
        this.stage = stage;

        // The back button returns to the stage's property panel.
        JPanel interstitialPressureProfilePropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel(
                "profils_titre", "profils"),
                new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(stage)));


        // Must be created before setSelectedInterstitialPressureProfile is called below, which
        // reads its list.
        interstitialPressureProfileTabPanel = new InterstitialPressureProfileTabPanel(this);

        interstitialPressureProfilePropertyPanel.add(interstitialPressureProfileTabPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_phase")));
        add(interstitialPressureProfilePropertyPanel);

        // The selection is applied last, once the list is built and added.
        setSelectedInterstitialPressureProfile(interstitialPressureProfile);
    }

    /**
     * Retrieves the selected {@link InterstitialPressureProfile}.
     */
    public InterstitialPressureProfile getSelectedInterstitialPressureProfile() {
        // Returns null when nothing is selected.
        return interstitialPressureProfileTabPanel.getInterstitialPressureProfileList().getSelectedValue();
    }

    /**
     * Selects the given selectedInterstitialPressureProfile in the list.
     *
     * @param selectedInterstitialPressureProfile the given {@link InterstitialPressureProfile}
     */

    public synchronized void setSelectedInterstitialPressureProfile(InterstitialPressureProfile selectedInterstitialPressureProfile) {
        // true scrolls the list so that the selected profile is visible.
        interstitialPressureProfileTabPanel.getInterstitialPressureProfileList().setSelectedValue(selectedInterstitialPressureProfile, true);
    }

    /**
     * Selects one {@link InterstitialPressureRangePoint} according to the {@link InterstitialPressureRangePoint} input.
     *
     * @param interstitialPressureRangePoint the given {@link InterstitialPressureRangePoint}
     */
    public synchronized void setSelectedInterstitialPressureRangePoint(InterstitialPressureRangePoint interstitialPressureRangePoint) {
        // A null point leaves the current selection unchanged.
        if (interstitialPressureRangePoint == null) {
            return;
        }
        // The owning profile is selected first so that the tab panel shows that profile's points
        // before the point itself is selected.
        setSelectedInterstitialPressureProfile(interstitialPressureRangePoint.getInterstitialPressureProfile());
        interstitialPressureProfileTabPanel.setSelectedInterstitialPressureRangePoint(interstitialPressureRangePoint);
    }

    /**
     * Retrieves the given stage.
     */
    public Stage getStage() {
        return stage;
    }

    @Override
    public boolean isCorrect() {
        // Returns always true
        return true;
    }

    @Override
    public void update() {
        // Refreshes the tab panel's content from the stage, then repaints this panel.
        interstitialPressureProfileTabPanel.update();
        repaint();
    }
}
