/*
 * Shows a dialog that lists the Talren products found on HASP keys and shows the licensing details
 * of the chosen one. getAvailableProducts queries the Aladdin HASP runtime three times: for
 * license managers, for the keys of each manager, and for all keys. It keeps only Talren products
 * whose features pass the usability rules. getLicenseKit pairs that list with a preferred product
 * taken from the last key and product ids stored in Config, and updateComboBox loads the kit into
 * the combo box and writes the selection back to Config. updateInfo then fills the detail labels,
 * logging into the key through DllLink to read the company name and expiration date, and the mail
 * button reads those labels back into a support e-mail escaped by toURI.
 */
package evrilio.talren.gui.wizard;

import Aladdin.Hasp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.GUIFactory;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.ZipUtils;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Language;
import evrilio.talren.file.Config;
import evrilio.talren.gui.AvailableProduct;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.LicenseManager;
import evrilio.talren.gui.LicenseManagerManager;
import evrilio.talren.gui.ProductType;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * License information wizard.
 */
public class LicenseInfoWizard extends LoggedDialog {

	/**
	 * Available product combo box.
	 */
	private final GUIFactory.PJComboBox<AvailableProduct> availableProductComboBox;

	/**
	 * Center panel.
	 */
	private final JPanel centerPanel;

	/**
	 * Company name label.
	 */
	private final JLabel companyNameLabel;

	/**
	 * Key identification number label.
	 */
	private final JLabel keyIdLabel;

	/**
	 * Key type label.
	 */
	private final JLabel keyTypeLabel;

	/**
	 * Hostname label.
	 */
	private final JLabel hostnameLabel;

	/**
	 * Expiration date label.
	 */
	private final JLabel expirationDateLabel;

	/**
	 * Talren vendor code.
	 */
	private static final String VENDOR_CODE = "YOUR_VENDOR_CODE";

