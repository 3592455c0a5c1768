package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.ProjectUtils;

/**
 * Reads the current project on every call and keeps no copy, so size and elements always reflect
 * the project's linear loads.
 */
public class LinearLoadListModel extends AbstractListModel<LinearLoad> {

	private final LinearLoadTabPanel tabPanel;

	public LinearLoadListModel(LinearLoadTabPanel tabPanel) {

		this.tabPanel = tabPanel;
	}

	@Override
	public int getSize() {

		// Counted on each call from the same project list that getElementAt indexes, so size and
		// elements stay in step as loads are added or removed.
		return ProjectUtils.getProject().getLoadCount(LinearLoad.class);
	}

	@Override
	public LinearLoad getElementAt(int index) {

		// The index must be below getSize(), or the list lookup fails.
		return ProjectUtils.getProject().getLoads(LinearLoad.class).get(index);
	}
}
