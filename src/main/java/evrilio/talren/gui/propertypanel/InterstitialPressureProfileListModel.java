package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.InterstitialPressureProfile;

/**
 * The model for the {@link InterstitialPressureProfile}s list.
 */
public class InterstitialPressureProfileListModel extends AbstractListModel<InterstitialPressureProfile> {

    /**
     * Holds no copy of its own: size and elements are read live from the tab panel's current
     * stage.
     */
    private final InterstitialPressureProfileTabPanel tabPanel;

    /**
     * Constructor.
     *
     * @param tabPanel the InterstitialPressureProfileTabPanel where the {@link InterstitialPressureProfile}s list is displayed
     */
    public InterstitialPressureProfileListModel(InterstitialPressureProfileTabPanel tabPanel) {
        this.tabPanel = tabPanel;
    }

    @Override
    public int getSize() {
        // The count follows the stage as it is now; changes only show once listeners are notified.
        return tabPanel.getStage().getInterstitialPressureProfileCount();
    }

    @Override
    public InterstitialPressureProfile getElementAt(int index) {
        return tabPanel.getStage().getInterstitialPressureProfile(index);
    }
}
