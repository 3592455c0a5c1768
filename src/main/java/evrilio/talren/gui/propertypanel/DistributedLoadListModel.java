/*
 * Presents the current project's distributed loads to a JList, querying the project on each call
 * instead of keeping a copy. The size and each element come from the same project lookup, so an
 * index must stay below getSize().
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.ProjectUtils;

public class DistributedLoadListModel extends AbstractListModel<DistributedLoad> {

	private final DistributedLoadTabPanel tabPanel;
	
	public DistributedLoadListModel(DistributedLoadTabPanel tabPanel) {
		
		this.tabPanel = tabPanel;
	}

	@Override
	public int getSize() {
		
		return ProjectUtils.getProject().getLoadCount(DistributedLoad.class);
	}

	@Override
	public DistributedLoad getElementAt(int index) {
		
		return ProjectUtils.getProject().getLoads(DistributedLoad.class).get(index);
	}
}
