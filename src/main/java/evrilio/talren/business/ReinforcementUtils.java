package evrilio.talren.business;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 *Expose reinforcement related methods
 */

public final class ReinforcementUtils
{
	private ReinforcementUtils() { }

	/**
	 *Calculates the {@link GraphicalBounds} for a reinforcement
	 *@param reinforcement the reinforcement for which graphical bounds was required
	 *@param paintInfo Information about the paint page
	 *@return The graphical bounds of <code>reinforcement</code>
	 */
	public static GraphicalBounds getGraphicalBounds(CompiledReinforcement reinforcement,
	                                                 PaintInfo paintInfo)
	{
		// A reinforcement disabled in the current situation of the current stage gets empty
		// bounds; a grouped one is checked through its group's signature instead of its own.
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			    ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
			    !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(reinforcement.getGroup() == null ?
				                                                                        reinforcement.getSignature() : reinforcement.getGroup().getSignature()))
			return new DefaultGraphicalBounds(true);

		// Bounds span the segment from the head point to the tail point.
		return new DefaultGraphicalBounds(true).
			       setAsUnionWithLine(reinforcement.getPoint(), reinforcement.getTailPoint());
	}
}
