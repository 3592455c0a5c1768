package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.common.task.Content;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Text;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.ProgramFixture;

/**
 * The stability calculation of a situation through the kernel ("kernel_ldk.exe", its stand-in on
 * the PATH), behind the licence; and its refusal in demonstration mode.
 */
class KernelTaskTest {

    /** The slope's outline: crest at 10 up to x 10, a 1:2 slope down to the toe (20, 5). */
    static final double[][] SLOPE = {{0, 0}, {30, 0}, {30, 5}, {20, 5}, {10, 10}, {0, 10}};

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startProgram();
    }

    /**
     * Clay (20 kN/m3, c 10 kPa, phi 30 degrees), crest at 10 up to x 10, a 1:2 slope down to the
     * toe (20, 5). Fellenius, 4 slices, centres (15, 20) and (14, 20), circles through the toe.
     * By hand for the centre (15, 20): R = 15.811, from x 2.753 to 20, slices 4.312 wide:
     * <pre>
     * slice  base y  W      sin a   cos a   l
     * 1      7.828   187.32  0.6382  0.7698  5.6010
     * 2      5.283   406.80  0.3655  0.9308  4.6324
     * 3      4.257   342.97  0.0928  0.9957  4.3306
     * 4      4.447   140.69 -0.1799  0.9837  4.3834
     * </pre>
     * F = sum(c l + W cos a tan phi) / sum(W sin a) = 768.40 / 274.79 = 2.7964; the other centre
     * gives 3.05.
     */
    @Test
    void situationCalculatedThroughTheKernel() throws Exception {
        String previousKernelName = ProgramFixture.setLicenceWithKernel();
        try {
            StandardSituation situation = circle(4);
            situation.setXIncrement(-1);
            situation.setYIncrement(1);
            situation.setXCenterCount(2);

            StabilityResultManager results = calculate(situation);
            assertEquals(2, results.getFailureSurfaceCount());
            FailureCircle critical = (FailureCircle) results.getCriticalFailureSurface();
            assertEquals(2.7964, critical.getTotalF(), 1E-4);
            assertEquals(15.0, critical.getCenter().getX(), 1E-9);
            assertEquals(2.753, critical.getInputConstructionPoint().getX(), 1E-3);
            assertEquals(4, critical.getSliceCount());
            assertEquals(406.80, critical.getSlice(1).getWeight(), 0.01);

            // The other circle reads its slices from the slice file.
            FailureSurface other = results.getFailureSurface(results.getFailureSurface(0) == critical ? 1 : 0);
            assertEquals(3.0547, other.getTotalF(), 1E-4);
            SliceDecodingTask sliceTask = new SliceDecodingTask(results, false, other.getSurfaceNumber(), (SlicedFailureSurface) other);
            sliceTask.setWhiteboard(new DefaultWhiteboard(new List()));
            sliceTask.run();
            assertEquals(4, ((SlicedFailureSurface) other).getSliceCount());

            // The results file gives the same results back when the project is reopened.
            reload(situation);
            assertEquals(2, results.getFailureSurfaceCount());
            assertEquals(2.7964, results.getCriticalFailureSurface().getTotalF(), 1E-4);
            assertEquals(4, ((SlicedFailureSurface) results.getCriticalFailureSurface()).getSliceCount());
        } finally {
            ProgramFixture.removeLicenceWithKernel(previousKernelName);
        }
    }

    /** Once a calculation has ended, its connection to the kernel leaves no thread running. */
    @Test
    void endedCalculationLeavesNoThreadRunning() throws Exception {
        String previousKernelName = ProgramFixture.setLicenceWithKernel();
        try {
            StandardSituation situation = circle(4);
            calculate(situation);
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            calculate(situation);
            ProgramFixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream().allMatch(thread -> before.contains(thread) || thread.isDaemon()));
        } finally {
            ProgramFixture.removeLicenceWithKernel(previousKernelName);
        }
    }

    /** Without a licence the calculation stops at its first task with the refusal. */
    @Test
    void demonstrationModeRefusesTheCalculation() throws Exception {
        assertEquals(null, Launcher.getLastGoodVersionType());
        List board = new List();
        InputFileWritingTask task = new InputFileWritingTask(slope(), true);
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();

        assertTrue(task.isOnError());
        boolean refused = false;
        // The whiteboard writes in a list of its own within the given container.
        for (Content content : ((List) board.getContent(0)).getContents()) {
            refused |= content instanceof Text && ((Text) content).getText().equals(Resource.getLabel("impossible_lancer_calcul_demo"));
        }
        assertTrue(refused);
    }

    /** A new project with the slope (clay: 20 kN/m3, c 10 kPa, phi 30 degrees), a stage and a situation. */
    static StandardSituation slope() throws Exception {
        return ProgramFixture.newSituation(SLOPE, 20, 10, 30);
    }

    /** The slope with the one circle of centre (15, 20) through the toe (20, 5), by Fellenius, in the given slices. */
    static StandardSituation circle(int sliceCount) throws Exception {
        StandardSituation situation = slope();
        situation.setCalculationMethod(CalculationMethod.FELLENIUS);
        situation.setFailureSurfaceType(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
        situation.setCircularSearchType(CircularSearchType.IMPOSED_PASSAGE_POINT);
        situation.setImposedPassagePoint(20, 5);
        situation.setStartPoint(15, 20);
        situation.setXCenterCount(1);
        situation.setYCenterCount(1);
        situation.setIncrementOnRadiusCount(1);
        situation.setSliceCount(sliceCount);
        return situation;
    }

    /** Calculates the situation through the kernel, without error, and gives its results. */
    static StabilityResultManager calculate(StandardSituation situation) {
        KernelTask task = new KernelTask(situation, false);
        task.setWhiteboard(new DefaultWhiteboard(new List()));
        task.run();
        assertFalse(task.isOnError());
        return situation.getStabilityResultManager();
    }

    /** Reads the results back from the results file, as when the project is reopened. */
    static void reload(StandardSituation situation) {
        BinarySimpleResultDecodingTask reload = new BinarySimpleResultDecodingTask(situation, false);
        reload.setWhiteboard(new DefaultWhiteboard(new List()));
        reload.run();
        assertFalse(reload.isOnError());
    }
}
