package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class XQAllLoadsNode
		extends AbstractXQParentActivationNode<ActivableSet> {

	/**
	 * Each category node is added only when its own constructor would find at least one child,
	 * using the same stage and group tests, so no empty category is shown. The order of the
	 * addChild calls fixes the display order.
	 */
	public XQAllLoadsNode(final XQRootNode parent,
			final Situation situation) {
		// Node for category "All loads"
		super(ActivableSet.ALL_LOADS, parent, situation);
		// Node for category "All distributed loads" if loads of this category
		// exists
		if (ProjectUtils.getProject()
				.getCompiledLoads(CompiledDistributedLoad.class).stream()
				.filter(l -> situation.getStage().isLoadEnabled(l.getGroup() == null//
						? l.getSignature()
						: l.getGroup().getSignature()))
				.anyMatch(l -> l.getGroup() == null))
			addChild(new XQAllDistributedLoadsNode(this, situation));
		// Node for category "All linear loads" if loads of this category exists
		if (ProjectUtils.getProject()
				.getCompiledLoads(CompiledLinearLoad.class).stream()
				.filter(l -> situation.getStage().isLoadEnabled(l.getGroup() == null//
						? l.getSignature()
						: l.getGroup().getSignature()))
				.anyMatch(l -> l.getGroup() == null))
			addChild(new XQAllLinearLoadsNode(this, situation));
		// Node for category "All load groups" if load groups of this category
		// exists
		if (ProjectUtils.getProject().getCompiledLoads().stream()
				.filter(l -> situation.getStage().isLoadEnabled(l.getGroup() == null ? l.getSignature() : l
						.getGroup().getSignature()))
				.anyMatch(l -> l.getGroup() != null))
			addChild(new XQAllLoadGroupsNode(this, situation));
	}
}
