package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.tablemodel.ReinforcementStressTableModel;
import evrilio.talren.gui.undo.NailAdditionEdit;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The calculation of a nailed situation and of a seismic one through the kernel (its stand-in),
 * behind the licence, on the slope of {@link KernelTaskTest}: Fellenius, 4 slices, the circle of
 * centre (15, 20) through the toe (20, 5), F = 768.40 / 274.79 = 2.7964 by hand; and both in yield
 * design.
 */
class ReinforcedAndSeismicCalculationTest {

    /**
     * This holds the kernel name set aside by licence(), restored after each test.
     */
    private String previousKernelName;

    /**
     * The licence and kernel are set per test, since each test builds a project of its own.
     */
    @BeforeEach
    void licence() throws Exception {
        ProgramFixture.startProgram();
        previousKernelName = ProgramFixture.setLicenceWithKernel();
    }

    @AfterEach
    void noLicence() throws Exception {
        ProgramFixture.removeLicenceWithKernel(previousKernelName);
    }

    /**
     * A nail from (15, 7.5) on the face, 10 long at 10 degrees, Tr 100, rsc 20: it leaves the mass
     * across the base of the first slice (centre (4.908, 7.828), slope -0.8290) at x 7.0044, 8.1189
     * from its head, so 1.8811 of it is anchored: T = 20 x 1.8811 = 37.622 (by friction, under Tr).
     * Along the base (angle -39.66 degrees) against the sliding it gives 0.6473 T = 24.353, and
     * F = (768.40 + 24.353) / 274.79 = 2.8849. The stresses reach the export of the reinforcement
     * stresses, read back from its .xls file.
     */
    @Test
    void nailRaisesTheSafetyFactor(@TempDir final Path folder) throws Exception {
        // The head (15, 7.5) lies on the face from (10, 10) to (20, 5).
        final StandardSituation situation = KernelTaskTest.circle(4);
        final RealNail nail = addNail(15, 7.5, 100, 20);
        final StabilityResultManager results = KernelTaskTest.calculate(situation);
        final SlicedFailureSurface critical = (SlicedFailureSurface) results.getCriticalFailureSurface();
        assertEquals(2.8849, critical.getTotalF(), 1E-3);
        // Slice 0 gets 0.6473 × 37.622 = 24.353. Slice 1 gets nothing, since the nail crosses only
        // the base of slice 0.
        assertEquals(24.353, critical.getSlice(0).getRds(), 0.01);
        assertEquals(0, critical.getSlice(1).getRds(), 1E-12);

        // read from the reinforcement stress record, as its export does
        final AllReinforcementStressDecodingTask reading = new AllReinforcementStressDecodingTask(situation);
        reading.setWhiteboard(new DefaultWhiteboard(new List()));
        reading.run();
        assertFalse(reading.isOnError());
        assertEquals(1, critical.getReinforcementStressCount());
        final NailStress stress = (NailStress) critical.getReinforcementStress(0);
        // This checks the identity of the nail object, not an equal copy.
        assertTrue(stress.getReinforcement() == nail);
        assertEquals(37.622, stress.getTr(), 0.01);
        assertEquals(1.8811, stress.getLu(), 1E-3);
        assertEquals(2, stress.getITensileProperty().getCode()); // by friction

        final File xls = folder.resolve("stresses.xls").toFile();
        final ReinforcementStressExportingTask export = new ReinforcementStressExportingTask(new ReinforcementStressTableModel(situation), true);
        export.setWhiteboard(new DefaultWhiteboard(new List()));
        // The export runs on its own thread, since it waits on a file chooser the test answers.
        final Thread exporting = new Thread(export::run);
        exporting.start();
        ProgramFixture.chooseFile(xls);
        // The wait is bounded at 60 s; join returns without failing when the time runs out.
        exporting.join(60_000);
        assertFalse(export.isOnError());
        final Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals(10, sheet.getRows()); // header rows, then one row per stress
        // Row 9 is the first after the nine header rows. Column 0 holds the surface number, 1 the
        // nail's name, and 3 its tension.
        assertEquals(String.valueOf(critical.getSurfaceNumber()), sheet.getCell(0, 9).getContents());
        assertEquals(nail.getName(), sheet.getCell(1, 9).getContents());
        assertEquals(37.622, ((jxl.NumberCell) sheet.getCell(3, 9)).getValue(), 0.01);
    }

