/*
 * Modal dialog that shows license details and has only a close button. When it is built, it fills
 * a line-wrapping label with information from the DllLink key info and the launcher's last good
 * version type, then shows itself. If no key info is available, the label stays empty.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXLabel;

import evrilio.common.DllLink;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;

public class LicenseWizard extends LoggedDialog {
    private final JPanel mainPanel;
    private final JXLabel infoLabel;

    public LicenseWizard() {
        super(MainFrame.getMainFrame(), Resource.getLabel("infos_licence"), true);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setSize(400, 250);
        setLocationRelativeTo(MainFrame.getMainFrame());

        mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        infoLabel = new JXLabel();
        infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Line wrapping lets long owner or machine names fit inside the fixed 400-pixel width
        // instead of being cut off.
        infoLabel.setLineWrap(true);
        mainPanel.add(infoLabel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);


        JButton cancelButton = new JButton(Resource.getLabel("fermer"));
        cancelButton.addActionListener(event -> dispose());
        buttonPanel.add(cancelButton);

        updateInfos();
        setVisible(true);
    }

    /**
     * Builds one line per item, each ending in "\n". The license type, key id and machine name
     * always appear when key info exists. The owner line is skipped for EVALUATION licenses, and
     * the expiry line is added only when the key has an expiration date.
     */
    private void updateInfos() {
        StringBuilder builder = new StringBuilder();

        DllLink.KeyInfo keyInfo = DllLink.getKeyInfo();
        if (keyInfo != null) {
            builder.append(Resource.getLabel("type_licence_") + " " + Launcher.getLastGoodVersionType().toString() + "\n");
            builder.append(Resource.getLabel("numero_cle_contenant_licence_") + " " + keyInfo.getKeyId() + "\n");
            builder.append(Resource.getLabel("machine_hebergeant_licence_") + " " + keyInfo.getMachineName() + "\n");

            if (Launcher.getLastGoodVersionType() != VersionType.EVALUATION) {
                // The two company name parts are joined with a single space.
                builder.append(Resource.getLabel("possesseur_licence_") + " " + keyInfo.getCompanyName1() + " " + keyInfo.getCompanyName2() + "\n");
            }
            if (keyInfo.getExpirationDate() != null) {
                // The expiry date and time are written in MEDIUM style using the locale of the
                // configured interface language.
                builder.append(Resource.getLabel("date_limite_validite_licence_") + " " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(keyInfo.getExpirationDate()) + "\n");
            }
        }
        // setText replaces the whole previous text, so calling this method again rebuilds the
        // content rather than appending to it.
        infoLabel.setText(builder.toString());
    
        // Revalidating and repainting after the text change makes the layout reflect the new label
        // content.
        revalidate();
        repaint();
    }
}
