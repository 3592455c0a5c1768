package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.talren.business.Block;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Project;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardBlock;
import evrilio.talren.business.StandardEarthPressureRangePoint;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardWall;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.WallType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.ProgramFixture;

/**
 * Earth pressure and wall calculations through the program's calculation task and the kernel
 * ("kernel_ldk.exe", its stand-in on the PATH), behind the licence. Sand of 18 kN/m3, phi 30 degrees,
 * no cohesion; with delta = 0, Ka = tan2(45 - phi/2) = 1/3.
 */
class WallAndEarthPressureCalculationTest {

    /**
     * Static: the licence is set once for the class and shared by all its tests, then removed
     * after the last one.
     */
    private static String previousKernelName;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startProgram();
        previousKernelName = ProgramFixture.setLicenceWithKernel();
    }

    @AfterAll
    static void stopKernel() throws Exception {
        ProgramFixture.removeLicenceWithKernel(previousKernelName);
    }

    /**
     * A level backfill at 10, active earth pressure on the vertical range x = 10 from 10 down to 4 (H = 6 m),
     * delta/phi = 2/3 (delta = 20 degrees). By hand, Coulomb with a vertical screen and a level ground:
     * Ka = cos2(phi) / (cos(delta) (1 + sqrt(sin(phi + delta) sin(phi) / cos(delta)))^2)
     *    = 0.75 / (0.93969 (1 + sqrt(0.76604 x 0.5 / 0.93969))^2) = 0.75 / (0.93969 x 2.68448) = 0.29731,
     * Pa = 1/2 Ka gamma H2 = 0.5 x 0.29731 x 18 x 36 = 96.33 kN/m, inclined by delta (angle -20 degrees: the
     * force of the screen on the soil points upstream and up), at H/3 above the bottom, (10, 6).
     */
    @Test
    void earthPressureOfABackfill() throws Exception {
        StandardSituation situation = backfill(new double[][] {{0, 0}, {20, 0}, {20, 10}, {0, 10}});
        situation.setParametricalAnalysis(ParametricalAnalysis.EARTH_PRESSURE);
        situation.setEarthPressureType(EarthPressureType.ACTIVE_EARTH_PRESSURE);
        // Top of the range, at the backfill level 10.
        situation.addEarthPressureRangePoint(new StandardEarthPressureRangePoint(situation, 10, 10));
        // Bottom at 4: H = 10 - 4 = 6 m.
        situation.addEarthPressureRangePoint(new StandardEarthPressureRangePoint(situation, 10, 4));
        // delta/phi = 2/3: delta = 20 degrees with phi 30, the value of the Ka above.
        situation.getEarthPressureSoilLayerDefinitionForSoilLayer(situation.getStage().getProject().getSoilLayer(0))
                .setActiveInclinationFactor(2. / 3);

        StabilityResultManager results = KernelTaskTest.calculate(situation);
        assertTrue(results.getLegCount() > 0);
        assertEquals(96.33, results.getResultantValue(), 0.005);
        // The force of the screen on the soil: -delta.
        assertEquals(-20, results.getResultantAngle(), 1E-6);
        assertEquals(10, results.getResultantPoint().getX(), 1E-6);
        // 4 + 6 / 3 = 6, a third of H above the bottom of the range.
        assertEquals(6, results.getResultantPoint().getY(), 1E-3);
    }

    /**
     * A gravity wall 3 m wide and 6 m high from (12, 4), the backfill level at 10 upstream of it: the active
     * earth pressure on the vertical plane through its heel, H = 6 m, Pa = 1/2 x 1/3 x 18 x 36 = 108 kN/m,
     * horizontal, at (12, 6).
     */
    @Test
    void localExternalCalculationOfAWall() throws Exception {
        StandardSituation situation = wall(WallType.GRAVITY_WALL, WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);

        StabilityResultManager results = KernelTaskTest.calculate(situation);
        // 0.5 x 1/3 x 18 x 36 = 108.
        assertEquals(108, results.getPaHk(), 1E-6);
        // delta = 0 here: no vertical part.
        assertEquals(0, results.getPaVk(), 1E-6);
        // 4 + 6 / 3 = 6.
        assertEquals(6, results.getPaApplicationPoint().getY(), 1E-6);
        // with a result per combination, the wall result panels are shown
        assertTrue(results.areResultsLoaded());
    }

    /**
     * The same wall on a soil of pl* 1500 kPa, a rubbing interface of 30 degrees, the default pressiometric
     * bearing (clays and silts, rubbing soil, no downstream slope). By hand, combination 101 (1.35 on Wm = 24 x 3
     * x 6 = 432 kN/m at the middle of the base and on Pa): Vd = 583.2, Hd = 145.8 kN/m, eb = 145.8 x 2 / 583.2 =
     * 0.5, A' = 3 - 2 x 0.5 = 2 m; D = De = 0, kp = kp0 = 0.8; delta = atan(0.25) = 14.036 degrees,
     * i_delta = (1 - delta/45)^2 = 0.47346 (rubbing soil, De = 0), i_beta = 1; qnet = 0.8 x 1500 x 0.47346 =
     * 568.15 kPa, Rv;d = 2 x 568.15 / (gamma_Rv 1.4 x gamma_Rd;v 1) = 811.64 kN/m.
     */
    @Test
    void pressiometricBearingOfAWall() throws Exception {
        CombinationResult1 result = combination(bearingWall(1500), 101);
        assertEquals(811.64, result.getRvd(), 0.005);
        assertTrue(result.isCheck());
    }

    /** On a soil of pl* 500 kPa, a third of the above: Rv;d = 270.55 kN/m < Vd = 583.2 kN/m, not verified. */
    @Test
    void exceededBearingOfAWallIsNotVerified() throws Exception {
        CombinationResult1 result = combination(bearingWall(500), 101);
        // qnet is proportional to pl*: a third of 1500 gives a third of 811.64.
        assertEquals(270.55, result.getRvd(), 0.005);
        assertFalse(result.isCheck());
    }

    /**
     * Combination 401 (quasi-permanent, 1 on Wm and on Pa): Vd = 432, Hd = 108 kN/m, eb = 108 x 2 / 432 = 0.5 =
     * B/6, the non-reversal limit: verified.
     */
    @Test
    void eccentricityAtItsLimitIsVerified() throws Exception {
        CombinationResult1 result = combination(bearingWall(1500), 401);
        // eb = 0.5 = B/6 = 3 / 6, equal to the limit.
        assertEquals(result.getElim(), result.getEb(), 1E-9);
        assertTrue(result.isEccentricityLimitationNonReversalCheck());
        // Tolerance 0: exactly at the limit, not above it.
        assertEquals(100, result.getUfReversal(), 0); // "100,00 % (OK)", not above 100
        assertTrue(result.isCheck());
    }

    /**
     * Concrete blocks 3, 2.5 and 2 m wide, 2 m high, aligned upstream from (12, 4), the backfill level at 10: the
     * bottom block takes the active pressure between the levels 6 and 4, from 1/3 x 18 x 4 = 24 to 36 kPa:
     * (24 + 36) / 2 x 2 = 60 kN/m.
     */
    @Test
    void internalCalculationOfACellularWall() throws Exception {
        StandardSituation situation =
                wall(WallType.CONCRETE_CELLULAR_WALL, WallStabilityCalculationType.INTERNAL_CALCULATION);

        StabilityResultManager results = KernelTaskTest.calculate(situation);
        // One result per block: three blocks of 2 m, 6 m in all, the height of the gravity wall.
        assertEquals(3, results.getBlockResultCount());
        // Index 0, the 3 m block added first, at the bottom.
        BlockResult bottom = results.getBlockResult(0);
        // (24 + 36) / 2 x 2 = 60.
        assertEquals(60, bottom.getPablockHk(), 1E-6);
        assertTrue(bottom.getCombinationResultCount() > 0);
    }

    /** The gravity wall on a soil of the given pl*, its interface angle 30 degrees. */
    private static StandardSituation bearingWall(double limitPressure) throws Exception {
        StandardSituation situation =
                wall(WallType.GRAVITY_WALL, WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);
        ProgramFixture.onEdt(() -> {
            situation.setWallSubsoilInterfaceAngle(30);
            situation.getWallBaseSoilLayerDefinitionForSoilLayer(situation.getStage().getProject().getSoilLayer(0))
                    .setEquivalentNetLimitPressure(limitPressure);
        });
        return situation;
    }

    /** The result of the combination of the given identifier, 101 the fundamental one (ultimate limit state). */
    private static CombinationResult1 combination(StandardSituation situation, int identifier) {
        // orElseThrow throws NoSuchElementException if no combination has this identifier.
        return KernelTaskTest.calculate(situation).getCombinationResults().stream()
                .filter(result -> result.getCombination().getIdentifier() == identifier).findAny().orElseThrow();
    }

    /** The backfill up to 10 upstream of x = 12, the ground at 4 downstream, and a wall from (12, 4). */
    private static StandardSituation wall(WallType type, WallStabilityCalculationType calculationType) throws Exception {
        // Backfill at 10 from x 0 to 12, ground at 4 from 12 to 20: the wall stands at the step, 6
        // m high.
        StandardSituation situation = backfill(new double[][] {{0, 0}, {20, 0}, {20, 4}, {12, 4}, {12, 10}, {0, 10}});
        ProgramFixture.onEdt(() -> {
            Project project = situation.getStage().getProject();
            project.setStabilityCalculationType(StabilityCalculationType.WALL_CALCULATION);
            Wall wall = new StandardWall(project, "W1");
            wall.setWallType(type);
            wall.setReferencePoint(12, 4);
            if (type.isCellular()) {
                // 20 for the blocks; the gravity wall takes 24, so Wm = 24 x 3 x 6 = 432.
                wall.setProperWeight(20);
                wall.setFrictionCoefficient(0.6);
                wall.setInternalStrength(1000);
                for (int i = 0; i < 3; i++) {
                    Block block = new StandardBlock(wall);
                    // Widths 3, 2.5 and 2 m from the bottom up.
                    block.setWidth(3 - 0.5 * i);
                    block.setHeight(2);
                    wall.addBlock(block);
                }
            } else {
                wall.setProperWeight(24);
                wall.setTotalBaseWidth(3);
                wall.setVeilHeight(6);
            }
            project.addWall(wall);
            project.synchronizeWalls();
            situation.setWallStabilityCalculationType(calculationType);
            situation.setSelectedWall(wall);
        });
        return situation;
    }

    /** A new project with a sand layer (18 kN/m3, phi 30 degrees) of the given outline, a stage and a situation. */
    private static StandardSituation backfill(double[][] outline) throws Exception {
        // Cohesion 0: sand, as the Ka above takes it.
        return ProgramFixture.newSituation(outline, 18, 0, 30);
    }
}
