package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;

/**
 * <b>
 *  Modal Wizard to choose the pattern to be applied to the soil layer.
 * </b>
 *
 * <p>
 *  This wizard displays every available pattern as a toggle button.
 * </p>
 *
 *
 */

public class PatternWizard extends LoggedDialog {
    /**
     * {@code true} if the user validated his entry with "OK" button, or {@code false} otherwise.
     */
    private boolean validated = false;

    /**
     * All patterns display as a Pattern Button
     */
    private final PatternButton[] patternButtons;

    /**
     * PatternWizard constructor.
     *
     * @param soilLayer the soil layer whose pattern is preselected.
     */
    public PatternWizard(SoilLayer soilLayer) {
        // The dialog is modal, so the constructor blocks at setVisible until it is closed; callers
        // read the result once the constructor returns.
        super(MainFrame.getMainFrame(), Resource.getLabel("choix_motif"), true);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        JPanel buttonPanel = new JPanel();

        JButton okButton = new JButton(Resource.getLabel("ok"));

        okButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent actionEvent) {
                // The flag is set before dispose, so it is already true when the blocked
                // constructor returns.
                validated = true;
                PatternWizard.this.dispose();
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton(Resource.getLabel("annuler"));

        cancelButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent actionEvent) {
                // Cancel and closing the window both leave validated false.
                PatternWizard.this.dispose();
            }
        });
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // A 9 by 10 grid holds up to 90 patterns; GridLayout adds columns when there are more.
        JPanel patternPanel = new JPanel(new GridLayout(9, 10, 5, 5));
        Pattern[] patterns = Pattern.values();
        patternButtons = new PatternButton[patterns.length];
        // The ButtonGroup keeps at most one pattern selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        for(int i = 0; i < patternButtons.length; i++) {
            patternButtons[i] = new PatternButton(patterns[i]);
            // Preselects the layer's current pattern, if it has one.
            if (soilLayer.getPattern() == patterns[i])
                patternButtons[i].setSelected(true);
            buttonGroup.add(patternButtons[i]);
            patternPanel.add(patternButtons[i]);
        }

        mainPanel.add(patternPanel, BorderLayout.CENTER);

        // The preferred size is capped at 30 pixels under the screen size, so on a 1024-wide
        // screen the width becomes 994.
        int width = 1225;
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        if(width > screenWidth - 30)
            width = screenWidth - 30;

        int height = 745;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        if(height > screenHeight - 30)
            height = screenHeight - 30;

        setSize(width, height);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Method to return {@code validated} field to signify if the user chose "OK".
     *
     * @return {@code true} if the user validated his entry with the button "OK", or {@code false} otherwise.
     */
    public boolean isValidated() {
        return validated;
    }

    /**
     * Method to obtain the selected pattern.
     *
     * @return selected pattern
     */
    public Pattern getSelectedPattern() {
        for(PatternButton patternButton : patternButtons)
            if(patternButton.isSelected())
                return patternButton.getPattern();

        // If no button is selected, BLANK_PATTERN is returned.
        return Pattern.BLANK_PATTERN;
    }
}
