/*
 * The per-stage counterpart of SubstratumItem. It starts selected when the given stage has no soil
 * layer affected to the polygon. When it is not selected, choosing it records an undoable stage
 * edit that sets the polygon's layer to null, and then refreshes the main frame.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;

public class SubstratumItemForStage extends JRadioButtonMenuItem {

	private final Stage stage;
	private final Polygon polygon;

	public SubstratumItemForStage(Stage stage, Polygon polygon) {
		super(Resource.getLabel("substratum"), stage.getAffectedSoilLayerForPolygon(polygon) == null);
		this.stage = stage;
		this.polygon = polygon;
		// The selection state is read once, at construction, and the listener is attached only
		// when a layer is currently affected.
		if (!isSelected()) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getUndoManager().addEdit(new StageSoilLayerAffectationEdit(SubstratumItemForStage.this.polygon, SubstratumItemForStage.this.stage, null).doo());
					MainFrame.getMainFrame().updateAll();
				}
			});
		}
	}

}
