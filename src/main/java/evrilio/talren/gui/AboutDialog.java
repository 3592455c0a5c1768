/*
 * Builds and shows the "about" dialog over the main frame. A fixed-size background image holds an
 * HTML label with user, host, system and version details, plus a close button. Clicking anywhere
 * on the image opens the configured website. The suffix from getSuppl appears in both the title
 * and the text. The constructor ends by making the dialog visible, so creating one is enough to
 * show it.
 */
package evrilio.talren.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.LoggedDialog;
import evrilio.common.PanelImage;
import evrilio.common.Resource;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;

/** Boîte de dialogue "à propos de..."
 */
public class AboutDialog extends LoggedDialog {

  /** Constructeur */
  public AboutDialog() {
    super(MainFrame.getMainFrame(), Resource.getLabel("a_propos_de") + " " +"Talren" + getSuppl() + " v" + "6.2.23", true);

    // On crée le panneau avec l'image de fond
    final JPanel jpFond = new PanelImage(Image.getImage("talren_about.png"));
    // With no layout manager, each child is placed only by its setBounds call inside the 450x460
    // panel.
    jpFond.setLayout(null);
    jpFond.setPreferredSize(new Dimension(450, 460));

    //informations diverses
    final Properties systemProperties = System.getProperties();
    String systemName;
    // If the host name lookup throws, it falls back to "?" so the dialog still opens.
    try {
      systemName=InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e) {
      systemName = "?";
    }
    //on construit le texte à afficher
    String text="<html>"+Resource.getLabel("contenu_a_propos");
    text+="<br/><br/>";
    text+=Resource.getLabel("nom_utilisateur")+" : "+systemProperties.getProperty("user.name")+"<br/>";
    text+=Resource.getLabel("nom_machine")+" : "+systemName+"<br/>";
    text+=Resource.getLabel("version_systeme")+" : "+systemProperties.getProperty("os.name")+"<br/>";
    // The data model property is appended as a bit count, so a value of "64" reads "64 bits".
    text+=Resource.getLabel("version_java")+" : "+systemProperties.getProperty("java.version")+" "+System.getProperty("sun.arch.data.model")+" bits<br/>";
    text+=Resource.getLabel("version_talren")+" : "+"6.2.23" + getSuppl() + "<br/>";
    text+=Resource.getLabel("version_tscommon")+" : "+"2.6.9"+"<br/><br/>";
    text+=Resource.getLabel("contenu_iddn")+"<br/>";
    text+="</html>";

    final JLabel jlTexte = new JLabel(text);
    jlTexte.setBounds(10, 60, 430, 310);
    jpFond.add(jlTexte);

    final JButton closeButton = new JButton(Resource.getLabel("fermer"));
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {dispose();}
    });
    closeButton.setBounds(185, 420, 70, 20);
    // The button is given the default cursor so it does not pick up the hand cursor set on the
    // panel below.
    closeButton.setCursor(Cursor.getDefaultCursor());
    jpFond.add(closeButton);

    // On met un curseur de pointeur sur le panneau de fond si on souhaite naviguer sur le site web
    jpFond.setCursor(new Cursor(Cursor.HAND_CURSOR));
    jpFond.setToolTipText(Resource.getLabel("naviguer_site"));
    // If opening the browser fails, for example through no desktop support or a malformed URL, the
    // stack trace is printed and the dialog stays open.
    jpFond.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          // On ouvre le site web
          try {Desktop.getDesktop().browse(new URI(Config.getConfig().getWebsiteURL()));} catch(Exception ex) { ex.printStackTrace(); }
        }
    });

    setContentPane(jpFond);
    // The size is set explicitly rather than packed, and resizing is turned off, so the absolute
    // child positions stay valid.
    setSize(450, 480);
    setResizable(false);
    setLocationRelativeTo(MainFrame.getMainFrame());
    // Closing the window disposes it, just as the close button does.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setVisible(true);
  }


  /**
   * Returns a suffix for the last good version type. LT adds a space and the type's text.
   * COMPLETE_WITH_WALL adds " + " and the wall label. EVALUATION adds the type in parentheses. A
   * null type adds the demonstration label in parentheses. Any other type adds nothing.
   */
  private static String getSuppl() {
    String suppl = "";
    if (Launcher.getLastGoodVersionType()==VersionType.LT) {
      suppl = " " + VersionType.LT.toString();
    }
    else if (Launcher.getLastGoodVersionType()==VersionType.COMPLETE_WITH_WALL) {
      suppl = " + " + Resource.getLabel("mur");
    }
    else if (Launcher.getLastGoodVersionType()==VersionType.EVALUATION) {
      suppl = " (" + VersionType.EVALUATION.toString() + ")";
    }
    else if (Launcher.getLastGoodVersionType()==null) {
      suppl = " (" + Resource.getLabel("demonstration") + ")";
    }
    return suppl;
  }

}
