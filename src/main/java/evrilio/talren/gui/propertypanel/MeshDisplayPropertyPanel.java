/*
 * Builds the display-properties panel for one stage. A title panel with a back button holds a
 * MeshDisplayTabPanel in its center, and its back action switches to a StagePropertyPanel for the
 * same stage. The whole panel sits under a titled gray border. update() only forwards to the tab,
 * and isCorrect() ties the panel's validity to its stage still being in the project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class MeshDisplayPropertyPanel extends AbstractPropertyPanel {

	private final MeshDisplayTabPanel displayTab;

	private final Stage stage;

	public MeshDisplayPropertyPanel(Stage stage) {
		this.stage = stage;
		JPanel pointsTrianglesPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("proprietes_affichage_titre",
				"proprietes_affichage"), new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(this.stage)));
		displayTab = new MeshDisplayTabPanel(stage);
		pointsTrianglesPropPanel.add(displayTab, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
		add(pointsTrianglesPropPanel);
	}

	@Override
	public boolean isCorrect() {
		// Stages are compared by identity, so an equal but distinct Stage object does not count. A
		// project with no stages makes the panel incorrect.
		for (Stage stage2 : ProjectUtils.getProject().getStages()) {
			if (stage2 == stage)
				return true;
		}
		return false;
	}

	@Override
	public void update() {
		displayTab.update();
	}

}
