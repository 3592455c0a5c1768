/*
 * Hosts the two result views of a Situation under a titled frame with a back button, and two radio
 * buttons choose which view fills the centre. Each click on a radio button discards the current
 * view and builds a fresh EarthPressureResult1Panel or EarthPressureResult2Panel, and the frame
 * title changes to match. update forwards to whichever view is current, and paint draws a diagonal
 * watermark over everything when the launcher's last good version type is evaluation or unknown.
 * isCorrect reports whether the situation is still part of the open project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class EarthPressureResultPropertyPanel extends AbstractPropertyPanel {

	private final JRadioButton result1RadioButton;
	private final JRadioButton result2RadioButton;

	private final JPanel buttonPanel;
	private final BackButtonAndTitlePanel englobingPanel;
	private final Situation situation;
	private final JPanel mainPanel;

	/**
	 * The view currently shown in the centre. It must be tracked so the radio listeners can remove
	 * it and update can forward to it.
	 */
	private JPanel lastCenterPanel;

	public EarthPressureResultPropertyPanel(final Situation situation) {
		this.situation = situation;

		this.englobingPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("resultat_troncon_titre", "resultat_troncon_tip"),
				new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
		this.mainPanel = new JPanel(new BorderLayout(0, 10));

		final JPanel topPanel = new JPanel(new BorderLayout());
		this.buttonPanel = new JPanel(new MeshLayout(2, 1));
		topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
		topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
		topPanel.add(buttonPanel, BorderLayout.CENTER);

		// button group
		final ButtonGroup buttonGroup = new ButtonGroup();

		result1RadioButton = GUIFactory.createRadioButton(this, buttonGroup, "resultat_troncon", "resultat_troncon_tip", null, true);
		result2RadioButton = GUIFactory.createRadioButton(this, buttonGroup, "surfaces_critiques_associees",
				"surfaces_critiques_associees_tip", null);

		buttonPanel.add(result1RadioButton, new MeshLayout.MeshZone(0, 0, 1, 1));
		buttonPanel.add(result2RadioButton, new MeshLayout.MeshZone(1, 0, 1, 1));

		// The first view is shown at start, matching the first radio button.
		lastCenterPanel = new EarthPressureResult1Panel(situation);
		mainPanel.add(lastCenterPanel, BorderLayout.CENTER);
		mainPanel.add(topPanel, BorderLayout.NORTH);

		englobingPanel.add(mainPanel, BorderLayout.CENTER);

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
		add(englobingPanel);

		result1RadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old view is removed and a new one built, so the new view reads the
				// situation's current results. revalidate is needed to lay out the swapped child.
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new EarthPressureResult1Panel(situation), BorderLayout.CENTER);
				englobingPanel.setTitle(GUIFactory.createLabel("resultat_troncon_titre", "resultat_troncon_tip"));
				mainPanel.revalidate();
			}
		});
		result2RadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new EarthPressureResult2Panel(situation), BorderLayout.CENTER);
				englobingPanel.setTitle(GUIFactory.createLabel("surfaces_critiques_associees_titre", "surfaces_critiques_associees_tip"));
				mainPanel.revalidate();
			}
		});
	}

	/**
	 * At most one instanceof branch matches, since lastCenterPanel always holds one of the two
	 * view types.
	 */
	public void update() {
		if (lastCenterPanel instanceof EarthPressureResult1Panel) {
			((EarthPressureResult1Panel) lastCenterPanel).updatePanel();
		}
		if (lastCenterPanel instanceof EarthPressureResult2Panel) {
			((EarthPressureResult2Panel) lastCenterPanel).updatePanel();
		}
		repaint();
	}

	public boolean isCorrect() {
		// Compares by identity: the panel stays valid only while this exact Situation object is
		// held by some stage of the current project.
		for (final Stage stage : ProjectUtils.getProject().getStages()) {
			for (final evrilio.talren.business.Situation aSituation : stage.getSituations()) {
				if (aSituation == this.situation) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		// The watermark is drawn after super.paint, so it lies over the child components.
		if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION || Launcher.getLastGoodVersionType() == null) {
			final Graphics2D g2d = (Graphics2D) g;
			// An alpha of 30 out of 255 keeps the text faint.
			g2d.setColor(new Color(0, 0, 0, 30));
			final Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(31f));
			// Text is placed on a 150-pixel grid from (10, 30). y runs up to the height plus 150
			// so rotated strings also cover the bottom edge.
			for (int y = 30; y < getHeight() + 150; y += 150) {
				for (int x = 10; x < getWidth(); x += 150) {
					// Each string is rotated 45 degrees about its own anchor, then the rotation is
					// undone so the next string starts from the same transform.
					g2d.rotate(-Math.PI / 4, x, y);
					// The "evaluation2" label is used for EVALUATION and the "demo" label for a
					// null version type.
					g2d.drawString(Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2"
							: "demo"), x, y);
					g2d.rotate(Math.PI / 4, x, y);
				}
			}
			// The original font is restored after drawing.
			g2d.setFont(tempFont);
			g2d.setColor(Color.BLACK);
		}
	}

}
