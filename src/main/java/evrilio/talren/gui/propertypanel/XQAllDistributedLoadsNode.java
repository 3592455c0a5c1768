/*
 * Parent node with one distributed load leaf for each compiled distributed load that has no group
 * and is enabled in the situation's stage; the children are built once, in the constructor.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class XQAllDistributedLoadsNode
		extends
			AbstractXQParentActivationNode<CompiledDistributedLoad> {

	public XQAllDistributedLoadsNode(final XQAllLoadsNode parent,
			final Situation situation) {
		super(ActivableSet.ALL_DISTRIBUTED_LOADS, parent, situation);
		// The second test rejects grouped loads, so each child that passes was checked by its own
		// signature.
		for (final CompiledDistributedLoad load : ProjectUtils
				.getProject().getCompiledLoads(CompiledDistributedLoad.class))
			if (situation.getStage()
					.isLoadEnabled(load.getGroup() == null //
							? load.getSignature()
							: load.getGroup().getSignature())
					&& load.getGroup() == null)
				addChild(new XQDistributedLoadNode(load, this, situation));
	}
}
