package evrilio.talren.business.control;

import java.awt.geom.Point2D;
import java.util.stream.Stream;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * The control that tests if the middle and the two quarter points between the 2 points of distributed loads are on a segment.
 *
 */
public class DistributedLoadFamilyCenterNotOnSegmentWarning extends AbstractDistributedLoadPointNotOnSegmentWarning<DistributedLoadFamily> {

	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	/**
	 * Constructor taking a distributed load family.
	 * 
	 * @param distributedLoadFamily The distributed load family to test.
	 */
	public DistributedLoadFamilyCenterNotOnSegmentWarning(DistributedLoadFamily distributedLoadFamily) {
		super(distributedLoadFamily);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################
	
	@Override
	protected boolean isPassedImpl() {
		// A family that is not attached to a project is not checked and always passes.
		if (this.controllable.getProject() == null) {
			return true;
		}
		for (CompiledDistributedLoad depCompiled : this.controllable) {
			Stream.Builder<Point2D> pts = Stream.builder();
			// For each load, three points on the chord between point 1 and point 2 are tested: the
			// midpoint and the two quarter points. For example, with point 1 at (0,0) and point 2
			// at (4,8), they are (2,4), (1,2) and (3,6).
			pts.accept(new Point2D.Double((depCompiled.getPoint1X() + depCompiled.getPoint2X())/2.0,(depCompiled.getPoint1Y() + depCompiled.getPoint2Y())/2.0));
			pts.accept(new Point2D.Double((3.0*depCompiled.getPoint1X() + depCompiled.getPoint2X())/4.0,(3.0*depCompiled.getPoint1Y() + depCompiled.getPoint2Y())/4.0));
			pts.accept(new Point2D.Double((depCompiled.getPoint1X() + 3.0*depCompiled.getPoint2X())/4.0,(depCompiled.getPoint1Y() + 3.0*depCompiled.getPoint2Y())/4.0));
			// A point counts as on a segment within a tolerance of 0.001. The first load with any
			// of these points off a segment fails the whole family.
			if (!pts.build().allMatch(pt -> this.isPointOnASegment(pt, 0.001))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("charge_repartie_centre_hors_segment_avertissement");
	}
	
}
