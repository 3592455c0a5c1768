/*
 * Builds and shows the seismic wizard dialog, which holds two tabs (an empirical approach panel
 * and a Newmark irreversible displacements panel) above a close button. The constructor does all
 * the work, ending with the dialog shown. The static row helper lines up any number of components
 * left to right for use by other panels.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;

/**
 * Seismic wizard, with an empirical approach tab and a Newmark
 * irreversible displacements tab.
 */
public class GlobalSeismicityWizard extends LoggedDialog {

    /**
     * Creates a new GlobalSeismicityWizard.
     */
    public GlobalSeismicityWizard() {
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_seisme"), true);

        // --- Basic components ---
        // --- --- --- --- --- ---

        // MainPanel
        JPanel mainPanel = new JPanel(new BorderLayout());

        // Main tabbed pane
        GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // Empirical 1 tab
        tabbedPane.addTab(Resource.getLabel("approche_empirique"), new EmpiricalTabPanel());

        // Newmark tab
        tabbedPane.addTab(Resource.getLabel("deplacements_irreversibles_newmark"), new NewmarkTabPanel(this));

        // --- Control components ---
        // --- --- --- --- --- --- ---

        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        // Closing by the button disposes the dialog, the same action as the window close box set
        // below.
        closeButton.addActionListener(e -> dispose());

        // Control panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // --- Common configuration ---
        // --- --- --- --- --- --- ---

        // Add components
        setContentPane(mainPanel);

        // Configuration
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The preferred size is set before pack() so that pack() sizes the window to 1180 by 650
        // instead of to the tabs' own preferred size.
        setPreferredSize(new Dimension(1180, 650));
        pack();
        setLocationRelativeTo(MainFrame.getMainFrame());
        // Shown last, so the content, size and centring over the main frame are in place before
        // the dialog appears.
        setVisible(true);
    }

    // --- Common static helpers ---
    // --- --- --- --- --- --- ---

    public static JPanel createRowPanel(Component... comp) {
        // Left-aligned flow keeps components in argument order; with no arguments an empty panel
        // is returned.
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : comp) {
            rowPanel.add(component);
        }
        return rowPanel;
    }

}
