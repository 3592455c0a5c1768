/*
 * Works like the distributed loads node but for compiled linear loads: one leaf for each ungrouped
 * linear load enabled in the stage, fixed when the node is built.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class XQAllLinearLoadsNode
		extends AbstractXQParentActivationNode<CompiledLinearLoad> {

	public XQAllLinearLoadsNode(final XQAllLoadsNode parent,
			final Situation situation) {
		super(ActivableSet.ALL_LINEAR_LOADS, parent, situation);
		// A load in a group is skipped here even when enabled; its group appears under the load
		// groups node instead.
		for (final CompiledLinearLoad load : ProjectUtils
				.getProject().getCompiledLoads(CompiledLinearLoad.class))
			if (situation.getStage()
					.isLoadEnabled(load.getGroup() == null //
							? load.getSignature()
							: load.getGroup().getSignature())
					&& load.getGroup() == null)
				addChild(new XQLinearLoadNode(load, this, situation));
	}
}