    /**
     * A horizontal coefficient towards the sliding lowers F; with the worst combination searched,
     * it stays towards the sliding. The destabilising acceleration found, XA times the
     * coefficients in the worst combination bring F to 1 within the project's tolerance (0.001).
     */
    @Test
    void seismicCoefficientsLowerTheSafetyFactor() throws Exception {
        final StandardSituation situation = KernelTaskTest.circle(4);
        situation.setSeismicCharacteristicsDefined(true);
        situation.setAhgCoefficient(0.1);
        situation.setAvgCoefficient(0.05);
        // F with both coefficients set by hand, compared below with the searched combination.
        final double manualF = KernelTaskTest.calculate(situation).getCriticalFailureSurface().getTotalF();
        // The margin is 0.1 below the static 2.7964.
        assertTrue(manualF < 2.7964 - 0.1, "F " + manualF);

        situation.setAutomaticSearchOfMostCriticalSeismicCombination(true);
        situation.setAutomaticSearchOfDestabilizingAcceleration(true);
        final StabilityResultManager results = KernelTaskTest.calculate(situation);
        final SeismicCombination combination = results.getSelectedSeismicCombination();
        assertTrue(combination.isMultiCombination());
        // A positive relative horizontal value points towards the sliding.
        assertTrue(combination.getRelativeAhgValue(0.1) > 0);
        // The searched worst combination can only be as low as the manual one, or lower.
        assertTrue(results.getCriticalFailureSurface().getTotalF() <= manualF + 1E-9);
        assertEquals(XASearchStatus.SUCCESSFUL_SEARCH, results.getXASearchStatus());
        final double xa = results.getXA();
        // XA above 1 means the coefficients must grow before F reaches 1.
        assertTrue(xa > 1, "XA " + xa);

        situation.setAutomaticSearchOfMostCriticalSeismicCombination(false);
        situation.setAutomaticSearchOfDestabilizingAcceleration(false);
        // The worst combination's relative coefficients are scaled by XA; with the searches off,
        // this should give F = 1.
        situation.setAhgCoefficient(combination.getRelativeAhgValue(0.1) * xa);
        situation.setAvgCoefficient(combination.getRelativeAvgValue(0.05) * xa);
        final StabilityResultManager atXA = KernelTaskTest.calculate(situation);
        assertEquals(1, atXA.getCriticalFailureSurface().getTotalF(), 0.001);
        // With the search off, no XA is reported.
        assertTrue(Double.isNaN(atXA.getXA()));
    }

    /**
     * Yield design on the slope of {@link KernelTaskTest} of a soil of friction angle 10 degrees, the
     * spiral of 60 degrees from the crest (6, 10) to the toe (20, 5), XF imposed at 1, the unit
     * safety factor set, as the program's controls let it be calculated: a horizontal coefficient
     * towards the sliding lowers F (1.69 to 1.07), the destabilising acceleration found (1.195)
     * brings it to 1 (none is found against the sliding), and the nail of
     * {@link #nailRaisesTheSafetyFactor}, across the spiral, raises it (to 2.51).
     */
    @Test
    void seismicCoefficientsAndANailInYieldDesign() throws Exception {
        // Friction angle 10 degrees on the same outline, unit weight 20, cohesion 10.
        final StandardSituation situation = ProgramFixture.newSituation(KernelTaskTest.SLOPE, 20, 10, 10);
        // The spiral runs from the crest at (6, 10) to the toe (20, 5) with a centre angle of 60
        // degrees.
        yieldDesign(situation, 6, 10, 20, 5, 60);
        final double staticF = KernelTaskTest.calculate(situation).getCriticalFailureSurface().getTotalF();

        situation.setSeismicCharacteristicsDefined(true);
        situation.setAhgCoefficient(0.1);
        situation.setAutomaticSearchOfDestabilizingAcceleration(true);
        // Validity is checked first, as the calculate button does.
        assertTrue(situation.isValidForCalculation(false)); // as the calculate button
        final StabilityResultManager results = KernelTaskTest.calculate(situation);
        final double seismicF = results.getCriticalFailureSurface().getTotalF();
        assertTrue(seismicF < staticF - 0.1, "F " + seismicF + " static " + staticF);
        assertEquals(XASearchStatus.SUCCESSFUL_SEARCH, results.getXASearchStatus());
        final double xa = results.getXA();

        situation.setAutomaticSearchOfDestabilizingAcceleration(false);
        // Only the horizontal coefficient is scaled; no vertical one is set in this test.
        situation.setAhgCoefficient(0.1 * xa);
        final double atXA = KernelTaskTest.calculate(situation).getCriticalFailureSurface().getTotalF();
        assertEquals(1, atXA, 0.001);
        // against the sliding, no XA brings F to 1
        situation.setAhgCoefficient(-0.1);
        situation.setAutomaticSearchOfDestabilizingAcceleration(true);
        assertTrue(Double.isNaN(KernelTaskTest.calculate(situation).getXA()));

        // Seismic is turned off, so the nailed F is compared with the static one.
        situation.setSeismicCharacteristicsDefined(false);
        addNail(15, 7.5, 100, 20);
        final StabilityResultManager nailed = KernelTaskTest.calculate(situation);
        assertTrue(nailed.getCriticalFailureSurface().getTotalF() > staticF + 0.1);
        assertEquals(1, nailed.getCriticalFailureSurface().getReinforcementStressCount());
    }

