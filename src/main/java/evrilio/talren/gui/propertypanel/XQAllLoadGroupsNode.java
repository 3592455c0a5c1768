/*
 * Parent node holding one leaf for each load group that has at least one compiled load enabled in
 * the situation's stage.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Sequence;
import evrilio.talren.business.Load;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class XQAllLoadGroupsNode
		extends AbstractXQParentActivationNode<LoadGroup> {

	public XQAllLoadGroupsNode(final XQAllLoadsNode parent,
			final Situation situation) {
		super(ActivableSet.ALL_LOAD_GROUPS, parent, situation);
		// Groups are gathered from every project load's group sequence and deduplicated with
		// distinct(). A group is kept only if some enabled compiled load refers to that very group
		// object (identity ==), so a group whose loads are all disabled gets no node.
		for (final LoadGroup lg : ProjectUtils
				.getProject().getLoads().stream()
				.map(Load::getGroups)
				.flatMap(Sequence::stream)
				.distinct()
				.filter(lg1 -> ProjectUtils
						.getProject().getCompiledLoads().stream()
						.filter(l -> situation.getStage()
								.isLoadEnabled(l.getGroup() == null //
										? l.getSignature()
										: l.getGroup().getSignature()))
						.filter(cl -> cl.getGroup() != null)

						.anyMatch(cl -> cl.getGroup() == lg1))
				.toArray(LoadGroup[]::new))
			addChild(new XQLoadGroupNode(lg, this, situation));
	}
}
