package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * The shear profile wizard of the nails of a stage, opened from the stage panel: the soil of the
 * layers crossed by a nail whose shear is calculated with the wizard (of given skin friction) is
 * described, then the nail
 * is calculated by the kernel (behind the licence), which gives the shear it can carry along it.
 */
class NailShearProfileWizardTest {

    @Test
    void nailCalculatedFromTheSoilDescribedInTheWizard() throws Exception {
        // The nail is calculated by the kernel, which is behind the licence, so the complete
        // version is set before the program starts.
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        // A one-element array, so that the lambda run on the event thread can hand the nail back
        // to the test thread.
        final RealNail[] nail = new RealNail[1];
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            final Project project = ProjectUtils.getProject();
            // Every layer gets the skin friction, so whichever layer the nail crosses has one.
            for (final SoilLayer layer : project.getSoilLayers())
                layer.setQs(100);
            // In the fill from the right side of the model, 8 m long.
            nail[0] = new RealNail(project, NailUtils.generateNextNailName());
            nail[0].setPoint(new Point2D.Double(40, 8));
            nail[0].setLength(8);
            nail[0].setAngle(10);
            // Under this rule the nail's shear comes from the wizard, and the wizard must then
            // list this nail alone.
            nail[0].setCalculationRule(NailCalculationRule.TNUL_CCAL_WIZARD);
            nail[0].setTr(200);
            nail[0].setElasticalLimit(500000);
            nail[0].setBarDiameter(0.032);
            nail[0].setEquivalentRadius(0.05);
            nail[0].setPlasticizationMoment(5);
            nail[0].setEi(100);
            // Added as an undoable edit, applied by doo() before the undo manager records it.
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail[0]).doo());
            // The stage is shown in the staging panel, so that its define button is among the
            // showing ones searched below.
            stage().setSelectedSafetyFactorSet(project.getSafetyFactorSet(0));
            mainFrame.getStagingPanel().selectStage(stage());
        });
        // Only a showing button is taken, because the tooltip alone may also match a button that
        // is not on screen.
        final AbstractButton defineButton = findAll(mainFrame, AbstractButton.class).stream()
                .filter(button -> button.isShowing() && Resource.getLabel("definir").equals(button.getToolTipText()))
                .findFirst().orElseThrow();
        // The click is queued rather than waited for, which leaves the test thread free to wait
        // for the wizard's window.
        SwingUtilities.invokeLater(defineButton::doClick);
        final NailShearProfileWizard wizard = waitForWindow(NailShearProfileWizard.class);
        onEdt(() -> {
            assertEquals(List.of(nail[0]), wizard.getNails().stream().collect(Collectors.toList()));
            // The fill, the only layer crossed: horizontal modulus and limit pressure typed in.
            final List<DoubleField> fields = findAll(wizard, DoubleField.class).stream()
                    .filter(DoubleField::isShowing).collect(Collectors.toList());
            // postActionEvent fires the field's action listeners as Enter would, so the typed
            // value is taken in.
            fields.get(0).setText("20000");
            fields.get(0).postActionEvent();
            fields.get(1).setText("500");
            fields.get(1).postActionEvent();
            find(wizard, JTabbedPane.class, null).setSelectedIndex(1);
        });
        SwingUtilities.invokeLater(find(wizard, JButton.class, Resource.getLabel("calculer_ce_clou"))::doClick);
        final TaskDialog dialog = waitForWindow(TaskDialog.class);
        final JButton close = find(dialog, JButton.class, Resource.getLabel("fermer"));
        // Close is enabled only once the kernel task is over, and the profile must not be read
        // before then.
        waitFor(close::isEnabled);
        onEdt(close::doClick);

        // The shear along the whole nail, from its head to its tail.
        final NailShearProfile profile = stage().getNailShearProfileForReinforcement(nail[0].getSignature());
        assertTrue(profile.getShearValueCount() > 1);
        // The first point is the head, at 0; the last is the tail, at the length of 8 set above.
        assertEquals(0.0, profile.getShearValue(0).getPoint());
        assertEquals(8.0, profile.getShearValue(profile.getShearValueCount() - 1).getPoint(), 1E-9);
        // The largest external or internal shear at any point must be positive for the nail to
        // carry shear.
        double maximum = 0;
        for (int i = 0; i < profile.getShearValueCount(); i++)
            maximum = Math.max(maximum, Math.max(profile.getShearValue(i).getExternalShear(), profile.getShearValue(i).getInternalShear()));
        assertTrue(maximum > 0);
        onEdt(() -> find(wizard, JButton.class, Resource.getLabel("fermer")).doClick());
    }

    private static Stage stage() {
        return ProjectUtils.getProject().getStage(0);
    }
}