    /**
     * Yield design of the single spiral of the given centre angle (0 for a translation) from a to b,
     * XF imposed at 1, the unit safety factor set, as the program's controls let it be calculated.
     */
    private static void yieldDesign(final StandardSituation situation, final double xa, final double ya, final double xb,
            final double yb, final double centreAngle) throws Exception {
        ProgramFixture.onEdt(() -> {
            // The unit set is cloned into the project and added to it before the situation selects
            // it.
            final SafetyFactorSet unit = SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSet(0).cloneSafetyFactorSet(ProjectUtils.getProject());
            ProjectUtils.getProject().addSafetyFactorSet(unit);
            situation.setSafetyFactorSet(unit);
            situation.setCalculationMethod(CalculationMethod.YIELD_DESIGN);
            situation.setInputIntervalType(IntervalType.PUNCTUAL);
            situation.setOutputIntervalType(IntervalType.PUNCTUAL);
            situation.setLeftInputIntervalPoint(xa, ya);
            // The points and the angle are marked entered, as the controls mark them when typed.
            situation.setLeftInputIntervalPointXEntered(true);
            situation.setLeftInputIntervalPointYEntered(true);
            situation.setLeftOutputIntervalPoint(xb, yb);
            situation.setLeftOutputIntervalPointXEntered(true);
            situation.setLeftOutputIntervalPointYEntered(true);
            situation.setScanType(ScanType.SINGLE_SPIRAL);
            situation.setCenterAngle(centreAngle);
            situation.setCenterAngleEntered(true);
        });
    }

    /**
     * Yield design of the translation (centre angle 0) from (18, 13) to the toe (28, 5) of a 1:1 face 8 m
     * high, in clay (19 kN/m3, c 12, phi 22), its chord cut into bases 0.1 wide: the heads of three nails on
     * the face, (22, 11), (24, 9) and (26, 7), each lie on the boundary between two bases, and each counts.
     */
    @Test
    void nailsWithTheirHeadsBetweenTwoBasesInYieldDesign() throws Exception {
        // The face runs from (20, 13) to the toe (28, 5): 1:1 and 8 high.
        final StandardSituation situation = ProgramFixture.newSituation(new double[][] {{0, 0}, {40, 0}, {40, 5}, {28, 5}, {20, 13}, {0, 13}}, 19, 12, 22);
        yieldDesign(situation, 18, 13, 28, 5, 0);
        assertTrue(situation.isValidForCalculation(false));
        final double soilF = KernelTaskTest.calculate(situation).getCriticalFailureSurface().getTotalF();
        for (int i = 0; i < 3; i++) {
            // The heads (22, 11), (24, 9) and (26, 7) all lie on the face line x + y = 33.
            addNail(22 + 2 * i, 11 - 2 * i, 150, 60);
        }
        final StabilityResultManager nailed = KernelTaskTest.calculate(situation);
        assertEquals(3, nailed.getCriticalFailureSurface().getReinforcementStressCount());
        assertTrue(nailed.getCriticalFailureSurface().getTotalF() > soilF + 0.1, "F " + soilF);
    }

    /** Adds a nail from its head on the face, 10 long at 10 degrees, of the given Tr and rsc. */
    private static RealNail addNail(final double x, final double y, final double tr, final double rsc) throws Exception {
        final RealNail[] nail = new RealNail[1];
        ProgramFixture.onEdt(() -> {
            // The nail is built and added on the event thread through the undoable edit, as in the
            // program.
            nail[0] = new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
            nail[0].setPoint(new Point2D.Double(x, y));
            nail[0].setLength(10);
            nail[0].setAngle(10);
            // Tr is given and rsc is entered directly rather than derived from qs. As in the doc
            // example, 20 × 1.8811 = 37.622 stays under Tr.
            nail[0].setTrPrecalculated(true);
            nail[0].setTr(tr);
            nail[0].setRscCalculatedWithQs(false);
            nail[0].setRsc(rsc);
            new NailAdditionEdit(nail[0]).doo();
        });
        return nail[0];
    }
}
