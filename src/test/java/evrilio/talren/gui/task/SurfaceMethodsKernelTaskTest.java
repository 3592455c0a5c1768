package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.XFSearchStatus;
import evrilio.talren.business.XFSearchType;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.ProgramFixture;

/**
 * The calculation through the kernel ("kernel_ldk.exe", its stand-in on the PATH), behind the
 * licence, of a polygonal surface, of the perturbation method and of yield design, and their
 * results read back from the results file as when the project is reopened.
 */
class SurfaceMethodsKernelTaskTest {

    /**
     * Per test: the licence is set before each test and removed after it, and this keeps the
     * kernel name it replaced.
     */
    private String previousKernelName;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startProgram();
    }

    @BeforeEach
    void licence() throws Exception {
        // Returns the kernel name in use before, so that the teardown puts it back for the tests
        // run after this one.
        previousKernelName = ProgramFixture.setLicenceWithKernel();
    }

    @AfterEach
    void noLicence() throws Exception {
        ProgramFixture.removeLicenceWithKernel(previousKernelName);
    }

    /**
     * Fellenius on the polyline (5, 10), (15, 4), (25, 5) (c 10 kPa, phi 30 degrees), 2 slices of
     * 10 m from the crest point (5, 10) to the ground point (25, 5). By hand:
     * <pre>
     * slice  x   base y  h    W    sin a     cos a     l        W cos a
     * 1      10  7       3    600  0.514496  0.857493  11.6619  514.496
     * 2      20  4.5     0.5  100 -0.099504  0.995037  10.0499   99.504
     * </pre>
     * F = sum(c l + W cos a tan phi) / sum(W sin a) = 571.611 / 298.747 = 1.91336.
     */
    @Test
    void polygonalSurfaceCalculated() throws Exception {
        StandardSituation situation = KernelTaskTest.slope();
        situation.setCalculationMethod(CalculationMethod.FELLENIUS);
        // Crest (5, 10), base corner (15, 4), ground (25, 5): the three points of the hand table,
        // in this order.
        polyline(situation, new double[][] {{5, 10}, {15, 4}, {25, 5}});
        // Two slices of 10 m over the 20 m from x 5 to 25, the widths of the table.
        situation.setSliceCount(2);
        KernelTaskTest.calculate(situation);

        StabilityResultManager results = situation.getStabilityResultManager();
        FailurePolyline critical = (FailurePolyline) results.getCriticalFailureSurface();
        // 571.611 / 298.747 = 1.91336, the hand F to five decimals.
        assertEquals(1.91336, critical.getTotalF(), 1E-5);
        assertEquals(3, critical.getSurfacePointCount());
        assertEquals(5, critical.getInputConstructionPoint().getX(), 1E-9);
        assertEquals(25, critical.getOutputConstructionPoint().getX(), 1E-9);
        // First slice: 10 m wide, 3 m high, W 600 in the table.
        assertEquals(600, critical.getSlice(0).getWeight(), 1E-6);

        // The manager held before the reload is asserted on after it, so the reload must fill that
        // same manager from the results file.
        KernelTaskTest.reload(situation);
        assertTrue(results.getCriticalFailureSurface() instanceof FailurePolyline);
        assertEquals(1.91336, results.getCriticalFailureSurface().getTotalF(), 1E-5);
    }

    /** The perturbation method on the circle of KernelTaskTest: the kernel finds a root for it. */
    @Test
    void perturbationMethodCalculated() throws Exception {
        StandardSituation situation = KernelTaskTest.circle(20);
        situation.setCalculationMethod(CalculationMethod.PERTURBATIONS);
        KernelTaskTest.calculate(situation);
        FailureCircle circle = (FailureCircle) situation.getStabilityResultManager().getCriticalFailureSurface();
        // Only that a root exists is asserted, no F.
        assertTrue(circle.getRootCount() >= 1);
    }

    /**
     * Yield design on flat ground (y = 0; c 10 kPa, phi 20 degrees, 20 kN/m3), the single spiral of
     * 180 degrees from A (0, 0) to B (10, 0), XF imposed at 1, a load Q = 1000 kN/m down at x 0.5.
     * By hand: k = tan 20 = 0.36397, rB / rA = exp(k pi) = 3.13756, rA = 10 / (1 + 3.13756) = 2.41688:
     * the pole is (2.41688, 0) on the ground, and the block the polar region under the spiral.
     * Per unit angular velocity, the dissipation is c integral(r^2 d theta) = c rA^2 (exp(2 k pi) - 1)
     * / (2 k) = 10 x 5.84132 x 8.84430 / 0.72794 = 709.71; the weights, more of them beyond the pole,
     * resist by gamma integral(r^3 / 3 cos theta d theta) = gamma rA^3 k (exp(3 k pi) + 1) / (1 + 9 k^2)
     * = 1494.80; the load drives by Q (rA - 0.5) = 1916.88: F = 709.71 / 422.08 = 1.6814 (the strips
     * of the block give 1.679), and without the load nothing drives the block (996).
     * Then the automatic search of XF between 0.5 and 5 ends on the XF whose least F is 1.
     */
    @Test
    void yieldDesignCalculated() throws Exception {
        // Ground from x -10 to 30, level at y 0 and 20 m deep, so the spiral from (0, 0) to (10,
        // 0) stays inside it.
        StandardSituation situation = situation(new double[][] {{-10, -20}, {30, -20}, {30, 0}, {-10, 0}}, 20);
        Project project = ProjectUtils.getProject();
        ProgramFixture.onEdt(() -> {
            RealLinearLoad load = new RealLinearLoad(project, "Q");
            // At x 0.5, 1.91688 m short of the pole at x 2.41688: Q x 1.91688 = 1916.88, the
            // driving moment of the load.
            load.setPoint(0.5, 0);
            load.setQ(1000);
            project.addLoad(load);
            // Enabled in the stage of the situation, so that the load counts in its calculation.
            situation.getStage().setLoadEnabled(load.getSignature(), true);
        });
        situation.setCalculationMethod(CalculationMethod.YIELD_DESIGN);
        // Punctual intervals at (0, 0) and (10, 0) fix the ends A and B of the spiral.
        situation.setInputIntervalType(IntervalType.PUNCTUAL);
        situation.setOutputIntervalType(IntervalType.PUNCTUAL);
        situation.setLeftInputIntervalPoint(0, 0);
        situation.setLeftOutputIntervalPoint(10, 0);
        situation.setScanType(ScanType.SINGLE_SPIRAL);
        // 180 degrees from A to B puts the pole on the ground line between them, as in the hand
        // calculation.
        situation.setCenterAngle(180);
        KernelTaskTest.calculate(situation);

        StabilityResultManager results = situation.getStabilityResultManager();
        FailureSpiral spiral = (FailureSpiral) results.getCriticalFailureSurface();
        // 3E-3 takes both the closed form 1.6814 and the 1.679 of the strips.
        assertEquals(1.6814, spiral.getTotalF(), 3E-3);
        // 996: with no load the soil alone drives nothing, as in the comment above.
        assertEquals(996, spiral.getSoilF());
        assertEquals(2.41688, spiral.getPole().getX(), 1E-4);
        // 1916.88 - 1494.80 = 422.08, the load less the resisting weights; tolerance 1.
        assertEquals(422.08, spiral.getDrivingMoment(), 1);
        assertEquals(180, spiral.getCenterAngle());
        // No XF search requested yet, so no search status.
        assertNull(results.getXFSearchStatus());

        situation.setXFSearchType(XFSearchType.AUTOMATIC_SEARCH);
        situation.setXFLowerBound(0.5);
        situation.setXFUpperBound(5);
        KernelTaskTest.calculate(situation);
        assertEquals(XFSearchStatus.SUCCESSFUL_SEARCH, results.getXFSearchStatus());
        assertEquals(1, results.getCriticalFailureSurface().getTotalF(), 1E-3);
        double xf = situation.getXF();
        // The asserted bounds: above the imposed XF 1, below the F 1.6814 it gave.
        assertTrue(xf > 1 && xf < 1.6814, "XF " + xf);

        // Status cleared and XF set back to 1, so that the values asserted after the reload can
        // only come from the results file.
        results.setXFSearchStatus(null);
        situation.setXFFromCalculation(1);
        KernelTaskTest.reload(situation);
        assertEquals(XFSearchStatus.SUCCESSFUL_SEARCH, results.getXFSearchStatus());
        // Exact equality: the XF read back must be the searched one to the last bit.
        assertEquals(xf, situation.getXF());
        assertTrue(results.getCriticalFailureSurface() instanceof FailureSpiral);
    }

    private static void polyline(StandardSituation situation, double[][] points) throws Exception {
        ProgramFixture.onEdt(() -> {
            situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
            for (double[] p : points) {
                situation.addPolygonalSurfacePoint(new StandardPolygonalSurfacePoint(situation, p[0], p[1], 0));
            }
        });
    }

    /** A new project of one soil (20 kN/m3, c 10 kPa, the given friction angle), a stage and a situation. */
    private static StandardSituation situation(double[][] polygon, double phi) throws Exception {
        // Unit weight 20 kN/m3 and cohesion 10 kPa, as in the hand calculations above.
        return ProgramFixture.newSituation(polygon, 20, 10, phi);
    }
}
