package evrilio.talren.gui.tree;

import javax.swing.tree.DefaultTreeModel;

import evrilio.talren.business.ProjectUtils;

/**
 * Model of the staging tree: its root is the node of the current project, whose children are made
 * from the project on demand. Without a project the tree is empty.
 */
public class TalrenTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	public TalrenTreeModel() {
		// A null root leaves the tree empty whenever the current project is the null project.
		super(ProjectUtils.getProject() == ProjectUtils.NULL_PROJECT ? null : new ProjectNode(ProjectUtils.getProject()));
	}
}
