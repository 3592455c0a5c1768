/*
 * A radio menu item that sets a polygon to the substratum, meaning no soil layer is affected to
 * it. It starts selected when the project has no affected soil layer for the polygon. Only an
 * unselected item gets a listener, which applies an undoable edit with a null layer and then
 * refreshes the main frame.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;

public class SubstratumItem extends JRadioButtonMenuItem {

	private final Polygon polygon;

	public SubstratumItem(Polygon polygon) {
		super(Resource.getLabel("substratum"), ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon) == null);
		this.polygon = polygon;
		// An item that is already selected gets no listener, so choosing it again creates no edit.
		if (!isSelected()) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAffectationEdit(SubstratumItem.this.polygon, null).doo());
					MainFrame.getMainFrame().updateAll();
				}
			});
		}
	}

}