	/**
	 * Constructor.
	 * @param launcher launcher
	 */
	public LicenseInfoWizard(Launcher launcher) {
		// Builds three regions: a two-row north grid with the prompt and the combo box plus
		// refresh button, a vertical info box in the center, and a button row in the south. The
		// info labels must exist before updateComboBox runs, because it ends in updateInfo, which
		// writes to them.
		super(launcher, Resource.getLabel("information_cle_licence"), true);
		JPanel mainPanel = new JPanel(new BorderLayout());
		this.setContentPane(mainPanel);
		JPanel northPanel = new JPanel(new GridLayout(2, 1));
		northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(northPanel, BorderLayout.NORTH);
		// BoxLayout needs a reference to the panel it lays out, so the panel is created with no
		// layout first and given one afterwards.
		centerPanel = new JPanel(null);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		JPanel panel1 = new JPanel(new GridLayout(1, 2));
		panel1.add(new JLabel(Resource.getLabel("cle_licences_accordee_a_")));
		companyNameLabel = new JLabel();
		panel1.add(companyNameLabel);
		centerPanel.add(panel1);
		centerPanel.add(Box.createVerticalStrut(30));
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The negative left inset cancels FlowLayout's default 5-pixel horizontal gap, so this
		// heading lines up with the grid rows below it.
		panel2.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
		panel2.add(new JLabel(Resource.getLabel("informations_cle_licences_")));
		centerPanel.add(panel2);
		JPanel panel3 = new JPanel(new GridLayout(1, 2));
		panel3.add(new JLabel("\u2022 " + Resource.getLabel("numero_identification_")));
		keyIdLabel = new JLabel();
		panel3.add(keyIdLabel);
		centerPanel.add(panel3);
		JPanel panel4 = new JPanel(new GridLayout(1, 2));
		panel4.add(new JLabel("\u2022 " + Resource.getLabel("type_cle_")));
		keyTypeLabel = new JLabel();
		panel4.add(keyTypeLabel);
		centerPanel.add(panel4);
		JPanel panel5 = new JPanel(new GridLayout(1, 2));
		panel5.add(new JLabel("\u2022 " + Resource.getLabel("hebergee_machine_")));
		hostnameLabel = new JLabel();
		panel5.add(hostnameLabel);
		centerPanel.add(panel5);
		JPanel panel6 = new JPanel(new GridLayout(1, 2));
		panel6.add(new JLabel("\u2022 " + Resource.getLabel("date_expiration_")));
		expirationDateLabel = new JLabel();
		panel6.add(expirationDateLabel);
		centerPanel.add(panel6);
		JPanel panel7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Same negative inset as the heading above, so the mail button aligns with the info rows.
		panel7.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
		JButton sendMailButton = new JButton(Resource.getLabel("envoyer_info_mail"));
		// Builds a mailto URI from the support address in Config. The subject and each body line
		// go through toURI separately, while the ?subject= and &body= separators are appended raw
		// so they stay URI syntax. Body values are read back from the info labels, so the mail
		// reflects whatever updateInfo last displayed.
		sendMailButton.addActionListener((var event) -> {
			try {
				StringBuilder mailtoURIBuilder = new StringBuilder();
				mailtoURIBuilder.append(Config.getConfig().getSupportMailtoURI() + "?subject=");
				mailtoURIBuilder.append(toURI("[ICL] " + Resource.getLabel("information_cle_licences")));
				mailtoURIBuilder.append("&body=");
				mailtoURIBuilder.append(toURI(Resource.getLabel("mail_genere_automatiquement_") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("key_id_") + " " + keyIdLabel.getText() + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("type_cle_") + " " + keyTypeLabel.getText() + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("nom_machine_") + " " + hostnameLabel.getText() + "\n"));
				// updateInfo may store HTML markup in the expiration label; unlike the other
				// labels, its text goes through Tools.convertToPretty before entering the mail.
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("date_expiration_") + " " + Tools.convertToPretty(expirationDateLabel.getText()) + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("cle_licences_accordee_a_") + " " + companyNameLabel.getText() + "\n\n"));
				mailtoURIBuilder.append(toURI(Resource.getLabel("merci_procurer_infos_") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("societe_") + " " + Resource.getLabel("a_completer") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("prenom_") + " " + Resource.getLabel("a_completer") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("nom_") + " " + Resource.getLabel("a_completer") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("telephone_") + " " + Resource.getLabel("a_completer") + "\n"));
				mailtoURIBuilder.append(toURI("\u2022 " + Resource.getLabel("difficulte_rencontree_") + " " + Resource.getLabel("a_completer") + "\n\n"));
				mailtoURIBuilder.append(toURI(Resource.getLabel("nous_vous_remercions") + "\n\n"));
				mailtoURIBuilder.append(toURI(Resource.getLabel("support_technique_evrilio") + "\n"));
				// A failure to open the mail client (IOException) or a malformed built string
				// (URISyntaxException) is only printed, so the dialog stays open without any
				// message to the user.
				Desktop.getDesktop().mail(new URI(mailtoURIBuilder.toString()));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		});
		panel7.add(sendMailButton);
		centerPanel.add(panel7);
		JPanel buttonPanel = new JPanel(null);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		northPanel.add(new JLabel(Resource.getLabel("choisir_cle_licences_")));
		availableProductComboBox = new GUIFactory.PJComboBox<>();
		// DefaultListCellRenderer returns one shared label for every cell, so each branch below
		// sets the foreground explicitly; otherwise a red expired row would leave later rows red
		// too.
		availableProductComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// With an empty model the combo box still renders its display area, which then
				// shows the no-key message instead of a blank.
				if (list.getModel().getSize() == 0) {
					label.setText(Resource.getLabel("aucune_cle_detectee"));
				}
				// Marks the current selection with a light blue background in the popup list when
				// that row is not the highlighted one.
				if ((value == availableProductComboBox.getSelectedItem2()) && !isSelected) {
					label.setBackground(TalrenSubstanceSkin.CLEAR_BLUE);
				}
				if (value instanceof AvailableProduct) {
					AvailableProduct availableProduct = (AvailableProduct) value;
					// Only evaluation products whose time-stop date is already past are drawn in
					// red. A null date, non-evaluation products and values that are not products
					// are drawn in black.
					if (availableProduct.getProductType().isEvaluation()) {
						if ((availableProduct.getTimeStopAsDate() != null)
								&& availableProduct.getTimeStopAsDate().before(new Date())) {
							label.setForeground(Color.RED);
						} else {
							label.setForeground(Color.BLACK);
						}
					} else {
						label.setForeground(Color.BLACK);
					}
				} else {
					label.setForeground(Color.BLACK);
				}
				return label;
			}
		});
		// A selection change fires DESELECTED for the old item and SELECTED for the new one. Only
		// the latter is handled, so Config and the labels are updated once per change, and the
		// chosen ids become the preference that getLicenseKit reads next time.
		availableProductComboBox.addItemListener((var event) -> {
			if (event.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}
			Config.getConfig().setLastValidKeyId(availableProductComboBox.getSelectedItem2().getKeyId());
			Config.getConfig().setLastValidProductId(availableProductComboBox.getSelectedItem2().getProductId());
			updateInfo();
		});
		// Called after the renderer and listener are installed, so the first display already uses
		// them and shows the preferred product's details.
		updateComboBox();
		JPanel availableProductComboBoxPanel = new JPanel(new BorderLayout(20, 0));
		availableProductComboBoxPanel.add(availableProductComboBox, BorderLayout.CENTER);
		northPanel.add(availableProductComboBoxPanel);
		JButton updateButton = new JButton(Resource.getLabel("actualiser"));
		// Refresh re-queries the HASP runtime from scratch, so keys that appeared or disappeared
		// since the dialog opened are reflected.
		updateButton.addActionListener((var event) -> updateComboBox());
		availableProductComboBoxPanel.add(updateButton, BorderLayout.EAST);
		JButton lmtsButton = new JButton(Resource.getLabel("ouvrir_lmts"));
		lmtsButton.addActionListener((var event) -> LicenseManagerManager.openWindow(this));
		buttonPanel.add(lmtsButton);
		buttonPanel.add(Box.createHorizontalStrut(10));
		JButton faqButton = new JButton(Resource.getLabel("visiter_faq"));
		faqButton.addActionListener((var event) -> {
			try {
				// The FAQ address follows the configured language: the French URL for
				// Language.FRENCH and the English one for any other language. Failures are only
				// printed.
				Desktop.getDesktop().browse(new URI((Config.getConfig().getLanguage() == Language.FRENCH) ? Config.getConfig().getFrenchFAQURL() : Config.getConfig().getEnglishFAQURL()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		buttonPanel.add(faqButton);
		buttonPanel.add(Box.createHorizontalGlue());
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		// Both the close button and the window close box dispose the dialog rather than just
		// hiding it.
		closeButton.addActionListener((var event) -> this.dispose());
		buttonPanel.add(closeButton);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setSize(700, 350);
		this.setLocationRelativeTo(launcher);
		// Made visible last, after size and position are set, so the dialog appears fully built at
		// its final place.
		this.setVisible(true);
	}

	/**
	 * Updates combo box.
	 */
	private synchronized void updateComboBox() {
		// Synchronized on the dialog, so two refreshes of the same dialog cannot interleave.
		// Replacing the model drops the old items; the kit's preferred product is then selected
		// and its ids stored in Config.
		LicenseKit licenseKit = getLicenseKit();
		availableProductComboBox.setModel(new DefaultComboBoxModel<>(licenseKit.getAvailableProducts().stream().toArray(AvailableProduct[]::new)));
		if (licenseKit.getSelectedProduct() != null) {
			availableProductComboBox.setSelectedItem2(licenseKit.getSelectedProduct());
			Config.getConfig().setLastValidKeyId(licenseKit.getSelectedProduct().getKeyId());
			Config.getConfig().setLastValidProductId(licenseKit.getSelectedProduct().getProductId());
		} else {
			// With no product found, both stored ids are reset to 0. getLicenseKit treats 0 as no
			// preference because it requires both ids to be positive.
			Config.getConfig().setLastValidKeyId(0L);
			Config.getConfig().setLastValidProductId(0);
		}
		// Runs even when nothing was selected, so the labels are cleared instead of keeping stale
		// data.
		updateInfo();
	}

	/**
	 * Updates info.
	 */
	private void updateInfo() {
		// Closes any earlier DllLink session before a key may be logged into below.
		DllLink.logout();
		AvailableProduct selectedProduct = availableProductComboBox.getSelectedItem2();
		// No selection empties every label and resets the expiration colour.
		if (selectedProduct == null) {
			companyNameLabel.setText("");
			keyIdLabel.setText("");
			keyTypeLabel.setText("");
			hostnameLabel.setText("");
			expirationDateLabel.setText("");
			expirationDateLabel.setForeground(Color.BLACK);
		} else {
			Date expirationDate = null;
			// Evaluation products show a fixed evaluation label and skip the key login. Their
			// expiration comes from the product's own time-stop date further down.
			if (selectedProduct.getProductType().isEvaluation()) {
				companyNameLabel.setText(Resource.getLabel("licence_evaluation"));
			} else {
				String companyName = null;
				try {
					// Logs into the selected key with the same second argument that the later
					// logout uses, then reads the company names and expiration date from the key
					// info. Two names are joined by a space and trimmed, so "X" and "" give "X". A
					// single first name is used as is, and no first name gives the unknown label
					// in angle brackets.
					DllLink.login(selectedProduct.getKeyId(), 13);
					DllLink.KeyInfo keyInfo = DllLink.getKeyInfo();
					String companyName1 = null;
					String companyName2 = null;
					if (keyInfo != null) {
						expirationDate = keyInfo.getExpirationDate();
						companyName1 = keyInfo.getCompanyName1();
						companyName2 = keyInfo.getCompanyName2();
					}
					if (companyName1 != null) {
						if (companyName2 != null) {
							companyName = (companyName1 + " " + companyName2).trim();
						} else {
							companyName = companyName1;
						}
					} else {
						companyName = "<" + Resource.getLabel("inconnu") + ">";
					}
					DllLink.logout(13);
				} catch (LicenseException e) {
					// Error 101 still carries key info in the exception, and the same name and
					// date extraction is applied to it. Any other LicenseException leaves
					// companyName and expirationDate null.
					if ((e.getHaspError() == 101) && (selectedProduct != null)) {
						DllLink.KeyInfo keyInfo = e.getKeyInfo();
						String companyName1 = null;
						String companyName2 = null;
						if (keyInfo != null) {
							expirationDate = keyInfo.getExpirationDate();
							companyName1 = keyInfo.getCompanyName1();
							companyName2 = keyInfo.getCompanyName2();
						}
						if (companyName1 != null) {
							if (companyName2 != null) {
								companyName = (companyName1 + " " + companyName2).trim();
							} else {
								companyName = companyName1;
							}
						} else {
							companyName = "<" + Resource.getLabel("inconnu") + ">";
						}
					}
				}
				companyNameLabel.setText(companyName);
			}
			// The id is shown as a plain decimal number, which the mail button copies verbatim.
			keyIdLabel.setText("" + selectedProduct.getKeyId());
			// Monopost products get the hasp_hl label; every other product gets the hasp_sl label.
			keyTypeLabel.setText(Resource.getLabel(selectedProduct.getProductType().isMonopost() ? "hasp_hl" : "hasp_sl"));
			hostnameLabel.setText(selectedProduct.getLicenseManager().getHostname());
			// Evaluation products show their time-stop date in the MEDIUM date style of the
			// configured language's locale, red when already past. A missing date shows an en
			// dash.
			if (selectedProduct.getProductType().isEvaluation()) {
				Date timeStopDate = selectedProduct.getTimeStopAsDate();
				if (timeStopDate != null) {
					expirationDateLabel.setText(
						"<html>" +
						"<font color='" + (timeStopDate.before(new Date()) ? "red" : "black") + "'>" +
						DateFormat.getDateInstance(DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(timeStopDate) +
						"</font>" +
						"</html>"
					);
				} else {
					expirationDateLabel.setText("\u2013");
				}
			} else {
				// Other products show the key's expiration as the fin_date label followed by the
				// full month name and four-digit year (pattern MMMMM yyyy). The colour is set both
				// inside the HTML and on the label's foreground.
				if (expirationDate != null) {
					expirationDateLabel.setText(
						"<html>" +
						"<font color='" + (expirationDate.before(new Date()) ? "red" : "black") + "'>" +
						Resource.getLabel("fin_date") + " " + new SimpleDateFormat("MMMMM yyyy", Config.getConfig().getLanguage().getLocale()).format(expirationDate) +
						"</font>" +
						"</html>"
					);
					if (expirationDate.before(new Date())) {
						expirationDateLabel.setForeground(Color.RED);
					} else {
						expirationDateLabel.setForeground(Color.BLACK);
					}
				} else {
					expirationDateLabel.setText("\u2013");
				}
			}
		}
		// Label texts change width, so the panel is revalidated and repainted to lay out the rows
		// again.
		centerPanel.revalidate();
		centerPanel.repaint();
	}

	/**
	 * Returns license kit.
	 * @return a LicenseKit
	 */
	public static LicenseKit getLicenseKit() {
		// Picks the preferred product in three steps. First it looks for an exact match on the
		// last valid key id and product id from Config, then for any product on the last valid
		// key, and otherwise it takes the first product. For example, with stored key 5 and
		// product 2 and products (5,3) and (7,2), the exact test fails, the key test matches, and
		// (5,3) is chosen.
		AvailableProduct selectedProduct = null;
		Sequence<AvailableProduct> availableProducts;
		try {
			availableProducts = getAvailableProducts();
			if (!availableProducts.isEmpty()) {
				long lastValidKeyId = Config.getConfig().getLastValidKeyId();
				int lastValidProductId = Config.getConfig().getLastValidProductId();
				if ((lastValidKeyId > 0L) && (lastValidProductId > 0) && availableProducts.stream().anyMatch(availableProduct -> (availableProduct.getKeyId() == lastValidKeyId) && (availableProduct.getProductId() == lastValidProductId))) {
					selectedProduct = availableProducts.stream().filter(availableProduct -> (availableProduct.getKeyId() == lastValidKeyId) && (availableProduct.getProductId() == lastValidProductId)).findAny().orElse(null);
				} else if ((lastValidKeyId > 0L) && availableProducts.stream().mapToLong(AvailableProduct::getKeyId).anyMatch(keyId -> keyId == lastValidKeyId)) {
					selectedProduct = availableProducts.stream().filter(availableProduct -> availableProduct.getKeyId() == lastValidKeyId).findAny().orElse(null);
				}
				if (selectedProduct == null) {
					selectedProduct = availableProducts.getFirst();
				}
			}
		} catch (Exception e) {
			// Any failure yields an empty list and no selection, so callers get a kit rather than
			// an exception.
			Common.getLogger().warn(e.toString());
			availableProducts = new SmartList<>(0);
			selectedProduct = null;
		}
		// Effectively final copies are needed because the anonymous LicenseKit captures them. The
		// kit is a fixed snapshot and does not re-query the keys.
		AvailableProduct returnedSelectedProduct = selectedProduct;
		Sequence<AvailableProduct> returnedAvailableProducts = availableProducts;
		return new LicenseKit() {

			@Override
            public AvailableProduct getSelectedProduct() {
				return returnedSelectedProduct;
			}

			@Override
            public Sequence<AvailableProduct> getAvailableProducts() {
				return returnedAvailableProducts;
			}

		};
	}

	/**
	 * Returns available products.
	 * @return a sequence of AvailableProduct
	 */
	private static Sequence<AvailableProduct> getAvailableProducts() {
		// Works in three phases, each in its own try block, so a failure in one is logged and the
		// next still runs. It lists the license managers, asks each non-embedded manager for its
		// keys, then asks for all keys without a manager scope and adds only pairs not found yet.
		List2<LicenseManager> licenseManagers = new SmartList<>();
		try {
			String lmScope = "<haspscope/>";
			// A French default locale is detected by searching the language tag for fr or FR. Only
			// then is the hostname attribute requested; otherwise the ip is reused as the
			// hostname.
			boolean frenchSystem = Locale.getDefault().toLanguageTag().contains("fr") || Locale.getDefault().toLanguageTag().contains("FR");
			String lmFormat;
			if (frenchSystem) {
				lmFormat =
						"<haspformat root=\"hasp_info\">" +
								"    <license_manager>" +
								"        <attribute name=\"id\" />" +
								"        <attribute name=\"hostname\" />" +
								"        <attribute name=\"ip\" />" +
								"        <attribute name=\"is_embedded_lm\" />" +
								"    </license_manager>" +
								"</haspformat>";
			} else {
				lmFormat =
						"<haspformat root=\"hasp_info\">" +
								"    <license_manager>" +
								"        <attribute name=\"id\" />" +
								"        <attribute name=\"ip\" />" +
								"        <attribute name=\"is_embedded_lm\" />" +
								"    </license_manager>" +
								"</haspformat>";
			}
			// Each query uses a fresh Hasp object with id 0, reads the status with getLastError
			// right after getInfo, and logs out before checking the status, so logout runs even
			// when the status then causes an exception.
			Hasp lmHasp = new Hasp(0L);
			String lmInfo = lmHasp.getInfo(lmScope, lmFormat, VENDOR_CODE);
			int lmStatus = lmHasp.getLastError();
			lmHasp.logout();
			Common.getLogger().info("Getting LMs with status code " + lmStatus);
			// A non-zero status aborts manager discovery. licenseManagers stays empty, so the
			// per-manager phase does nothing and only the scope-free query remains.
			if (lmStatus != 0) {
				throw new Exception("Unable to get LMs (status: " + lmStatus + ")");
			}
			SmartElement lmInfoElement;
			try {
				// The response string is wrapped as a byte stream, decoded as UTF-8 and parsed by
				// SAXBuilder, then converted into a SmartElement tree. IO and parse errors are
				// rethrown with distinct messages.
				lmInfoElement = XMLUtils.convertXMLTree((new SAXBuilder()).build(new InputStreamReader(new ZipUtils.ReaderInputStream(new StringReader(lmInfo)), "utf-8")).getRootElement());
			} catch (IOException e) {
				throw new Exception("Unable to read response from request", e);
			} catch (JDOMException e) {
				throw new Exception("Unable to parse response from request", e);
			}
			Sequence<SmartElement> licenseManagerElements = lmInfoElement.getChildren2("license_manager");
			for (SmartElement licenseManagerElement : licenseManagerElements) {
				String id = licenseManagerElement.getAttributeValue2("id");
				String ip = licenseManagerElement.getAttributeValue2("ip");
				String hostname;
				if (frenchSystem) {
					hostname = licenseManagerElement.getAttributeValue2("hostname");
				} else {
					hostname = ip;
				}
				String isEmbeddedLM = licenseManagerElement.getAttributeValue2("is_embedded_lm");
				Common.getLogger().info("Found LM " + id + " on " + hostname + "/" + ip + (isEmbeddedLM.equals("1") ? " (embedded)" : ""));
				// Only managers whose is_embedded_lm is "0" are kept; embedded ones ("1") and any
				// other value are only logged.
				if (isEmbeddedLM.equals("0")) {
					licenseManagers.add(new LicenseManager(id, hostname, ip));
				}
			}
		} catch (Exception e) {
			Common.getLogger().warn(e.toString());
		}
		List2<AvailableProduct> availableProducts = new SmartList<>();
		for (LicenseManager licenseManager : licenseManagers) {
			try {
				// The scope limits this query to one manager by its id. The format asks for each
				// key's id and type, with its products and their features.
				String keysScope =
						"<haspscope>" +
								"    <license_manager id=\"" + licenseManager.getId() + "\" />" +
								"</haspscope>";
				String keysFormat =
						"<haspformat root=\"hasp_info\">" +
								"    <hasp>" +
								"        <attribute name=\"id\" />" +
								"        <attribute name=\"type\" />" +
								"        <product>" +
								"            <attribute name=\"id\" />" +
								"            <attribute name=\"name\" />" +
								"            <feature>" +
								"                <attribute name=\"id\" />" +
								"                <attribute name=\"usable\" />" +
								"                <attribute name=\"license\" />" +
								"            </feature>" +
								"        </product>" +
								"    </hasp>" +
								"</haspformat>";
				Hasp keysHasp = new Hasp(0L);
				String keysInfo = keysHasp.getInfo(keysScope, keysFormat, VENDOR_CODE);
				int keysStatus = keysHasp.getLastError();
				keysHasp.logout();
				Common.getLogger().info("Getting keys for LM " + licenseManager.getId() + " with status code " + keysStatus);
				// Only statuses 0 and 50 are accepted. Any other status ends this manager's
				// iteration through the catch below, and the loop moves on to the next manager.
				if ((keysStatus != 0) && (keysStatus != 50)) {
					throw new Exception("Unable to get available keys (status: " + keysStatus + ")");
				}
				// Status 50: no key found for this license manager
				if (keysStatus == 50) {
					continue;
				}
				SmartElement keysInfoElement;
				try {
					keysInfoElement = XMLUtils.convertXMLTree((new SAXBuilder()).build(new InputStreamReader(new ZipUtils.ReaderInputStream(new StringReader(keysInfo)), "utf-8")).getRootElement());
				} catch (IOException e) {
					throw new Exception("Unable to read response from request", e);
				} catch (JDOMException e) {
					throw new Exception("Unable to parse response from request", e);
				}
				Sequence<SmartElement> haspElements = keysInfoElement.getChildren2("hasp");
				Common.getLogger().info("For LM " + licenseManager.getId() + " on " + licenseManager.getHostname() + "/" + licenseManager.getIp() + ":");
				for (SmartElement haspElement : haspElements) {
					String keyIdText = haspElement.getAttributeValue2("id");
					// Key, product and feature ids must parse as numbers; a bad value throws and
					// skips the rest of this manager's response.
					long keyId = Long.parseLong(keyIdText);
					String keyType = haspElement.getAttributeValue2("type");
					Sequence<SmartElement> productElements = haspElement.getChildren2("product");
					Common.getLogger().info("    For key " + keyId + ":");
					for (SmartElement productElement : productElements) {
						String productIdText = productElement.getAttributeValue2("id");
						int productId = Integer.parseInt(productIdText);
						String productName = productElement.getAttributeValue2("name");
						// Products whose ids are not Talren ids are logged and ignored.
						if (ProductType.isTalrenProductId(productId)) {
							Common.getLogger().info("        Found Talren product " + productId + "/" + productName + " with:");
							Sequence<SmartElement> featureElements = productElement.getChildren2("feature");
							// A product starts usable only if it has at least one feature. For
							// professional products, any feature not marked "true" makes the whole
							// product unusable and stops the scan; for other products, unusable
							// features are only logged.
							boolean usable = !featureElements.isEmpty();
							String featureLicenseType = "";
							long featureTimeStart = 0L;
							long featureTotalTime = 0L;
							for (SmartElement featureElement : featureElements) {
								String featureIdText = featureElement.getAttributeValue2("id");
								int featureId = Integer.parseInt(featureIdText);
								String featureUsableText = featureElement.getAttributeValue2("usable");
								boolean featureUsable = featureUsableText.equals("true");
								// featureLicenseType is overwritten for every feature, so the last
								// feature scanned decides the trial branch after the loop.
								featureLicenseType = featureElement.getAttributeValue2("license_type");
								if (featureUsable) {
									Common.getLogger().info("#           Found feature " + featureId + "/" + featureLicenseType + " that is usable");
								} else {
									Common.getLogger().info("            Found feature " + featureId + "/" + featureLicenseType);
								}
								if (!featureUsable && ProductType.getProductType(productId).isProfessional()) {
									usable = false;
									break;
								}
								// For evaluation products with a trial feature, time_start and
								// total_time are multiplied by 1000, so "60" becomes 60000, and a
								// non-numeric value becomes -1. Later trial features overwrite
								// earlier ones.
								if (ProductType.getProductType(productId).isEvaluation() && featureLicenseType.equals("trial")) {
									String featureTimeStartText = featureElement.getAttributeValue2("time_start");
									try {
										featureTimeStart = Long.parseLong(featureTimeStartText) * 1000;
									} catch (NumberFormatException e) {
										featureTimeStart = -1;
									}
									String featureTotalTimeText = featureElement.getAttributeValue2("total_time");
									try {
										featureTotalTime = Long.parseLong(featureTotalTimeText) * 1000;
									} catch (NumberFormatException e) {
										featureTotalTime = -1;
									}
								}
							}
							// Trial evaluation products keep the timing values, and every other
							// usable product is built without them. Each product is tied to the
							// manager being queried.
							if (usable) {
								if (ProductType.getProductType(productId).isEvaluation() && featureLicenseType.equals("trial")) {
									availableProducts.add(new AvailableProduct(keyId, keyType, productId, productName, licenseManager, featureTimeStart, featureTotalTime));
								} else {
									availableProducts.add(new AvailableProduct(keyId, keyType, productId, productName, licenseManager));
								}
							}
						} else {
							Common.getLogger().info("        Found non-Talren product " + productId + "/" + productName);
						}
					}
				}
			} catch (Exception e) {
				Common.getLogger().warn(e.toString());
			}
		}
		try {
			// A scope-free query that covers every key the runtime can see, including keys already
			// found through a manager.
			String allKeysScope = "<haspscope/>";
			String allKeysFormat =
					"<haspformat root=\"hasp_info\">" +
							"    <hasp>" +
							"        <attribute name=\"id\" />" +
							"        <attribute name=\"type\" />" +
							"        <product>" +
							"            <attribute name=\"id\" />" +
							"            <attribute name=\"name\" />" +
							"            <feature>" +
							"                <attribute name=\"id\" />" +
							"                <attribute name=\"usable\" />" +
							"                <attribute name=\"license\" />" +
							"            </feature>" +
							"        </product>" +
							"    </hasp>" +
							"</haspformat>";
			Hasp allKeysHasp = new Hasp(0L);
			String allKeysInfo = allKeysHasp.getInfo(allKeysScope, allKeysFormat, VENDOR_CODE);
			int allKeysStatus = allKeysHasp.getLastError();
			allKeysHasp.logout();
			Common.getLogger().info("Getting keys without LM with status code " + allKeysStatus);
			if ((allKeysStatus != 0) && (allKeysStatus != 50)) {
				throw new Exception("Unable to get available keys (status: " + allKeysStatus + ")");
			}
			// Status 50: no key found
			if (allKeysStatus != 50) {
				SmartElement allKeysInfoElement;
				try {
					allKeysInfoElement = XMLUtils.convertXMLTree((new SAXBuilder()).build(new InputStreamReader(new ZipUtils.ReaderInputStream(new StringReader(allKeysInfo)), "utf-8")).getRootElement());
				} catch (IOException e) {
					throw new Exception("Unable to read response from request", e);
				} catch (JDOMException e) {
					throw new Exception("Unable to parse response from request", e);
				}
				Sequence<SmartElement> haspElements = allKeysInfoElement.getChildren2("hasp");
				for (SmartElement haspElement : haspElements) {
					String keyIdText = haspElement.getAttributeValue2("id");
					long keyId = Long.parseLong(keyIdText);
					String keyType = haspElement.getAttributeValue2("type");
					Sequence<SmartElement> productElements = haspElement.getChildren2("product");
					Common.getLogger().info("    For key " + keyId + ":");
					for (SmartElement productElement : productElements) {
						String productIdText = productElement.getAttributeValue2("id");
						int productId = Integer.parseInt(productIdText);
						String productName = productElement.getAttributeValue2("name");
						if (ProductType.isTalrenProductId(productId)) {
							Common.getLogger().info("        Found Talren product " + productId + "/" + productName + " with:");
							Sequence<SmartElement> featureElements = productElement.getChildren2("feature");
							// Same usability and trial rules as in the per-manager phase.
							boolean usable = !featureElements.isEmpty();
							String featureLicenseType = "";
							long featureTimeStart = 0L;
							long featureTotalTime = 0L;
							for (SmartElement featureElement : featureElements) {
								String featureIdText = featureElement.getAttributeValue2("id");
								int featureId = Integer.parseInt(featureIdText);
								String featureUsableText = featureElement.getAttributeValue2("usable");
								boolean featureUsable = featureUsableText.equals("true");
								featureLicenseType = featureElement.getAttributeValue2("license_type");
								if (featureUsable) {
									Common.getLogger().info("#           Found feature " + featureId + "/" + featureLicenseType + " that is usable");
								} else {
									Common.getLogger().info("            Found feature " + featureId + "/" + featureLicenseType);
								}
								if (!featureUsable && ProductType.getProductType(productId).isProfessional()) {
									usable = false;
									break;
								}
								if (ProductType.getProductType(productId).isEvaluation() && featureLicenseType.equals("trial")) {
									String featureTimeStartText = featureElement.getAttributeValue2("time_start");
									try {
										featureTimeStart = Long.parseLong(featureTimeStartText) * 1000;
									} catch (NumberFormatException e) {
										featureTimeStart = -1;
									}
									String featureTotalTimeText = featureElement.getAttributeValue2("total_time");
									try {
										featureTotalTime = Long.parseLong(featureTotalTimeText) * 1000;
									} catch (NumberFormatException e) {
										featureTotalTime = -1;
									}
								}
							}
							if (usable) {
								AvailableProduct availableProduct;
								if (ProductType.getProductType(productId).isEvaluation() && featureLicenseType.equals("trial")) {
									// Products found here get LicenseManager.NULL_LICENSE_MANAGER,
									// since this query does not report which manager serves them.
									availableProduct = new AvailableProduct(keyId, keyType, productId, productName, LicenseManager.NULL_LICENSE_MANAGER, featureTimeStart, featureTotalTime);
								} else {
									availableProduct = new AvailableProduct(keyId, keyType, productId, productName, LicenseManager.NULL_LICENSE_MANAGER);
								}
								// A product is added only if no entry has the same key id and
								// product id, so a pair found through a manager keeps its manager.
								// For example, if (5,2) came from a manager, the (5,2) found here
								// is logged as already present and dropped.
								if (availableProducts.stream().noneMatch(anAvailableProduct -> (availableProduct.getKeyId() == anAvailableProduct.getKeyId()) && (availableProduct.getProductId() == anAvailableProduct.getProductId()))) {
									availableProducts.add(availableProduct);
									Common.getLogger().info("        Added (new key found)");
								} else {
									Common.getLogger().info("        Not added (already present)");
								}
							}
						} else {
							Common.getLogger().info("        Found non-Talren product " + productId + "/" + productName);
						}
					}
				}
			}
		} catch (Exception e) {
			Common.getLogger().warn(e.toString());
		}
		// Sorted with no comparator, so the order comes from the products' own ordering. The combo
		// box shows them in this order, and getLicenseKit takes the first one when no preference
		// matches.
		availableProducts.sort(null);
		return availableProducts;
	}

	/**
	 * Returns given string in URI form.
	 * @param string string
	 * @return a String
	 */
	public static String toURI(String string) {
		// Percent-encodes only the characters listed, one replace at a time. For example, "a b:c"
		// becomes "a%20b%3Ac" and a newline becomes %0D%0A, a CRLF pair. The accented letters,
		// degree sign and bullet map to their UTF-8 byte sequences, and characters not listed pass
		// through unchanged.
		return string
				.replace(" ", "%20")
				.replace(":", "%3A")
				.replace("'", "%27")
				.replace(",", "%2C")
				.replace("\n", "%0D%0A")
				.replace("(", "%28")
				.replace(")", "%29")
				.replace("[", "%5B")
				.replace("]", "%5D")
				.replace("é", "%C3%A9")
				.replace("à", "%C3%A0")
				.replace("°", "%C2%B0")
				.replace("•", "%E2%80%A2");
	}

}
