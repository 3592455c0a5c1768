/*
 * Shows a stage's mesh nodes and triangles in two tabs, nodes at index 0 and triangles at index 1.
 * They sit under a title with a back button that returns to the StagePropertyPanel for the same
 * stage. setSelectedMeshNode jumps the node table to a given node, and update() refreshes both
 * tables. isCorrect() keeps the panel valid only while its stage is still in the project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class MeshNodeAndMeshTrianglePropertyPanel extends AbstractPropertyPanel {

	private final GUIFactory.PJTabbedPane tabbedPane;
	private final MeshNodeTabPanel meshNodeTab;
	private final MeshTriangleTabPanel meshTriangleTab;

	private final Stage stage;

	public MeshNodeAndMeshTrianglePropertyPanel(Stage stage) {
		this.stage = stage;
		JPanel pointsTrianglesPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("nodes_triangles_titre",
				"nodes_triangles"), new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(this.stage)));
		tabbedPane = new GUIFactory.PJTabbedPane();
		tabbedPane.addTab(Resource.getLabel("noeuds"), null, meshNodeTab = new MeshNodeTabPanel(stage), Resource.getLabel("noeuds"));
		tabbedPane.addTab(Resource.getLabel("triangles"), null, meshTriangleTab = new MeshTriangleTabPanel(stage), Resource.getLabel("triangles"));
		pointsTrianglesPropPanel.add(tabbedPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
		add(pointsTrianglesPropPanel);
	}

	public void setSelectedMeshNode(MeshNode meshNode) {
		if (meshNode != null) {
			// A null node leaves the tab and the table untouched. Otherwise the node tab is
			// brought to the front before its table is moved to the node's row, column 1.
			tabbedPane.setSelectedIndex(0);
			// The cast relies on the constructor placing the MeshNodeTabPanel at index 0. The row
			// index comes from indexOf2 on the stage's node list.
			PropertyPanelUtils.moveToAndEditCell(((MeshNodeTabPanel) tabbedPane.getComponentAt(0))
					.getTable(), stage.getMeshNodes().indexOf2(meshNode), 1, false);
		}
	}

	@Override
	public boolean isCorrect() {
		// Stages are compared by identity, so an equal but distinct Stage object does not count.
		for (Stage stage2 : ProjectUtils.getProject().getStages()) {
			if (stage2 == stage)
				return true;
		}
		return false;
	}

	@Override
	public void update() {
		((JScrollPane) meshNodeTab.getTable().getParent().getParent()).revalidate();
		((JScrollPane) meshTriangleTab.getTable().getParent().getParent()).revalidate();
		// Re-applying each tab's current state refreshes it without changing the state. Just
		// before, each table's scroll pane is reached through table, viewport and scroll pane and
		// revalidated.
		meshNodeTab.setCurrentState(meshNodeTab.getCurrentState());
		meshTriangleTab.setCurrentState(meshTriangleTab.getCurrentState());
	}

}
