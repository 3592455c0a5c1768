package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The side of the wall a wall action lies on decides whether its load goes into the active or the
 * passive earth pressure; an undetermined side is a calculation error.
 */
class WallRelativeLocationCalculatorTest {

	private final StandardProject project;
	private final StandardSituation situation;

	WallRelativeLocationCalculatorTest() throws Exception {
		project = new StandardProject();
		StandardStage stage = new StandardStage(project, "Stage");
		project.addStage(stage);
		situation = new StandardSituation(stage, "Situation", 1);
		stage.addSituation(situation);
		// A gravity wall 2 wide with its base from (0, 0) to (2, 0)
		StandardWall wall = new StandardWall(project, "Wall");
		wall.setReferencePoint(new Point2D.Double(0, 0));
		wall.setTotalBaseWidth(2);
		wall.setVeilHeight(3);
		project.addWall(wall);
		situation.setSelectedWall(wall);
	}

	/**
	 * Only the first and last x are used, both at a height of 3. Each call adds a new load named
	 * after the load count, so the names stay distinct.
	 */
	private WallRelativeLocation locate(double... xs) {
		RealDistributedLoad load = new RealDistributedLoad(project, "Load" + project.getLoadCount());
		load.setPoint1(xs[0], 3);
		load.setPoint2(xs[xs.length - 1], 3);
		project.addLoad(load);
		return new WallRelativeLocationCalculator(new StandardWallAction(situation, load.getSignature(), 1)).compute();
	}

	@Test
	void loadsAreLocatedAgainstTheEndsOfTheWallBase() {
		Line2D baseLine = WallType.GRAVITY_WALL.getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
		assertEquals(new Point2D.Double(2, 0), baseLine.getP2());
		// A load that ends at 0 or starts at 2, the ends of the base, lies wholly on one side. A
		// load that starts at -1 and crosses the base lies on neither.
		assertEquals(WallRelativeLocation.UPSTREAM, locate(-5, 0));
		assertEquals(WallRelativeLocation.DOWNSTREAM, locate(2, 6));
		assertEquals(WallRelativeLocation.UNDETERMINED, locate(-1, 1));
		assertEquals(WallRelativeLocation.UNDETERMINED, locate(-1, 3));
	}

	@Test
	void actionWithoutLoadOrWallIsUndetermined() {
		assertEquals(WallRelativeLocation.UNDETERMINED,
				new WallRelativeLocationCalculator(new StandardWallAction(situation, null, 1)).compute());
		situation.setSelectedWall(null);
		// Without a selected wall, even a load wholly to the left is undetermined.
		assertEquals(WallRelativeLocation.UNDETERMINED, locate(-5, -1));
	}
}
