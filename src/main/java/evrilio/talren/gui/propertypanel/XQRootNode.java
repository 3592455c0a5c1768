package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class XQRootNode
		extends AbstractXQParentActivationNode<ActivableSet> {

	/**
	 * The root has no parent. "All loads" is added only when at least one compiled load is enabled
	 * in the stage; otherwise the tree shows just the root.
	 */
	public XQRootNode(final Situation situation) {
		// Root node is represented by symbolic set "All objects"
		super(ActivableSet.ALL_ACTIVABLE_OBJECTS, null, situation);
		// Node for category "All loads" if loads of this category exist
		if (ProjectUtils.getProject().getCompiledLoads().stream()
				.anyMatch(l -> situation.getStage().isLoadEnabled(l.getGroup() == null ? l.getSignature() : l
						.getGroup().getSignature())))
			addChild(new XQAllLoadsNode(this, situation));
	}
}
