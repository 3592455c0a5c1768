/*
 * Computes seismic coefficients from three enum choices and a reduction factor, shows them live,
 * and on transfer writes kh and kv into the given situation as undoable edits. A single Runnable
 * computes an = ag × S × γ1, kh = an / r / 9.81 and kv = kh / 2, then writes them to three labels.
 * Each combo box and the spinner trigger it, and it also runs once before the dialog shows. The
 * transfer parses the values back from the label text, so the stored coefficients are the
 * formatted values, not the full-precision results.
 */
package evrilio.talren.gui.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.ImportanceCategory;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.SeismicityZone;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilClass;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

public class SeismicityWizard extends LoggedDialog
{
    public SeismicityWizard(Situation situation)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_seisme_ec8"), true);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        
        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.PAGE_AXIS));
        mainPanel.add(dataPanel);
        
        // Shared width for the row labels and the right-aligned result labels so the rows line up.
        int labelWidth = 200;
        
        // Zone de sismicité
        GUIFactory.PJComboBox<SeismicityZone> seismicityZoneCombobox = GUIFactory.createComboBox(SeismicityZone.class);
        // Caps the height at 20 pixels inside the page-axis BoxLayout.
        seismicityZoneCombobox.setMaximumSize(new Dimension(1000, 20));
        
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("zone_sismicite", "zone_sismicite", null, new Dimension(labelWidth, 30)),
            seismicityZoneCombobox));

        // Classe de sol
        GUIFactory.PJComboBox<SoilClass> soilClassCombobox = GUIFactory.createComboBox(SoilClass.class);
        soilClassCombobox.setMaximumSize(new Dimension(1000, 20));
        
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("classe_sol", "classe_sol", null, new Dimension(labelWidth, 30)),
            soilClassCombobox));

        // Categorie d'ouvrage
        GUIFactory.PJComboBox<ImportanceCategory> importanceCategoryCombobox = GUIFactory.createComboBox(ImportanceCategory.class);
        importanceCategoryCombobox.setMaximumSize(new Dimension(1000, 20));
        
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("categorie_ouvrage", "categorie_ouvrage", null, new Dimension(labelWidth, 30)),
            importanceCategoryCombobox));

        // Trailing gap added only after the three result labels in their rows.
        int spaceAfter = 65;

        // Acceleration de surface an
        JLabel anResultLabel = new JLabel();
        anResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        anResultLabel.setPreferredSize(new Dimension(labelWidth, 24));
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("acceleration_surface_an_ms2", "acceleration_surface_an_ms2", null, new Dimension(labelWidth, 30)),
            anResultLabel,
            Box.createHorizontalStrut(spaceAfter)));

        // Facteur de réduction
        GUIFactory.PJSpinner rFactorSpinner = GUIFactory.createSpinnerNum(2.0, 0.0, 1e10, 0.1, labelWidth, GUIFactory.DECIMAL_FORMATTER_00);
        rFactorSpinner.setMaximumSize(new Dimension(1000, 20));
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("facteur_r", "facteur_r_tip", null, new Dimension(labelWidth, 30)),
            rFactorSpinner));

        // KH
        JLabel khResultLabel = new JLabel();
        khResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        khResultLabel.setPreferredSize(new Dimension(labelWidth, 24));
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("coefficient_sismique_horizontal", "coefficient_sismique_horizontal", null, new Dimension(labelWidth, 30)),
            khResultLabel,
            Box.createHorizontalStrut(spaceAfter)));

        // KV
        JLabel kvResultLabel = new JLabel();
        kvResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        kvResultLabel.setPreferredSize(new Dimension(labelWidth, 24));
        dataPanel.add(createRowPanel(
            GUIFactory.createLabel("coefficient_sismique_vertical", "coefficient_sismique_vertical", null, new Dimension(labelWidth, 30)),
            kvResultLabel,
            Box.createHorizontalStrut(spaceAfter)));
        
        // Recompute an, kh, kv
        Runnable updateResults = () ->
        {
            // Acceleration de surface an
            double agr = seismicityZoneCombobox.getSelectedItem2().getAg();
            // S depends on the zone: ZONE_5 uses getS5 of the soil class and any other zone uses
            // getS14. For example, ag 1.6, S 1.2 and γ1 1.0 give an = 1.92.
            double s = seismicityZoneCombobox.getSelectedItem2() == SeismicityZone.ZONE_5 ? soilClassCombobox.getSelectedItem2().getS5() : soilClassCombobox.getSelectedItem2().getS14();
            double gam1 = importanceCategoryCombobox.getSelectedItem2().getGam1();
            double an = agr * s * gam1;
            anResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(an));
            
            // KH
            double rFactor = ((Number) rFactorSpinner.getValue()).doubleValue();
            // Continuing the example, r = 2 gives kh = 1.92 / 2 / 9.81 ≈ 0.0979, and kv ≈ 0.0489.
            double kh = an / rFactor / 9.81; // g = 9.81
            khResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_000.format(kh));
            
            // KV
            double kv = kh / 2;
            kvResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_000.format(kv));
        };
        
        seismicityZoneCombobox.addItemListener(e ->
        {
            // A combo box change fires DESELECTED for the old item before SELECTED for the new
            // one, and returning early keeps the recompute to one run per change.
            if (e.getStateChange() == ItemEvent.DESELECTED) return;
            updateResults.run();
        });
        soilClassCombobox.addItemListener(e ->
        {
            if (e.getStateChange() == ItemEvent.DESELECTED) return;
            updateResults.run();
        });
        importanceCategoryCombobox.addItemListener(e ->
        {
            if (e.getStateChange() == ItemEvent.DESELECTED) return;
            updateResults.run();
        });
        // The spinner fires a change event on every value change, so the results follow each step.
        rFactorSpinner.addChangeListener(event -> updateResults.run());
        
        // Send button
        JButton sendButton = new JButton(Resource.getLabel("transferer"));
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));

        // Close button
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        
        sendButton.addActionListener(e ->
        {
            // kh and kv go in as two separate edits on the undo manager, each built from the text
            // shown in the label.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                new DoubleEdit<>(situation,
                    GraphicalPanel.smartParseDouble(khResultLabel.getText()),
                    ReadOnlySituation::getAhgCoefficient,
                    Situation::setAhgCoefficient,
                    Resource.getLabel("modification_coefficient_ah")).doo());
            MainFrame.getMainFrame().getUndoManager().addEdit(
                new DoubleEdit<>(situation,
                    GraphicalPanel.smartParseDouble(kvResultLabel.getText()),
                    ReadOnlySituation::getAvgCoefficient,
                    Situation::setAvgCoefficient,
                    Resource.getLabel("modification_coefficient_av")).doo());
            // Runs only after both coefficients have been set.
            MainFrame.getMainFrame().updateAll();
            
            dispose();
        });
        
        closeButton.addActionListener(e -> dispose());
        
        // Two 80×24 rigid areas push the buttons right within the left-aligned row.
        mainPanel.add(createRowPanel(
            Box.createRigidArea(new Dimension(80, 24)),
            Box.createRigidArea(new Dimension(80, 24)),
            sendButton,
            closeButton));
        
        // Initial computation of an, kh and kv
        updateResults.run();
        
        setContentPane(mainPanel);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setLocationRelativeTo(getParent());
        // Set before pack so that pack sizes the dialog to 520×350.
        setPreferredSize(new Dimension(520, 350));
        pack();
        // The dialog is modal, so the constructor returns only after the dialog is disposed.
        setVisible(true);
    }
    
    /**
     * Places the given components in order in a left-aligned FlowLayout row.
     */
    private static JPanel createRowPanel(Component... comp)
    {
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : comp)
        {
            rowPanel.add(component);
        }
        return rowPanel;
    }
}
