/*
 * Shows the variability results of one situation beneath a back button that returns to that
 * situation's property panel. The back button also asks the main frame for a graphics-only
 * refresh. update forwards to the result panel, and isCorrect reports whether the situation still
 * belongs to the current project. paint overlays a faint diagonal watermark when the version type
 * is evaluation or unknown.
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

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

public class VariabilityResultPropertyPanel extends AbstractPropertyPanel {

	private final Situation situation;
	private final BackButtonAndTitlePanel englobingPanel;
	private final Level4VariabilityResultPanel resultPanel;

	public VariabilityResultPropertyPanel(Situation situation) {
		this.situation = situation;

		// Bouton retour.
		englobingPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("resultat_resume", (String) null), new UnconditionalPropertyPanelChangeAction(
				new SituationPropertyPanel(situation)));
		// Registered in addition to the change action given to the back button panel, so leaving
		// this panel also redraws graphics only.
		englobingPanel.addBackButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});

		// Panel avec le tableau et le pied de page.
		resultPanel = new Level4VariabilityResultPanel(situation);
		englobingPanel.add(resultPanel, BorderLayout.CENTER);

		// Panel englobant tout.
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
		this.add(englobingPanel);
	}

	@Override
	public void update() {
		resultPanel.updatePanel();
	}

	@Override
	public boolean isCorrect() {
		// Searches every stage of the current project and compares by identity, not equals. Once
		// the situation is removed from its stage, the panel reports itself incorrect.
		for(Stage stage : ProjectUtils.getProject().getStages()) {
			for(Situation situation1 : stage.getSituations()) {
				if(situation1 == situation) {
					return true;
				}
			}
		}
		return false;
	}

	// Pour la version d'évaluation ou de démo, on affiche un watermark.
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// A null version type is treated like a demo and gets the demo label; EVALUATION gets the
		// evaluation2 label.
		if(Launcher.getLastGoodVersionType() == VersionType.EVALUATION || Launcher.getLastGoodVersionType() == null) {
			Graphics2D g2d = (Graphics2D) g;
			// Black at alpha 30 out of 255, so the text stays faint over the results.
			g2d.setColor(new Color(0, 0, 0, 30));
			Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(31f));
			// Draws a grid of labels every 150 pixels, with rows continuing past the bottom edge
			// so the rotated text still reaches it. For a height of 400, y takes 30, 180, 330 and
			// 480, giving four rows.
			for(int y = 30; y < getHeight() + 150; y += 150) {
				for(int x = 10; x < getWidth(); x += 150) {
					// Rotating by -45 degrees around the anchor and then back by the same angle
					// leaves the transform unchanged for the next label.
					g2d.rotate(-Math.PI / 4, x, y);
					g2d.drawString(Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2" : "demo"), x, y);
					g2d.rotate(Math.PI / 4, x, y);
				}
			}
			// The font is restored, and the colour is left as black.
			g2d.setFont(tempFont);
			g2d.setColor(Color.BLACK);
		}
	}
}
