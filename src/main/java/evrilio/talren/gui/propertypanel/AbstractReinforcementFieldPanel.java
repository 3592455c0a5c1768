package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Language;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Composant de base des panneaux des champs des renforts.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractReinforcementFieldPanel<R extends Reinforcement> extends JPanel {

	/**
	 * Le panneau de la nappe.
	 * 
	 */
	protected final JPanel meshPanel;

	/**
	 * Le renfort.
	 * 
	 */
	protected final R reinforcement;

	/**
	 * Le bouton d'aide appelant l'image d'aide pour la diffusion.
	 * 
	 */
	private final JButton helpButton_spread;

	/**
	 * Le panneau du label de la valeur de la diffusion.
	 * 
	 */
	protected final JPanel spreadLabelPanel;

	/**
	 * Le panneau des boutons d'aide.
	 * 
	 */
	protected final JPanel helpButtonsPanel;
	
	/**
	 * L'aspect des champs en fonction de l'origine du renfort.
	 * 
	 */
	protected final boolean editable;

	/**
	 * Constructeur du composant de base des panneaux des champs des renforts.
	 * 
	 * @param reinforcement
	 *            Le renfort.
	 * @param editable
	 *            Détermine l'aspect des champs en fonction de l'origine du renfort.
	 * @param background
	 *            La couleur de l'origine du renfort de la table dans laquelle se trouve le panneau.
	 */
	protected AbstractReinforcementFieldPanel(R reinforcement, boolean editable, Color background) {
		// Fields are read before any subclass constructor runs, so getReinforcementString is
		// called here before subclass fields exist; it must not depend on them.
		super(new GridLayout(1, 1));
		this.reinforcement = reinforcement;
		this.editable = editable;
		// The reinforcement may be null: a message panel then takes the centre area instead of the
		// fields.
		JPanel mainPanel = null;

		// Panneau principal du panneau.
		spreadLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		helpButton_spread = GUIFactory
				.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
		// The help image is chosen from the language at construction time; changing language
		// afterwards keeps the old image.
		helpButton_spread.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_diffusion", false, Config.getConfig().getLanguage() == Language.FRENCH ? //
				Image.getImage("butons_angle_diffusion.jpg") // angle
				: Image.getImage("butons_angle_diffusion_en.jpg") // angle
		));
		// The shared focus listener is attached so this button behaves like the other property
		// panel controls.
		helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		mainPanel = new JPanel(new BorderLayout());
		// A null layout lets subclasses position the mesh fields with explicit bounds.
		meshPanel = new JPanel(null);
		mainPanel.add(meshPanel, BorderLayout.NORTH);

		// Panneau bas.
		JPanel bottomPanel = new JPanel(new BorderLayout());
		helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		helpButtonsPanel.add(helpButton_spread);
		bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
		bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
		mainPanel.add(bottomPanel, BorderLayout.CENTER);

		// Barre de défilement.
		JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
		// A 15 pixel bar thickness matches the other scroll panes of the property panels.
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(null);
		add(scrollPane);

		// Contour.
		// Cas des renforts projet.
		if (background.equals(AbstractReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR)) {
			// Help buttons appear only for project reinforcements; database ones hide the bottom
			// panel.
			bottomPanel.setVisible(true);
			// The thicker matte edge sits on top for project reinforcements and at the bottom for
			// database ones, so the two origins look different.
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder( //
					BorderFactory.createMatteBorder(5, 4, 4, 4, background), //
					BorderFactory.createRaisedBevelBorder()))); // contour
			// Si le renfort n'est pas créé.
			if (reinforcement == null) {
				// Crée et ajoute le panneau du message.
				JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
				// The "%s" placeholder of the label is replaced by the reinforcement name.
				messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", "%s", getReinforcementString() // message
				)));
				// The message takes the centre area, the same slot as the bottom panel added
				// before it.
				mainPanel.add(messagePanel, BorderLayout.CENTER);
			}
			// Cas des renforts de la base de données.
		} else {
			bottomPanel.setVisible(false);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder( //
					BorderFactory.createMatteBorder(4, 4, 5, 4, background), // contour
					BorderFactory.createRaisedBevelBorder()))); // contour
			// Si le renfort n'est pas créé.
			if (reinforcement == null) {
				// Crée et ajoute le panneau du message.
				JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
				// Database reinforcements cannot be created here; the message asks for an import
				// from the project instead.
				messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", "%s", getReinforcementString() // message
				)));
				mainPanel.add(messagePanel, BorderLayout.CENTER);
			}
		}
	}

	/**
	 * Envoie le renfort.
	 * 
	 * @return Le renfort.
	 */
	public R getReinforcement() {
		return reinforcement;
	}

	/**
	 * Mettre à jour l'aspect des champs du panneau du renfort en fonction des propriétés de l'application (langue et
	 * unités courantes).
	 */
	protected abstract void update();

	/**
	 * Envoie le libellé du renfort.
	 * 
	 * @return Le libellé du renfort.
	 */
	protected abstract String getReinforcementString();

}
