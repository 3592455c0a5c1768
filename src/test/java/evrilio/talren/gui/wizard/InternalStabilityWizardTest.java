package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.calculateCurrentSituation;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Situation;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * The internal stability wizard of the calculation bar, for the nails of a calculated project
 * (behind the licence): the largest tensile force of each nail over the failure surfaces whose
 * safety factor lies within the bounds, and from it, with the spacings of the nails, the mean
 * stress on the facing and the bending moments of the facing.
 */
class InternalStabilityWizardTest {

    /**
     * Spacings 1.5 and 2 (the nail's own, taken back by the button), plate 0.2, Poisson 0.2, a
     * force of 120 typed in for the nail inclined at 10 degrees: p1 = 0.8 x 120 / 3 = 32,
     * p1 cos 10 = 31.514; rm = (3/pi)^0.5, r0 = 0.2/pi^0.5, p2 = -p1 x 3 / 0.04: inner moment
     * (1 + nu) p1 rm^2/16 + p2 r0^2 (1 + nu) (r0^2/rm^2 - 4 ln(r0/rm)) / 16 = -17.529, outer
     * moment -p1 rm^2/8 - p2 r0^2 (2 - r0^2/rm^2) / 8 = 3.769.
     */
    @Test
    void facingStressesFromTheForcesOfTheNails(@TempDir final Path folder) throws Exception {
        // The licence is set before the program starts, since the wizard is behind it.
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        final RealNail[] nail = new RealNail[1];
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            final Project project = ProjectUtils.getProject();
            nail[0] = new RealNail(project, NailUtils.generateNextNailName());
            nail[0].setPoint(new Point2D.Double(40, 8));
            nail[0].setLength(8);
            nail[0].setAngle(10);
            nail[0].setTr(200);
            // This spacing of 2 is the one the reprendre_entraxe button takes back into the
            // wizard.
            nail[0].setHorizontalSpacing(2);
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail[0]).doo());
            // Only the surfaces of F up to 1.4 count.
            project.setInternalStabilitySecurityCoefficientUpperBound(1.4);
            mainFrame.getStagingPanel().selectSituation(situation());
        });
        // The calculation writes into the temporary folder, not into the example.
        calculateCurrentSituation(folder.resolve("embankment.t6p").toFile());

        final AbstractButton button = findByToolTip(mainFrame, Resource.getLabel("stats_generales"));
        assertTrue(button.isEnabled());
        SwingUtilities.invokeLater(button::doClick);
        final InternalStabilityWizard wizard = waitForWindow(InternalStabilityWizard.class);
        onEdt(() -> {
            final List<JList> lists = findAll(wizard, JList.class);
            // The wizard opens with the added nail and the selected situation already chosen,
            // which gives the single row.
            assertEquals(List.of(nail[0]), lists.get(0).getSelectedValuesList());
            assertEquals(List.of(situation()), lists.get(1).getSelectedValuesList());
            final XTable table = find(wizard, XTable.class, null);
            assertEquals(1, table.getRowCount());
            // The expected force is recomputed from the results with the same bounds.
            assertEquals(largestForceWithinTheBounds(nail[0]), (Double) table.getValueAt(0, 1), 1E-12);

            final List<DoubleField> fields = findAll(wizard, DoubleField.class);
            fields.get(2).setText("1.5");
            // postActionEvent commits the typed 1.5, as pressing Enter would.
            fields.get(2).postActionEvent();
            find(wizard, JButton.class, Resource.getLabel("reprendre_entraxe")).doClick();
            // The separator is normalized so that the check holds whatever the locale's decimal
            // sign.
            assertEquals("2,000", fields.get(3).getText().replace('.', ','));
            // Typing 120 over the computed force recomputes the stress and the moments: 0.8 x 120
            // / (1.5 x 2) = 32, and times cos 10 that gives 31.514.
            table.setValueAt(120.0, 0, 1);
            assertEquals(31.514, (Double) table.getValueAt(0, 3), 1E-3);
            assertEquals(-17.529, (Double) table.getValueAt(0, 4), 1E-3);
            assertEquals(3.769, (Double) table.getValueAt(0, 5), 1E-3);
            find(wizard, JButton.class, Resource.getLabel("fermer")).doClick();
        });
    }

    /** The largest tensile force of the nail over the surfaces whose F lies within the project's bounds (0 if none). */
    private static double largestForceWithinTheBounds(final RealNail nail) {
        final Project project = ProjectUtils.getProject();
        // The result is 0 when no surface with this nail lies within the bounds. Both bounds are
        // inclusive.
        double largest = 0;
        for (final FailureSurface surface : situation().getStabilityResultManager().getFailureSurfaces())
            if (surface.getTotalF() >= project.getInternalStabilitySecurityCoefficientLowerBound()
                    && surface.getTotalF() <= project.getInternalStabilitySecurityCoefficientUpperBound())
                for (final ReinforcementStress<?> stress : surface.getReinforcementStresses())
                    if (stress.getReinforcement() == nail)
                        largest = Math.max(largest, stress.getTr());
        return largest;
    }

    /**
     * The example's first situation, the one selected and calculated.
     */
    private static Situation situation() {
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }
}
